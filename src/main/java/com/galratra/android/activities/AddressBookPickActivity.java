/*
 * Shows the device address book as a selectable, letter-indexed list and sends the chosen entries
 * to the server as friend imports. onCreate checks the contacts permission and starts
 * LoadContactsTask. The task collects every address-book contact that has an email, is not hidden
 * only in an invisible synced group and is not the logged-in account, then sorts the list.
 * onPostExecute builds the adapter, whose selection callbacks keep a strip of chips and the
 * toolbar button in step. The button splits the selection into pages for IMSocketHelper, and
 * onResult counts the page replies until a summary dialog closes the round and resets the
 * counters.
 */
package com.galratra.android.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.galratra.adapter.delegate.RecyclerClickListener;
import com.galratra.android.R;
import com.galratra.android.adapter.ContactPickAdapter;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.TextUtil;
import com.galratra.android.view.OldColorCircleView;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Also receives the per-page friend-import replies through ResultCallback, so this activity itself
 * is passed to IMSocketHelper as the callback.
 */
public class AddressBookPickActivity extends EZLoginUserBaseActivity implements OnQuickSideBarTouchListener,
        IMSocketHelper.ResultCallback<ImUser.FriendImportRsp> {
    private static final String TAG = "AddressBookPickActivity ";
    /**
     * Letter index beside the list; its touches arrive through onLetterChanged and
     * onLetterTouching.
     */
    private QuickSideBarView sideBar;
    private RecyclerView recyclerView;
    private List<Contacts> contacts = new ArrayList<>();
    /**
     * Letters of the side bar, read from a string-array resource and handed to the adapter.
     */
    private List<String> letters;
    private ContactPickAdapter adapter;
    private CheckBox selectAllCheckBox;
    private TextView selectAllText;
    /**
     * Inflated without a parent and given to the adapter as its header container; it holds the
     * select-all checkbox and its label.
     */
    private ViewGroup headerView;
    private ViewGroup adapterLayout;
    private ViewGroup emptyLayout;
    private Button selectButton;
    private QuickSideBarTipsView tipsView;
    /**
     * Row of chips for the selected contacts, the only child of a HorizontalScrollView; each
     * chip's tag is the adapter position it stands for.
     */
    private LinearLayout bottomLayout;
    /**
     * Number of contacts sent in the current import round, the base of the failed count in
     * onResult.
     */
    private int totalCount;
    /**
     * Pages sent in the current round; while above zero, updateNetworkStatus refuses to start
     * another round.
     */
    private int maxPageCount;
    /**
     * Page replies received so far; the round ends when this equals maxPageCount.
     */
    private int receivedCount;
    /**
     * Sum of getSuccessed() over the replies of this round.
     */
    private int successCount;
    /**
     * Set when a chip is added so the next layout pass scrolls the chip row to its end; cleared on
     * removal so removing a chip does not scroll.
     */
    private boolean scrollPending;
    // Contacts that already match an entry of the local friend list
    private int existingCount;


    /**
     * Running loader, kept so stopRefresh can cancel it; null before the first start and after a
     * cancel.
     */
    private AddressBookPickActivity.LoadContactsTask loadTask;


    /**
     * Filled on the background thread by doInBackground; onPostExecute then makes contacts refer
     * to this same list object.
     */
    private List<Contacts> loadedContacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the activity's onCreate time for Firebase startup tracing before any other work.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.AddressBookPickActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);
        recyclerView = findViewById(R.id.select_friend_recyclerview);
        bottomLayout = findViewById(R.id.select_friend_bottom);

        Toolbar toolbar = findViewById(R.id.select_friend_toolbar);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A null parent means the header's root layout params are not applied here; the adapter
        // attaches it later through setHeaderContainer.
        headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_select_friend_topview, null, false);
        selectAllCheckBox = headerView.findViewById(R.id.layout_select_frient_header_checkBox);
        selectAllText = headerView.findViewById(R.id.layout_select_frient_header_checktxt);
        letters = Arrays.asList(AddressBookPickActivity.this.getResources().getStringArray(R.array.myQuickSideBarLetters));
        tipsView = findViewById(R.id.id_contacts_quickSideBarTipsView);

        sideBar = findViewById(R.id.id_contacts_quickSideBarView);
        sideBar.setOnQuickSideBarTouchListener(this);

        adapterLayout = findViewById(R.id.layout_adaptor);
        emptyLayout = findViewById(R.id.layout_no_contacts);
        // Assumes the chip row's direct parent is a HorizontalScrollView; the cast fails
        // otherwise.
        final HorizontalScrollView scrollView = (HorizontalScrollView) bottomLayout.getParent();
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Scrolling by the content width minus the viewport width brings the last chip
                // into view; for example 900 px of chips in a 600 px view scrolls by 300. The flag
                // is cleared after every layout change, so only the first pass after an add
                // scrolls.
                if (scrollPending) {
                    scrollView.smoothScrollBy(scrollView.getChildAt(0).getMeasuredWidth() -
                            scrollView.getMeasuredWidth(), 0);
                }
                scrollPending = false;
            }
        });
        selectButton = (Button) findViewById(R.id.select_friend_toolbar_button);
        // Disabled until refreshSelection sees at least one selected contact.
        selectButton.setEnabled(false);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the tap only shows a toast, so no page is sent and no round
                // counters change.
                if (!NetworkUtils.isNetworkAvailable(AddressBookPickActivity.this)) {
                    Toast.makeText(AddressBookPickActivity.this, R.string.EZ00078,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                updateNetworkStatus();
            }
        });
        // Checks the contacts permission and either starts the loader or shows the error dialog.
        updateTimeZone();
    }

    /**
     * Called after a selection change at an adapter position: adds or removes that position's
     * chip, then relabels the button from the adapter's count. With 3 selected the label is the
     * EZ00040 text followed by "( 3 )"; with none, the bare text and a disabled button.
     */
    private void refreshSelection(int position, boolean isChecked) {
        if (isChecked) {
            addBottomItem(adapter.getContact(position), position);
        } else {
            getSignalIcon(position);
        }
        String buttonText;
        boolean buttonEnable;
        if (adapter.getSelectedCount() == 0) {
            buttonText = getString(R.string.EZ00040);
            buttonEnable = false;
        } else {
            buttonText = getString(R.string.EZ00040)
                    + "( " + adapter.getSelectedCount()
                    + " )";
            buttonEnable = true;
        }
        selectButton.setText(buttonText);
        selectButton.setEnabled(buttonEnable);
    }

    @Override
    public void onBackPressed() {
        // stopRefresh runs after super, so leaving while the contacts still load cancels the task;
        // the override also drives the exit animation.
        super.onBackPressed();
        stopRefresh();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    /**
     * Removes the chip tagged with this adapter position; a missing chip is ignored. Clearing
     * scrollPending first stops the coming layout pass from scrolling to the end.
     */
    private void getSignalIcon(int id) {
        scrollPending = false;
        View view = bottomLayout.findViewWithTag(id);
        if (view != null) {
            bottomLayout.removeView(view);
        }
    }

    /**
     * Adds one chip per adapter position: a chip whose tag already matches the position is not
     * added again. The circle icon takes its text from the name and its colour from the email.
     */
    private void addBottomItem(final Contacts contact, final int id) {
        if (bottomLayout.findViewWithTag(id) == null) {
            scrollPending = true;
            final ViewGroup itemView = (ViewGroup) getLayoutInflater()
                    .inflate(R.layout.layout_select_friend_bottom, bottomLayout, false);
            // The int is boxed, and findViewWithTag compares tags with equals, so a later lookup
            // with the same position finds this chip.
            itemView.setTag(id);
            OldColorCircleView iconSmall = (OldColorCircleView) itemView.findViewById(R.id.id_item_select_friend_bottom_icon);

            iconSmall.setText(contact.getName());
            iconSmall.setCircleBackgroundColor(contact.getEmail());
            TextView nameTextView = (TextView) itemView.findViewById(R.id.id_item_select_friend_bottom_name);

            nameTextView.setText(contact.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a chip deselects it: refreshSelection removes the chip and relabels
                    // the button, then toggleSelection clears the adapter's own selection at that
                    // position.
                    int tag = (int) itemView.getTag();
                    LogUtil.logDebug(TAG, "bottom child onClick " + tag);
                    refreshSelection(tag, false);
                    adapter.toggleSelection(tag);
                }
            });
            bottomLayout.addView(itemView);
        }
    }


    @Override
    public void onLetterChanged(String letter, int position, float y) {
        if (adapter != null) {
            int index = adapter.getPositionForLetter(letter);
            if (index != -1) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                mLayoutManager.scrollToPositionWithOffset(index, 0);
            }
        }
        tipsView.setText(letter, position, (y - tipsView.getChildAt(0).getWidth()));
    }

    @Override
    public void onLetterTouching(boolean show) {
        // INVISIBLE rather than GONE keeps the bubble's space in the layout while it is hidden.
        tipsView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Without READ_CONTACTS no query is made; the dialog's only button leaves the screen through
     * onBackPressed.
     */
    private void updateTimeZone() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            startRefresh();
        } else {
            LogUtil.logDebug(TAG, "Manifest.permission.READ_CONTACTS no permission ");
            showErrorDialog(getString(R.string.EZ00401));
        }
    }

    /**
     * Loads the address book off the UI thread between a loading indicator shown in onPreExecute
     * and hidden in onPostExecute. If cancelled, onPostExecute is not run, so the list is never
     * built.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DeviceUtils.showLoading(AddressBookPickActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reset here because a fresh load counts again from zero how many loaded contacts
            // match a saved friend.
            existingCount = 0;
            String name, email;
            // The saved friend list, read once and used below to match contacts by email.
            List<Contacts> currentContacts = DatabaseManager.getInstance().getFriends();
            ContentResolver resolver = AddressBookPickActivity.this.getContentResolver();
            final String[] dataProjection = {
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.DATA,
            };
            String[] phone = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE,};
            // A set of contact ids, so a contact with several email rows is loaded once here and
            // then yields one entry per valid email below.
            HashSet<String> contactsCursor = new HashSet<>();
            Cursor cursorContactsWithEmail = resolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID},
                    ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, null);
            // A null cursor or an empty result leaves the set empty; the loop below then does
            // nothing and the list stays empty.
            if (cursorContactsWithEmail != null && cursorContactsWithEmail.getCount() > 0) {
                LogUtil.logDebug(TAG, "cursorContactsWithEmail getCount = " + cursorContactsWithEmail.getCount());
                while (cursorContactsWithEmail.moveToNext()) {
                    String contactLocalId = cursorContactsWithEmail.getString(cursorContactsWithEmail.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    LogUtil.logDebug(TAG, "cursorContactsWithEmail contactLocalId = " + contactLocalId);
                    contactsCursor.add(contactLocalId);
                }
            }
            if (cursorContactsWithEmail != null) {
                cursorContactsWithEmail.close();
            }

            // Skip contacts that only live in invisible synced groups
            Cursor cursorContactsSync = resolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID},
                    android.provider.ContactsContract.CommonDataKinds.GroupMembership.GROUP_SOURCE_ID + " is not null AND "
                            + ContactsContract.Data.IN_VISIBLE_GROUP + "=0", null, null);
            // Any contact with such a membership row is dropped, even if it also has an email.
            if (cursorContactsSync != null && cursorContactsSync.getCount() > 0) {
                while (cursorContactsSync.moveToNext()) {
                    String contactSyncLocalId = cursorContactsSync.getString(cursorContactsSync
                            .getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    contactsCursor.remove(contactSyncLocalId);
                }
            }
            if (cursorContactsSync != null) {
                cursorContactsSync.close();
            }
            for (String contactsContactId : contactsCursor) {
                // Checked once per contact, so cancel(true) from stopRefresh ends the loop at the
                // next contact; entries already added stay in loadedContacts.
                if (isCancelled()) {
                    break;
                }
                String Workphone = "";
                String Mobilephone = "";
                String Homephone = "";
                String Mainphone = "";
                String company = "";
                String title = "";
                String birth = "";
                // Phone numbers keyed by their TYPE; a second number of the same type replaces the
                // first.
                SparseArray<String> landline = new SparseArray<>();
                // The contact id is joined straight into the selection string, unlike the queries
                // below, which bind it as an argument.
                Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        phone, "contact_id=" + contactsContactId, null, null);
                if (phones != null && phones.moveToFirst()) {
                    do {
                        LogUtil.logDebug(TAG, "type = " + phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) +
                                "number = " + phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                        landline.put(phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
                                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    } while (phones.moveToNext());
                }
                if (phones != null) {
                    phones.close();
                }
                String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                String[] organizationParams = new String[]{contactsContactId,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                Cursor organization = resolver.query(ContactsContract.Data.CONTENT_URI,
                        null, where, organizationParams, null);
                // Only the first organization row is read; company and title stay empty strings
                // when there is none.
                if (organization != null && organization.moveToFirst()) {
                    company = organization.getString(organization.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                    title = organization.getString(organization.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                }
                if (organization != null) {
                    organization.close();
                }
                String wheres = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                String[] organizationParamss = new String[]{contactsContactId,
                        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
                Cursor event = resolver.query(ContactsContract.Data.CONTENT_URI,
                        null, wheres, organizationParamss, null);
                // Every event row is scanned; if several are birthdays, the last one's start date
                // is kept.
                if (event != null && event.moveToFirst()) {
                    do {
                        int eventType = event.getInt(event.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                        if (eventType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                            birth = event.getString(event.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                        }
                    } while (event.moveToNext());
                }
                if (event != null) {
                    event.close();
                }
                Cursor emails = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        dataProjection,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{contactsContactId}, null);

                // Each valid email of the contact becomes its own entry, all sharing the phones,
                // company, title and birthday gathered above.
                if (emails != null && emails.getCount() > 0) {
                    while (emails.moveToNext()) {
                        name = emails.getString(emails.getColumnIndex(ContactsContract
                                .CommonDataKinds.Email.DISPLAY_NAME));
                        email = emails.getString(emails.getColumnIndex(ContactsContract
                                .CommonDataKinds.Email.DATA));
                        LogUtil.logDebug(TAG, "name = " + name + "email = " + email);
                        // Drops the logged-in user's own address and any address that fails the
                        // length check in isValidEmail.
                        if (!LoginParam.native_getCurrentLoginAccount().equals(email)
                                && isValidEmail(email)) {
                            // Strip punctuation and special characters from the display name
                            String pattern = "[@`~!$%^&*+=|{}';'," +
                                    "\\[\\]\\r\\n<>/?~！￥%……&*（）——+|{}【】‘；”“’。，、？" +
                                    "\\\\]";
                            // Every match of the character class is removed; a display name made
                            // only of such characters ends up as an empty string.
                            String curName = name.replaceAll(pattern, "");
                            Contacts curContacts = new Contacts(email, curName);
                            curContacts.setFirstName(curName);
                            // The literal keys equal the ContactsContract phone types read on the
                            // next line of each check: 1 is TYPE_HOME, 3 TYPE_WORK, 12 TYPE_MAIN
                            // and 2 TYPE_MOBILE. They fill extra fields 3, 2, 4 and 1.
                            if (landline.get(1) != null) {
                                Homephone = landline.get(ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                                curContacts.setExtraField3(Homephone);
                                LogUtil.logDebug(TAG, "name = " + curName + "setHomephone = " + Homephone);
                            }
                            if (landline.get(3) != null) {
                                Workphone = landline.get(ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                                curContacts.setExtraField2(Workphone);
                                LogUtil.logDebug(TAG, "name = " + curName + "setWorkphone = " + Workphone);
                            }
                            if (landline.get(12) != null) {
                                Mainphone = landline.get(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
                                curContacts.setExtraField4(Mainphone);
                                LogUtil.logDebug(TAG, "name = " + curName + "setMainphone = " + Mainphone);
                            }
                            if (landline.get(2) != null) {
                                Mobilephone = landline.get(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                                curContacts.setExtraField1(Mobilephone);
                                LogUtil.logDebug(TAG, "name = " + curName + "setMobilephone = " + Mobilephone);
                            }
                            // Extra fields 5 to 7 are always set, to empty strings when nothing
                            // was found.
                            curContacts.setExtraField5(company);
                            LogUtil.logDebug(TAG, "name = " + curName + "company = " + company);
                            curContacts.setExtraField6(title);
                            LogUtil.logDebug(TAG, "name = " + curName + "title = " + title);

                            curContacts.setExtraField7(birth);
                            LogUtil.logDebug(TAG, "name = " + curName + "birthday = " + birth);
                            LogUtil.logDebug(TAG, "curContactsCount contact = " + curContacts.toString());
                            // The first saved friend with the same non-empty email lends its id to
                            // the entry, and existingCount grows by one for that entry.
                            if (currentContacts != null) {
                                for (Contacts contacts : currentContacts) {
                                    if (contacts != null) {
                                        String localEmail = contacts.getEmail();
                                        if (!TextUtils.isEmpty(localEmail)
                                                && !TextUtils.isEmpty(curContacts.getEmail())
                                                && localEmail.equals(curContacts.getEmail())) {
                                            curContacts.setId(contacts.getId());
                                            existingCount++;
                                            break;
                                        }
                                    }
                                }
                            }
                            loadedContacts.add(curContacts);
                        }
                    }
                }
                if (emails != null) {
                    emails.close();
                }
                // Sorting after each contact leaves the list in ContactComparator order once the
                // last contact is done; an empty id set skips it.
                Collections.sort(loadedContacts, new ContactPickAdapter.ContactComparator());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            DeviceUtils.dismissLoading();
            // contacts and loadedContacts now refer to the same list object, so clearing one in
            // loadStatusIcons clears the other.
            contacts = loadedContacts;
            if (contacts != null && !contacts.isEmpty()) {
                // Layout manager, animator and sticky-header decoration are set only when there is
                // data; an empty result shows the no-contacts layout instead.
                adapter = new ContactPickAdapter(contacts, letters, sideBar);
                adapter.setHeaderContainer(headerView);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(AddressBookPickActivity.this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
                selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectAllText.setText(selectAllCheckBox.isChecked() ? R.string.EZ00458 : R.string.EZ00457);
                        // Passes the checkbox state to the adapter; -1 is passed as the second
                        // argument.
                        adapter.selectAll(selectAllCheckBox.isChecked(), -1);
                    }
                });

                adapter.setOnSelectionChangeListener(new ContactPickAdapter.OnSelectionChangeListener() {
                    @Override
                    public void onSelectionChanged(int position, boolean isChecked) {
                        // Select-all counts as checked when the selection equals all contacts
                        // minus those matching a saved friend; for example 10 loaded, 3 existing
                        // and 7 selected gives checked.
                        boolean checked = (adapter.getSelectedCount() == adapter.getDataCount() - existingCount);
                        selectAllCheckBox.setChecked(checked);
                        selectAllText.setText(selectAllCheckBox.isChecked() ? R.string.EZ00458 : R.string.EZ00457);
                        refreshSelection(position, isChecked);
                    }
                });

                recyclerView.addOnItemTouchListener(new RecyclerClickListener(recyclerView) {


                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh) {
                        // The layout position is the same position later used as the chip tag in
                        // refreshSelection.
                        adapter.toggleSelection(vh.getLayoutPosition());
                    }
                });
                emptyLayout.setVisibility(View.GONE);
                adapterLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                adapterLayout.setVisibility(View.GONE);
            }
            final HorizontalScrollView scrollView = (HorizontalScrollView) bottomLayout.getParent();
            // A second layout listener on the same scroll view; unlike the one in onCreate it
            // clears scrollPending only after it has scrolled.
            scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top,
                                           int right, int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    if (scrollPending) {
                        scrollView.smoothScrollBy(scrollView.getChildAt(0).getMeasuredWidth() -
                                scrollView.getMeasuredWidth(), 0);
                        scrollPending = false;
                    }
                }
            });
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
        }
    }

    /**
     * Each call makes a new task, since an AsyncTask can run only once; the reference lets
     * stopRefresh cancel it.
     */
    private void startRefresh() {
        loadTask = new LoadContactsTask();
        loadTask.execute();
    }

    private void stopRefresh() {
        LogUtil.logInfo(TAG, "stopAsyncTask :");
        // A finished task is kept, and cancel(true) may interrupt the worker thread, which also
        // stops at the isCancelled check per contact.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void showErrorDialog(final String message) {
        // Does nothing when isActive() is false; otherwise the dialog is built on the UI thread,
        // so it can be called from either thread.
        if (isActive()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceUtils.dismissLoading();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            AddressBookPickActivity.this);
                    alertDialogBuilder.setMessage(message);
                    alertDialogBuilder
                            .setPositiveButton(R.string.EZ00040,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            dialog.dismiss();
                                            AddressBookPickActivity.this.onBackPressed();
                                        }
                                    });
                    // Not cancelable, so the only way out is the button, which dismisses and
                    // leaves the activity through onBackPressed.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.create().show();
                }
            });
        }
    }


    private boolean isValidEmail(String input) {
        // Only the length check in TextUtil decides validity here.
        return TextUtil.isValidEmailLength(input);
    }

    @Override
    public void onResult(int status, ImUser.FriendImportRsp rsp) {
        receivedCount++;
        LogUtil.logDebug(TAG, "importMsgReceiveCount = " + receivedCount + ","
                + "toImportFriends status = " + status + ","
                + "getSuccessed = " + ((rsp == null) ? "null" : rsp.getSuccessed()) + ","
                + "getFailed = " + ((rsp == null) ? "null" : rsp.getFailed()));
        if (rsp != null) {
            successCount += rsp.getSuccessed();
        }
        // When the last page arrives, failures are total minus successes, floored at zero. For
        // example 250 sent in 3 pages with 100, 100 and 30 successes gives 20 failed.
        if (maxPageCount == receivedCount) {
            DeviceUtils.dismissLoading();
            int failedCount = totalCount - successCount;
            if (failedCount <= 0) {
                failedCount = 0;
            }
            showErrorDialog(getString(R.string.EZ00403,
                    successCount, failedCount));
            // Resets the round so the send button can start a new import.
            loadStatusIcons();
        }
    }


    private void updateNetworkStatus() {
        // Ignores taps while a round is open, meaning pages have been sent and not every reply has
        // arrived.
        if (maxPageCount > 0) {
            return;
        }
        List<Contacts> selectList = adapter.getSelectedContacts();
        if (selectList != null && selectList.size() > 0) {
            totalCount = selectList.size();
            // Selected contacts are sent in pages of this size
            double maxPageNumber = 100.0;
            // Pages of 100: for 250 selected, ceil(2.5) gives 3 pages.
            maxPageCount = (int) Math.ceil(selectList.size() / maxPageNumber);
            LogUtil.logInfo(TAG, "sendImportRequestToServer: maxPageCount = " + maxPageCount);
            for (int pageIndex = 0; pageIndex < maxPageCount; pageIndex++) {
                int firstIndex = (int) (maxPageNumber * pageIndex);
                int lastIndex = (int) (firstIndex + maxPageNumber);
                // The last page is cut at the list size, so 250 selected gives ranges 0 to 100,
                // 100 to 200 and 200 to 250.
                lastIndex = lastIndex > selectList.size()
                        ? selectList.size()
                        : lastIndex;
                // Each page is a subList view of the selection and carries this activity as the
                // callback. Every page shares TAG, true and 30000 as arguments.
                IMSocketHelper.getInstance().importContacts(TAG,
                        selectList.subList(firstIndex, lastIndex),
                        true, 30000, this);
                LogUtil.logDefault("pageIndex = " + pageIndex + ","
                        + "firstIndex = " + firstIndex + ","
                        + "lastIndex = " + lastIndex);
            }
        }
    }

    /**
     * Zeroes the round counters so updateNetworkStatus accepts a new round. It also empties
     * loadedContacts, which is the list object the activity holds as contacts.
     */
    private void loadStatusIcons() {
        totalCount = 0;
        successCount = 0;
        receivedCount = 0;
        loadedContacts.clear();
        maxPageCount = 0;
    }


    @Override
    protected void onResume() {
        // Marks the resume time for Firebase startup tracing before the base class runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.AddressBookPickActivity");
        super.onResume();
    }


    @Override
    protected void onStart() {
        // Marks the start time for Firebase startup tracing before the base class runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.AddressBookPickActivity");
        super.onStart();
    }
}
