/*
 * A ScrollView that can be frozen at its current offset and that takes a drag away from its
 * children when the drag starts below the markY line and moves mostly upward, until the content
 * has scrolled up to markY minus headerHeight.
 */
package com.galratra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.galratra.android.utils.LogUtil;

public class ViewPagerScrollView extends ScrollView {
    // 顶部头标可见高度
    private int headerHeight;
    // 标志高度
    private int markY;
    /**
     * Set on ACTION_DOWN when the touch lands below the mark and cleared on ACTION_UP; move events
     * are checked for interception only while it is set.
     */
    private boolean intercepting;
    private boolean scrolling;
    private boolean scrollEnable;


    public ViewPagerScrollView(Context context) {
        super(context);
    }

    public ViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // scrollTo calls back into onScrollChanged, so the scrolling flag stops the snap-back from
        // recursing.
        if(!scrollEnable && !scrolling){
            scrolling = true;
            scrollTo(oldl, oldt);
            scrolling = false;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float lastX = 0;
        float lastY = 0;
        switch (e.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // markY is a content position, so the scroll is subtracted: with markY 600 and
                // scrollY 200, a touch at y 450 counts as below the mark.
                if (e.getY() > (markY - this.getScrollY())) {// 要考虑当前滚动,是否已经移动过
                    intercepting = true;
                } else {
                    intercepting = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                intercepting = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (intercepting) {
                    // The last batched sample serves as the previous point; with no history lastY
                    // stays 0 and the check below skips interception.
                    if (e.getHistorySize() > 0){
                        lastY = e.getHistoricalY(e.getHistorySize() - 1);
                        lastX = e.getHistoricalX(e.getHistorySize() - 1);
                    }
                    if (markY > 0 && lastY > 0
                            && (Math.abs((e.getX() - lastX)) < Math.abs(e.getY() - lastY))) {// 如果不是上下滑动就不拦截
                        LogUtil.logDebug("MeetingDetailScrollView", "e.getY() - lastY = " + (e.getY() - lastY));
                        if (e.getY() - lastY >= 0) {// 下滑处理
                            return false;
                        } else {// 上滑
                            if (getScrollY() < (markY - headerHeight)) {
                                LogUtil.logDebug("MeetingDetailScrollView", "getScrollY() - mMarkY =" + (getScrollY() - markY));
                                return true;// 截断
                            }
                        }

                    }
                }
                break;
        }

        return super.onInterceptTouchEvent(e);
    }


    public void setMarkY(int y) {
        markY = y;
    }


    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

}
