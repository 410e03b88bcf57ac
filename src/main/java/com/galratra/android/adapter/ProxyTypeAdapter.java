/*
 * Shows a fixed string array as list rows, colouring the row at selectedPosition blue and the
 * others gray; setSelectedPosition redraws every row.
 */
package com.galratra.android.adapter;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galratra.android.R;

public class ProxyTypeAdapter extends BaseAdapter {
    private String[] items;

    /**
     * Defaults to 0, so the first row is highlighted until a position is set.
     */
    private int selectedPosition;

    @Override
    public Object getItem(int position) {
        return getItemName(position);
    }

    public ProxyTypeAdapter(String[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    public String getItemName(int position){
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Recycled rows are reused, and text and colour are set on every call.
        if (contentView == null){
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spin_proxytype, parent, false);
        }
        TextView proxyType = (TextView) contentView.findViewById(R.id.item_proxy_tv);
        proxyType.setText(items[position]);
        if(selectedPosition == position){
            proxyType.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.blue));
        }else {
            proxyType.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.graytxt));
        }
        return contentView;
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}
