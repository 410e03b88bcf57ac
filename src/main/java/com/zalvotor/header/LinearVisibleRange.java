/*
 * Provides the first and last visible adapter positions for a RecyclerView laid out by a
 * LinearLayoutManager or one of its subclasses. Both methods check the layout manager first and
 * throw IllegalStateException for any other type, null included, since instanceof is false for
 * null.
 */
package com.zalvotor.header;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LinearVisibleRange implements VisibleRangeProvider {

    @Override
    public int findFirstVisibleItemPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        checkLayoutManager(layoutManager);

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        // LinearLayoutManager returns RecyclerView.NO_POSITION when no item is visible.
        return linearLayoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int findLastVisibleItemPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        checkLayoutManager(layoutManager);

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        return linearLayoutManager.findLastVisibleItemPosition();

    }

    private void checkLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("StickyListHeadersDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
