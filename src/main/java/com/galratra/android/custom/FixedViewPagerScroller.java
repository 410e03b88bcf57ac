/*
 * Scroller whose two startScroll overloads always animate for durationMs, ignoring any duration
 * the caller passes.
 */
package com.galratra.android.custom;

import android.content.Context;
import android.widget.Scroller;

/**
 * @ClassName: FixedViewPagerScroller
 * @Description: Scroller whose scroll duration is fixed.
 */

public class FixedViewPagerScroller extends Scroller {
    /**
     * Duration in milliseconds used for every scroll, here one second.
     */
    private int durationMs = 1000;
    public FixedViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, durationMs);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, durationMs);
    }
}
