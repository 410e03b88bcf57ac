/*
 * Shows the user's friends as a selectable list indexed by letter and, depending on a mode passed
 * in the intent, opens a one-to-one chat, shares a meeting record, or finds or creates a group
 * chat for the chosen people. onCreate reads the mode, sets the title and button label, then loads
 * friends asynchronously and builds the adapter and every selection listener inside that callback,
 * so adapter stays null until the query returns. Each check change flows through
 * onItemCheckedChanged, which adds or removes a tagged icon in the bottom strip and updates the
 * confirm button. Confirm dispatches on mode: one selection in START_CHAT or MEETING2_INVITE goes
 * straight to a chat, while larger selections go through updateTimeZone, which reuses a cached
 * group with the same members or asks the server to create one.
 */
package com.galratra.android.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.galratra.android.adapter.ContactsAdapter2;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.gen.GroupDao;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.ScreenUtils;
import com.galratra.android.view.OldColorCircleView;
import com.galratra.android.view.LoadingDialog;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Receives side bar letter events through onLetterChanged and onLetterTouching; the mode field
 * decides the title, the button label, the confirm threshold and what confirm does.
 */
public class SelectFriendsActicity extends EZLoginUserBaseActivity implements OnQuickSideBarTouchListener {
    /**
     * The string stored under this key must equal a Mode constant name exactly, because onCreate
     * passes it to Mode.valueOf, which throws IllegalArgumentException for any other string.
     */
    public static String modeExtra = "mode";
    /**
     * Holds one icon per checked row, each tagged with that row's adapter position; its parent
     * must be a HorizontalScrollView, since onCreate casts it to one.
     */
    private LinearLayout bottomLayout;
    private RecyclerView recyclerView;
    /**
     * Assigned only in the friends query callback, so click handlers that use it rely on that
     * query having returned.
     */
    private ContactsAdapter2 adapter;
    private QuickSideBarTipsView tipsView;
    private QuickSideBarView sideBar;
    private Button confirmButton;
    private CheckBox selectAllCheckBox;
    private TextView headerCheckText;
    private LinearLayout headerGroup;

    /**
     * START_CHAT and MEETING2_INVITE enable confirm at one selection and open a single chat for
     * it; every other mode needs at least two and goes through the group lookup.
     */
    public enum Mode {
        START_CHAT,
        CREATE_GROUP,
        INVITE_JOIN_GROUP,
        DELETE_GROUP_MEMBER,
        MEETING2_INVITE,
    }

