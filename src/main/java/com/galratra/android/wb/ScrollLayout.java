/*
 * Lays its children out side by side as horizontal screens and scrolls so that screen curScreen
 * fills the view. onMeasure measures each child with the layout's own specs, so every child is as
 * wide as the layout. It then scrolls to curScreen times that width. onLayout places visible
 * children left to right from x 0, and computeScroll follows the Scroller while it reports an
 * offset.
 */
package com.galratra.android.wb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup {

    private Scroller scroller;

    private int curScreen;

    private int initScreen = 0;

    private OnScrollListener scrollListener;

    public interface OnScrollListener {

    }

    private boolean scrollable = true;

    private String wbIdString;

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        setCurScreen(initScreen);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are repositioned only when the layout's own bounds changed.
        if (changed) {
            int childCount = getChildCount();
            int screenStart = 0;
            for (int i = 0; i < childCount; ++i) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    int childWidth = child.getMeasuredWidth();
                    child.layout(screenStart, 0, screenStart + childWidth, child.getMeasuredHeight());
                    screenStart += childWidth;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            view.measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Example: with width 1080 and curScreen 2 the view scrolls to x 2160, showing the third
        // child.
        this.scrollTo(curScreen * width, 0);
    }

    public void setOnScroll(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setDefaultWindow(int curScreen) {
        // Clamps to a valid index: with 3 children, 5 becomes 2 and -1 becomes 0; with no
        // children, min gives -1 and max lifts it to 0.
        curScreen = Math.max(0, Math.min(curScreen, getChildCount() - 1));
        setCurScreen(curScreen);
        // getWidth is 0 before the first layout, but onMeasure scrolls again using the stored
        // index.
        scrollTo(curScreen * getWidth(), 0);
    }

    public int getCurScreen() {
        return curScreen;
    }

    public void setCurScreen(int curScreen) {
        this.curScreen = curScreen;
    }

    @Override
    public void computeScroll() {
        // While the scroller reports an offset, postInvalidate triggers another draw and so
        // another computeScroll, until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public void setScrollAble(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public String getWbID() {
        return wbIdString;
    }

    public void setWbID(String wbIdString) {
        this.wbIdString = wbIdString;
    }

}
