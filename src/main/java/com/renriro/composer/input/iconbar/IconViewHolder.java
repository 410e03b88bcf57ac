/*
 * Holds one clickable icon in the icon bar, and bind() shows an Input's drawable along with its
 * selected flag.
 */
package com.renriro.composer.input.iconbar;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.renriro.composer.R;
import com.renriro.composer.input.Input;

class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final ImageView iconView;
    final ItemClickListener listener;

    IconViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        iconView = (ImageView) itemView.findViewById(R.id.input_icon_image_view);
        // The image and the whole item view both call onClick, so a tap on either reports this
        // holder to the shared ItemClickListener.
        iconView.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.onItemClicked(this);
    }

    void bind(Input input, boolean selected) {
        iconView.setImageDrawable(input.getIconDrawable(iconView.getContext()));
        iconView.setSelected(selected);
    }
}
