/*
 * Abstracts how the first and last visible adapter positions are read from a RecyclerView.
 */
package com.zalvotor.header;

import android.support.v7.widget.RecyclerView;

public interface VisibleRangeProvider {

    int findFirstVisibleItemPosition(RecyclerView recyclerView);

    int findLastVisibleItemPosition(RecyclerView recyclerView);
}
