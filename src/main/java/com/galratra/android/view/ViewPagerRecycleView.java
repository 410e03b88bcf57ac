/*
 * A RecyclerView whose scrolling can be switched off and which takes over vertical drags depending
 * on its scroll offset and markY. While scrollEnabled is false, which is the default, onScrolled
 * undoes every scroll. onInterceptTouchEvent compares each move event with its last historical
 * sample and claims mostly vertical drags: downward ones while getScrollY() is above 0, and upward
 * ones while it is below markY. markY must be set above 0 for any of this to happen.
 */
package com.galratra.android.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galratra.android.utils.LogUtil;

public class ViewPagerRecycleView extends RecyclerView {
    private int markY;
    private boolean scrollEnabled;
    private boolean scrolling;

    public ViewPagerRecycleView(Context context) {
        super(context);
    }

    public ViewPagerRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnabled = scrollEnable;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // While scrolling is disabled, each scroll is undone by scrolling back by the same amount.
        // The flag stops that scrollBy from re-entering this branch.
        if (!scrollEnabled && !scrolling && (dx != 0 || dy != 0)) {
            scrolling = true;
            ViewPagerRecycleView.this.scrollBy(-dx, -dy);
            scrolling = false;
        }

        super.onScrolled(dx, dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // These stay 0 when a move carries no history, and a zero lastY skips interception, so a
        // sample taken at exactly y=0 is skipped as well.
        float lastX = 0f;
        float lastY = 0f;
        if (isMoveAction(event)) {
            if (event.getHistorySize() > 0) {
                lastX = event.getHistoricalX(event.getHistorySize() - 1);
                lastY = event.getHistoricalY(event.getHistorySize() - 1);
            }

            if (lastY != 0.0f
                    && markY > 0) {
                // Only drags that travel further vertically than horizontally count: dx 3 with dy
                // 10 qualifies, and dx 10 with dy 3 does not.
                if (Math.abs(event.getX() - lastX) < Math.abs(event.getY() - lastY)) {
                    LogUtil.logDebug("MeetingDetailScrollView", "e.getY() - lastY = " + (event
                            .getY() - lastY));
                    // A zero or positive change in y means the finger is moving down the screen.
                    if (event.getY() - lastY >= 0.0f) {
                        if (getScrollY() > 0) {
                            LogUtil.logDebug("MeetingDetailScrollView", "getScrollY() = " + getScrollY());
                            return true;
                        }
                    } else {
                        if (getScrollY() < markY) {
                            LogUtil.logDebug("MeetingDetailScrollView", "getScrollY() - mMarkY =" + (getScrollY() - markY));
                            return true;
                        }
                    }
                }
            }
        }

        // Every other case is left to RecyclerView's own interception.
        return super.onInterceptTouchEvent(event);
    }

    private boolean isMoveAction(MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    public void setMarkY(int markY) {
        this.markY = markY;
    }
}
