/*
 * Shows rooms from RoomsDetailRsp in a RecyclerView with sticky headers that split them into
 * hardware type 5 and all other types. The adapter keeps its own copy of the list and replaces its
 * contents in updateDevices. The room that is current when the adapter is built gets its name
 * wrapped in a format string. Each row shows name, grouped id, a coloured state text and a type
 * icon, and the last row of each header group shows its footer view. Clicks go to the
 * ItemClickListener held by each view holder.
 */
package com.galratra.android.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.galratra.android.R;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.e.ItemClickListener;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {
    private List<RoomsDetailRsp> devices = new ArrayList<RoomsDetailRsp>();
    private ItemClickListener clickListener = null;
    /**
     * Read once in the constructor, so a later change of current room is not reflected until a new
     * adapter is built.
     */
    private final RoomsDetailRsp localDevice;

    public DeviceListAdapter(List<RoomsDetailRsp> devices) {
        // Copies the elements, so later changes to the caller's list don't reach the adapter.
        this.devices.addAll(devices);
        localDevice = RoomManager.getInstance().getCurrentRoom();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewGroup viewGroup1 = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_device_recyleview, viewGroup, false);
        return new DeviceViewHolder(viewGroup1, this.clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
        RoomsDetailRsp rsp = devices.get(position);
        // A match on system id formats the current room's name with EZ00626. Other rooms show the
        // bare hardware name.
        if(localDevice != null && rsp.getSystemId() == localDevice.getSystemId()) {
            String str = holder.nameText.getResources().getString(R.string.EZ00626, rsp.getHardwareName());
            holder.nameText.setText(str);
        }
        else {
            holder.nameText.setText(rsp.getHardwareName());
        }

        holder.idText.setText(StringUtils.formatGroupedNumber(rsp.getSystemId()));

        // States 1 and 2 share the green text, 3 uses red, and any other value uses gray.
        if (rsp.getState() == 1 || rsp.getState() == 2) {
            holder.statusText.setText(R.string.EZ00289);
            holder.statusText.setTextColor(ContextCompat.getColor(holder.statusText.getContext(), R.color.green_status));
        } else if (rsp.getState() == 3) {
            holder.statusText.setText(R.string.EZ00291);
            holder.statusText.setTextColor(ContextCompat.getColor(holder.statusText.getContext(), R.color.redtxt));
        } else {
            holder.statusText.setText(R.string.EZ00290);
            holder.statusText.setTextColor(ContextCompat.getColor(holder.statusText.getContext(), R.color.graytxt));
        }

        holder.iconView.setImageResource(getHardwareIconRes(rsp.getHardwareType()));

        //每组最后一项显示footer
        if (position == getItemCount() - 1 || (position + 1 < getItemCount() && getHeaderId(position) != getHeaderId(position + 1))) {
            // The footer shows on the last row, or when the next row has a different header id.
            // For types 5, 5, 2, footers show at positions 1 and 2.
            holder.footerView.setVisibility(View.VISIBLE);
        } else {
            holder.footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Types 2 to 7 each have their own drawable. Any other type, including 0 and 1, falls back to
     * the onion drawable.
     */
    private int getHardwareIconRes(int hardwareType) {
        int resId = R.drawable.room_type_onion;
        switch (hardwareType) {
            case 2:
                resId = R.drawable.room_type_win;
                break;
            case 3:
                resId = R.drawable.room_type_mac;
                break;
            case 4:
                resId = R.drawable.room_type_meet_x;
                break;
            case 5:
                resId = R.drawable.room_type_meet_meetmini;
                break;
            case 6:
                resId = R.drawable.room_type_meetplus;
                break;
            case 7:
                resId = R.drawable.room_type_meetpro;
                break;
        }
        return resId;
    }

    @Override
    public long getHeaderId(int position) {
        // Type 5 rows get header id 0 and all others get 1. The footer logic in onBindViewHolder
        // treats a change of id between adjacent rows as the end of a group.
        return devices.get(position).getHardwareType() == 5 ? 0 : 1;
    }

    /**
     * 创建头部
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_recyleview_header, parent, false);
        return new DeviceHeaderViewHolder(headerView);
    }

    /**
     * bind 头部
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceHeaderViewHolder headerViewHolder = (DeviceHeaderViewHolder) holder;
        // Uses the same type-5 test as getHeaderId, so header text and grouping agree.
        if (devices.get(position).getHardwareType() == 5) {
            headerViewHolder.typeText.setText(R.string.EZ00624);
        } else {
            headerViewHolder.typeText.setText(R.string.EZ01147);
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every row uses DeviceViewHolder and the cast in
        // onBindViewHolder holds.
        return 1;
    }

    public RoomsDetailRsp getDevice(int pos) {
        return devices.get(pos);
    }

    /**
     * Replaces all rows and rebinds the whole list. The current room stays the one read at
     * construction.
     */
    public void updateDevices(List<RoomsDetailRsp> list) {
        LogUtil.logDebug("updateList", "updateList = " + list.size());
        devices.clear();
        devices.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Only holders created after this call get the listener, because each holder keeps the
     * listener it was given at creation.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }


    /**
     * 设备列表
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView idText;
        private final TextView nameText;
        private final TextView statusText;
        private final ImageView iconView;
        private final View headerView;
        private final View footerView;
        private ItemClickListener clickListener;

        DeviceViewHolder(final View itemView, ItemClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            itemView.setOnClickListener(this);
            idText = (TextView) itemView.findViewById(R.id.item_device_id);
            nameText = (TextView) itemView.findViewById(R.id.item_device_name);
            statusText = (TextView) itemView.findViewById(R.id.item_device_status);
            iconView = (ImageView) itemView.findViewById(R.id.item_device_icon);
            headerView = itemView.findViewById(R.id.v_header);
            footerView = itemView.findViewById(R.id.v_footer);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getLayoutPosition gives the row's position as currently laid out, which matches
                // the index used by getDevice.
                clickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }


    /**
     * 头部
     */
    public static class DeviceHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView typeText;

        public DeviceHeaderViewHolder(final View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }
}
