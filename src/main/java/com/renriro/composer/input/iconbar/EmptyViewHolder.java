/*
 * Placeholder item holder whose view is disabled and given no click listener.
 */
package com.renriro.composer.input.iconbar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class EmptyViewHolder extends RecyclerView.ViewHolder {
    EmptyViewHolder(View itemView) {
        super(itemView);
        itemView.setEnabled(false);
    }
}
