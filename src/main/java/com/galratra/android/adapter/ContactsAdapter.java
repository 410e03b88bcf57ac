/*
 * Shows contacts as checkable rows in a RecyclerView, grouped under sticky headers by the
 * uppercase first letter of each alias, and gives the side bar only the letters that have
 * contacts. Selection lives in the nested delegate and is keyed by view position, with headers
 * counted. toggleSelection and setAllSelected both go through the delegate's setChecked, which
 * skips disabled ids and contacts in the invite countdown map and reports each change to the
 * SelectionListener. The constructor records the first list index of each letter, which marks
 * where a section starts only when items arrive grouped by letter. setListener must be called
 * before any selection change, since dispatchSelect calls the listener without a null check.
 */
package com.galratra.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.galratra.adapter.delegate.DelegateAdapter;
import com.galratra.adapter.delegate.DelegateViewHolder;
import com.galratra.adapter.delegate.ViewDelegate;
import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.activities.MeetingInviteAttendActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.view.OldColorCircleView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录列表适配器
 */
public class ContactsAdapter extends DelegateAdapter<Contacts> implements StickyRecyclerHeadersAdapter {

    /**
     * Binds each contact row and owns its checked state; the outer adapter reads and changes
     * selection only through this instance.
     */
    public static class ContactItemDelegate extends ViewDelegate<List<Contacts>> {

        /**
         * Keyed by view position with header rows included, not by list index or contact id;
         * getCheckedContacts subtracts the header count to map back.
         */
        private SparseBooleanArray checkedStates;
        private boolean showCheckbox = true;
        /**
         * Read once when the delegate is built, and used only to hide the status icon on the
         * user's own row.
         */
        private long accountUserId = UserManager.native_getAccountUserId(); // 当前用户id
        /**
         * Contacts listed here get a disabled checkbox, and setChecked leaves their state
         * untouched.
         */
        private HashSet<Long> disabledIds = new HashSet<>();

        public ContactItemDelegate(DelegateAdapter adapter) {
            super(adapter);
            checkedStates = new SparseBooleanArray();
        }

        @Override
        public boolean isForViewType(List<Contacts> items, int viewPosition) {
            // Every position that is neither a header nor a footer counts as a contact row, but
            // only while the list is non-empty, so an empty list has no selectable rows.
            return items.size() != 0 && !adapter.isHeaderPosition(viewPosition) && !adapter.isFooterPosition(viewPosition);
        }

        @Override
        public DelegateViewHolder createViewHolder(ViewGroup parent) {
            ViewGroup inflate = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_contact_invite_view, parent, false);
            return new DelegateViewHolder(inflate);
        }

