/*
 * Builds a full-screen popup that lists meeting attendees and reports the tapped one to a
 * listener. The list starts with a fixed "all" entry. It then takes room users from the native
 * UserManager, filtered by the local user's right, and adds recent contacts from the application
 * that have a positive parent id and last-seen time. Sorting runs in an AsyncTask on a copy of the
 * list, and the sorted result is written back into the same list the adapter reads. addAttendee,
 * removeAttendee and refreshAttendees all change or re-sort that shared list in this way.
 * Selecting a row dismisses the popup before the listener is called.
 */
package com.galratra.android.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galratra.adapter.delegate.DelegateViewHolder;
import com.galratra.adapter.delegate.RecyclerClickListener;
import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.bean.UserInfoBase;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.ScreenUtils;
import com.galratra.android.view.OldColorCircleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ChooseAttendeePopup extends PopupWindow {

    /**
     * Room users are stored with liveUserId and userType set to 0, while recent contacts store
     * their last-seen time in liveUserId and their parent id in userType.
     */
    public static class Attendee {
        public long userId;
        public long liveUserId;
        public long userType;
        public String name;

        public Attendee(long userId, long liveUserId, long userType, String name) {
            this.userId = userId;
            this.liveUserId = liveUserId;
            this.userType = userType;
            this.name = name;
        }

        @Override
        public String toString() {
            return "Attendee{" +
                    "userid=" + userId +
                    ", liveuserid=" + liveUserId +
                    ", usertype=" + userType +
                    ", name='" + name + '\'' +
                    '}';
        }

    }

    private final RecyclerView recyclerView;
    private final AttendeeAdapter adapter;
    private final Context context;
    /**
     * This list is shared by the adapter and SortUsersTask; its contents are replaced in place and
     * the reference is never swapped.
     */
    private List<Attendee> attendees;
    private AttendeeComparator comparator;
    private OnAttendeeSelectedListener listener;

    public ChooseAttendeePopup(Context context) {
        // The content view is null here and is set once the layout is inflated below; the final
        // argument makes the popup focusable.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.context = context;
        attendees = new ArrayList<>();
        // This entry has id 0 and the same label the comparator matches by name, which keeps it at
        // position 0, the row the adapter draws with its own layout.
        attendees.add(new ChooseAttendeePopup.Attendee(0, 0, 0, context.getString(R.string.EZ00800)));
        ArrayList<Long> userList = UserManager.native_getRoomUserList();
        // With right 1, only the chair and the main speaker are listed; with any other right,
        // every room user except the local one is listed.
        int userRight = UserManager.native_getUserRightById(UserManager.native_getLocalUserId());
        for (long id : userList) {
            if (userRight == 1) {
                if (id == UserManager.native_getLocalUserId())
                    continue;
                if (id == UserManager.native_getChiarUserId() || id == UserManager.native_getMainSpeakerUserId()) {
                    attendees.add(new Attendee(id, 0, 0, UserManager.native_getUserNameById(id)));
                }
            } else {
                if (id == UserManager.native_getLocalUserId()) {
                    continue;
                }
                attendees.add(new Attendee(id, 0, 0, UserManager.native_getUserNameById(id)));
            }
        }
        // Room entries have liveUserId 0, while recent items here need a last-seen time above 0,
        // so this duplicate check can only match earlier recent items with the same id, parent id
        // and time.
        for (UserInfoBase baseUser : ((AppEntry) context.getApplicationContext()).recentItems) {
            if (baseUser.getParentId() > 0 && baseUser.getLastSeenTime() > 0) {
                boolean isExist = false;
                for (Attendee attendee : attendees) {
                    if (attendee.userId == baseUser.getUserId() && attendee.userType == baseUser.getParentId()
                            && attendee.liveUserId == baseUser.getLastSeenTime()) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    attendees.add(new ChooseAttendeePopup.Attendee(baseUser.getUserId(), baseUser.getLastSeenTime(), baseUser.getParentId(),
                            baseUser.getUserName()));
                }
            }
        }
        comparator = new AttendeeComparator();
        // Sorting is asynchronous, so the list keeps its insertion order until the task's
        // onPostExecute copies the sorted snapshot back.
        new SortUsersTask(attendees).execute();

        setAnimationStyle(R.style.anim_choose_attendee);
        ViewGroup v = (ViewGroup) View.inflate(context, R.layout.layout_choose_attendee, null);
        setContentView(v);
        recyclerView = (RecyclerView) v.findViewById(R.id.id_layout_attendee_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The clicked item is read by layout position after dismiss; the listener is optional.
        recyclerView.addOnItemTouchListener(new RecyclerClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                dismiss();
                LogUtil.logDebug("ChooseAttendeePop ", "recyclerView onItemClick " + adapter.getItem(viewHolder.getLayoutPosition()).name);

                if (listener != null)
                    listener.onAttendeeSelected(adapter.getItem(viewHolder.getLayoutPosition()));
            }
        });

        adapter = new AttendeeAdapter();
        recyclerView.setAdapter(adapter);

        Button btnExit = (Button) v.findViewById(R.id.id_layout_attendee_toolbar_back);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnAttendeeSelectedListener(OnAttendeeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The local user is ignored; any other id is appended as a room entry and the whole list is
     * re-sorted.
     */
    public void addAttendee(long id) {
        if (id != UserManager.native_getLocalUserId()) {
            Attendee attendee = new Attendee(id, 0, 0, UserManager.native_getUserNameById(id));
            attendees.add(attendee);
            new SortUsersTask(attendees).execute();
        }
    }

    /**
     * Only the first entry with this id and liveUserId 0, a room entry, is removed, so
     * recent-contact entries for the same user stay; breaking right after iterator.remove ends the
     * loop.
     */
    public void removeAttendee(long id) {
        Iterator<Attendee> iterator = attendees.iterator();
        while (iterator.hasNext()) {
            Attendee attendee = iterator.next();
            if (attendee.userId == id && attendee.liveUserId == 0) {
                iterator.remove();
                new SortUsersTask(attendees).execute();
                break;
            }
        }
    }

    /**
     * Re-sorting picks up changes in role or data state, since the comparator asks the native
     * layer each time.
     */
    public void refreshAttendees(){
        new SortUsersTask(attendees).execute();
    }

    private class AttendeeAdapter extends RecyclerView.Adapter {

        public void bindItem(DelegateViewHolder holder, int index) {
            if (getItemViewType(index) == 1) {
                OldColorCircleView icon = (OldColorCircleView) holder.itemView.findViewById(R.id.item_choose_attendee_icon);
                TextView name = (TextView) holder.itemView.findViewById(R.id.item_choose_attendee_name);
                LogUtil.logDebug("ChooseAttendeePop ", "userList = " + attendees.toString() + "," + "position = " + index);
                String userName = attendees.get(index).name;
                icon.setText(attendees.get(index).name);
                icon.setCircleBackgroundColor(attendees.get(index).name);
                String tip = "";
                if (RoomUserInfo.native_isChairUser(attendees.get(index).userId)) {
                    tip = wrapInParentheses(context.getString(R.string.EZ00182));
                } else if (RoomUserInfo.native_isMainSpeaker(attendees.get(index).userId)) {
                    tip = wrapInParentheses(context.getString(R.string.EZ00181));
                }
                boolean tooLong = false;
                Point maxSize = ScreenUtils.getScreenSize(name.getContext());
                // The name's width budget is 80% of the screen width, less the role tip and an
                // ellipsis; for example, 1080 px with a 120 px tip and a 30 px "..." leaves 864 -
                // 120 - 30 = 714 px.
                int newLength = (int) (maxSize.x * 0.8) - (int) Layout.getDesiredWidth(tip, name.getPaint()) - (int) Layout.getDesiredWidth("...", name.getPaint());
                // Shorten the name until it fits next to the role tip and the ellipsis
                while (newLength <= (int) Layout.getDesiredWidth(userName, name.getPaint())) {
                    // Each pass keeps three quarters of the characters, using integer division, so
                    // a 20-character name goes to 15, then 11, then 8 until it fits.
                    int length = userName.length();
                    userName = userName.substring(0, length * 3 / 4);
                    tooLong = true;
                }
                // The ellipsis is added only if the name was cut; the tip, which may be empty, is
                // always appended.
                if (tooLong) {
                    userName += ("..." + tip);
                } else {
                    userName += (tip);
                }
                name.setText(userName);
            } else {
                // Row 0 shows the fixed label from resources rather than the item's name.
                TextView textView = (TextView) holder.itemView.findViewById(R.id.item_choose_attendee_0_textview);
                textView.setText(context.getString(R.string.EZ00800));
            }
        }

        @Override
        public DelegateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DelegateViewHolder) holder, position);
        }

        public DelegateViewHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup viewGroup = null;
            if (viewType == 1) {
                viewGroup = (ViewGroup) inflater.inflate(R.layout.item_layout_choose_attendee, parent, false);
            } else {
                viewGroup = (ViewGroup) inflater.inflate(R.layout.item_layout_choose_attendee_0, parent, false);
            }
            return new DelegateViewHolder(viewGroup);
        }

        @Override
        public int getItemCount() {
            return attendees.size();
        }

        public Attendee getItem(int index) {
            return attendees.get(index);
        }

        private String wrapInParentheses(String value) {
            return "(" + value + ")";
        }

        @Override
        public int getItemViewType(int position) {
            // The view type depends only on position, so row 0 gets the "all" layout whatever item
            // sorted there.
            return position == 0 ? 0 : 1;
        }

    }

    public interface OnAttendeeSelectedListener {
        void onAttendeeSelected(Attendee attendee);
    }

    /**
     * The list is copied on the calling thread and only that copy is sorted in the background; the
     * shared list is changed only in onPostExecute, which runs on the main thread.
     */
    private class SortUsersTask extends AsyncTask<Void, Void, Void> {

        /**
         * A copy of the attendees to sort.
         */
        List<Attendee> items = new ArrayList<>();

        /**
         * Creates a task that sorts a copy of the given attendees.
         *
         * @param items the attendees to sort.
         */
        public SortUsersTask(List<Attendee> items) {
            this.items.addAll(items);
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (items.size() != 0) {
                Collections.sort(items, comparator);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clearing and refilling the existing list keeps the adapter, which reads attendees
            // directly, in step before notifyDataSetChanged.
            attendees.clear();
            attendees.addAll(items);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The order is: the "all" entry, users in data state 2, the chair, names starting with a Latin
     * letter, and then names compared in upper case; native state is queried on every comparison,
     * on the task's background thread.
     */
    private class AttendeeComparator implements Comparator {
        /**
         * Any attendee whose name equals this label is treated as the fixed first entry.
         */
        private final String allLabel = context.getString(R.string.EZ00800);

        public AttendeeComparator() {
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAttendees((Attendee) lhs, (Attendee) rhs);
        }

        public int compareAttendees(Attendee lhs, Attendee rhs) {
            return compareByRoleAndName(lhs, rhs);
        }

        private int compareByRoleAndName(Attendee lhs, Attendee rhs) {
            // The fixed first item always stays on top
            if (allLabel.equals(lhs.name)) {
                return -1;
            } else if (allLabel.equals(rhs.name)) {
                return 1;
            }

            // Users whose data state is 2 come next
            boolean lhsInState2 = RoomUserInfo.native_getUserDataState(lhs.userId) == 2;
            boolean rhsInState2 = RoomUserInfo.native_getUserDataState(rhs.userId) == 2;
            if (lhsInState2 && !rhsInState2) {
                return -1;
            } else if (rhsInState2 && !lhsInState2) {
                return 1;
            }
            // Then the chair user, then by names
            boolean lhsIsChiar = RoomUserInfo.native_isChairUser(lhs.userId);
            boolean rhsIsChiar = RoomUserInfo.native_isChairUser(rhs.userId);
            if (lhsIsChiar) {
                return -1;
            } else if (rhsIsChiar) {
                return 1;
            } else {
                // Only the first character, upper-cased, is checked against A–Z, so "Zed" sorts
                // before "42".
                boolean lhsHasNameBeginingWithLetter = false;
                if (!TextUtils.isEmpty(lhs.name)) {
                    char c = lhs.name.toUpperCase().charAt(0);
                    lhsHasNameBeginingWithLetter = (c >= 'A' && c <= 'Z');
                }
                boolean rhsHasNameBeginingWithLetter = false;
                if (!TextUtils.isEmpty(rhs.name)) {
                    char c = rhs.name.toUpperCase().charAt(0);
                    rhsHasNameBeginingWithLetter = (c >= 'A' && c <= 'Z');
                }


                if (lhsHasNameBeginingWithLetter && !rhsHasNameBeginingWithLetter) {
                    return -1;
                } else if (!lhsHasNameBeginingWithLetter && rhsHasNameBeginingWithLetter) {
                    return 1;
                } else {
                    // Upper-cased names are compared by char values, so "bob" and "Alice" become
                    // "BOB" and "ALICE", and Alice comes first.
                    return lhs.name.toUpperCase().compareTo(rhs.name.toUpperCase());
                }
            }
        }
    }

}
