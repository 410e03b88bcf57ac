/*
 * Shows one whiteboard page as an image view and turns its touch events into calls on the native
 * whiteboard identified by mWbId. onTouch works as a small state machine. A first finger starts
 * either a stroke (when setIsonDraw turned drawing on) or a drag of the native view, and a second
 * finger more than 10 px away switches to pinch zoom. Lifting the finger ends a stroke, reports a
 * tap or swipe to the SwipeCallback, and may fire the single-click listener. draw lets the image
 * view paint first and then has the native side draw onto the same canvas within mViewRect, which
 * onSizeChanged keeps equal to the view bounds. With the text tool selected, a touch opens the
 * shared MartTextManager editor instead of starting a stroke, and the entered text is handed back
 * to the native side.
 */
package com.galratra.android.wb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galratra.android.manager.MartTextManager;
import com.galratra.android.nativeclass.WhiteBoardImpl;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.ScreenUtils;

public class CWBPage extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Fraction of ScreenUtils.ScreenConfig.maxSide that the finger must travel horizontally
     * between down and up to count as a swipe.
     */
    private static final float DEFAULT_SWIPE_RATIO = 0.05f;

    /**
     * Values of mStatus, set on ACTION_DOWN and ACTION_POINTER_DOWN and reset to NO_TOUCH on
     * ACTION_UP; ACTION_MOVE branches on them.
     */
    private static final int NO_TOUCH = 0;
    private static final int TOUCH_DRAG = 1;
    private static final int TOUCH_ZOOM = 2;
    private static final int TOUCH_DRAW = 3;

    /**
     * touch status
     */
    private int mStatus = NO_TOUCH;

    /**
     * touch point
     */
    private PointF mTouchPoint = new PointF();

    /**
     * Horizontal and vertical gap between the two fingers at the last applied zoom step; zoomView
     * measures each new change against these.
     */
    private float mZoomDistX;
    private float mZoomDistY;

    private boolean mIsOnDraw = false;

    private SwipeCallback mCallback;
    private long mWbId;
    private int mPenColor = 0xFF000000;
    private int mnToolIndex = 1;
    private int mShape = 1;
    private float mPenWidth = 10.0f;
    private float mEraserWidth = 10.0f;
    private Rect mViewRect = new Rect();

    /**
     * Last touch point in view coordinates. Drag mode moves it forward on each move, while draw
     * mode leaves it at the stroke start until the up event.
     */
    private int nDownX;
    private int nDownY;

    /**
     * Current point of a drag, written only by dragView.
     */
    private int curOffX;
    private int curOffY;

    /**
     * True from a first-finger down until a second finger lands or a stroke begins, so the
     * single-click listener fires only for a plain one-finger touch outside draw mode.
     */
    private boolean mTouchDown;
    private boolean mScrollable = true;

    private int mMarkTextColor = 0xFF000000;

    /**
     * mIndex and touchTimes form a two-slot ring; each one-finger up flips mIndex between 0 and 1
     * and stores its time, so the slots hold the two most recent up times.
     */
    private int mIndex = 0;

    /**
     * Raw screen X at the down event; the swipe distance on up is measured from it.
     */
    private float downRawX;
    private float lastRawX;

    private long[] touchTimes = new long[2];

    private OnSingleClickListener mOnSingleClickListener;

    /**
     * Set to true by zoomView and changed otherwise only through setZoomed; while it is true, an
     * up in drag mode reports no swipe.
     */
    private boolean isZoomed;
    private boolean disallowIntercept;

    public interface SwipeCallback {
        void onTap();

        void onSwipeLeft();

        void onSwipeRight();
    }

    /**
     * Only this constructor registers the page as its own touch listener and turns on
     * disallowIntercept; a page built through the AttributeSet constructor gets neither and keeps
     * mWbId at 0.
     */
    public CWBPage(Context context, long wbId) {
        super(context);
        setOnTouchListener(this);
        mWbId = wbId;
        disallowIntercept = true;
    }

    public CWBPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPenWidth(float penWidth) {
        mPenWidth = penWidth;
    }

    public float getPenWidth() {
        return mPenWidth;
    }

    public void setEraserWidth(float eraserWidth) {
        mEraserWidth = eraserWidth;
    }

    public float getEraserWidth() {
        return mEraserWidth;
    }

    public void setPenColor(int penColor) {
        mPenColor = penColor;
    }

    public int getPenColor() {
        return mPenColor;
    }

    public void setMarkTextColor(int textColor) {
        mMarkTextColor = textColor;
    }

    public void setnToolIndex(int nToolIndex) {
        mnToolIndex = nToolIndex;
    }

    public void setShape(int mShape) {
        this.mShape = mShape;
    }

    public int getShap() {
        return mShape;
    }

    public void setIsonDraw(boolean isDraw) {
        mIsOnDraw = isDraw;
    }

    public SwipeCallback getCallback() {
        return mCallback;
    }

    public void setCallback(SwipeCallback callback) {
        mCallback = callback;
    }

    public void setZoomed(boolean zoomed) {
        isZoomed = zoomed;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        LogUtil.logDebug("lcj", "------------CWBPage onTouch-------------");
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.logDebug("lcj", "------------CWBPage onTouch MotionEvent.ACTION_DOWN-------------");
                mTouchDown = true;
                nDownX = (int) event.getX();
                nDownY = (int) event.getY();
                downRawX = event.getRawX();
                lastRawX = event.getRawX();
                mTouchPoint.set(nDownX, nDownY);
                // In draw mode the stroke starts at once and mTouchDown is cleared, so this touch
                // cannot produce a single click.
                if (mIsOnDraw) {
                    mStatus = TOUCH_DRAW;
                    LogUtil.logDebug("lcj", "------------CWBPage onTouch MotionEvent.ACTION_DOWN touchDown-------------");
                    handleTouchDown(event);
                    mTouchDown = false;
                } else {
                    mStatus = TOUCH_DRAG;
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.logDebug("lcj", "------------CWBPage onTouch MotionEvent.ACTION_UP-------------");
                if (event.getPointerCount() == 1) {
                    mIndex++;
                    mIndex = mIndex % 2;
                    touchTimes[mIndex] = System.currentTimeMillis();
                }
                // not a double tap: treat as a single click
                if (Math.abs(touchTimes[0] - touchTimes[1]) >= 200 || Math.abs(touchTimes[0] - touchTimes[1]) <= 0) {
                    if (mTouchDown
                            && mOnSingleClickListener != null) {
                        mOnSingleClickListener.onSingleClick();
                    }
                    mScrollable = true;
                }

                // onTap goes out on every up in any mode, before the swipe check below.
                if (mCallback != null) {
                    mCallback.onTap();
                }

                if ((mStatus == TOUCH_DRAG)
                        && mCallback != null
                        && !isZoomed) {
                    // Example: with maxSide 1920 the threshold is 96 px, so a 120 px move right
                    // calls onSwipeRight and a 40 px move calls onTap a second time.
                    final float move = event.getRawX() - downRawX;
                    if (move > DEFAULT_SWIPE_RATIO * ScreenUtils.ScreenConfig.maxSide) {
                        mCallback.onSwipeRight();
                    } else if (move < -DEFAULT_SWIPE_RATIO * ScreenUtils.ScreenConfig.maxSide) {
                        mCallback.onSwipeLeft();
                    } else {
                        mCallback.onTap();
                    }
                }
                if (mStatus == TOUCH_DRAW) {
                    handleTouchUp(event);
                }
                mStatus = NO_TOUCH;

                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.logDebug("lcj", "------------CWBPage onTouch MotionEvent.ACTION_MOVE-------------" + "mStatus = " + mStatus);


                if (mStatus == TOUCH_DRAG) {
                    dragView(event);
                } else if (mStatus == TOUCH_ZOOM) {
                    // zoomView reads pointer index 1, so it runs only while at least two fingers
                    // are down.
                    if (event.getPointerCount() != 1) {
                        zoomView(event);
                    }
                } else if (mStatus == TOUCH_DRAW) {

                    // These locals hide the fields of the same name.
                    int curOffX = (int) (event.getX());
                    int curOffY = (int) (event.getY());
                    // A move is dropped while both axes are still under 10 px from the last
                    // stored point, so a horizontal or vertical stroke is drawn too.
                    if ((Math.abs(curOffX - nDownX) < 10) && (Math.abs(curOffY - nDownY) < 10)) {
                        return true;
                    }
                    drawMove(curOffX, curOffY);
                    mScrollable = false;

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mTouchDown = false;
                // A gap over 10 px switches to zoom from any mode, including a stroke in progress;
                // mTouchDown was just cleared, so lifting gives no single click.
                float fDist = getPointerDistance(event);
                if (fDist > 10) {
                    mStatus = TOUCH_ZOOM;
                    mZoomDistX = Math.abs(event.getX(1) - event.getX(0));
                    mZoomDistY = Math.abs(event.getY(1) - event.getY(0));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of several fingers lifts, the stored point is sent to the native side
                // as a touch-down.
                WhiteBoardImpl.native_wbTouchDown(mWbId, nDownX, nDownY);
                break;
        }

        return true;
    }

    /**
     * Straight-line distance between the first two pointers; it needs at least two pointers, as on
     * ACTION_POINTER_DOWN.
     */
    private float getPointerDistance(MotionEvent event) {
        float fDist;
        float fValX = event.getX(0) - event.getX(1);
        float fValY = event.getY(0) - event.getY(1);
        fDist = (float) Math.sqrt(fValX * fValX + fValY * fValY);
        return fDist;
    }

    @Override
    public void draw(Canvas canvas) {
        // The image view paints its own drawable first, so native drawing lands on top of it.
        super.draw(canvas);
        WhiteBoardImpl.native_wbDrawImage(mWbId, canvas, mViewRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewRect.set(0, 0, w, h);
        LogUtil.logDebug("CWBPage","onSizeChanged: ,w "+w+",h "+h);
        WhiteBoardImpl.native_wbSizeChanged(mWbId, mViewRect);
        // The native zoom is reset whenever the size changes, so a resize drops any pinch zoom.
        WhiteBoardImpl.native_wbResetZoom(mWbId);
    }

    /**
     * Sends tool, a fixed line width of 3 and the pen colour to the native side before the
     * touch-down that starts the stroke.
     */
    private void handleTouchDown(MotionEvent event) {
        if (isTextTool()) {
            handleTextTouch(event);
        } else {
            nDownX = (int) event.getX();
            nDownY = (int) event.getY();
            WhiteBoardImpl.native_wbSelectTool(mWbId, mnToolIndex);
            WhiteBoardImpl.native_wbSetLineWidth(mWbId, 3);
            WhiteBoardImpl.native_wbSetColor(mWbId, mPenColor);
            WhiteBoardImpl.native_wbTouchDown(mWbId, nDownX, nDownY);
        }
    }

    private void drawMove(int curOffX, int curOffY) {
        WhiteBoardImpl.native_wbTouchMove(mWbId, curOffX, curOffY);
    }

    /**
     * Ends the stroke at the lift point; this also overwrites nDownX and nDownY.
     */
    private void handleTouchUp(MotionEvent event) {
        nDownX = (int) event.getX();
        nDownY = (int) event.getY();
        WhiteBoardImpl.native_wbTouchUp(mWbId, nDownX, nDownY);
    }

    /**
     * Passes the previous and current point to native_wbMoveViewPos, then makes the current point
     * the previous one, so each move sends only the step since the last one. For example, after a
     * move from (100,200) to (130,190), the next step starts at (130,190). The lock is the class
     * object, so all pages share it.
     */
    private void dragView(MotionEvent event) {
        synchronized (CWBPage.class) {
            if (event.getPointerCount() == 1) {
                curOffX = (int) event.getX();
                curOffY = (int) event.getY();
                LogUtil.logDebug("CWBPage", "dragAction  isZoomed = " + isZoomed);

                WhiteBoardImpl.native_wbMoveViewPos(mWbId, nDownX, nDownY, curOffX, curOffY);

                nDownX = curOffX;
                nDownY = curOffY;
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With disallowIntercept on, the parent is asked on each event not to intercept, so the
        // enclosing layout does not take over this page's gestures.
        if (disallowIntercept) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void zoomView(MotionEvent event) {
        int nOffX;
        int nOffY;
        // Example: base spans 200 and 100 and current spans 205 and 110 give offsets 5 and 10.
        // Since 10 exceeds 6, the view is zoomed by (5, 10) and 205 and 110 become the new base.
        float fDistX = Math.abs(event.getX(1) - event.getX(0));
        float fDistY = Math.abs(event.getY(1) - event.getY(0));
        nOffX = (int) (fDistX - mZoomDistX);
        nOffY = (int) (fDistY - mZoomDistY);

        // Zoom is applied only when either axis changes by more than 6 px; the base distances move
        // on only then, so small changes add up until they pass it.
        if ((nOffX > 6 || nOffX < -6) || (nOffY > 6 || nOffY < -6)) {
            LogUtil.logError("3333", "zoomAcition nOffX = " + nOffX + ",nOffY = " + nOffY);

            WhiteBoardImpl.native_wbZoomViewSize(mWbId, nOffX, nOffY);

            mZoomDistX = fDistX;
            mZoomDistY = fDistY;
            // Marking the page zoomed stops later one-finger lifts in drag mode from being read as
            // swipes.
            isZoomed = true;
        }
    }

    public long getWBId() {
        return mWbId;
    }

    public void setOnSingleClick(OnSingleClickListener onSingleClickListener) {
        mOnSingleClickListener = onSingleClickListener;
    }

    public interface OnSingleClickListener {
        void onSingleClick();
    }

    public boolean isTextTool() {
        return ToolType.TEXT == mnToolIndex;
    }

    public void handleTextTouch(MotionEvent event) {
        if (isTextTool()) {                                        //文字打点
            // The native view rect is shifted down by the status bar height so it can be tested
            // against the raw screen coordinates below; a touch outside it opens no editor.
            Rect rect = WhiteBoardImpl.native_getViewRect(mWbId);
            final int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
            rect.top = rect.top + statusBarHeight;
            rect.bottom = rect.bottom + statusBarHeight;

            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();

            if (rect.contains(x, y)) {
                final MartTextManager textManager = MartTextManager.getInstance();
                textManager.setCallback(new MartTextManager.TextMarkCallback() {
                    @Override
                    public void onTextMarked(String markText, Rect rect) {
                        if (!TextUtils.isEmpty(markText)) {
                            rect.top -= statusBarHeight;
                            rect.bottom -= statusBarHeight;

                            WhiteBoardImpl.native_wbSelectTool(mWbId, ToolType.DEFAULT);
                            WhiteBoardImpl.native_wbSelectTool(mWbId, mnToolIndex);
                            WhiteBoardImpl.native_wbSetLineWidth(mWbId, 3);
                            WhiteBoardImpl.native_wbSetColor(mWbId, mMarkTextColor);

                            // The 14 sp editor size is converted to pixels and multiplied by the
                            // native scale so placed text follows the zoom; for example, 42 px at
                            // scale 1.5 becomes 63.
                            float textSize = AppUtils.spToPx(getContext(), 14.0f);
                            textSize = textSize * WhiteBoardImpl.native_getScale(mWbId);
                            WhiteBoardImpl.native_setTextSize(mWbId, (int) textSize);
                            WhiteBoardImpl.native_setMarkText(mWbId, 0, markText, rect);
                        }
                    }
                });
                textManager.setTextColor(mMarkTextColor);
                textManager.setTextSize(14);
                textManager.setPosition(new Point(x, y));
                textManager.setBounds(rect);
                textManager.open(getContext());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The text editor is a shared singleton, so detaching any page closes whatever editor it
        // has open.
        MartTextManager.getInstance().close();
        super.onDetachedFromWindow();
    }
}
