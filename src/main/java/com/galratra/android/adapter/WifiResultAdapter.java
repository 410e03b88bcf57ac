/*
 * Shows WifiNetwork entries as rows with an SSID and a signal icon, and highlights one chosen row.
 * getView reuses rows through a WifiResultViewHolder tag and colors and bolds the row whose index
 * equals selectedPosition. It maps the network level to one of four icons and hides the icon for
 * hidden entries. setSelectedPosition moves the highlight and makes the list rebind.
 */
package com.galratra.android.adapter;

import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.bean.WifiNetwork;

import java.util.List;

public class WifiResultAdapter extends BaseAdapter {

    private List<WifiNetwork> results;

    /**
     * -1 matches no position, so no row is highlighted until a selection is set.
     */
    private int selectedPosition = -1;

    public WifiResultAdapter(List<WifiNetwork> results) {
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiResultViewHolder holder;
        if (convertView == null) {
            // Inflating against parent without attaching gives the row the parent's layout params.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spin_wifiresult, parent, false);
            holder = new WifiResultViewHolder();
            holder.ssidText = (TextView) convertView.findViewById(R.id.item_wifi_tv);
            holder.signalIcon = (ImageView) convertView.findViewById(R.id.item_wifi_iv);
            convertView.setTag(holder);
        } else {
            holder = (WifiResultViewHolder) convertView.getTag();
        }
        holder.ssidText.setText(results.get(position).getSsid());
        // Both branches set both color and bold, so a recycled row never carries over another
        // position's highlight.
        if (selectedPosition == position) {
            holder.ssidText.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.blue));
            holder.ssidText.getPaint().setFakeBoldText(true);
        } else {
            holder.ssidText.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.graytxt));
            holder.ssidText.getPaint().setFakeBoldText(false);
        }
        // With 4 levels, calculateSignalLevel yields 0 to 3, and the else branch covers 3, so
        // every level gets an icon.
        int level = WifiManager.calculateSignalLevel(this.results.get(position).getLevel(), 4);
        if (level == 0) {
            holder.signalIcon.setImageResource(R.drawable.wifi_level_1);
        } else if (level == 1) {
            holder.signalIcon.setImageResource(R.drawable.wifi_level_2);
        } else if (level == 2) {
            holder.signalIcon.setImageResource(R.drawable.wifi_level_3);
        } else {
            holder.signalIcon.setImageResource(R.drawable.wifi_level_4);
        }
        // INVISIBLE keeps the icon's space, so rows stay aligned whether or not the icon shows.
        if (results.get(position).hidden) {
            holder.signalIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.signalIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class WifiResultViewHolder {

        TextView ssidText;

        ImageView signalIcon;
    }

    /**
     * Rebinds all rows so the old highlight is cleared and the new one drawn; passing -1 clears
     * the highlight.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Reads the same hidden flag that hides the icon in getView.
     */
    public boolean isItemHidden(int position) {
        return results.get(position).hidden;
    }
}
