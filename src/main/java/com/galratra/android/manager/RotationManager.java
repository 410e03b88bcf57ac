/*
 * Tracks a 0–100 rotation progress driven through IoctlManager and persists it in
 * SharedPreferences. setProgress stops any movement, converts the gap to the target into a step
 * count at 60 steps per 100 progress, and rotates clockwise or counter-clockwise. Each progress
 * callback converts steps back, clamps and saves the new value, then notifies listeners.
 * getProgress reloads the saved value, 50 by default, whenever the cached one is out of range.
 */
package com.galratra.android.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.internal.util.IoctlManager;
import com.galratra.android.AppEntry;
import com.galratra.android.utils.LogUtil;

import java.util.Set;

public class RotationManager {

    private static RotationManager sInstance;

    private Application application;

    private Set<RotationListener> listeners;

    /**
     * -1 marks the value as not loaded, so the first getProgress reads it from storage.
     */
    private long progress = -1;

    private boolean rotating;

    private Handler handler = new Handler();

    private RotationManager() {
        application = AppEntry.getInstance();
    }

    public static RotationManager getInstance() {
        if (sInstance == null) {
            synchronized (RotationManager.class) {
                if (sInstance == null)
                    sInstance = new RotationManager();
            }
        }
        return sInstance;
    }

    public long getProgress() {
        if (progress < 0 || progress > 100) {
            progress = application.getSharedPreferences("rotation_cache", Context.MODE_PRIVATE).getLong("rotation_count", 50);
            LogUtil.logDebug("IoctlManager", "getCurRotationProgress mCurProgress = " + progress);
        }
        return progress;
    }

    /**
     * Adds a signed delta, clamps the result to 0–100 and writes it with commit, which blocks
     * until the write finishes.
     */
    private long saveProgress(long diffProgress) {
        progress += diffProgress;
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }

        LogUtil.logDebug("IoctlManager", "saveCurRotationProgress diffProgress = " + diffProgress + " mCurProgress = " + progress);

        SharedPreferences.Editor cache = application.getSharedPreferences("rotation_cache", Context.MODE_PRIVATE).edit();
        cache.putLong("rotation_count", progress);
        cache.commit();

        return progress;
    }

    public void setProgress(final long targetProgress) {
        rotating = false;
        stopRotation();
        rotating = true;

        final long diff = targetProgress - getProgress();
        if (diff != 0) {
            IoctlManager.Callback callback = new IoctlManager.Callback() {
                @Override
                public void onProgress(long l) {
                    // Reported counts are unsigned, so the sign of diff supplies the direction.
                    // Multiplying by 100 and dividing by 60 maps steps to progress: 30 steps
                    // become 50, and integer division turns 1 step into 1.
                    long progrss = diff < 0 ? -l : l;
                    progrss = progrss * 100 / 60;
                    progrss = saveProgress(progrss);
                    if (rotating)
                        notifyProgress(progrss);
                }

                @Override
                public void onFinish() {
                }
            };

            // For example, moving from 50 to 80 gives a diff of 30, which becomes 18 steps
            // clockwise.
            long step = (diff * 60) / 100;
            step = Math.abs(step);
            LogUtil.logDebug("IoctlManager", "startRotation count = " + step + " progressDiff = " + diff);
            if (diff < 0) {
                IoctlManager.getInstance().rotateCounterClockwise(step, callback);
            } else {
                IoctlManager.getInstance().rotateClockwise(step, callback);
            }
        }
    }

    public void stopRotation() {
        IoctlManager.getInstance().stop();
    }

    public void notifyProgress(long progress) {
        if (listeners != null) {
            for (RotationListener listener : listeners) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        }
    }

    public interface RotationListener {
        void onProgress(long progress);
    }
}