        @Override
        public void bindViewHolder(List<Contacts> items, int viewPosition, DelegateViewHolder holder) {
            CheckBox checkBox = (CheckBox) holder.getView(R.id.id_contacts_item_checkbox);
            // The checkbox takes no clicks itself; row taps reach toggleSelection, which stores
            // the new state and rebinds the row.
            checkBox.setLongClickable(false);
            checkBox.setClickable(false);
            if (showCheckbox) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // View positions include headers, so with one header, view position 3 binds
            // items.get(2).
            Contacts contact = items.get(viewPosition - adapter.getHeaderCount());

            boolean isSelf = contact.getId() == accountUserId; // 判断是否是当前用户
            // Enabled rows mirror checkedStates at this view position, which reads false if it was
            // never set.
            if (disabledIds.contains(contact.getId())) {
                checkBox.setEnabled(false);
            } else {
                checkBox.setEnabled(true);
                checkBox.setChecked(checkedStates.get(viewPosition));
            }
            TextView nameTextView = (TextView) holder.getView(R.id.id_contacts_item_alias);
            nameTextView.setText(contact.getAlias());

            OldColorCircleView colorCircleView = (OldColorCircleView) holder.getView(R.id.id_contacts_item_icon);
            colorCircleView.setText(contact.getAlias());
            colorCircleView.setCircleBackgroundColor(contact.getEmail());

            ImageView galratraIco = (ImageView) holder.getView(R.id.id_contacts_item_galratra);
            ImageView blackIco = (ImageView) holder.getView(R.id.id_contacts_item_blacked);
            // Types 0 and 1 hide the blacklist icon and type 3 shows it.
            if (contact.getFriendType() == 1) {//单向好友
                blackIco.setVisibility(View.GONE);
            } else if (contact.getFriendType() == 0) {// 好友
                blackIco.setVisibility(View.GONE);
            } else if (contact.getFriendType() == 3) {//黑名单
                blackIco.setVisibility(View.VISIBLE);
            }

            TextView emailTextView = (TextView) holder.itemView.findViewById(R.id.id_contacts_item_email_tv);
            emailTextView.setText(contact.getEmail());
            ImageView statusImage = (ImageView) holder.getView(R.id.id_contacts_item_status_iv);
            // Status values 2, 0 and 1 pick the busy, offline and online icons and show the app
            // icon; -1 hides both.
            if (contact.getOnlineStatus() == 2) {
                statusImage.setVisibility(View.VISIBLE);
                galratraIco.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.contacts_item_busy);
            } else if (contact.getOnlineStatus() == 0) {
                statusImage.setVisibility(View.VISIBLE);
                galratraIco.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.contacts_item_offline);
            } else if (contact.getOnlineStatus() == 1) {
                statusImage.setVisibility(View.VISIBLE);
                galratraIco.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.contacts_item_online);
            } else if (contact.getOnlineStatus() == -1) {
                statusImage.setVisibility(View.GONE);
                galratraIco.setVisibility(View.GONE);
            }

            // Runs after the status branch, so the user's own row never shows a status icon.
            if (isSelf) {
                statusImage.setVisibility(View.GONE);
            }

            // 已邀请的用户显示等待倒计时
            TextView countTv = (TextView) holder.getView(R.id.id_contacts_item_countdown);
            ViewGroup backView = (ViewGroup) holder.getView(R.id.id_item_invite_background);
            ImageView waitImg = (ImageView) holder.getView(R.id.id_wait_invite_img);
            // Looked up on every bind; each contact id maps to its remaining countdown value.
            Map<Long, Long> userTimeZones = MeetingInviteAttendActivity.updateTimeZone();
            if (!userTimeZones.isEmpty() && userTimeZones.containsKey(contact.getId())) {
                long timeZone = userTimeZones.get(contact.getId());
                // A positive value greys the row and shows the count followed by a quote mark,
                // e.g. 25 displays as 25"; zero or below, like a missing entry, restores the white
                // background and the black name.
                if (timeZone > 0) {
                    nameTextView.setTextColor(AppEntry.getAppContext().getResources().getColor(R.color.disabletextcolor));
                    galratraIco.setVisibility(View.INVISIBLE);
                    backView.setBackgroundColor(AppEntry.getAppContext().getResources().getColor(R.color.disablebackgroundcolor));
                    countTv.setVisibility(View.VISIBLE);
                    countTv.setText(timeZone + "\"");
                    waitImg.setVisibility(View.VISIBLE);
                } else {
                    backView.setBackgroundColor(AppEntry.getAppContext().getResources().getColor(R.color.white));
                    nameTextView.setTextColor(AppEntry.getAppContext().getResources().getColor(R.color.black));
                    countTv.setVisibility(View.INVISIBLE);
                    waitImg.setVisibility(View.INVISIBLE);
                }
            } else {
                backView.setBackgroundColor(AppEntry.getAppContext().getResources().getColor(R.color.white));
                nameTextView.setTextColor(AppEntry.getAppContext().getResources().getColor(R.color.black));
                countTv.setVisibility(View.INVISIBLE);
                waitImg.setVisibility(View.INVISIBLE);
            }
        }

        public boolean isShowCheckbox() {
            return showCheckbox;
        }

        /**
         * Positions that were never set read false.
         */
        public boolean isChecked(int viewPosition) {
            return checkedStates.get(viewPosition);
        }

        /**
         * Refuses disabled ids and any contact present in the countdown map, whatever its value,
         * so invited contacts can be neither checked nor unchecked; otherwise it stores the state
         * and reports it.
         */
        public void setChecked(int viewPosition, boolean checked) {
            if (!disabledIds.contains(((Contacts) adapter.getItem(viewPosition)).getId())) {
                Map<Long, Long> userTimeZones = MeetingInviteAttendActivity.updateTimeZone();
                if (!userTimeZones.isEmpty()) {
                    if (userTimeZones.containsKey(((Contacts) adapter.getItem(viewPosition)).getId())) {
                        return;
                    }
                }
                checkedStates.put(viewPosition, checked);
                // The listener receives the view position as its first argument.
                dispatchSelect(viewPosition, checked);
            }
        }

        public void dispatchSelect(int viewPosition, boolean checked) {
            ((ContactsAdapter) adapter).dispatchSelect(viewPosition, checked);
        }

        /**
         * Unchecked entries stay in the array as false, so only the true values are counted.
         */
        public int getCheckedCount() {
            int count = 0;
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.valueAt(i)) {
                    count++;
                }
            }
            return count;
        }

        /**
         * SparseBooleanArray keeps its keys in ascending order, so contacts come back in view
         * order; e.g. with one header, checked key 4 yields items.get(3).
         */
        public ArrayList<Contacts> getCheckedContacts(List<Contacts> items) {
            ArrayList<Contacts> contacts = new ArrayList<>();
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.valueAt(i)) {
                    contacts.add(items.get(checkedStates.keyAt(i) - adapter.getHeaderCount()));
                }
            }
            return contacts;
        }
    }

    /**
     * Receives one call per stored selection change, carrying the changed view position and the
     * new checked value.
     */
    public interface SelectionListener {
        void onSelectionChanged(int contactCount, boolean isSelect);
    }

    private ContactItemDelegate itemDelegate;
    private Map<String, Integer> letterPositions;
    private List<String> letters;
    private List<String> sideBarLetters;
    private SelectionListener listener;

    private HashSet<Long> selectedUserIds = new HashSet<>();

    /**
     * Needs a non-empty alias for every contact and a side bar list that covers every section
     * letter, A to Z plus #.
     */
    public ContactsAdapter(List<Contacts> items, List<String> sideBarLetters, QuickSideBarView sideBarView) {
        super(items);
        itemDelegate = new ContactItemDelegate(this);
        addDelegate(itemDelegate);
        letters = new ArrayList<>();
        // Insertion order follows sideBarLetters, so the side bar letters come out in that order,
        // not in item order.
        letterPositions = new LinkedHashMap<>(items.size());
        this.sideBarLetters = sideBarLetters;
        for (String letter : this.sideBarLetters) {
            // -1 marks a letter that has no contact yet.
            letterPositions.put(letter, -1);
        }
        for (int i = 0; i < this.items.size(); i++) {
            char charAt = getSectionLetter(this.items.get(i).getAlias());
            // Only the first index of each letter is kept; aliases Amy, Bob, Ann give A=0 and B=1.
            // A letter missing from sideBarLetters returns null here, and the unboxing throws.
            if (letterPositions.get(String.valueOf(charAt)) == -1) {
                letterPositions.put(String.valueOf(charAt), i);
            }
        }

        for (Map.Entry<String, Integer> entry : letterPositions.entrySet()) {
            if (entry.getValue() != -1) { // letter exists
                letters.add(entry.getKey());
            }
        }
        sideBarView.setLetters(letters);
    }

    @Override
    public void setHeaderContainer(ViewGroup headerContainer) {
        super.setHeaderContainer(headerContainer);
    }

    /**
     * 切换item选中状态
     */
    public void toggleSelection(int viewPosition) {
        // Acts only on contact rows while checkboxes are shown; the row is redrawn even when
        // setChecked refuses the change.
        if (itemDelegate.isShowCheckbox() && itemDelegate.isForViewType(items, viewPosition)) {
            boolean checked = isSelected(viewPosition);
            itemDelegate.setChecked(viewPosition, !checked);
            notifyItemChanged(viewPosition);
        }
    }

    /**
     * 设置全选状态
     *
     * @param selectAll      是否全选true,否则全不选
     * @param position       选择的位置
     */
    public void setAllSelected(boolean selectAll, int position) {
        int itemCount = getItemCount();
        // With selectAll and a non-negative position, only the first position contacts are
        // checked: with one header and position 5, the loop covers view positions 0 to 5, skips
        // the header and checks five rows. Clearing ignores position and unchecks every row.
        if (position >= 0 && selectAll) {
            itemCount = Math.min(itemCount, getHeaderCount() + position);
        }

        if (itemDelegate.isShowCheckbox()) {
            for (int i = 0; i < itemCount; i++) {
                if (itemDelegate.isForViewType(items, i)) {
                    itemDelegate.setChecked(i, selectAll);
                }
            }
            // One full refresh after the loop; the listener has already had one call for each
            // changed row.
            notifyDataSetChanged();
        }
    }

    /**
     * 分发全选，单选改变事件
     */
    public void dispatchSelect(int isSelectAll, boolean isSelect) {
        listener.onSelectionChanged(isSelectAll, isSelect);
    }

    /**
     * 已经选中的联系人数目
     */
    public int getSelectedCount() {
        return itemDelegate.getCheckedCount();
    }

    /**
     * 是否已经被选中
     */
    public boolean isSelected(int viewPosition) {
        return itemDelegate.isChecked(viewPosition);
    }

    /**
     * 外部调用请注意该索引到adapter view 索引的转换
     *
     * @param itemPosition adapter中的位置（含头部）
     */
    public Contacts getContact(int itemPosition) {
        // Returns null when items is null; itemPosition counts headers, so it is shifted back by
        // the header count.
        return items != null ? items.get(itemPosition - getHeaderCount()) : null;
    }

    /**
     * 已选择的联系人
     * @return 联系人列表
     */
    public ArrayList<Contacts> getSelectedContacts() {
        return itemDelegate.getCheckedContacts(items);
    }

    /**
     * 取大写首字母，非字母返回#
     */
    private char getSectionLetter(String string) {
        // Throws on an empty string. For example, zoe gives Z, 3D gives #, and any character
        // outside A to Z after upper-casing gives #.
        char charAt = string.toUpperCase().charAt(0);
        return charAt < 'A' || charAt > 'Z' ? '#' : charAt;
    }

    public int getPositionForLetter(String letter) {
        // The argument goes through the same rule, so a lowercase a finds section A; it must map
        // to a side bar letter, or the lookup unboxes null.
        char charAt = getSectionLetter(letter);
        int index = letterPositions.get(String.valueOf(charAt));
        // Returns a view position with the headers added, or -1 when the letter has no contacts.
        return index == -1 ? -1 : index + getHeaderCount();
    }

    @Override
    public long getHeaderId(int position) {
        ViewDelegate delegate = getDelegate(position);
        long id = -1;
        // The header id is the section letter's char code, e.g. 65 for A, so adjacent rows with
        // the same letter share one sticky header; non-contact rows get -1.
        if (delegate instanceof ContactItemDelegate) {
            id = getSectionLetter(items.get(position - getHeaderCount()).getAlias());
        }
        return id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup headerContainer) {
        View view = LayoutInflater.from(headerContainer.getContext()).inflate(R.layout.layout_select_friend_divider, headerContainer, false);
        DelegateViewHolder viewHolder = new DelegateViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewDelegate delegate = getDelegate(position);
        // Only contact rows get section text, and the letter comes from the same rule that
        // getHeaderId uses.
        if (delegate instanceof ContactItemDelegate) {
            char charAt = getSectionLetter(items.get(position - getHeaderCount()).getAlias());
            TextView section = (TextView) holder.itemView.findViewById(R.id.id_contacts_item_decor);
            section.setText(String.valueOf(charAt));
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
