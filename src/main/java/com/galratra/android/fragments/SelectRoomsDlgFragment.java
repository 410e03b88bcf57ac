/*
 * Shows a dialog that lists RoomManager's other rooms and reports one choice back through
 * OnRoomSelectedListener when the dialog closes. onCreateView loads the list and gives that same
 * list object to RoomsAdapter for drawing. It also wires the row clicks and the optional
 * own-option row so that each sets selectedRoom and dismisses. onDismiss is the only place the
 * listener is called: it passes selectedRoom if one was set, otherwise it asks for a refresh, and
 * then it drops the listener. The listener and the own-option flag are set only by newInstance, so
 * both must be in place before the dialog is shown.
 */
package com.galratra.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.utils.PopupUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectRoomsDlgFragment extends DialogFragment {

    private RoomsAdapter     roomsAdapter;
    /**
     * Replaced in onCreateView by RoomManager's list. Row clicks index into this field, which
     * holds the same list object the adapter draws, so click positions match drawn rows.
     */
    private List<RoomsDetailRsp> rooms = new ArrayList<>();
    private OnRoomSelectedListener listener;
    /**
     * Null until a row or the own option is clicked; onDismiss treats null as nothing chosen.
     */
    private RoomsDetailRsp selectedRoom;
    private LoadingDialog    waitingDialog;
    /**
     * When true, the own-option row is shown and rows not in state 1 or 2 ignore clicks. It is
     * false unless the two-argument factory sets it.
     */
    private boolean          showOwnOption;

    /**
     * The fields are set directly rather than through fragment arguments. A fragment the system
     * recreates from saved state therefore starts with a null listener and showOwnOption false,
     * and its onDismiss notifies nobody.
     */
    public static SelectRoomsDlgFragment newInstance(OnRoomSelectedListener listener) {
        SelectRoomsDlgFragment f = new SelectRoomsDlgFragment();
        f.listener = listener;
        return f;
    }

    public static SelectRoomsDlgFragment newInstance(boolean showOwnOption, OnRoomSelectedListener listener) {
        SelectRoomsDlgFragment f = newInstance(listener);
        f.showOwnOption = showOwnOption;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is created, which is why it
        // runs in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
        waitingDialog = new LoadingDialog(getContext());
        waitingDialog.setMessage("");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_select_rooms, container);
        ListView listView = (ListView) v.findViewById(R.id.dlg_seldev_list);
        TextView tvOwn = (TextView) v.findViewById(R.id.tv_own);
        rooms = RoomManager.getInstance().getOtherRooms();
        // The own-option row is the text view's parent, so the whole row is shown or hidden, not
        // just the label.
        ViewGroup viewOwn = (ViewGroup) tvOwn.getParent();
        viewOwn.setVisibility(showOwnOption ? View.VISIBLE : View.GONE);
        tvOwn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The own option is reported as a new RoomsDetailRsp built from -1 rather than as
                // an entry of rooms.
                selectedRoom = new RoomsDetailRsp(-1);
                dismiss();
            }
        });
        roomsAdapter = new RoomsAdapter(rooms);
        listView.setAdapter(roomsAdapter);

        // The list gets an explicit pixel height from PopupUtils, computed from the list view and
        // 5, instead of wrapping its content.
        int h = PopupUtils.measureListViewHeight(listView, 5);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i maps straight into rooms because the adapter draws that same list in the
                // same order.
                RoomsDetailRsp room = rooms.get(i);
                // With the own option shown, only rooms in state 1 or 2 can be picked
                if (showOwnOption && room.getState() != 1 && room.getState() != 2) {
                    return;
                }
                selectedRoom = room;

                // Dismissing runs onDismiss, which hands selectedRoom to the listener.
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the listener after one call means any later onDismiss on this instance reports
        // nothing.
        if (listener != null) {
            // Any close without a click on a row or on the own option leaves selectedRoom null, so
            // the listener gets startRefresh instead of a room.
            if (selectedRoom == null) {
                listener.startRefresh();
            } else {
                listener.onRoomSelected(selectedRoom);
            }

            listener = null;
        }

    }

    private class RoomsAdapter extends BaseAdapter {
        /**
         * This is the same list object as the fragment's rooms field, not a copy.
         */
        List<RoomsDetailRsp>rooms;

        @Override
        public Object getItem(int position) {
            return getRoom(position);
        }

        public RoomsAdapter(List<RoomsDetailRsp>rooms) {
            this.rooms = rooms;
        }

        @Override
        public int getCount() {
            return rooms.size();
        }

        public RoomsDetailRsp getRoom(int position) {
            return rooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoomsDetailRsp room = rooms.get(position);
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. The holder stored in the
            // tag saves the four findViewById lookups on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_select_rooms, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_rooms_name);
                holder.idView = (TextView) convertView.findViewById(R.id.tv_rooms_id);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_rooms_type);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // State 1 or 2 shows EZ00289 in green and state 3 shows EZ00291 in red. Any other
            // value, e.g. 0 or 4, shows EZ00290 in gray.
            if (room.getState() == 1 || room.getState() == 2) {
                holder.statusView.setText(R.string.EZ00289);
                holder.statusView.setTextColor(ContextCompat.getColor(holder.statusView.getContext(), R.color.green_status));
            } else if (room.getState() == 3) {
                holder.statusView.setText(R.string.EZ00291);
                holder.statusView.setTextColor(ContextCompat.getColor(holder.statusView.getContext(), R.color.redtxt));
            } else {
                holder.statusView.setText(R.string.EZ00290);
                holder.statusView.setTextColor(
                        ContextCompat.getColor(holder.statusView.getContext(), R.color.graytxt));
            }
            holder.nameView.setText(room.getHardwareName());
            // The id line is the EZ01145 label, a space, then systemId as formatted by
            // StringUtils.formatGroupedNumber.
            holder.idView.setText(getString(R.string.EZ01145) + " " + StringUtils.formatGroupedNumber(room.getSystemId()));
            holder.iconView.setImageResource(getRoomIconRes(room.getHardwareType()));
            return convertView;
        }

    }

    // Maps a hardware type to its icon
    private int getRoomIconRes(int type) {
        // Any type outside 2 to 5, e.g. 0 or 1, keeps this default icon.
        int res = R.drawable.room_type_onion;
        switch (type) {
            case 2: {
                res = R.drawable.room_type_win;
                break;
            }
            case 3: {
                res = R.drawable.room_type_mac;
                break;
            }
            case 4:
                res = R.drawable.room_type_meet_x;
                break;
            case 5:
                res = R.drawable.room_type_meet_meetmini;
                break;
            default:
                break;
        }

        return res;
    }

    /**
     * Caches a row's four views so getView can rebind a recycled row without lookups.
     */
    static class ViewHolder {
        TextView nameView;
        TextView idView;
        ImageView iconView;
        TextView statusView;
    }

    /**
     * Called once per dialog from onDismiss: onRoomSelected with the chosen room, or startRefresh
     * if none was chosen.
     */
    public interface OnRoomSelectedListener {
        void onRoomSelected(RoomsDetailRsp roomsDetailRsp);

        void startRefresh();
    }

}
