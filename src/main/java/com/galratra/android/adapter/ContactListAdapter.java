/*
 * Shows contacts in a RecyclerView as one header row, one row per contact and a count footer, with
 * sticky letter sections and a letter index for a quick side bar. Callers pass a list to
 * setContacts or loadContacts. A background task copies that list and finds the first index of
 * each initial letter. On the main thread it then swaps in the list, calls notifyDataSetChanged,
 * and updates the empty view, progress bar and side bar registered through the setters. Adapter
 * positions sit one above list indexes because of the header row, and getItemViewType,
 * getContactAt and getPositionForLetter all rely on that offset.
 */
package com.galratra.android.adapter;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bigkoo.quicksidebar.QuickSideBarView;
import com.galratra.android.R;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.tools.ContactTools;
import com.galratra.android.view.OldColorCircleView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own list, cleared and refilled only in LoadContactsTask.onPostExecute; adapter
     * position p (1 to size) shows element p-1.
     */
    private List<Contacts> contacts;
    private OnContactClickListener itemClickListener;
    private OnContactClickListener itemLongClickListener;
    /**
     * Maps each letter of the constructor's list to the list index of the first contact in that
     * section, or -1 when there is none; iteration follows the constructor's order.
     */
    private Map<String, Integer> letterPositions;
    private ProgressBar progressBar;
    private QuickSideBarView sideBar;
    /**
     * Letters that have at least one contact, in the map's order; handed to the side bar after
     * each load.
     */
    private List<String> letters;
    private View emptyView;
    /**
     * The most recent load; a newer load cancels it while it is still running.
     */
    private AsyncTask<Void, Void, Void> loadTask;
    private boolean showGroupHeader = true;
    private boolean showCountFooter = true;

    /**
     * The given letters fix which section keys exist and their order; the displayed letter list
     * starts empty.
     */
    public ContactListAdapter(List<String> letters) {
        initLists(letters);
    }

    /**
     * Every letter starts mapped to -1, so getPositionForLetter returns -1 until a load finishes.
     */
    private void initLists(List<String> letters) {
        contacts = new ArrayList<>();
        letterPositions = new LinkedHashMap<>(letters.size());
        this.letters = new ArrayList<>();
        for (String letter : letters) {
            letterPositions.put(letter, -1);
        }
    }

    /**
     * Shows the progress bar before the asynchronous load starts; onPostExecute hides it again.
     */
    public void setContacts(List<Contacts> contactses) {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        loadContacts(contactses);
    }

    // 2: group header, 1: count footer, 0: contact row
    @Override
    public int getItemViewType(int position) {
        // With three contacts the item count is 5: position 0 is the header, 1 to 3 are contacts
        // and 4 is the footer.
        return position == 0 ? 2 : position == contacts.size() + 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        ViewGroup itemView;
        if (viewType == 0) {
            itemView = (ViewGroup) mInflater.inflate(R.layout.item_contact_view, parent, false);
        } else if (viewType == 2) {
            itemView = (ViewGroup) mInflater.inflate(R.layout.item_contacts_header, parent, false);
            // Hiding swaps in 0-by-1 layout params instead of dropping the row, so the header
            // still holds position 0 and the position-minus-one arithmetic stays valid.
            if (!showGroupHeader) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 1));
            }
        } else {
            itemView = (ViewGroup) mInflater.inflate(R.layout.item_contacts_count, parent, false);
            if (!showCountFooter) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 1));
            }
        }
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            // Contact rows have position 1 or more, so the lookup uses list index position-1.
            final Contacts contact = getContactAt(position);
            TextView name = (TextView) holder.itemView.findViewById(R.id.id_contacts_item_alias);
            name.setText(contact.getAlias());

            OldColorCircleView thumb = (OldColorCircleView) holder.itemView.findViewById(R.id.id_contacts_item_icon);
            thumb.setText(contact.getAlias());
            thumb.setCircleBackgroundColor(contact.getEmail());

            ImageView galraTraLogoIv = (ImageView) holder.itemView.findViewById(R.id.id_contacts_item_galratra);

            ImageView idContactsItemBlackedIv = (ImageView) holder.itemView.findViewById(R.id.id_contacts_item_blacked);
            idContactsItemBlackedIv.setVisibility(View.GONE);
            if (ContactTools.isBlacked(contact)) {
                idContactsItemBlackedIv.setVisibility(View.VISIBLE);
            } else {
                idContactsItemBlackedIv.setVisibility(View.GONE);
            }
            ImageView userStatus = (ImageView) holder.itemView.findViewById(R.id.id_contacts_item_status_iv);
            TextView emailTv = (TextView) holder.itemView.findViewById(R.id.id_contacts_item_email_tv);

            emailTv.setText(contact.getEmail());

            // State 2 picks the busy drawable, 0 offline and 1 online, each showing the logo; -1
            // hides both views. Any other value changes neither view, so a recycled holder keeps
            // its earlier state.
            if (contact.getUserState() == 2) {
                userStatus.setVisibility(View.VISIBLE);
                galraTraLogoIv.setVisibility(View.VISIBLE);
                userStatus.setImageResource(R.drawable.contacts_item_busy);
            } else if (contact.getUserState() == 0) {
                userStatus.setVisibility(View.VISIBLE);
                galraTraLogoIv.setVisibility(View.VISIBLE);
                userStatus.setImageResource(R.drawable.contacts_item_offline);
            } else if (contact.getUserState() == 1) {
                userStatus.setVisibility(View.VISIBLE);
                galraTraLogoIv.setVisibility(View.VISIBLE);
                userStatus.setImageResource(R.drawable.contacts_item_online);
            } else if (contact.getUserState() == -1) {
                userStatus.setVisibility(View.GONE);
                galraTraLogoIv.setVisibility(View.GONE);
            }
            // The listeners capture the position bound here, so clicks report that value until the
            // row is bound again.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemClick(v, position);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire for the same gesture.
                    return true;
                }
            });
        } else if (getItemViewType(position) == 2) {
            View defGroup = holder.itemView.findViewById(R.id.id_contact_item_group);
            View newFriends = holder.itemView.findViewById(R.id.id_contact_new_friends);
            // Both header areas report position 0, so a listener tells them apart by the view it
            // receives.
            defGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });

            newFriends.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        } else if (getItemViewType(position) == 1) {

            TextView idContactItemCountTv = (TextView) holder.itemView.findViewById(R.id.id_contact_item_count);
            TextView idContactItemCountContentTv = (TextView) holder.itemView.findViewById(R.id.id_contact_item_count_content);
            idContactItemCountTv.setText(String.valueOf(contacts.size()));
            // The footer hides itself for an empty list; its count text is still set to 0.
            if (contacts.size() == 0) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }

            // Exactly one contact picks one string resource and more than one picks another; with
            // zero the content text keeps its previous value.
            if (contacts.size() == 1) {
                idContactItemCountContentTv.setText(R.string.EZ00377);
            } else if (contacts.size() > 1) {
                idContactItemCountContentTv.setText(R.string.EZ00378);
            }
        }
    }

    private Contacts getContactAt(int position) {
        // Returns null for header and footer positions; a contact row maps adapter position p to
        // list index p-1.
        return getItemViewType(position) == 0 ? contacts.get(position - 1) : null;
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the section character widened to a long, for example 'B' gives 66, so
        // consecutive contacts sharing an initial share one sticky header; header and footer rows
        // get -1.
        if (getItemViewType(position) == 0) {
            Contacts contact = getContactAt(position);
            char sectionChar = getSectionChar(contact.getAlias());
            return sectionChar;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return contacts.size() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View itemView = mInflater.inflate(R.layout.contact_view_divider, parent, false);

        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        Contacts contact = getContactAt(position);
        char sectionChar = getSectionChar(contact.getAlias());
        TextView idContactsItemDecor = (TextView) holder.itemView.findViewById(R.id.id_contacts_item_decor);
        idContactsItemDecor.setText(String.valueOf(sectionChar));
    }

    public int getPositionForLetter(String s) {
        char c = getSectionChar(s);
        // Example: if the first B contact sits at list index 1, the query "bob" maps to 'B', reads
        // 1 and returns adapter position 2, one past the header row. Letters with no contacts
        // yield -1.
        int position = letterPositions.get(String.valueOf(c));
        return position != -1 ? position + 1 : -1;
    }

    /**
     * Uses the uppercased first character; only A to Z count, so "bob" gives 'B', while null,
     * empty, digits and accented letters give '#'.
     */
    private char getSectionChar(String str) {
        if (str == null || str.length() == 0) {
            return '#';
        }

        char c = str.toUpperCase().charAt(0);
        if (c >= 'A' && c <= 'Z') {
            return c;
        }
        return '#';
    }

    public Contacts getContact(int position) {
        return getContactAt(position);
    }

    public void loadContacts(List<Contacts> contactList) {
        // A null list is ignored, leaving the current rows and any running load as they are.
        if (contactList == null) {
            return;
        }

        // A cancelled AsyncTask does not run onPostExecute, so only the newest list reaches the
        // adapter.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadContactsTask(contactList).execute();
    }

    /**
     * The argument must be non-null; its visibility is set now from the current list and again
     * after every load.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (contacts.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shown immediately because a load may already be pending; only onPostExecute hides it.
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setSideBar(QuickSideBarView sideBar) {
        this.sideBar = sideBar;
    }

    /**
     * Works on a copy of the list. doInBackground builds new letter positions and letters, and
     * these replace letterPositions, letters and the adapter's own list only on the main thread in
     * onPostExecute.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Copied on the calling thread in the constructor, so later changes to the caller's list
         * do not affect this load.
         */
        List<Contacts> contacts = new ArrayList<Contacts>();
        /**
         * Stays null when the copied list is empty, so onPostExecute keeps the earlier letter
         * index and letters.
         */
        Map<String, Integer> positions;
        List<String> newLetters;

        public LoadContactsTask(List<Contacts> contacts) {
            this.contacts.addAll(contacts);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (contacts.size() == 0) {
                return null;
            }

            // Copies the adapter's map to keep its keys and their order, then resets every value
            // to -1 so sections from an earlier load do not carry over.
            positions = new LinkedHashMap<>(letterPositions);
            newLetters = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : positions.entrySet()) {
                entry.setValue(-1);
            }

            for (int i = 0; i < contacts.size(); i++) {
                // Contacts with an empty alias get no index entry.
                if (contacts.get(i).getAlias().length() == 0) {
                    continue;
                }

                char letter = getSectionChar(contacts.get(i).getAlias());
                // Only the first index per letter is recorded: [Amy, Bob, Ann] maps A to 0 and B
                // to 1. The jump targets match the sections only when the list is grouped by
                // initial.
                if (positions.get(String.valueOf(letter)) == -1) {
                    positions.put(String.valueOf(letter), i);
                }
            }

            for (Map.Entry<String, Integer> entry : positions.entrySet()) {
                if (entry.getValue() == -1) {
                    continue;
                }
                newLetters.add(entry.getKey());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (positions != null) {
                letterPositions = positions;
                letters = newLetters;
            }
            // The list is replaced even when the copy is empty, which clears the rows and shows
            // the empty view.
            ContactListAdapter.this.contacts.clear();
            ContactListAdapter.this.contacts.addAll(contacts);
            ContactListAdapter.this.notifyDataSetChanged();

            if (emptyView != null) {
                if (ContactListAdapter.this.contacts.size() == 0) {
                    ContactListAdapter.this.emptyView.setVisibility(View.VISIBLE);
                } else {
                    ContactListAdapter.this.emptyView.setVisibility(View.GONE);
                }
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (sideBar != null) {
                sideBar.setLetters(letters);
            }
        }
    }

    public interface OnContactClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The same listener receives clicks on contact rows and on both header areas.
     */
    public void setOnItemClickListener(OnContactClickListener clickListener) {
        itemClickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnContactClickListener clickListener) {
        itemLongClickListener = clickListener;
    }
}
