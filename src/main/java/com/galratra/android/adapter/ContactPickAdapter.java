/*
 * Lists contacts for multi-selection through a delegate adapter whose SelectionDelegate renders
 * each contact row with a checkbox, colour circle, alias and email. The constructor indexes the
 * first list position of each initial letter and gives the letters that occur to the side bar.
 * getPositionForLetter and the sticky header methods convert between list indexes and adapter
 * positions with getHeaderCount. Check state lives in the delegate, keyed by adapter position.
 * toggleSelection and selectAll change it through setChecked, which refuses contacts whose id is
 * set and forwards each stored change to the OnSelectionChangeListener.
 */
package com.galratra.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bigkoo.quicksidebar.QuickSideBarView;
import com.galratra.adapter.delegate.DelegateAdapter;
import com.galratra.adapter.delegate.DelegateViewHolder;
import com.galratra.adapter.delegate.ViewDelegate;
import com.galratra.android.R;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.view.OldColorCircleView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ContactPickAdapter extends DelegateAdapter<Contacts> implements StickyRecyclerHeadersAdapter {
    private HashSet<Long> selectedIds = new HashSet();
    /**
     * Protected so subclasses can reach the delegate that holds all check state.
     */
    protected SelectionDelegate selection = new SelectionDelegate(this);
    private Map<String, Integer> letterPositions;
    private List<String> letterList;
    private List<String> displayLetters;
    private OnSelectionChangeListener listener;

    public ContactPickAdapter(List<Contacts> contacts, List<String> letterList, QuickSideBarView sideView) {
        super(contacts);

        addDelegate(selection);

        displayLetters = new ArrayList<>();
        // Every letter of letterList starts at -1; the loop below records the first items index
        // for each letter.
        letterPositions = new LinkedHashMap<>(contacts.size());
        this.letterList = letterList;
        for (String letter : this.letterList) {
            letterPositions.put(letter, -1);
        }

        for (int i = 0; i < items.size(); i++) {
            char letter = this.getSectionChar(items.get(i).getAlias());
            // Only the first index per letter is kept, so positions match sections only when the
            // list is grouped by initial.
            if (letterPositions.get(String.valueOf(letter)) == -1) {
                letterPositions.put(String.valueOf(letter), i);
            }
        }

        // Letters that occur are collected in letterList order and given to the side bar once,
        // here at construction.
        for (Map.Entry<String, Integer> entry:letterPositions.entrySet()) {
            if (entry.getValue() == -1) {
                continue;
            }
            displayLetters.add(entry.getKey());
        }
        sideView.setLetters(displayLetters);
    }

    @Override
    public void setHeaderContainer(ViewGroup headerContainer) {
        super.setHeaderContainer(headerContainer);
    }

    public void toggleSelection(int pos) {
        // Does nothing when checkboxes are hidden or pos is not a contact row.
        if (!selection.isSelectionEnabled() || !selection.isForViewType(items, pos)) {
            return;
        }
        selection.setChecked(pos, !isItemChecked(pos));
        notifyItemChanged(pos);
    }

    /**
     * With val true and last >= 0, only the leading positions are visited. Example: header count
     * 1, last 5 and 20 rows give count 6; position 0 is skipped as a header and five contacts get
     * checked. Clearing ignores last and visits every position.
     */
    public void selectAll(boolean val, int last) {
        int count = getItemCount();
        if (last >= 0) {
            if (val) {
                // clamp to actual item count
                count = Math.min(count, getHeaderCount() + last);
            }
        }

        if (selection.isSelectionEnabled()) {
            for (int pos = 0; pos < count; pos++) {
                if (selection.isForViewType(items, pos)) {
                    selection.setChecked(pos, val);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Called by the delegate for every stored change, so the listener must be set before any check
     * changes.
     */
    public void setItemChecked(int pos, boolean checked) {
        listener.onSelectionChanged(pos, checked);
    }

    public int getSelectedCount() {
        return selection.countChecked();
    }

    public boolean isItemChecked(int position) {
        return selection.isChecked(position);
    }

    public Contacts getContact(int position) {
        // Converts an adapter position to a list index by subtracting the header count.
        return items != null ? items.get(position - getHeaderCount()) : null;
    }

    public ArrayList<Contacts> getSelectedContacts() {
        return selection.getCheckedContacts(items);
    }

    /**
     * Uppercases the first character and keeps A to Z, mapping anything else to '#'; the alias
     * must be non-empty.
     */
    private char getSectionChar(String alias) {
        char section = '#';
        alias = alias.toUpperCase();
        char l = alias.charAt(0);
        if (l >= 'A' && l <= 'Z') {
            section = alias.charAt(0);
        }
        return section;
    }

    public int getPositionForLetter(String letter) {
        char l = getSectionChar(letter);
        int position = letterPositions.get(String.valueOf(l));
        // Example: the first B contact at index 3 with one header row returns 4; -1 means no
        // contact has that letter.
        return (position != -1 ? position + this.getHeaderCount() : -1);
    }

    @Override
    public long getHeaderId(int position) {
        if (getDelegate(position) instanceof SelectionDelegate) {
            // Contact rows return their section character as id, so consecutive contacts with one
            // initial share a sticky header; other rows get -1.
            return getSectionChar(items.get(position - getHeaderCount()).getAlias());
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_friend_divider,
                parent, false);
        return new DelegateViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getDelegate(position) instanceof SelectionDelegate) {
            char l = getSectionChar(items.get(position - getHeaderCount()).getAlias());
            TextView idContactsItemDecor = (TextView) holder.itemView.findViewById(R.id.id_contacts_item_decor);
            idContactsItemDecor.setText(String.valueOf(l));
        }
    }

    public static class ContactComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareContacts((Contacts) o1, (Contacts) o2);
        }

        /**
         * Puts aliases starting with A to Z before the rest and orders within each group by
         * uppercased alias: "bob" precedes "#x" (-1), "9a" follows "Al" (1), and "amy" precedes
         * "Bob" because "AMY" sorts before "BOB". Any exception, such as from an empty alias,
         * returns -1.
         */
        public int compareContacts(Contacts o1, Contacts o2) {
            int change = -1;
            try {

                boolean isAbcitemFir = false;
                char l = o1.getAlias().toUpperCase().charAt(0);
                if (l >= 'A' && l <= 'Z') {
                    isAbcitemFir = true;
                }

                boolean isAbcitemSec = false;
                char sl = o2.getAlias().toUpperCase().charAt(0);
                if (sl >= 'A' && sl <= 'Z') {
                    isAbcitemSec = true;
                }

                // This is false only when the first alias starts with a letter and the second does
                // not, which leaves -1.
                if (!isAbcitemFir || isAbcitemSec) {
                    if (!isAbcitemFir && isAbcitemSec) {
                        change = 1;
                    } else {

                        change = (String.valueOf(o1.getAlias().toUpperCase()).compareTo(o2.getAlias().toUpperCase()));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return change;
        }

    }


    public static class SelectionDelegate extends ViewDelegate<List<Contacts>> {

        private boolean showCheckBox = true;
        /**
         * Keys are adapter positions, headers included; entries set back to false remain but count
         * as unchecked.
         */
        private SparseBooleanArray checkedStates = new SparseBooleanArray();

        public SelectionDelegate(DelegateAdapter adapter) {
            super(adapter);
        }

        @Override
        public boolean isForViewType(List<Contacts> list, int pos) {
            // Every position of a non-empty list that is neither header nor footer is a contact
            // row.
            return list.size() != 0 && !adapter.isHeaderPosition(pos) && !adapter.isFooterPosition(pos);
        }

        @Override
        public DelegateViewHolder createViewHolder(ViewGroup parent) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_address_book_pick, parent, false);
            return new DelegateViewHolder(v);
        }

        @Override
        public void bindViewHolder(List<Contacts> data, final int pos, DelegateViewHolder holder) {
            CheckBox cb = (CheckBox) holder.getView(R.id.cb_check);
            // The checkbox takes no touches; checking goes through the adapter, and the box only
            // mirrors checkedStates.
            cb.setLongClickable(false);
            cb.setClickable(false);

            if (showCheckBox) {
                cb.setVisibility(View.VISIBLE);
            } else {
                cb.setVisibility(View.GONE);
            }
            Contacts contacts = data.get(pos - adapter.getHeaderCount());
            // A contact with an id gets a disabled checkbox and the state label instead of a
            // selectable box.
            if(contacts.getId() != null){
                cb.setEnabled(false);
            }else{
                cb.setEnabled(true);
                cb.setChecked(checkedStates.get(pos));
            }
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            tvName.setText(contacts.getAlias());
            OldColorCircleView thumb = (OldColorCircleView) holder.getView(R.id.ccv_icon);
            thumb.setText(contacts.getAlias());
            thumb.setCircleBackgroundColor(contacts.getEmail());
            TextView idContactsItemEmailTv = (TextView) holder.itemView.findViewById(R.id.tv_email);
            idContactsItemEmailTv.setText(contacts.getEmail());

            TextView tvState= (TextView) holder.itemView.findViewById(R.id.tv_state);
            tvState.setVisibility(contacts.getId() != null ? View.VISIBLE : View.GONE);
        }

        public boolean isSelectionEnabled() {
            return showCheckBox;
        }

        public boolean isChecked(int pos) {
            return checkedStates.get(pos);
        }

        public void setChecked(int pos, boolean checked) {
            // Only contacts with a null id store state or notify the listener; the others cannot
            // become checked.
            if(((Contacts)adapter.getItem(pos)).getId() == null){
                checkedStates.put(pos, checked);
                notifyChecked(pos, checked);
            }
        }

        public void notifyChecked(int pos, boolean value) {
            ((ContactPickAdapter) adapter).setItemChecked(pos, value);
        }

        public int countChecked() {
            int count = 0;
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.valueAt(i)) {
                    count++;
                }
            }

            return count;
        }

        public ArrayList<Contacts> getCheckedContacts(List<Contacts> data) {
            ArrayList<Contacts> list = new ArrayList<Contacts>();
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.valueAt(i)) {
                    // Keys map back to list indexes by subtracting the header count, and indexes
                    // at or past the current list size are skipped. SparseBooleanArray keeps its
                    // keys sorted, so results follow list order.
                    int index = checkedStates.keyAt(i) - adapter.getHeaderCount();
                    if (index < data.size()) {
                        list.add(data.get(index));
                    }
                }
            }
            return list;
        }

    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(int position, boolean checked);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }
}
