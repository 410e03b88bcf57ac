/*
 * Shows a dialog for picking several of RoomManager's mini rooms and asking each picked room to
 * join the current meeting. The list is read when the view is created and reloaded in every
 * onResume. A room can also be added by typing its id; the add button appears only once
 * PhoneNumberWatcher reports a full number. SelectRoomsAdapter keeps the picks as a set of system
 * ids and reports the count, which drives OK's enabled state. Pressing OK sends each picked room a
 * control request and, on status 0, a join request, then closes the dialog without waiting for
 * either reply.
 */
package com.galratra.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.e.PhoneNumberWatcher;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.ScreenUtils;
import com.galratra.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SelectRoomsNewDlgFragment extends DialogFragment {

    /**
     * Null until onCreateView runs, which is why loadRooms and the OK handler test it.
     */
    private SelectRoomsAdapter adapter;
    private EditText   roomIdInput;
    private TextView   addButton;
    private TextView   cancelButton;
    private TextView   okButton;

    public static SelectRoomsNewDlgFragment newInstance(){
        SelectRoomsNewDlgFragment f = new SelectRoomsNewDlgFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list whenever the dialog returns to the
        // foreground, not only when it is first shown.
        loadRooms();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_select_rooms_new, container);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.rv_list);
        cancelButton = (TextView) v.findViewById(R.id.tv_cancel);
        okButton = (TextView) v.findViewById(R.id.tv_ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    // The loop only starts requests. All replies arrive later through callbacks,
                    // and the dialog is dismissed as soon as the loop ends.
                    for (final RoomsDetailRsp room : adapter.getSelectedRooms()) {
                        // Step one asks for control of the room by its systemId; the join is sent
                        // only if this reply's status is 0.
                        SocketHelper.getInstance().requestControl(room.getSystemId(),
                                new SocketHelper.Callback2<A2User.GetA2ControlRsp>() {
                            @Override
                            public void onResult(int i, A2User.GetA2ControlRsp getA2ControlRsp) {
                                LogUtil.logDebug("SelectRoomsNewDlgFragment ",
                                        "callRoomToMeeting- toGetA2Control status = " + i);
                                if (i == 0) {
                                    long localUserId = UserManager.native_getLocalUserId();
                                    // The join carries the room's systemId, the current meeting
                                    // room number cast to int, and the local user's id and name as
                                    // read from UserManager when the control reply arrives.
                                    SocketHelper.getInstance().joinMeeting(room.getSystemId(),
                                            (int) MeetingManager.getInstance().getCurrentRoomNumber(), localUserId,
                                            UserManager.native_getUserNameById(localUserId), new SocketHelper.Callback2<Boolean>() {
                                                @Override
                                                public void onResult(int i, Boolean aBoolean) {
                                                    // The join status is only logged; nothing in the
                                                    // dialog reacts to it.
                                                    LogUtil.logDebug("SelectRoomsNewDlgFragment ",
                                                            "callRoomToMeeting- toJoinMeeting status = " + i);
                                                }
                                            });
                                }

                            }
                        });
                    }
                }
                dismiss();
            }
        });

        roomIdInput = (EditText) v.findViewById(R.id.et_room_id);
        addButton = (TextView) v.findViewById(R.id.tv_add);
        // Hidden until the watcher reports a complete number, so an id can be added only from a
        // full entry.
        addButton.setVisibility(View.GONE);

        roomIdInput.addTextChangedListener(new PhoneNumberWatcher(roomIdInput) {
            @Override
            public void onFullNumberChanged(boolean fullNumber) {
                addButton.setVisibility(fullNumber ? View.VISIBLE : View.GONE);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String roomId = roomIdInput.getText().toString();
                // Dashes are stripped before parsing, e.g. "123-456" becomes "123456".
                addRoomById(roomId.replace("-", ""));
            }
        });

        // The count callback drives OK's enabled state. It fires only on toggles, so OK keeps its
        // layout state until the first toggle.
        adapter = new SelectRoomsAdapter(
                new OnSelectionCountListener() {
                    @Override
                    public void onSelectionCountChanged(int count) {
                        okButton.setEnabled(count > 0);
                    }
                }, RoomManager.getInstance().getMiniRooms());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Half the screen height with integer division, e.g. 1920 px or 1921 px both give 960 px.
        int height = ScreenUtils.getScreenSize(getContext()).y * 1 / 2;

        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        return v;
    }

    private void loadRooms() {
        // The fetched list is not used directly. On status 0 the adapter is refilled from
        // getMiniRooms, but only while the fragment is resumed and the adapter exists, so a reply
        // that lands after pausing changes nothing.
        RoomManager.getInstance().fetchRooms(false,
                new ResultCallback<List<RoomsDetailRsp>>() {
            @Override
            public void onResult(int i, List<RoomsDetailRsp> roomsDetailRsps) {
                if (i == 0) {
                    if (isResumed() && adapter != null) {
                        adapter.setRooms(RoomManager.getInstance().getMiniRooms());
                    }
                }
            }
        });
    }

    private void addRoomById(String roomId) {
        // Integer.parseInt throws NumberFormatException if the stripped text is empty, is not a
        // decimal number, or exceeds 2147483647.
        final int id = Integer.parseInt(roomId);
        // The loading indicator is hidden on both outcomes of the detail fetch: right away on a
        // failed fetch, or in the add callback whatever that callback's status.
        DeviceUtils.showLoading(getContext());
        RoomManager.getInstance().fetchRoomDetail(id, new ResultCallback<RoomsDetailRsp>() {
            @Override
            public void onResult(int i, final RoomsDetailRsp roomsDetailRsps) {
                if (i == 0) {
                    // The fetched detail is registered with RoomManager along with whether the
                    // socket is connected. On success the list is rebuilt from getMiniRooms, so
                    // the new room appears only if RoomManager counts it among the mini rooms.
                    RoomManager.getInstance().addRoomWithCallback(roomsDetailRsps,
                            UserAccountManager.getInstance().isSocketConnected(),
                            new ResultCallback<Void>() {
                        @Override
                        public void onResult(int i, Void aVoid) {
                            DeviceUtils.hideLoading();
                            if (i == 0) {
                                adapter.setRooms(RoomManager.getInstance().getMiniRooms());
                            }
                        }
                    });
                } else {
                    DeviceUtils.hideLoading();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    static class RoomViewHolder extends RecyclerView.ViewHolder {
        ViewGroup container;
        CheckBox checkBox;
        TextView nameView;
        TextView idView;
        ImageView iconView;
        TextView statusView;

        /**
         * Looks up the item's views once per inflated item; binding then only sets values.
         */
        public RoomViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.rl_container);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_check);
            nameView = (TextView) itemView.findViewById(R.id.tv_rooms_name);
            idView = (TextView) itemView.findViewById(R.id.tv_rooms_id);
            iconView = (ImageView) itemView.findViewById(R.id.iv_rooms_type);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }


    private class SelectRoomsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<RoomsDetailRsp> rooms;
        /**
         * Picks are keyed by systemId rather than position, so they survive setRooms and rows
         * moving.
         */
        private HashSet<Integer> selectedIds;
        private final OnSelectionCountListener listener;

        public SelectRoomsAdapter(OnSelectionCountListener listener,
                                    List<RoomsDetailRsp> rooms) {
            this.rooms = rooms;
            selectedIds = new HashSet<>();
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder
        onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRoomViewHolder(parent, viewType);
        }

        /**
         * Every row uses the same layout; viewType is ignored.
         */
        public RoomViewHolder createRoomViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_select_rooms_new, parent, false);
            return new RoomViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRoom((RoomViewHolder) holder, position);
        }

        public void bindRoom(RoomViewHolder holder, final int position) {
            RoomsDetailRsp room = rooms.get(position);
            // Only rooms in state 1 or 2 can be selected
            boolean clickable = false;
            if (room.getState() == 1 || room.getState() == 2) {
                holder.statusView.setText(R.string.EZ00289);
                holder.statusView.setTextColor(ContextCompat.getColor(holder.statusView.getContext(),
                        R.color.green_status));
                clickable = true;
            } else if (room.getState() == 3) {
                holder.statusView.setText(R.string.EZ00291);
                holder.statusView.setTextColor(ContextCompat.getColor(holder.statusView.getContext(),
                        R.color.redtxt));
            } else {
                holder.statusView.setText(R.string.EZ00290);
                holder.statusView.setTextColor(
                        ContextCompat.getColor(holder.statusView.getContext(), R.color.graytxt));
            }

            // The checkbox state is taken from selectedIds on every bind, so recycled rows show
            // the right tick.
            holder.checkBox.setChecked(selectedIds.contains(room.getSystemId()));
            holder.nameView.setText(room.getHardwareName());
            holder.idView.setText(getString(R.string.EZ01145) + " " +
                    StringUtils.formatGroupedNumber(room.getSystemId()));
            holder.iconView.setImageResource(getRoomIconRes(room.getHardwareType()));
            // A disabled container does not run its click listener, so rows outside state 1 or 2
            // cannot be toggled by touch.
            holder.container.setEnabled(clickable);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time picks the room. notifyItemChanged then
                    // rebinds the row so its checkbox reflects the updated set.
                    toggleSelection(position);
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return rooms.size();
        }

        /**
         * Adds the room's id if it is absent, removes it if present, then reports the new set
         * size; e.g. ticking two rooms and then unticking one reports 1.
         */
        public void toggleSelection(int position) {
            RoomsDetailRsp room = rooms.get(position);

            if (selectedIds.contains(room.getSystemId())) {
                selectedIds.remove(room.getSystemId());
            } else {
                selectedIds.add(room.getSystemId());
            }
            if (listener != null) {
                listener.onSelectionCountChanged(selectedIds.size());
            }
        }

        /**
         * Walks the current list in order and keeps the rooms whose id is picked, so picks for
         * rooms no longer listed are left out of the result.
         */
        public ArrayList<RoomsDetailRsp> getSelectedRooms() {
            ArrayList<RoomsDetailRsp> selectedRooms = new ArrayList<>();
            for (int i = 0; i < rooms.size(); ++i) {
                RoomsDetailRsp room = rooms.get(i);
                if (selectedIds.contains(room.getSystemId())) {
                    selectedRooms.add(room);
                }
            }
            return selectedRooms;
        }

        /**
         * Picks survive the swap because they live in selectedIds; the whole list is redrawn.
         */
        public void setRooms(List<RoomsDetailRsp> rooms) {
            this.rooms = rooms;
            notifyDataSetChanged();
        }
    }

    // Maps a hardware type to its icon
    private int getRoomIconRes(int type) {
        // Types outside 2 to 5, e.g. 0 or 1, keep this default icon.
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
     * Receives the number of picked ids after every toggle.
     */
    public interface OnSelectionCountListener {
        void onSelectionCountChanged(int count);
    }
}
