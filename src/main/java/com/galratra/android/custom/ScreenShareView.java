/*
 * Shows a shared remote desktop on a SurfaceView and turns touches into native pan and zoom calls.
 * The surface callbacks start the native viewer when a share session is running, keep its view
 * rectangle in step with the layout, and stop it when the surface is destroyed. onTouchEvent runs
 * a small state machine: one finger drags, two fingers pinch-zoom, a tap posts a click callback
 * after 220 ms, and a double tap toggles a simulated zoom 200 ms later. All delayed work goes
 * through one Handler whose queue is cleared whenever a newer gesture overrides it.
 * dispatchTouchEvent stops parents from intercepting touches when the native rect exceeds the
 * minimum sizes.
 */
package com.galratra.android.custom;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import com.galratra.android.fragments.ShareDesktopFragment;
import com.galratra.android.nativeclass.ScreenShareImpl;
import com.galratra.android.utils.LogUtil;

public class ScreenShareView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Thresholds that dispatchTouchEvent compares against the native view rect.
     */
    public static int minViewWidth = 1920;
    public static int minViewHeight = 1040;

    public interface CustomClickListener {
        public void onCustomClick();
    }

    private CustomClickListener customClickListener;


    private SurfaceHolder surfaceHolder;
    private PointF lastTouchPoint = new PointF();

    /**
     * Set from outside through setRenderFinished and cleared when the surface goes away; drags
     * reach native code only while it is true.
     */
    private boolean renderFinished;
    /**
     * Screen Zoom
     */
    private int downX;
    private int downY;

    private int moveX;
    private int moveY;

    /**
     * 0 is idle, 1 is a one-finger drag after ACTION_DOWN, and 2 is a pinch once a second finger
     * lands far enough away.
     */
    private int touchState;
    /**
     * Finger spans at the last applied zoom step; zoom deltas are measured against these.
     */
    private float pinchSpanX;
    private float pinchSpanY;
    private int pinchCenterX;
    private int pinchCenterY;
    private int touchCounter;
    private int moveCount;


    public ScreenShareView(Context context) {
        super(context);

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        tapSlop = ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
        mHandler = new Handler();
    }

    public ScreenShareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        tapSlop = ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
        mHandler = new Handler();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // Reports the view's bounds in parent coordinates, not the surface width and height passed
        // in.
        Rect r = new Rect(getLeft(), getTop(), getRight(), getBottom());

        LogUtil.logDebug("ScreenShareView", "surfaceChanged ,rect =" + r);

        ScreenShareImpl.native_setViewRect(r);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Starts the native viewer only if the share session reports running, and treats a zero
        // return as success.
        if (ShareDesktopFragment.getVncRunning()) {

            LogUtil.logDebug("ScreenShareView", "surfaceCreated ");

            Rect r = new Rect(getLeft(), getTop(), getRight(), getBottom());
            ScreenShareImpl.native_setViewRect(r);

            boolean startOK = ScreenShareImpl.native_startVncView(this) == 0;

            LogUtil.logDebug("ScreenShareView", "surfaceCreated startHost = " + startOK + ",rect =" + r);
        }

    }
		
		
    private Handler mHandler;

    private int tapSlop;
    private MotionEvent simulateZoom_MotionEvent;

    private boolean zoomActive = false;
    private int zoomStep = 60;

    /**
     * Single-tap action. It calls the listener without a null check, so setOnCustomClick must come
     * before the first tap that survives 220 ms.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            customClickListener.onCustomClick();

        }
    };

    /**
     * Runs the toggle on the stored copy of the double-tap event.
     */
    Runnable simulateZoomAcition = new Runnable() {
        @Override
        public void run() {
            if (simulateZoom_MotionEvent != null) {
                LogUtil.logError("ScreenShareTouch", "-------------simulateZoomAcition----------");
                toggleSimulatedZoom(simulateZoom_MotionEvent);
            }
        }
    };


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.logDebug("ScreenShareView", "surfaceDestroyed ");
        ScreenShareImpl.native_stopVncView();
        // Clearing renderFinished blocks native drag calls until the caller marks rendering done
        // again.
        renderFinished = false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                LogUtil.logError("ScreenShareTouch", "-------Screen onTouchEvent ACTION_DOWN-----------");
                // Every down cancels pending callbacks and schedules the single-click action. A
                // double tap then cancels that again and schedules the zoom toggle instead, so a
                // double tap never fires the click.
                downX = (int) event.getX();
                downY = (int) event.getY();
                lastTouchPoint.set(downX, downY);
                touchState = 1;
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(mRunnable, 220L);

                // a double tap toggles the simulated zoom
                if (isDoubleClick(event)) {
                    LogUtil.logDebug("ScreenShareTouch", "-------isDoubleClick---------");

                    // A copy of this event is stored and read 200 ms later, since the system may
                    // reuse the original.
                    if (simulateZoom_MotionEvent != null) {
                        simulateZoom_MotionEvent.recycle();
                    }
                    simulateZoom_MotionEvent = MotionEvent.obtain(event);
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(simulateZoomAcition, 200L);

                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                LogUtil.logError("ScreenShareTouch", "-------Screen onTouchEvent ACTION_MOVE mStatus = -----------" + touchState);

                // Six move events mark the touch as a gesture rather than a tap and cancel any
                // pending click or zoom toggle.
                moveCount++;
                if (moveCount >= 6) {
                    mHandler.removeCallbacksAndMessages(null);
                }

                if (touchState == 1) {
                    dragView(event);
                } else if(touchState == 2) {

                    // In pinch mode, once one finger lifts, the remaining moves are consumed
                    // without dragging.
                    if(event.getPointerCount() == 1) {
                        return true;
                    }

                    zoomView(event);

                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                LogUtil.logError("ScreenShareTouch", "-------Screen onTouchEvent ACTION_UP-----------");
                // Resets the state machine; pending tap callbacks are left to run.
                touchState = 0;
                moveCount = 0;
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                LogUtil.logError("ScreenShareTouch", "-------Screen onTouchEvent ACTION_POINTER_DOWN-----------");
                mHandler.removeCallbacksAndMessages(null);

                // A second finger starts a pinch only when it lands more than 10 px from the
                // first; the spans recorded here become the baseline for zoomView.
                float pinchSpan = getPointerSpan(event);
                if (pinchSpan > 10f) {
                    touchState = 2;
                    pinchSpanX = Math.abs(event.getX(1) - event.getX(0));
                    pinchSpanY = Math.abs(event.getY(1) - event.getY(0));
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                LogUtil.logError("ScreenShareTouch", "-------Screen onTouchEvent ACTION_POINTER_UP-----------");
                moveCount = 0;
            }
            break;
        }
        return true;
    }

    public void setOnCustomClick(CustomClickListener customClickL) {
        this.customClickListener = customClickL;
    }


    /**
     * Pans by the distance moved since the last point, then makes the current point the new base,
     * so each native call carries only the increment. The base advances even while rendering is
     * unfinished, so those moves are dropped rather than replayed. The view rect read afterwards
     * is only logged.
     */
    private void dragView(MotionEvent event) {
        synchronized (this) {
            LogUtil.logDebug("ScreenShareTouch", "-------dragAction event.getPointerCount() ----------" + event.getPointerCount());

            if (event.getPointerCount() == 1) {

                moveX = (int) event.getX();
                moveY = (int) event.getY();

                LogUtil.logDebug("ScreenShareTouch", "-------dragAction event.getPointerCount() == 1  isZoomed = ----------" + zoomed);

                if (zoomed) {

                    LogUtil.logError("ScreenShareTouch", "dragAction:" + downX + " " + downY + " " + moveX + " " + moveY);
                    if (renderFinished) {
                        ScreenShareImpl.native_moveViewPos(downX, downY, moveX, moveY);
                    }
                    downX = moveX;
                    downY = moveY;
                }


                Rect mRect = ScreenShareImpl.native_getViewRect();

                if (mRect != null) {
                    LogUtil.logError("ScreenShareTouch", "-----------" + "rect's top = " + mRect.top + " bottom = " + mRect.bottom +
                            " left = " + mRect.left + " right = " + mRect.right + " width = " + mRect.width() +
                            " height = " + mRect.height() + " centerX = " + mRect.centerX() + " centerY = " + mRect.centerY());

                }
            }
        }
    }



	/**
	 * Starts true, and this class only ever sets it to true, so single-finger moves always pan.
	 */
	private boolean zoomed = true;

    /**
     * Sends a zoom step only when both spans have changed by more than 6 px since the last step,
     * then moves the baseline. For example, with a baseline of 100×80, fingers now 110×90 give
     * deltas of 10 and 10 and zoom, while 104×90 gives an X delta of 4, does nothing, and keeps
     * the baseline.
     */
    private void zoomView(MotionEvent event) {
        float pinchSpanX = Math.abs(event.getX(1) - event.getX(0));
        float pinchSpanY = Math.abs(event.getY(1) - event.getY(0));
        // The cast binds before the division, so the centre is the truncated sum halved by integer
        // division.
        pinchCenterX = (int) (event.getX(0) + event.getX(1)) / 2;
        pinchCenterY = (int) (event.getY(0) + event.getY(1)) / 2;
        int viewSpanX = (int) (pinchSpanX - this.pinchSpanX);
        int viewSpanY = (int) (pinchSpanY - this.pinchSpanY);

        if (((viewSpanX > 6) || (viewSpanX < -6)) && ((viewSpanY > 6) || (viewSpanY < -6))) {

            LogUtil.logWarn("ScreenShareView", "ZoomViewSize:" + viewSpanX + " " + viewSpanY);

            LogUtil.logError("ScreenShareTouch", "ZoomViewSize:" + viewSpanX + " " + viewSpanY + " " + pinchCenterX + " " + pinchCenterY);


            ScreenShareImpl.native_zoomViewSize(viewSpanX, viewSpanY, pinchCenterX, pinchCenterY);
            this.pinchSpanX = pinchSpanX;
            this.pinchSpanY = pinchSpanY;

            zoomed = true;
        }
    }

	
	
	/**
	 * Applies the same thresholding as zoomView to given coordinates, so the synthetic gesture
	 * shares the baseline fields.
	 */
	private void simulateZoom(float x1, float y1 ,float x2 ,float y2) {

        float pinchSpanX = Math.abs(x2 - x1);
        float pinchSpanY = Math.abs(y2 - y1);

        pinchCenterX = (int) (x1 + x2) / 2;
        pinchCenterY = (int) (y1 + y2) / 2;

        int viewSpanX = (int) (pinchSpanX - this.pinchSpanX);
        int viewSpanY = (int) (pinchSpanY - this.pinchSpanY);

        int tmp = 6;
        if (((viewSpanX > tmp) || (viewSpanX < -tmp)) && ((viewSpanY > tmp) || (viewSpanY < -tmp))) {
            LogUtil.logWarn("ScreenShareView", " simulateZoomAcition xy ZoomViewSize:" + viewSpanX + " " + viewSpanY);

            LogUtil.logError("ScreenShareTouch", "simulateZoomAcition xy ZoomViewSize:" + viewSpanX + " " + viewSpanY + " " + pinchCenterX + " " + pinchCenterY);

            ScreenShareImpl.native_zoomViewSize(viewSpanX, viewSpanY, pinchCenterX, pinchCenterY);
            this.pinchSpanX = pinchSpanX;
            this.pinchSpanY = pinchSpanY;
            zoomed = true;
        }
    }

	
	

    /**
     * Fakes an outward pinch from the tap point. One finger moves up and right, the other down and
     * left, each by zoomStep × 0.7 = 42 px per axis per step, over six steps. From the zero
     * baseline each step widens both spans by 84 px, so every step passes the 6 px threshold and
     * native zoom is called six times with deltas of 84, centred on the tap point.
     */
    private void simulateZoomGestures(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        float x1;
        float x2;
        float x3;
        float x4;
        float x5;
        float x6;

        float y1;
        float y2;
        float y3;
        float y4;
        float y5;
        float y6;

        float x11;
        float x12;
        float x13;
        float x14;
        float x15;
        float x16;

        float y11;
        float y12;
        float y13;
        float y14;
        float y15;
        float y16;


        {
            x1 = x + zoomStep * 0.7f;
            x2 = x1 + zoomStep * 0.7f;
            x3 = x2 + zoomStep * 0.7f;
            x4 = x3 + zoomStep * 0.7f;
            x5 = x4 + zoomStep * 0.7f;
            x6 = x5 + zoomStep * 0.7f;

            y1 = y - zoomStep * 0.7f;
            y2 = y1 - zoomStep * 0.7f;
            y3 = y2 - zoomStep * 0.7f;
            y4 = y3 - zoomStep * 0.7f;
            y5 = y4 - zoomStep * 0.7f;
            y6 = y5 - zoomStep * 0.7f;

        }

        {

            x11 = x - zoomStep * 0.7f;
            x12 = x11 - zoomStep * 0.7f;
            x13 = x12 - zoomStep * 0.7f;
            x14 = x13 - zoomStep * 0.7f;
            x15 = x14 - zoomStep * 0.7f;
            x16 = x15 - zoomStep * 0.7f;

            y11 = y + zoomStep * 0.7f;
            y12 = y11 + zoomStep * 0.7f;
            y13 = y12 + zoomStep * 0.7f;
            y14 = y13 + zoomStep * 0.7f;
            y15 = y14 + zoomStep * 0.7f;
            y16 = y15 + zoomStep * 0.7f;
        }


        // Both synthetic fingers start at the tap point, so the starting span is zero.
        this.pinchSpanX = 0f;
        this.pinchSpanY = 0f;
        simulateZoom(x1, y1, x11, y11);
        simulateZoom(x2, y2, x12, y12);
        simulateZoom(x3, y3, x13, y13);
        simulateZoom(x4, y4, x14, y14);
        simulateZoom(x5, y5, x15, y15);
        simulateZoom(x6, y6, x16, y16);
    }


    public boolean zoomMode = false;

    /**
     * Alternates on each double tap. Entering zoom mode replays the synthetic pinch. Leaving it
     * sends fixed deltas of -10000 with both centre coordinates set to a quarter of the tap's x;
     * for example, x 400 gives 100.
     */
    private void toggleSimulatedZoom(MotionEvent event) {


        if (zoomMode) {
            zoomMode = false;

        } else {
            zoomMode = true;
        }

        if (zoomMode) {
            zoomActive = true;
            simulateZoomGestures(event);
        } else {

            float x = event.getX(0);
            int scValue = (int) x / 4;
            ScreenShareImpl.native_zoomViewSize(-10000, -10000, scValue, scValue);

            zoomActive = false;

        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Each axis adds 1 when the native rect exceeds the minimum and subtracts 1 otherwise, so
        // only a rect larger on both axes, with a total of 2, blocks parent interception. For
        // example, 2000×1100 blocks it, while 2000×900 totals 0 and does not. A null rect leaves
        // the parent free.
        Rect rect = ScreenShareImpl.native_getViewRect();

        if (rect != null) {
            int requestDisall = 0;

            if (minViewHeight < rect.height()) {
                requestDisall++;
            } else {
                requestDisall--;
            }

            if (minViewWidth < rect.width()) {
                requestDisall++;
            } else {
                requestDisall--;
            }

            if (requestDisall > 0) {
                this.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns the Euclidean distance between the first two pointers, so the event needs at least
     * two.
     */
    private float getPointerSpan(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Times of the last two downs, oldest first.
     */
    long[] mTaps = new long[2];
    private MotionEvent mPreTouchEvent;

    /**
     * Shifts the current time into the tap history, then counts a double tap when the previous
     * down was within 300 ms and within the system double-tap slop of the stored down event. A
     * match discards the stored event, and a tap outside the time window replaces it. For example,
     * with a slop of 100 px, taps 200 ms and 60 px apart give 3600 < 10000 and return true.
     */
    private boolean isDoubleClick(MotionEvent event) {

        System.arraycopy(mTaps, 1, mTaps, 0, mTaps.length - 1);
        mTaps[mTaps.length - 1] = SystemClock.uptimeMillis();
        if (mPreTouchEvent == null) {
            mPreTouchEvent = MotionEvent.obtain(event);
        }
        if (mTaps[0] >= SystemClock.uptimeMillis() - 300) {
            int xPrev = (int) mPreTouchEvent.getX();
            int xNew = (int) event.getX();
            int yPrev = (int) mPreTouchEvent.getY();
            int yNew = (int) event.getY();
            int xMoved = xNew - xPrev;
            int yMoved = yNew - yPrev;
            int distance = xMoved * xMoved + yMoved * yMoved;
            if (distance < tapSlop * tapSlop) {
                mPreTouchEvent.recycle();
                mPreTouchEvent = null;
                return true;
            }
        } else {
            mPreTouchEvent = MotionEvent.obtain(event);
        }
        return false;
    }

    public void setRenderFinished(boolean renderFinished) {
        this.renderFinished = renderFinished;
    }

}
