/*
 * Lists contacts in a RecyclerView with sticky letter headers, a side bar of index letters and
 * optional multi-selection. The constructor maps each index letter to the first data index whose
 * alias starts with it and passes only the letters in use to the QuickSideBarView.
 * getPositionForLetter and the header methods use the same first-letter rule. Selection state
 * lives in the nested ContactsItemDelegate, keyed by adapter position, and the adapter forwards
 * toggle, bulk-select and query calls to it. Each check change goes through setItemSelected to the
 * registered OnContactCheckedListener, and ids given to setSelectedIds become rows that can't be
 * checked.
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
import com.galratra.android.R;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.view.OldColorCircleView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsAdapter2 extends DelegateAdapter<Contacts> implements StickyRecyclerHeadersAdapter {

    /**
     * Keys keep the order of letters. A value of -1 means no contact starts with that letter; any
     * other value is a data index, not an adapter position.
     */
    private Map<String, Integer> letterIndex; // 每个字母在数据列表中开始的位置
    private List<String> letters;   // 可选字母的列表
    private List<String> sideLetters;   // 有联系人的才展示字母
    /**
     * Ids already selected elsewhere. The same set object becomes the delegate's disabled ids and
     * is counted by isAllSelected.
     */
    private HashSet<Long> selectedIds = new HashSet<>();
    private ContactsItemDelegate contentDelegate;
    private OnContactCheckedListener selectListener;

    /**
     * Every alias must be non-empty and its index letter must be one of letters, because the map
     * lookup below is unboxed for the comparison with -1.
     */
    public ContactsAdapter2(List<Contacts> items, List<String> letters, QuickSideBarView quickSideBarView) {
        super(items);

        contentDelegate = new ContactsItemDelegate(this);
        addDelegate(contentDelegate);

        letterIndex = new LinkedHashMap<>(items.size());
        this.letters = letters;
        sideLetters = new ArrayList<>();
        for (String letter : this.letters) {
            letterIndex.put(letter, -1);
        }
        // Only the first data index per letter is kept: for aliases Ann, Bob, Ben the map gets A→0
        // and B→1.
        for (int i = 0; i < this.items.size(); ++i) {
            char c = getIndexLetter(this.items.get(i).getAlias());
            if (letterIndex.get(String.valueOf(c)) == -1) {
                letterIndex.put(String.valueOf(c), i);
            }
        }
        // Walks the map in the order of letters, so the side bar lists only letters that have
        // contacts, for example A, B and # but not C.
        for (Map.Entry<String, Integer> entry : letterIndex.entrySet()) {
            if (entry.getValue() != -1) {
                sideLetters.add(entry.getKey());
            }
        }
        quickSideBarView.setLetters(sideLetters);
    }


    /**
     * Assigns the set itself rather than a copy, so this adapter and the delegate both see later
     * changes to it. Rows already bound are not refreshed here.
     */
    public void setSelectedIds(HashSet<Long> ids) {
        this.selectedIds = ids;
        contentDelegate.setDisabledIds(selectedIds);
    }

    @Override
    public void setHeaderContainer(ViewGroup parent) {
        super.setHeaderContainer(parent);


    }

    /**
     * Turning selection off also clears every checked state in the delegate. notifyDataSetChanged
     * rebinds the rows so their check boxes show or hide.
     */
    public void setSelectionMode(boolean isSelectable) {
        contentDelegate.setSelectable(isSelectable);
        notifyDataSetChanged();
    }

    /**
     * Does nothing outside selection mode or on header and footer positions. The new state is the
     * inverse of the current one, and the change also reaches the listener.
     */
    public void toggleSelection(int position) {
        if (!contentDelegate.isSelectable()) {
            return;
        }

        if (contentDelegate.isForViewType(items, position)) {
            contentDelegate.setItemChecked(position, !isSelected(position));
            notifyItemChanged(position);
        }
    }

    /**
     * With doSelect and max >= 0 the loop stops after header count plus max positions: with 1
     * header and max 3 it checks positions 1 to 3. Deselection always covers every row. Header and
     * footer positions are skipped, and setItemChecked leaves disabled ids untouched.
     */
    public void selectItems(boolean doSelect, int max) {
        int startPosition = 0;
        int endPosition = getItemCount();    // 需要考虑头部和底部
        if (max >= 0 && doSelect) {
            endPosition = Math.min(endPosition, getHeaderCount() + max);
        }
        if (contentDelegate.isSelectable()) {
            for (int i = startPosition; i < endPosition; ++i) {
                if (contentDelegate.isForViewType(items, i)) {
                    contentDelegate.setItemChecked(i, doSelect);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The delegate calls this for each check change. setSelectListener must be called first, since
     * the listener is used without a null check.
     */
    public void setItemSelected(int pos, boolean add) {
        selectListener.onCheckedChanged(pos, add);
    }

    public int getSelectedCount() {
        return contentDelegate.getCheckedCount();
    }

    public boolean isSelected(int position) {
        return contentDelegate.isItemChecked(position);
    }

    /**
     * Converts an adapter position to a data index by subtracting the header count.
     */
    public Contacts getContact(int position) {
        return items != null ? items.get(position - getHeaderCount()) : null;
    }

    public ArrayList<Contacts> getSelectedContacts() {
        return contentDelegate.getCheckedContacts(items);
    }

    public ArrayList<Long> getSelectedIds() {
        return contentDelegate.getCheckedIds(items);
    }

    /**
     * Uppercases the first character and maps anything outside A–Z to '#': 'bob' gives 'B' and
     * '9lives' gives '#'. An empty string makes charAt(0) throw.
     */
    private char getIndexLetter(String str) {
        char c = str.toUpperCase().charAt(0);
        if (c < 'A' || c > 'Z') {
            c = '#';
        }
        return c;
    }

    /**
     * Counts rows checked here plus ids selected before. With 10 contacts, 3 checked and 7
     * preselected it returns true. A null selectedIds means only checked rows count.
     */
    public boolean isAllSelected() {
        boolean allSelect = true;
        if (selectedIds != null) {
            if (getSelectedCount() + selectedIds.size() < getDataCount()) allSelect = false;
        } else {
            if (getSelectedCount() < getDataCount()) allSelect = false;
        }

        return allSelect;
    }


    /**
     * Returns -1 when no contact starts with the letter. Otherwise it adds the header count: 'C'
     * first at data index 4 with one header gives 5. The input goes through getIndexLetter, so
     * lowercase letters work too.
     */
    public int getPositionForLetter(String letter) {
        char c = getIndexLetter(letter);
        int position = letterIndex.get(String.valueOf(c));
        return position == -1 ? -1 : position + getHeaderCount();    // 考虑到 header 的位置
    }

    /**
     * The index letter's char code is the header id ('B' gives 66), so consecutive contacts with
     * the same letter share one sticky header. Non-content rows get -1.
     */
    @Override
    public long getHeaderId(int position) {
        return getDelegate(position) instanceof ContactsItemDelegate
                ? getIndexLetter(items.get(position - getHeaderCount()).getAlias()) : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.layout_select_friend_divider, parent, false);
        return new DelegateViewHolder(view);
    }

    /**
     * Header and footer positions leave the header view unchanged. Content rows show the same
     * letter that getHeaderId used.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getDelegate(position) instanceof ContactsItemDelegate) {
            char c = getIndexLetter(items.get(position - getHeaderCount()).getAlias());
            ((TextView) holder.itemView.findViewById(R.id.id_contacts_item_decor)).setText(String.valueOf(c));
        }
    }

    public void setSelectListener(OnContactCheckedListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Receives the adapter position and the new checked state for each change the delegate makes.
     */
    public interface OnContactCheckedListener {
        void onCheckedChanged(int pos, boolean add);
    }

    /**
     * Binds contact rows and owns the checked states. States are keyed by adapter position, so
     * code that reads contacts from them subtracts the header count.
     */
    public static class ContactsItemDelegate extends ViewDelegate<List<Contacts>> {
        private boolean checkable = true;
        /**
         * Read once when the delegate is built. The row whose id equals it always shows the online
         * status.
         */
        private long accountUserId = UserManager.native_getAccountUserId();

        private HashSet<Long> disabledIds = new HashSet<>();
        private SparseBooleanArray checkedStates = new SparseBooleanArray();

        public ContactsItemDelegate(DelegateAdapter adapter) {
            super(adapter);
        }

        @Override
        public boolean isForViewType(List<Contacts> items, int position) {
            // Any position that is not a header or footer is a contact row, provided the list is
            // not empty.
            return items.size() != 0 && !adapter.isHeaderPosition(position) && !adapter.isFooterPosition(position);
        }

        public void setDisabledIds(HashSet<Long> ids) {
            this.disabledIds = ids;
        }

        @Override
        public DelegateViewHolder createViewHolder(ViewGroup parent) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_contact_view, parent, false);
            return new DelegateViewHolder(view);
        }

        @Override
        public void bindViewHolder(List<Contacts> items, int position, DelegateViewHolder holder) {
            // The check box takes no clicks itself and only mirrors checkedStates, which change
            // through toggleSelection or selectItems.
            CheckBox cb = (CheckBox) holder.getView(R.id.id_contacts_item_checkbox);
            cb.setLongClickable(false);
            cb.setClickable(false);
            if (checkable) {
                cb.setVisibility(View.VISIBLE);
            } else {
                cb.setVisibility(View.GONE);
            }

            Contacts contacts = items.get(position - adapter.getHeaderCount());
            boolean self = contacts.getId() == accountUserId;
            // A disabled id gets a disabled box. Otherwise the box shows the state stored for this
            // adapter position.
            if (disabledIds.contains(contacts.getId())) {
                cb.setEnabled(false);
            } else {
                cb.setEnabled(true);
                cb.setChecked(checkedStates.get(position));
            }
            TextView alias = (TextView) holder.getView(R.id.id_contacts_item_alias);
            alias.setText(contacts.getAlias());
            OldColorCircleView colorCircleView = (OldColorCircleView) holder.getView(R.id.id_contacts_item_icon);
            colorCircleView.setText(contacts.getAlias());
            colorCircleView.setCircleBackgroundColor(contacts.getEmail());
            ImageView galratra = (ImageView) holder.getView(R.id.id_contacts_item_galratra);
            ImageView blocked = (ImageView) holder.getView(R.id.id_contacts_item_blacked);
            // Friend status 3 shows the blocked icon and 0 or 1 hide it. Other values leave the
            // visibility as it was.
            if (contacts.getFriendStatus() == 1) {
                blocked.setVisibility(View.GONE);
            } else if (contacts.getFriendStatus() == 0) {
                blocked.setVisibility(View.GONE);
            } else if (contacts.getFriendStatus() == 3) {
                blocked.setVisibility(View.VISIBLE);
            }
            ImageView status = (ImageView) holder.getView(R.id.id_contacts_item_status_iv);
            TextView email = (TextView) holder.itemView.findViewById(R.id.id_contacts_item_email_tv);
            email.setText(contacts.getEmail());
            // User state 2, 0 and 1 pick the busy, offline and online drawables and show the
            // galratra icon. A state of -1 hides both.
            if (contacts.getUserState() == 2) {
                status.setVisibility(View.VISIBLE);
                galratra.setVisibility(View.VISIBLE);
                status.setImageResource(R.drawable.contacts_item_busy);
            } else if (contacts.getUserState() == 0) {
                status.setVisibility(View.VISIBLE);
                galratra.setVisibility(View.VISIBLE);
                status.setImageResource(R.drawable.contacts_item_offline);
            } else if (contacts.getUserState() == 1) {
                status.setVisibility(View.VISIBLE);
                galratra.setVisibility(View.VISIBLE);
                status.setImageResource(R.drawable.contacts_item_online);
            } else if (contacts.getUserState() == -1) {
                status.setVisibility(View.GONE);
                galratra.setVisibility(View.GONE);
            }
            // The account's own row overrides the state above and always shows the online
            // drawable.
            if (self) {
                status.setVisibility(View.VISIBLE);
                galratra.setVisibility(View.VISIBLE);
                status.setImageResource(R.drawable.contacts_item_online);
            }

        }

        public void setSelectable(boolean checkable) {
            this.checkable = checkable;
            if (!this.checkable) {
                for (int i = 0; i < checkedStates.size(); ++i) {
                    checkedStates.clear();
                }
            }
        }

        public boolean isSelectable() {
            return checkable;
        }

        public boolean isItemChecked(int position) {
            return checkedStates.get(position);
        }

        /**
         * Positions of disabled ids are ignored. Otherwise the state is stored and the listener is
         * told, even when the value is unchanged.
         */
        public void setItemChecked(int position, boolean isChecked) {
            if (!disabledIds.contains(((Contacts) adapter.getItem(position)).getId())) {
                checkedStates.put(position, isChecked);
                notifyListener(position, isChecked);
            }
        }

        public void notifyListener(int position, boolean isChecked) {
            ContactsAdapter2 contactsAdapter2 = (ContactsAdapter2) adapter;
            contactsAdapter2.setItemSelected(position, isChecked);
        }

        /**
         * Counts only true entries, since deselected positions stay in the array with false.
         */
        public int getCheckedCount() {
            int count = 0;
            for (int i = 0; i < checkedStates.size(); ++i) {
                if (checkedStates.valueAt(i)) {
                    ++count;
                }
            }
            return count;
        }

        /**
         * Results follow ascending adapter position, which is the key order of SparseBooleanArray.
         */
        public ArrayList<Contacts> getCheckedContacts(List<Contacts> contacts) {
            ArrayList<Contacts> ret = new ArrayList<>();
            for (int i = 0; i < checkedStates.size(); ++i) {
                if (checkedStates.valueAt(i)) {
                    ret.add(contacts.get(checkedStates.keyAt(i) - adapter.getHeaderCount()));
                }
            }
            return ret;
        }

        public ArrayList<Long> getCheckedIds(List<Contacts> contacts) {
            ArrayList<Long> ret = new ArrayList<>();
            for (int i = 0; i < checkedStates.size(); ++i) {
                if (checkedStates.valueAt(i)) {
                    ret.add(contacts.get(checkedStates.keyAt(i) - adapter.getHeaderCount()).getId());
                }
            }
            return ret;
        }
    }
}
