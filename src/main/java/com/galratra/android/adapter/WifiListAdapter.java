/*
 * Binds a list of ConfigBean entries to list rows, one row per entry in list order. getView
 * inflates or reuses a row and caches its three child views in a WifiListViewHolder stored as the
 * view tag. It then fills the name from label, the security text from getSecurityStringId, and the
 * signal icon from startIndex.
 */
package com.galratra.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.bean.ConfigBean;
import com.galratra.android.utils.NetworkUtils;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    /**
     * Shared with the caller and read on every call, so it must not be null.
     */
    private List<ConfigBean> networks;
    private Context context;

    public WifiListAdapter(Context context, List<ConfigBean> networks) {
        this.context = context;
        this.networks = networks;
    }

    @Override
    public int getCount() {
        return networks.size();
    }

    @Override
    public Object getItem(int position) {
        return networks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiListViewHolder holder;
        // The first use of a row inflates the layout and looks up its children once; later binds
        // reuse them through the tag.
        if (convertView == null) {
            holder = new WifiListViewHolder();
            convertView = View.inflate(context, R.layout.t2_item_meeting_wifi_list, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_wifi_name);
            holder.securityText = (TextView) convertView.findViewById(R.id.item_wifi_lock);
            holder.signalIcon = (ImageView) convertView.findViewById(R.id.item_wifi_power);
            convertView.setTag(holder);
        } else {
            holder = (WifiListViewHolder) convertView.getTag();
            // A reused row gets a transparent background, which clears any color set on the view
            // before it was recycled.
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        ConfigBean config = networks.get(position);
        String name = config.label;
        holder.nameText.setText(name);
        holder.securityText.setText(getSecurityStringId(config));
        // startIndex picks one of five icons for 0 through 4; any other value sets no image, so a
        // recycled row keeps its previous icon.
        int level = config.startIndex;
        if (level == 0) {
            holder.signalIcon.setImageResource(R.drawable.shell_wifi);
        } else if (level == 1) {
            holder.signalIcon.setImageResource(R.drawable.shell_wifi1);
        } else if (level == 2) {
            holder.signalIcon.setImageResource(R.drawable.shell_wifi2);
        } else if (level == 3) {
            holder.signalIcon.setImageResource(R.drawable.shell_wifi3);
        } else if (level == 4) {
            holder.signalIcon.setImageResource(R.drawable.shell_wifi4);
        }
        // Logs the label and errorCode of every row at error level on each bind.
        Log.e("WifiListViewAdapter", "SSID = " + config.label + ", networkId = " + config.errorCode);
        return convertView;
    }

    /**
     * Holds a row's child views so that binding a recycled row skips findViewById.
     */
    class WifiListViewHolder {

        TextView nameText;
        TextView securityText;
        ImageView signalIcon;
    }

    /**
     * Maps sortIndex to a string resource id: 0 picks between two ids depending on
     * NetworkUtils.is5G, 1 and 2 each have their own id, and any other value falls back to a
     * fourth.
     */
    private int getSecurityStringId(ConfigBean config) {
        if (config.sortIndex == 0) {
            boolean is5G = NetworkUtils.is5G(context);
            return is5G ? R.string.EZ01002 : R.string.EZ00062;
        } else if (config.sortIndex == 1) {
            return R.string.EZ01003;
        } else if (config.sortIndex == 2) {
            return R.string.EZ01001;
        }
        return R.string.EZ01004;
    }

}
