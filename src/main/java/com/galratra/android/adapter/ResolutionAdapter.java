/*
 * Shows a list of strings with a check icon on one selected row and an optional header view as the
 * first row. With a header, every row position is one higher than its list index. selectedPosition
 * and click positions use adapter positions throughout. Clicks reach the listener through each
 * ResolutionHolder, which keeps the listener given when it was created.
 */
package com.galratra.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.e.ItemClickListener;

import java.util.List;

public class ResolutionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> items;
    private ItemClickListener listener;
    /**
     * An adapter position, counting the header row when present; 0 by default.
     */
    private int selectedPosition;
    private View headerView;

    public ResolutionAdapter(final List<String> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // View type 0 occurs only with a header view; the holder wraps that view and gets no
        // listener, so header clicks report nothing.
        if(headerView != null && viewType == 0){
            return new HeaderViewHolder(headerView,null);
        }else{
            ViewGroup card = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_resolution, parent, false);
            // The holder keeps the listener current at creation, so setOnItemClickListener must be
            // called before rows are created to reach them.
            final ResolutionHolder holder = new ResolutionHolder(card, listener);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) != 0){
            ResolutionHolder h = (ResolutionHolder) holder;
            if (selectedPosition == position) {
                h.icon.setVisibility(View.VISIBLE);
            } else {
                h.icon.setVisibility(View.INVISIBLE);
            }
            // Example: with a header and items [a, b], position 2 shows "b".
            if(headerView != null){
                h.label.setText(items.get(position-1));
            }else{
                h.label.setText(items.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return headerView == null ? items.size() : items.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        return (headerView != null && position == 0) ? 0 : 1;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public boolean hasHeader(){
        return headerView != null;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Rebinds every row so the icon leaves the old row and appears on the new one.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private static class ResolutionHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private final TextView label;
        private final ImageView icon;
        private ItemClickListener listener;

        ResolutionHolder(final View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
            icon = (ImageView) itemView.findViewById(R.id.item_resolution_iv);
            label = (TextView) itemView.findViewById(R.id.item_resolution_tv);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Reports the layout position, which counts the header row when one is present.
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private ItemClickListener listener;

        HeaderViewHolder(final View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
