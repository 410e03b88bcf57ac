package com.renriro.composer.input.iconbar;

import android.support.v7.widget.RecyclerView;

/**
 * Reports the view holder that was clicked.
 */
public interface ItemClickListener {
    void onItemClicked(RecyclerView.ViewHolder viewHolder);
}