    /**
     * Covers only the initial friends query.
     */
    private LoadingDialog loadingDialog;
    /**
     * Covers network work started by confirm; whether it is showing also decides whether
     * createGroup sends its request.
     */
    private LoadingDialog waitDialog;
    private TextView titleView;
    private Mode mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the create time for Firebase start-up tracing before super runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.SelectFriendsActicity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friends);
        Intent data = getIntent();
        // CREATE_GROUP applies whenever the launching intent carries no mode extra.
        mode = Mode.CREATE_GROUP;
        if (data.hasExtra(modeExtra)) {
            mode = Mode.valueOf(data.getStringExtra(modeExtra));
        }
        recyclerView = (RecyclerView) findViewById(R.id.select_friend_recyclerview);
        bottomLayout = (LinearLayout) findViewById(R.id.select_friend_bottom);
        Toolbar toolbar = (Toolbar) findViewById(R.id.select_friend_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.select_friend_toolbar_title);
        // Caps the title at three quarters of the screen width; a 1080 px wide screen gives 810
        // px.
        titleView.setMaxWidth(ScreenUtils.getScreenSize(this).x * 3 / 4);
        // Chooses the title from mode, so it must run after the mode is read and titleView is
        // found.
        startRefresh();

        waitDialog = new LoadingDialog(this);
        waitDialog.setMessage("");
        waitDialog.setCanceledOnTouchOutside(false);

        confirmButton = (Button) findViewById(R.id.select_friend_toolbar_button);
        // Stays disabled until onItemCheckedChanged sees enough selections for the current mode.
        confirmButton.setEnabled(false);
        confirmButton.setText(stopRefresh());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets an OK result with an empty intent before any branch, so a caller that
                // started this screen for a result receives RESULT_OK once it finishes.
                loadStatusIcons();
                switch (mode) {
                    case START_CHAT: {
                        // Exactly one selection opens that contact's chat; larger selections go to
                        // updateTimeZone, which ignores anything below two.
                        if (adapter.getSelectedCount() == 1) {
                            ArrayList<Contacts> data = adapter.getSelectedContacts();
                            Contacts contacts = data.get(0);
                            openFriendChat(contacts);
                        } else {
                            updateTimeZone();
                        }
                        break;
                    }

                    case MEETING2_INVITE:
                        if (adapter.getSelectedCount() == 1) {
                            Intent intent = getIntent();
                            // The meeting record comes from the launching intent under
                            // "extra_mrmeeting" and is shared with the single selected contact.
                            MRMeeting meeting = intent.getParcelableExtra("extra_mrmeeting");
                            ArrayList<Contacts> data = adapter.getSelectedContacts();
                            Contacts contacts = data.get(0);
                            ShareMeetingRecordActivity.openChatFromShare(SelectFriendsActicity.this, meeting, contacts);
                        } else {
                            updateTimeZone();
                        }
                        break;

                    default:
                        updateTimeZone();
                        break;
                }
            }
        });

        // Inflated without a parent and declared final so the query callback can hand it to the
        // adapter as the list header.
        final ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_select_friend_topview, null, false);
        selectAllCheckBox = (CheckBox) header.findViewById(R.id.layout_select_frient_header_checkBox);
        headerCheckText = (TextView) header.findViewById(R.id.layout_select_frient_header_checktxt);
        headerGroup = (LinearLayout) header.findViewById(R.id.layout_select_frient_header_group);

        // The side bar's letters are also given to the adapter, which resolves each letter to a
        // list position in onLetterChanged.
        final List<String> letters = Arrays.asList(getResources().getStringArray(R.array.myQuickSideBarLetters));
        tipsView = (QuickSideBarTipsView) findViewById(R.id.id_contacts_quickSideBarTipsView);
        sideBar = (QuickSideBarView) findViewById(R.id.id_contacts_quickSideBarView);
        sideBar.setOnQuickSideBarTouchListener(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("");
        loadingDialog.show();
        // Everything that needs the adapter is wired up inside this callback, after the loading
        // dialog is dismissed.
        DatabaseManager.getInstance().queryFriendsAsync(new DatabaseManager.Callback2<List<Contacts>>() {
            @Override
            public void onResult(int code, List<Contacts> data) {
                loadingDialog.dismiss();
                adapter = new ContactsAdapter2(data, letters, sideBar);
                adapter.setHeaderContainer(header);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(SelectFriendsActicity.this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));

                headerGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(SelectFriendsActicity.this, "group", Toast.LENGTH_SHORT).show();
                    }
                });

                selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The header label follows the checkbox's new state, and the adapter then
                        // selects or clears the items to match it.
                        String text = selectAllCheckBox.isChecked() ? getString(R.string.EZ00458) : getString(R.string.EZ00457);
                        headerCheckText.setText(text);
                        adapter.selectItems(selectAllCheckBox.isChecked(), -1);
                    }
                });

                adapter.setSelectListener(new ContactsAdapter2.OnContactCheckedListener() {
                    @Override
                    public void onCheckedChanged(int pos, boolean isSelect) {
                        // Keeps the select-all box in step with single taps: with 5 contacts, 5
                        // selected checks it and 4 clears it.
                        boolean isSelectAll = (adapter.getSelectedCount() == adapter.getDataCount());
                        selectAllCheckBox.setChecked(isSelectAll);
                        String text = selectAllCheckBox.isChecked() ? getString(R.string.EZ00458) : getString(R.string.EZ00457);
                        headerCheckText.setText(text);

                        onItemCheckedChanged(pos, isSelect);
                    }
                });

                recyclerView.addOnItemTouchListener(new RecyclerClickListener(recyclerView) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder) {
                        // Taps toggle by layout position, the same number that tags the row's icon
                        // in the bottom strip.
                        adapter.toggleSelection(holder.getLayoutPosition());
                    }
                });
                // The bottom row scrolls inside this view; the listener below moves the view to
                // its right end after a new icon is laid out.
                final HorizontalScrollView parent = (HorizontalScrollView) bottomLayout.getParent();

                // Scroll the bottom strip to its end after a new icon was laid out
                parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Only addBottomIcon sets pendingScroll, so removals do not scroll; the
                        // distance is content width minus viewport width, so 900 and 600 scroll
                        // right by 300, bringing the newest icon into view, and clearing the flag
                        // stops later layouts from scrolling again.
                        if (pendingScroll) {
                            int distance = parent.getChildAt(0).getMeasuredWidth() - parent.getMeasuredWidth();
                            parent.smoothScrollBy(distance, 0);
                            pendingScroll = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Title per mode: START_CHAT and MEETING2_INVITE share one string, CREATE_GROUP has its own,
     * and INVITE_JOIN_GROUP and DELETE_GROUP_MEMBER fall to the default.
     */
    private void startRefresh() {
        switch (mode) {
            case START_CHAT:
            case MEETING2_INVITE:
                titleView.setText(R.string.EZ00518);
                break;

            case CREATE_GROUP:
                titleView.setText(R.string.EZ00762);
                break;

            default:
                titleView.setText(R.string.EZ00428);
                break;
        }
    }

    /**
     * Returns the base confirm label, one string for CREATE_GROUP and another for every other
     * mode; onItemCheckedChanged appends the selection count to it.
     */
    private String stopRefresh() {
        String btnText;
        switch (mode) {
            case CREATE_GROUP:
                btnText = getResources().getString(R.string.EZ00783);
                break;

            default:
                btnText = getResources().getString(R.string.EZ00040);
                break;
        }
        return btnText;
    }

    /**
     * A friend status of 3 first asks for confirmation, then sends a relation change for this one
     * contact with value 1; any other status opens the chat at once.
     */
    private void openFriendChat(final Contacts contacts) {
        if (contacts.getFriendStatus() == 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.EZ00521)
                    .setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (!waitDialog.isShowing()) {
                                waitDialog.show();
                            }
                            // The relation request takes an array of ids, so the single contact is
                            // wrapped in a one-element array.
                            long[] longs = new long[1];
                            longs[0] = contacts.getId();
                            IMSocketHelper.getInstance().modFriendRelation("SelectFriendsActicity ", longs, 1, new IMSocketHelper.ResultCallback<ImUser.FriendModRelationRsp>() {
                                @Override
                                public void onResult(int status, ImUser.FriendModRelationRsp data) {
                                    // On status 0 the contact is saved with FST_TRUE in the local
                                    // cache even when the screen is no longer active; the dialog
                                    // and the chat are handled only while it is active.
                                    if (status == 0) {
                                        contacts.setFriendStatus(ImBase.FriendStateType.FST_TRUE.getNumber());
                                        DatabaseManager.getInstance().getContactCache().update(contacts);
                                        if (isActive()) {
                                            if (waitDialog.isShowing()) {
                                                waitDialog.dismiss();
                                            }
                                            startChat(contacts);
                                        }

                                    } else if (isActive() && waitDialog.isShowing()) {
                                        waitDialog.dismiss();
                                        Toast.makeText(SelectFriendsActicity.this, R.string.EZ00079, Toast.LENGTH_SHORT).show();
                                    }
                                    LogUtil.logDebug("SelectFriendsActicity ", "toEditFriendRelation status = " + status);
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            startChat(contacts);
        }
    }

    /**
     * Opens a one-to-one chat, and CLEAR_TOP drops any activities above an existing chat screen in
     * the task; finish then removes this screen, so back from the chat does not return to the
     * picker.
     */
    private void startChat(Contacts contacts) {
        Intent intent = new Intent(this, IMChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("chatId ", contacts.getId());
        intent.putExtra("chatTitle ", contacts.getName());
        intent.putExtra("isGroupChat ", false);
        startActivity(intent);
        overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Keeps the bottom strip and the confirm button in step with each row's check state.
     */
    private void onItemCheckedChanged(int pos, boolean isChecked) {
        LogUtil.logDebug("SelectFriendsActicity ", "onDataItemCheckedStateChanged(int position, boolean isChecked): " + pos + " " + isChecked);
        if (isChecked) {
            // The icon is keyed by pos, the same value later used to find and remove it.
            addBottomIcon(adapter.getContact(pos), pos);
        } else {
            // Removes the icon tagged with pos, if there is one.
            getSignalIcon(pos);
        }

        int num = adapter.getSelectedCount();
        // START_CHAT and MEETING2_INVITE need at least 1 selection, all other modes at least 2.
        if (mode == Mode.START_CHAT || mode == Mode.MEETING2_INVITE) {
            confirmButton.setEnabled((num >= 1));
        } else {
            confirmButton.setEnabled((num >= 2));
        }

        String btnText;
        // With no selection the button shows just the base label; with 3 selected it shows that
        // label followed by "( 3 )".
        if (num == 0) {
            btnText = stopRefresh();
        } else {
            btnText = stopRefresh() + "( " + num + " )";
        }
        confirmButton.setText(btnText);
    }

    /**
     * Does nothing below two selected contacts; 500 or more shows a notice and stops, so 499
     * proceeds and 500 does not. The current user is not counted here, only selected contacts.
     */
    public void updateTimeZone() {
        if (adapter.getSelectedContacts().size() >= 2) {
            if (adapter.getSelectedContacts().size() >= 500) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.EZ00433);
                builder.setPositiveButton(R.string.EZ00040, null);
                builder.show();
                return;
            }
            updateNetworkStatus();
        }
    }

    /**
     * MEETING2_INVITE shares the meeting record from the launching intent into the group; every
     * other mode opens the group chat. Unlike startChat it does not call finish, so this screen
     * stays on the back stack.
     */
    public void openGroupChat(Group group) {
        Intent intent;
        switch (mode) {
            case MEETING2_INVITE:
                Intent intent2 = getIntent();
                MRMeeting meeting = intent2.getParcelableExtra("extra_mrmeeting");
                ShareMeetingRecordActivity.openChatFromShare(this, meeting, group);
                break;

            default:
                intent = new Intent(this, IMChatActivity.class);
                intent.putExtra("isGroupChat ", true);
                intent.putExtra("chatId ", group.getId());
                intent.putExtra("chatTitle ", group.getGroupname());
                startActivity(intent);
                overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                break;
        }
    }

    /**
     * Shows the wait dialog and disables confirm before working; the dialog being up is what lets
     * createGroup send its request, and both are restored in createGroup or before openGroupChat.
     */
    private void updateNetworkStatus() {
        waitDialog.show();
        confirmButton.setEnabled(false);
        // Candidates come from the local group cache, limited by the current account as creator,
        // NewMsgTime and the GroupState values 2 and 0 passed to the cache's query.
        List<Group> list = DatabaseManager.getInstance().getGroupCache().query(
                GroupDao.Properties.CreatorId.eq(UserManager.native_getAccountUserId()),
                GroupDao.Properties.NewMsgTime,
                GroupDao.Properties.GroupState.eq(2),
                GroupDao.Properties.GroupState.eq(0)
        );
        // At 500 or more such groups a notice is shown whose dismissal leaves the screen through
        // onBackPressed.
        if (list.size() >= 500) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.EZ00434);
            builder.setPositiveButton(R.string.EZ00040, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onBackPressed();
                }
            });
            builder.show();
        }

        // Look for an existing group with exactly the selected members plus the current user
        HashSet<Long> selected = new HashSet<>();
        ArrayList<Contacts> contacts = adapter.getSelectedContacts();
        for (Contacts c : contacts) {
            selected.add(c.getId());
        }
        // The current user is added because they are also a member of any group they created.
        selected.add(UserManager.native_getAccountUserId());
        boolean isExist = false;
        Group exist = null;
        for (Group g : list) {
            HashSet<Long> members = new HashSet<>();
            List<Contacts> contactList = g.getMembers();
            if (contactList.size() != selected.size()) {
                continue;
            }
            for (Contacts c : contactList) {
                members.add(c.getId());
            }
            if (members.containsAll(selected)) {
                exist = g;
                isExist = true;
                break;
            }
        }
        // With no match the selection goes to the server as a new group; with a match the wait
        // dialog is closed and that group opens.
        if (!isExist) {
            LogUtil.logDebug("SelectFriendsActicity ", "本地数据库没有找到相同联系人的群，将创建一个");
            createGroup(selected, contacts);
        } else {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            openGroupChat(exist);
        }
    }

    /**
     * Copies the ids into an array in the collection's iteration order. If the wait dialog is not
     * showing, it only re-enables confirm and sends nothing; otherwise it sends a create request
     * named from a string resource formatted with the logged-in user name, with every "/" replaced
     * by a space.
     */
    private void createGroup(Collection<Long> users, final ArrayList<Contacts> contacts) {
        long[] newMember = new long[users.size()];
        int i = 0;
        for (long contact : users) {
            newMember[i] = contact;
            i++;
        }
        if (!waitDialog.isShowing()) {
            confirmButton.setEnabled(true);
        } else {
            IMSocketHelper.getInstance().createGroup("SelectFriendsActicity "
                    , getResources().getString(R.string.EZ00435
                            , LoginParam.native_getLoggedUserName().replace("/", " "))
                    , newMember
                    , new IMSocketHelper.ResultCallback<ImUser.GroupCreateRsp>() {

                        @Override
                        public void onResult(int status, ImUser.GroupCreateRsp data) {
                            LogUtil.logDebug("SelectFriendsActicity ", "创建群组，服务器返回 status = " + status);
                            // Dismissing the dialog and re-enabling confirm happen only while the
                            // screen is active, whatever the status.
                            if (isActive()) {
                                if (waitDialog.isShowing()) {
                                    waitDialog.dismiss();
                                }
                                confirmButton.setEnabled(true);
                            }

                            // A non-zero status shows a failure notice while active; status 0 with
                            // null data does nothing further.
                            if (status != 0) {
                                if (isActive()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SelectFriendsActicity.this);
                                    builder.setMessage(R.string.EZ00430);
                                    builder.setPositiveButton(R.string.EZ00040, null);
                                    builder.show();
                                }
                            } else {
                                if (data != null) {
                                    // Builds the local group from the server's id and name, with
                                    // type 0, state 0 and the current user as creator; memberCount
                                    // is the picked contacts plus the user, so 2 picked gives 3.
                                    Group group = new Group();
                                    group.setId(data.getGroupid());
                                    group.setGroupname(data.getGroupname());
                                    group.setGrouptype(0);
                                    group.setCreatorid(UserManager.native_getAccountUserId());
                                    group.setGstate(0);
                                    group.setMemberCount(contacts.size() + 1);
                                    DatabaseManager.getInstance().getGroupCache().insert(group);

                                    // The user is appended only for the membership write and
                                    // removed right after, so the list passed in ends as it came.
                                    Contacts me = new Contacts();
                                    me.setId(UserManager.native_getAccountUserId());
                                    contacts.add(me);
                                    DatabaseManager.getInstance().addContactsToGroup(group, contacts);
                                    contacts.remove(me);
                                    // The group is cached even if the screen is gone; it opens
                                    // only while active.
                                    if (isActive()) {
                                        openGroupChat(group);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays fade in with a left-to-right exit for every back navigation, including the one
        // triggered by the group limit notice.
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    /**
     * Set by addBottomIcon, read and cleared by the layout listener in onCreate, and cleared by
     * getSignalIcon.
     */
    private boolean pendingScroll;

    /**
     * Removes the bottom icon tagged with pos; a position with no icon is ignored. Clearing
     * pendingScroll keeps a removal from triggering the scroll to the end.
     */
    private void getSignalIcon(int pos) {
        pendingScroll = false;
        View child = bottomLayout.findViewWithTag(pos);
        if (child != null) {
            bottomLayout.removeView(child);
        }
    }

    /**
     * Adds one icon per position; a position already tagged is skipped, so repeated check events
     * cannot duplicate icons. The int tag is boxed to Integer, which findViewWithTag compares with
     * equals.
     */
    private void addBottomIcon(Contacts selected, final int tag) {
        if (bottomLayout.findViewWithTag(tag) == null) {
            LogUtil.logDebug("SelectFriendsActicity ", " addIconInBottom position  = " + tag);
            pendingScroll = true;
            final ViewGroup bottomView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_select_friend_bottom, bottomLayout, false);
            bottomView.setTag(tag);
            OldColorCircleView view = (OldColorCircleView) bottomView.findViewById(R.id.id_item_select_friend_bottom_icon);
            view.setText(selected.getName());
            view.setCircleBackgroundColor(selected.getIconColor());

            TextView name = (TextView) bottomView.findViewById(R.id.id_item_select_friend_bottom_name);
            name.setText(selected.getName());
            bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an icon toggles the same position as tapping its row, so it goes
                    // through the same selection path.
                    int position = (int) bottomView.getTag();
                    LogUtil.logDebug("SelectFriendsActicity ", "bottom child onClick " + position);
                    adapter.toggleSelection(position);
                }
            });
            bottomLayout.addView(bottomView);
        }
    }

    /**
     * Sets RESULT_OK with an empty intent that carries no extras.
     */
    private void loadStatusIcons() {
        setResult(Activity.RESULT_OK, new Intent());
    }

    /**
     * Scrolls so the first row for the letter sits at the top; -1 means no row has that letter and
     * the list stays put. The tip is moved left of the touch point by the width of its first
     * child.
     */
    @Override
    public void onLetterChanged(String letter, int position, float y) {
        int p = adapter.getPositionForLetter(letter);
        if (p != -1) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(p, 0);
        }
        tipsView.setText(letter, position, y - tipsView.getChildAt(0).getWidth());
    }

    @Override
    public void onLetterTouching(boolean touched) {
        LogUtil.logDebug("SelectFriendsActicity ", "onLetterTouching " + touched);
        // INVISIBLE keeps the tip's layout space while it is hidden between touches.
        tipsView.setVisibility(touched ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        // Records the resume time for start-up tracing before super runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.SelectFriendsActicity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time for start-up tracing before super runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.SelectFriendsActicity");
        super.onStart();
    }
}
