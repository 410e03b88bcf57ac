// Stand-in for the device firmware's camera-rotation motor API (com.android.internal.util, driven through ioctl
// on the vendor's devices). There is no motor here: a move runs on a Handler at the motor's pace, reporting the
// steps moved every 100 ms and then its end.
package com.android.internal.util;

import android.os.Handler;
import android.os.Looper;

public class IoctlManager {
    public interface Callback {
        /** Steps moved since the last report. */
        void onProgress(long steps);

        void onFinish();
    }

    private static final long REPORT_INTERVAL_MS = 100;
    private static final long STEPS_PER_REPORT = 3;

    private static IoctlManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable move;

    public static synchronized IoctlManager getInstance() {
        if (instance == null) {
            instance = new IoctlManager();
        }
        return instance;
    }

    public void rotateCounterClockwise(long steps, Callback callback) {
        start(steps, callback);
    }

    public void rotateClockwise(long steps, Callback callback) {
        start(steps, callback);
    }

    /** Stops the motor where it is; the stopped move reports nothing more. */
    public void stop() {
        if (move != null) {
            handler.removeCallbacks(move);
            move = null;
        }
    }

    /**
     * Both rotate calls end here alike, with the direction dropped: no motor turns in this stub,
     * unlike the firmware API. The steps are only counted down, at most three per 100 ms report.
     */
    private void start(final long steps, final Callback callback) {
        stop();
        move = new Runnable() {
            private long left = steps;

            @Override
            public void run() {
                long moved = Math.min(STEPS_PER_REPORT, left);
                left -= moved;
                if (moved > 0) {
                    callback.onProgress(moved);
                }
                if (left > 0) {
                    handler.postDelayed(this, REPORT_INTERVAL_MS);
                } else {
                    move = null;
                    callback.onFinish();
                }
            }
        };
        handler.postDelayed(move, REPORT_INTERVAL_MS);
    }
}
