/*
 * Runs one chat screen, either a single chat with a contact or a group chat, chosen by intent
 * extras and keyed by chatId. onCreate resolves the local user and the chat's Contacts or Group
 * from the local caches, then builds the toolbar, list and listeners in that order; on a quick
 * entry with the chat not cached, the Handler loop refreshes the caches and repeats that setup.
 * Outgoing messages show at once under a temporary negative id, are stored, sent over
 * IMSocketHelper and rewritten with the server's id in handleSendResult. History is paged from the
 * local database and the server through onRefresh, saveServerMessages and appendLocalMessages, and
 * incoming messages arrive through the ImMessageListener and ImListener callbacks.
 */
package com.galratra.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galratra.adapter.delegate.RecyclerClickListener;
import com.galratra.android.AppEntry;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.adapter.ChatListAdapter;
import com.galratra.android.bean.IMChatMessage;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.gen.MessageDao;
import com.galratra.android.database.tools.ChatDao;
import com.galratra.android.database.tools.ContactTools;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.MessageNotifier;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.EntityTools;
import com.galratra.android.utils.IncomingMessageUtil;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.view.LoadingDialog;
import com.google.firebase.perf.metrics.AppStartTrace;

import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

/**
 * Registers itself as the swipe-refresh listener, the app-wide and socket IM listener and the room
 * picker callback. The IM registrations happen in setupListeners and are undone in onDestroy.
 */
public class IMChatActivity extends EZLoginUserBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, AppEntry.ImMessageListener,
        RoomsCallback, SelectRoomsDlgFragment.OnRoomSelectedListener, IMSocketHelper.ImListener {
    @BindView(R.id.id_activity_imchat_toolbar_button)
    ImageButton toolbarButton;
    @BindView(R.id.id_activity_imchat_toolbar)
    Toolbar idActivityImchatToolbar;
    @BindView(R.id.id_activity_imchat_meeting)
    ImageButton meetingInvite;
    @BindView(R.id.id_imchat_bottom_send_text)
    EditText imchatBottomSendText;
    @BindView(R.id.id_imchat_bottom_button_send)
    ImageButton imchatBottomButtonSend;
    @BindView(R.id.id_activity_imchat_send_layout)
    LinearLayout idActivityImchatSendLayout;
    @BindView(R.id.id_imchat_content_layout)
    LinearLayout contentLayout;
    @BindView(R.id.id_activity_imchat_recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.id_activity_imchat_toolbar_text)
    TextView imchatToolbarText;
    @BindView(R.id.id_activity_imchat_swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.id_activity_imchat_toolbar_status)
    TextView toolbarStatus;
    @BindView(R.id.id_activity_imchat_title_singlechat)
    LinearLayout layoutSingleChatTitle;
    @BindView(R.id.id_activity_imchat_title_groupchat)
    LinearLayout layoutGroupChatTitle;
    @BindView(R.id.id_activity_imchat_groupchat_text)
    TextView groupChatTitleText;
    @BindView(R.id.id_activity_imchat_groupchat_membercount)
    TextView groupChatTitleMemberCount;
    @BindView(R.id.id_activity_imchat_headerlayout)
    RelativeLayout headerlayout;
    @BindView(R.id.id_imchat_button_new)
    TextView imchatNewMessage;

    /**
     * Created in setupRecyclerView. That is why both onCreate and the Handler call
     * setupRecyclerView before setupListeners, whose receiver and click handlers use it.
     */
    private ChatListAdapter adapter;
    private boolean isGroupChat;
    private MRMeeting meeting = null;
    /**
     * When true, a chat missing from the cache is fetched through the Handler instead of closing
     * the screen.
     */
    private boolean isQuickEnter;
    private boolean shareMeetingRecord;
    /**
     * Contact user id in a single chat, group id in a group chat; every query, send and
     * incoming-message filter below keys on it.
     */
    private long chatId;
    private String chatTitle;
    private Group group;
    private Contacts contact;
    /**
     * Set once the server returns fewer than 20 messages or none, after which onRefresh stops
     * asking the server; ConnectivityReceiver resets it.
     */
    private boolean requestMsgFinished;
    /**
     * Counts Handler messages whose what is neither -1 nor 0; after more than three the screen
     * closes.
     */
    private int failCount = 0;
    /**
     * Drives quick entry. what -1 asks DatabaseManager to refresh the group list, or the friend
     * list when no contact is cached, and passes this handler along. what 0 reloads the chat from
     * the caches and finishes setup. Any other what counts as a failure and retries -1.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.logDebug("IMChatActivity ", "handleMessage- msg.what" + msg.what);
            if (msg.what == -1) {

                if (isGroupChat) {
                    LogUtil.logInfo("IMChatActivity ", "updateGroupListFromServer");
                    DatabaseManager.getInstance().refreshGroups(0L, handler);
                } else {
                    // With a contact already cached, the single-chat branch sends no refresh at
                    // all, so the cycle stops here.
                    if (contact == null) {
                        LogUtil.logInfo("IMChatActivity ", "updateNewFriendsFromServer");
                        DatabaseManager.getInstance().refreshFriends(handler);
                    }
                }
            } else if (msg.what == 0) {

                // onCreate's quick-entry path showed this loading dialog; it closes here whether
                // or not the chat was found.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }

                if (isGroupChat) {
                    final ChatDao chatDao = DatabaseManager.getInstance().getGroupCache();
                    if (chatDao != null) {
                        List<Group> groupList = chatDao.queryById(chatId);
                        if (groupList != null && !groupList.isEmpty()) {
                            group = groupList.get(0);
                        }
                    }
                } else {
                    final ChatDao chatDao = DatabaseManager.getInstance().getContactCache();
                    if (chatDao != null) {
                        List<Contacts> contactsList = chatDao.queryById(chatId);
                        if (contactsList != null && !contactsList.isEmpty()) {
                            contact = contactsList.get(0);
                        }
                    }
                }

                LogUtil.logDebug("IMChatActivity ", "handleMessage- mGroup = " + group + " mContact = " + contact);
                // A group that is missing, or whose delete or exit state is 1, cannot be opened.
                // The dialog's dismiss listener sends the user to PersonalHomeActivity with
                // FLAG_ACTIVITY_CLEAR_TOP.
                if (isGroupChat && (group == null || group.getDeleteState() == 1 || group.getExitState() == 1)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IMChatActivity.this);
                    builder.setPositiveButton(R.string.EZ00040, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setResult(RESULT_CANCELED);
                            Intent intent = new Intent(IMChatActivity.this, PersonalHomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            IMChatActivity.this.startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                        }
                    });
                    builder.create().setCanceledOnTouchOutside(false);
                    AlertDialog dlg = builder.create();
                    dlg.setMessage(getString(R.string.EZ00452));
                    dlg.show();
                } else {
                    // A single chat still without a contact after the refresh leaves through
                    // onBackPressed; otherwise setup runs in the same order as in onCreate.
                    if (!isGroupChat && contact == null) {
                        onBackPressed();
                    } else {
                        setupToolbar();
                        setupRecyclerView();
                        setupListeners();
                    }
                }

            } else {
                failCount++;
                LogUtil.logDebug("IMChatActivity ", "handleMessage-fail = " + failCount);
                // Failures 1 to 3 each retry the refresh after 300 ms; the fourth cancels the
                // loading dialog and leaves the screen.
                if (failCount > 3) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    onBackPressed();
                } else {
                    handler.sendEmptyMessageDelayed(-1, 300);
                }

            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });
    /**
     * Requests a jump to the last item. KeyboardLayoutListener performs it on the next layout pass
     * and clears the flag.
     */
    private boolean scrollToBottomPending;
    /**
     * Stays false until the first such jump, so the first jump is instant and later ones are
     * smooth.
     */
    private boolean initialScrollDone;
    /**
     * Last positive keyboard height seen by KeyboardLayoutListener. It is kept after the keyboard
     * closes so the focus listener can scroll back by it.
     */
    private int keyboardHeight;
    private KeyboardLayoutListener layoutListener;
    private long localUserId;
    private String localAccount;
    private ConnectivityReceiver connectivityReceiver;
    private AlertDialog alertDialog;
    /**
     * Counts messages that arrived while the list was not at the bottom; the badge
     * imchatNewMessage shows while it is nonzero.
     */
    private int newMessageCount;
    /**
     * The first message that arrived while the badge was hidden; the badge's click jumps to it.
     */
    private IMChatMessage newMessage;
    private LoadingDialog loadingDialog;
    /**
     * Decides whether back returns normally or opens PersonalHomeActivity; onPause clears it.
     */
    private boolean fromSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.IMChatActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imchat);
        ButterKnife.bind(this);

        // The native account id wins. A zero or negative value falls back to the last stored login
        // id, or to 0 when none is stored.
        localUserId = UserManager.native_getAccountUserId();
        if (localUserId <= 0) {
            SharedPreferences setting = getSharedPreferences("config", Context.MODE_PRIVATE);
            localUserId = setting.getLong("lastLoginUserId", 0);
        }

        // Same fallback for the account name, with an empty string when nothing is stored.
        localAccount = LoginParam.native_getCurrentLoginAccount();
        if (TextUtils.isEmpty(localAccount)) {
            SharedPreferences setting = getSharedPreferences("config", Context.MODE_PRIVATE);
            localAccount = setting.getString("lastLoginAccount", "");
        }

        isGroupChat = getIntent().getBooleanExtra("isGroupChat ", false);
        isQuickEnter = getIntent().getBooleanExtra("isQuiciEnter", false);
        shareMeetingRecord = getIntent().getBooleanExtra("shareMeetingRecord", false);
        // The shared meeting is read only when sharing is requested; the delayed sendMeetingShare
        // below relies on it.
        if (shareMeetingRecord) {
            meeting = (MRMeeting) getIntent().getSerializableExtra("MRMeeting");
        }
        chatId = getIntent().getLongExtra("chatId ", 0);
        chatTitle = getIntent().getStringExtra("chatTitle ");
        if (getIntent().hasExtra("chatMessage ")) {
            imchatBottomSendText.setText(getIntent().getStringExtra("chatMessage "));
        }
        fromSearch = getIntent().getBooleanExtra("from_search", false);

        // The first layout after the list fills jumps straight to the newest message.
        scrollToBottomPending = true;
        initialScrollDone = false;

        LogUtil.logDebug("IMChatActivity ", "isGroupChat = " + isGroupChat + ", chatId = " + chatId);

        // First lookup from the local caches. An empty result leaves group or contact null, and
        // the branches below handle that.
        if (isGroupChat) {
            List<Group> groupList = DatabaseManager.getInstance().getGroupCache().queryById(chatId);
            if (groupList != null && groupList.size() > 0)
                group = groupList.get(0);
        } else {
            List<Contacts> contactsList = DatabaseManager.getInstance().getContactCache().queryById(chatId);
            if (contactsList != null && contactsList.size() > 0)
                contact = contactsList.get(0);
        }

        // On quick entry, a group chat always goes through the Handler refresh, even when the
        // group was found. A single chat does so only when the contact is missing. Setup then
        // happens in the Handler's 0 branch.
        if (isQuickEnter) {
            if (isGroupChat || (!isGroupChat && contact == null)) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.show();
                handler.sendEmptyMessage(-1);
                return;
            }
        } else {
            // Without quick entry, a missing chat closes the screen at once.
            if ((isGroupChat && group == null) || (!isGroupChat && contact == null)) {
                finish();
                return;
            }
        }
        // The order matters. setupToolbar reads group or contact, setupRecyclerView creates the
        // adapter, and setupListeners registers the connectivity receiver whose first delivery
        // uses that adapter.
        setupToolbar();
        setupRecyclerView();
        setupListeners();

        // The share is posted one second after setup and is skipped if the activity is no longer
        // active by then.
        if (shareMeetingRecord) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isActive()) {
                        sendMeetingShare(meeting);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Attaches the click, text and focus handlers, registers the IM listeners and the connectivity
     * receiver, and builds the shared alert dialog. Several handlers use adapter, so this must run
     * after setupRecyclerView.
     */
    private void setupListeners() {
        toolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request codes 100 and 99 come back through onActivityResult: 100 refreshes the
                // group title, 99 the contact's name and header.
                if (isGroupChat) {
                    Intent intent = new Intent(IMChatActivity.this, GroupDetailActivity.class);
                    intent.putExtra("EXTRA_GROUPID", chatId);
                    startActivityForResult(intent, 100);
                    overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                } else {
                    Intent intent = new Intent(IMChatActivity.this, ContactsInfoNewActivity.class);
                    intent.putExtra("userid", chatId);
                    Contacts contacts = DatabaseManager.getInstance().getContact(chatId);
                    intent.putExtra("email", contacts.getEmail());
                    intent.putExtra("edit", false);
                    startActivityForResult(intent, 99);
                    overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                }
            }
        });
        imchatBottomButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blocked contact stops the send. checkBlockedAndPrompt offers to unblock, but
                // the typed text stays in the field and has to be sent again.
                if (!isGroupChat && checkBlockedAndPrompt()) {
                    return;
                }

                IMChatMessage imChatMessage = new IMChatMessage(localUserId,
                        imchatBottomSendText.getText().toString(),
                        isGroupChat, chatId);
                List<Message2> messageList;
                // Fetches one stored message of this chat, ordered on MessageId, whose negated id
                // seeds the temporary id. For example, a stored id of 120 gives -120, which
                // skipTakenMessageId lowers to -121 if this sender already used -120 in the same
                // second.
                if (isGroupChat) {
                    messageList = DatabaseManager.getInstance().getMessageCache()
                            .queryLimited(1, MessageDao.Properties.MessageId, MessageDao.Properties.GroupId.eq(chatId));
                } else {
                    messageList = DatabaseManager.getInstance().getMessageCache()
                            .queryLimited(1, MessageDao.Properties.MessageId, MessageDao.Properties.SessionId.eq(chatId));
                }
                LogUtil.logDebug("IMChatActivity ", "isGroupChat = " + isGroupChat + ",chatId =" + chatId + ",list.size() = " + messageList.size());
                if (messageList.size() > 0) {
                    Message2 message2 = messageList.get(0);
                    // Local messages get a negative id until the server assigns one
                    imChatMessage.setMessageId(-message2.getMessageId());
                    LogUtil.logDebug("IMChatActivity ", "imChatMessage.setMessageId = " + message2.getMessageId());
                }
                // The id is made unique before the message is shown, stored and sent, because
                // sendMessage and handleSendResult find the stored record by this id.
                skipTakenMessageId(imChatMessage);
                adapter.addMessage(imChatMessage);
                sendMessage(imChatMessage);
                imchatBottomSendText.setText("");
            }
        });
        imchatBottomSendText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or whitespace-only text disables the send button.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    imchatBottomButtonSend.setEnabled(false);
                } else {
                    imchatBottomButtonSend.setEnabled(true);
                }
                // Text beyond 5000 characters is cut. Editing s here triggers afterTextChanged
                // again; that second pass sees exactly 5000 characters and leaves the text alone.
                if (s.length() > 5000) {
                    s.delete(5000, s.length());
                }
            }
        });

        // Sets the first button state for text that onCreate placed in the field before this
        // watcher existed.
        if (TextUtils.isEmpty(imchatBottomSendText.getText().toString())) {
            imchatBottomButtonSend.setEnabled(false);
        } else {
            imchatBottomButtonSend.setEnabled(true);
        }

        setupInputFocusListener();
        // Shows the contact's online state once; later changes arrive through onUserStateSync.
        refreshContactStatus();

        ((AppEntry) getApplication()).addImMessageListener(this);

        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once; when the network is up, that first delivery runs setupInitialLoad.
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intFilter);
        // This dialog is built once and reused by showConnectivityDialog and showStatusDialog,
        // which only change its message; dismissing it leaves for PersonalHomeActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(IMChatActivity.this);
        builder.setPositiveButton(R.string.EZ00040, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setResult(RESULT_CANCELED);
                Intent intent = new Intent(IMChatActivity.this, PersonalHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                IMChatActivity.this.startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
            }
        });
        builder.create().setCanceledOnTouchOutside(false);
        alertDialog = builder.create();
        imchatNewMessage.setVisibility(View.GONE);
        newMessageCount = 0;
        imchatNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to the recorded first unseen message. If the adapter no longer finds it
                // (index -1), the jump goes to the last item, or to 0 for a list of at most one
                // item; with 8 items and no match the target is 7.
                int messageCount = 0;
                int index = adapter.getPosition(newMessage);
                LogUtil.logDebug("IMChatActivity ", "imchatNewMessage index = " + index + ",newMessage = " + newMessage);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (index == -1) {
                    if (adapter.getItemCount() - 1 > 0) {
                        messageCount = adapter.getItemCount() - 1;
                    } else {
                        messageCount = 0;
                    }
                } else {
                    messageCount = index;
                }
                manager.scrollToPositionWithOffset(messageCount, 0);
                imchatNewMessage.setVisibility(View.GONE);
                newMessageCount = 0;
            }
        });

        IMSocketHelper.getInstance().addImListener(this);
        meetingInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network, the settings screen opens. Otherwise the room list loads with
                // this activity as RoomsCallback, and the flow continues in onFinished and
                // onRoomsLoaded.
                if (!NetworkUtils.isNetworkAvailable(IMChatActivity.this)) {
                    DeviceUtils.showNetworkSettings(IMChatActivity.this);
                } else {
                    MeetingManager.getInstance().setCurrentRoomByNumber(-1);
                    RoomManager.getInstance().loadRoomsDefault(IMChatActivity.this);
                }
            }
        });

    }

    /**
     * Handles the two detail screens started from the toolbar and the avatar; other request codes,
     * and any result other than RESULT_OK, are ignored.
     */
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logDebug("IMChatActivity ", "onActivityResult requestCode : " + requestCode + ",resultCode = " + resultCode);

        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    refreshGroupTitle();
                }
                break;
            case 99:
                // The contact detail screen may rename the contact or change the relationship. The
                // list is redrawn, the title takes the returned name, and the single-chat header
                // is shown, relabelled or removed to match the contact's friend and block state.
                if (resultCode == Activity.RESULT_OK) {
                    adapter.notifyDataSetChanged();
                    if (data != null && !TextUtils.isEmpty(data.getStringExtra("name"))) {
                        imchatToolbarText.setText(data.getStringExtra("name"));
                    }
                    if (!isGroupChat) {
                        Contacts contact = DatabaseManager.getInstance().getContact(chatId);
                        if (!ContactTools.isFriend(contact)) {
                            // With no header yet, one is inflated; otherwise only the block
                            // button's label is updated to the current block state.
                            if (headerlayout.getChildCount() == 0) {
                                showContactHeader(contact);
                            } else {
                                ViewGroup header = (ViewGroup) headerlayout.getChildAt(0);
                                Button blockButton = header.findViewById(R.id.id_layout_imchat_header_block);
                                if (ContactTools.isBlocked(contact)) {
                                    blockButton.setText(R.string.EZ00510);
                                } else {
                                    blockButton.setText(R.string.EZ00509);
                                }
                            }
                        } else {
                            if (headerlayout.getChildCount() > 0) {
                                headerlayout.removeAllViews();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the group from the cache and redraws its title and member count; a group no longer
     * cached leaves both unchanged. Single chats return at once.
     */
    private void refreshGroupTitle() {
        if (!isGroupChat) {
            return;
        }

        List<Group> groupList = DatabaseManager.getInstance().getGroupCache().queryById(chatId);
        if (groupList != null && groupList.size() > 0) {
            group = groupList.get(0);
            groupChatTitleText.setText(group.getGroupName());
            groupChatTitleMemberCount.setText(
                    String.format(AppState.locale, "(%d)", group.getMemberCount()));
        }
    }

    /**
     * Maps online states 2, 0 and 1 to a status text and -1 to a hidden status; any other value
     * leaves the previous text and visibility in place.
     */
    private void refreshContactStatus() {
        if (isGroupChat)
            return;
        Contacts contacts = DatabaseManager.getInstance().getContact(chatId);
        if (contacts.getOnlineState() == 2) {
            toolbarStatus.setText(R.string.EZ00381);
            toolbarStatus.setVisibility(View.VISIBLE);
        } else if (contacts.getOnlineState() == 0) {
            toolbarStatus.setText(R.string.EZ00290);
            toolbarStatus.setVisibility(View.VISIBLE);
        } else if (contacts.getOnlineState() == 1) {
            toolbarStatus.setText(R.string.EZ00289);
            toolbarStatus.setVisibility(View.VISIBLE);
        } else if (contacts.getOnlineState() == -1) {
            toolbarStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the blocked state right away, and the dialog it shows carries on by itself
     * afterwards. Confirming sends the unblock mode for this contact. When the first result entry
     * is 0, the new state is saved and the header's block button is relabelled, provided the
     * screen is still active and has a header.
     */
    private boolean checkBlockedAndPrompt() {
        final Contacts contact = DatabaseManager.getInstance().getContact(chatId);
        boolean isBlocked = ContactTools.isBlocked(contact);
        if (isBlocked) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.EZ00521)
                    .setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            final int mode = ContactTools.getUnblockMode(contact);
                            IMSocketHelper.getInstance().modFriendRelation(
                                    "IMChatActivity ", new long[]{contact.getUserId()}, mode, new IMSocketHelper.ResultCallback<ImUser.FriendModRelationRsp>() {
                                        @Override
                                        public void onResult(int status, ImUser.FriendModRelationRsp msgRsp) {
                                            if (msgRsp != null
                                                    && msgRsp.getResult(0) == 0) {
                                                contact.setFriendState(mode);
                                                DatabaseManager.getInstance().getContactCache().save(contact);

                                                if (isActive() && headerlayout.getChildCount() > 0) {
                                                    ViewGroup header = (ViewGroup) headerlayout.getChildAt(0);
                                                    Button blockButton = (Button) header.findViewById(R.id.id_layout_imchat_header_block);
                                                    if (ContactTools.isBlocked(contact)) {
                                                        blockButton.setText(R.string.EZ00510);
                                                    } else {
                                                        blockButton.setText(R.string.EZ00509);
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    })
                    .show();
        }

        return isBlocked;
    }

    /**
     * Lowers the temporary id while a stored record from this sender in the same second already
     * uses it, the key that sendMessage and handleSendResult look the record up by.
     */
    private void skipTakenMessageId(IMChatMessage imChatMessage) {
        // Time is stored in seconds while the arrive time is in milliseconds, hence the division:
        // 12,345 ms compares as 12. Each loop lowers the id by one until no stored row has the
        // same sender, id and second.
        while (DatabaseManager.getInstance().getMessageCache()
                .queryWhere(MessageDao.Properties.FromId.eq(imChatMessage.getFromId()),
                        MessageDao.Properties.MessageId.eq(imChatMessage.getMessageId()),
                        MessageDao.Properties.Time.eq(imChatMessage.getMessageArriveTime() / 1000)).size() > 0) {
            imChatMessage.setMessageId(imChatMessage.getMessageId() - 1);
        }
    }

    /**
     * Shares meet as a meeting card through the same path as a text: block check, temporary id,
     * adapter, sendMessage. meet is stored in the meeting field first because sendMessage reads
     * the room details from that field.
     */
    private void sendMeetingShare(MRMeeting meet) {
        meeting = meet;

        if (!isGroupChat && checkBlockedAndPrompt()) {
            return;
        }

        // The card's text content is the meeting serialized as JSON; the card's click handler
        // parses it back with EntityTools.parseMeeting2Info.
        String inforContent = EntityTools.meeting2InfoToJson(meet.toMeeting2Info()).toString();
        IMChatMessage imChatMessage = new IMChatMessage(localUserId, inforContent, isGroupChat, chatId, ImBase.MsgType.MT_MEETING2_SHARE);
        WhereCondition where = null;
        if (isGroupChat) {
            where = MessageDao.Properties.GroupId.eq(chatId);
        } else {
            where = MessageDao.Properties.SessionId.eq(chatId);
        }
        List<Message2> messageList = DatabaseManager.getInstance().getMessageCache()
                .queryLimited(1, MessageDao.Properties.MessageId, where);
        LogUtil.logDebug("IMChatActivity ", "isGroupChat = " + isGroupChat + ",chatId =" + chatId + ",list.size() = " + messageList.size());
        if (messageList.size() > 0) {
            Message2 message2 = messageList.get(0);
            imChatMessage.setMessageId(-message2.getMessageId());
            LogUtil.logDebug("IMChatActivity ", "imChatMessage.setMessageId = " + message2.getMessageId());
        }
        skipTakenMessageId(imChatMessage);
        adapter.addMessage(imChatMessage);

        recyclerView.scrollToPosition(adapter.getItemCount());
        sendMessage(imChatMessage);
        imchatBottomSendText.setText("");
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
    }

    /**
     * Stores or restores the local record for imMessage, attaches it to the chat's group or
     * contact, and sends it; the socket result comes back through handleSendResult. The record is
     * first looked up by sender, temporary id and second, so a resend reuses the stored row
     * instead of writing a second one. Only types 0 and 5 are sent; any other type is stored but
     * not sent.
     */
    private void sendMessage(final IMChatMessage imMessage) {
        List<Message2> messageList = DatabaseManager.getInstance().getMessageCache()
                .queryWhere(MessageDao.Properties.FromId.eq(imMessage.getFromId()),
                        MessageDao.Properties.MessageId.eq(imMessage.getMessageId()),
                        MessageDao.Properties.Time.eq(imMessage.getMessageArriveTime() / 1000));
        Message2 message = null;
        if (messageList != null && messageList.size() > 0) {
            message = messageList.get(0);
        }
        if (message == null) {
            message = IMChatMessage.toRecord(imMessage);
        }

        // The record joins the group's message list, IncomingMessageUtil updates the group from
        // it, and group and message are both saved before the network call.
        if (isGroupChat) {
            group.getMessages().add(message);
            IncomingMessageUtil.updateGroupFromMessage(getResources(), message, group, false);
            DatabaseManager.getInstance().getGroupCache().update(group);

            DatabaseManager.getInstance().getMessageCache().save(message);
            if (imMessage.getMessageType() == 0) {
                IMSocketHelper.getInstance().sendTextToGroup("IMChatActivity ", chatId, imMessage.getTextContent(), new IMSocketHelper.ResultCallback<ImUser.IMMsgData>() {
                    @Override
                    public void onResult(int status, ImUser.IMMsgData msgRsp) {
                        handleSendResult(status, msgRsp, imMessage);
                    }
                });
            } else if (imMessage.getMessageType() == 5) {
                // Type 5 takes every room detail from the meeting field rather than from
                // imMessage; a null description is sent as an empty string.
                final MRMeeting mr = meeting;
                String desc = mr.getRoomDesc();
                desc = desc == null ? "" : desc;

                IMSocketHelper.getInstance().sendMeeting2Info("IMChatActivity ",
                        isGroupChat, -1,
                        chatId, mr.getRoomNumber(), mr.getRoomId(), mr.getRoomName(),
                        mr.getOwner(), mr.getOwnerDisplayName(),
                        mr.getStartTime(), mr.getEndTime(),
                        desc, new IMSocketHelper.ResultCallback<ImUser.IMMsgData>() {
                            @Override
                            public void onResult(int status, ImUser.IMMsgData msgRsp) {
                                handleSendResult(status, msgRsp, imMessage);
                            }
                        });
            }
        } else {
            // Single-chat records carry the contact id as session id, which loadLocalMessages
            // filters on.
            message.setSessionId(chatId);
            contact.getMessages().add(message);
            IncomingMessageUtil.updateContactFromMessage(getResources(), message, contact, false);
            DatabaseManager.getInstance().getContactCache().update(contact);
            DatabaseManager.getInstance().getMessageCache().save(message);


            if (imMessage.getMessageType() == 0) {
                IMSocketHelper.getInstance().sendTextToUser("IMChatActivity ", chatId, imMessage.getTextContent(), new IMSocketHelper.ResultCallback<ImUser.IMMsgData>() {
                    @Override
                    public void onResult(int status, ImUser.IMMsgData msgRsp) {
                        handleSendResult(status, msgRsp, imMessage);
                    }
                });
            } else if (imMessage.getMessageType() == 5) {
                final MRMeeting mr = meeting;
                String desc = mr.getRoomDesc();
                desc = desc == null ? "" : desc;

                // chatId and -1 sit in the opposite id positions from the group branch's call.
                IMSocketHelper.getInstance().sendMeeting2Info(
                        "IMChatActivity ", isGroupChat,
                        chatId, -1,
                        mr.getRoomNumber(), mr.getRoomId(),
                        mr.getRoomName(), mr.getOwner(),
                        mr.getOwnerDisplayName(), mr.getStartTime(),
                        mr.getEndTime(), desc,
                        new IMSocketHelper.ResultCallback<ImUser.IMMsgData>() {
                            @Override
                            public void onResult(int status, ImUser.IMMsgData msgRsp) {
                                handleSendResult(status, msgRsp, imMessage);
                            }
                        });
            }
        }
    }

    /**
     * Reconciles a send. On status 0, the stored record gets the server's id and time, and the
     * on-screen message takes all server fields and send result 0. Every failure path sets send
     * result 1 and redraws the row. processMessageType returning true ends handling without
     * touching the record.
     */
    private void handleSendResult(int status, ImUser.IMMsgData msgRsp, final IMChatMessage imMessage) {
        if (status == 0) {
            if (AppEntry.processMessageType(msgRsp, (AppEntry) getApplication())) {
                return;
            }

            // The lookup must use imMessage's temporary id and arrive time, which are still
            // unchanged here; they are overwritten only in the isActive block below.
            List<Message2> messageListFromDb = DatabaseManager.getInstance().getMessageCache()
                    .queryWhere(MessageDao.Properties.FromId.eq(imMessage.getFromId()),
                            MessageDao.Properties.MessageId.eq(imMessage.getMessageId()),
                            MessageDao.Properties.Time.eq(imMessage.getMessageArriveTime() / 1000));

            LogUtil.logDebug("IMChatActivity ", "processMsgSendResponse localUserId = " + localUserId + ",imChatMessage =" + imMessage.toString());
            if (messageListFromDb != null && messageListFromDb.size() > 0) {
                Message2 message = messageListFromDb.get(0);

                if (message != null) {
                    message.setMessageId(msgRsp.getMsgid());
                    message.setTime(msgRsp.getTime());
                    // The group or contact summary is updated again from the record, which now
                    // carries the server id and time.
                    if (isGroupChat) {
                        group.getMessages().add(message);
                        IncomingMessageUtil.updateGroupFromMessage(getResources(), message, group, false);
                        DatabaseManager.getInstance().getGroupCache().update(group);
                    } else {
                        IncomingMessageUtil.updateContactFromMessage(getResources(), message, contact, false);
                        DatabaseManager.getInstance().getContactCache().update(contact);
                    }

                    LogUtil.logDefault("processMsgSendResponse " + "update: " + message.toString());
                    DatabaseManager.getInstance().getMessageCache().update(message);

                    // While the activity is inactive, only the stored record is updated, and the
                    // in-memory message keeps its temporary values.
                    if (isActive()) {
                        imMessage.setMessageId(msgRsp.getMsgid());
                        imMessage.setGroupId(msgRsp.getGroupid());
                        imMessage.setFromId(msgRsp.getFromid());
                        imMessage.setToId(msgRsp.getToid());
                        imMessage.setMessageType(msgRsp.getMsgtype());
                        // Server time is in seconds, so 1500 becomes 1,500,000 ms.
                        imMessage.setMessageArriveTime(msgRsp.getTime() * 1000L);
                        imMessage.setDeviceType(msgRsp.getDevicetype());
                        // Source 1 marks the message as a group message.
                        imMessage.setGroupMessage(msgRsp.getSource() == 1);
                        imMessage.setSendResult(0);

                        // Stored record ids are updated before this point. The in-memory message
                        // is looked up again after its id changed, so getPosition must match on
                        // something that tolerates the change.
                        int index = adapter.getPosition(imMessage);
                        adapter.notifyItemChanged(index);
                    }
                } else {
                    LogUtil.logWarn("IMChatActivity ", "processMsgSendResponse messageListFromDb.get(0) = null");
                    imMessage.setSendResult(1);

                    if (isActive()) {
                        int index = adapter.getPosition(imMessage);
                        adapter.notifyItemChanged(index);
                    }
                }
            } else {
                LogUtil.logWarn("IMChatActivity ", "processMsgSendResponse messageListFromDb.size() = 0");
                imMessage.setSendResult(1);
                if (isActive()) {
                    int index = adapter.getPosition(imMessage);
                    adapter.notifyItemChanged(index);
                }
            }
        } else {
            imMessage.setSendResult(1);
            if (isActive()) {
                int index = adapter.getPosition(imMessage);
                adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Builds the adapter with the local user as a Contacts holder and hooks up refresh, touch,
     * click and scroll handling. It shows the header for a non-friend contact and loads history at
     * once only when offline; online, the first connectivity broadcast starts that load.
     */
    private void setupRecyclerView() {
        Contacts contacts = new Contacts();
        contacts.setUserId(localUserId);
        contacts.setAccount(localAccount);
        adapter = new ChatListAdapter(getApplication(), isGroupChat, chatId, contacts);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(IMChatActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Any tap on an item or outside the items hides the keyboard; child views get their own
        // actions below.
        recyclerView.addOnItemTouchListener(new RecyclerClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                hideKeyboard();
            }

            @Override
            public void onOutsideDown() {
                hideKeyboard();
            }

            @Override
            public void onItemChildClick(View view, RecyclerView.ViewHolder vh) {
                if (view.getId() == R.id.item_imchat_icon) {
                    IMChatMessage imMessage = adapter.getItem(vh.getLayoutPosition());
                    LogUtil.logDebug("IMChatActivity ", "onItemChildClick getFromId = " + imMessage.getFromId() + ",localUserId = " + localUserId);

                    // The user's own avatar opens their profile; another sender's avatar opens
                    // ContactsInfoNewActivity with request code 99.
                    if (imMessage.getFromId() == localUserId) {
                        Intent intent = new Intent(IMChatActivity.this, PersonalDataActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                    } else {
                        Intent intent = new Intent(IMChatActivity.this, ContactsInfoNewActivity.class);
                        intent.putExtra("userid", imMessage.getFromId());
                        Contacts contacts = DatabaseManager.getInstance().getContact(imMessage.getFromId());
                        intent.putExtra("email", contacts.getEmail());
                        intent.putExtra("edit", false);
                        startActivityForResult(intent, 99);
                        overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                    }
                } else if (view.getId() == R.id.item_imchat_send_result) {
                    // sendMessage finds the stored row by the message's unchanged temporary id, so
                    // the retry writes no duplicate record.
                    final IMChatMessage imMessage = adapter.getItem(vh.getLayoutPosition());

                    // Resend: move the failed message to the end and mark it as sending
                    adapter.removeMessageAt(vh.getLayoutPosition());
                    imMessage.setSendResult(2);
                    adapter.addMessage(imMessage);
                    LogUtil.logDebug("IMChatActivity ", "item_imchat_send_result " + imMessage.toString());
                    adapter.notifyItemChanged(vh.getLayoutPosition());

                    sendMessage(imMessage);
                } else if (view.getId() == R.id.item_imchat_meetingrec_content) {
                    IMChatMessage imMessage = adapter.getItem(vh.getLayoutPosition());
                    // The card's JSON text is parsed into a read-only MRMeeting for
                    // MeetingDetailsActivity. Start and end fill both the planned and the actual
                    // times, and status is set to 2.
                    ImUser.Meeting2Info mi = EntityTools.parseMeeting2Info((imMessage.getTextContent()));

                    Intent intent = new Intent(IMChatActivity.this, MeetingDetailsActivity.class);
                    MRMeeting mrMeeting = new MRMeeting();
                    mrMeeting.setRoomNumber(mi.getMeetingid());
                    mrMeeting.setRoomId(mi.getRoomid());
                    mrMeeting.setRoomName(mi.getSubject());
                    mrMeeting.setHopeStartTime(mi.getStarttime());
                    mrMeeting.setHopeEndTime(mi.getEndtime());
                    mrMeeting.setRealStartTime(mi.getStarttime());
                    mrMeeting.setRealEndTime(mi.getEndtime());
                    mrMeeting.setRoomDesc(mi.getContent());
                    mrMeeting.setOwner(mi.getHostid());
                    mrMeeting.setOwnerDisplayName(mi.getDisplayname());
                    mrMeeting.setStatus(2);

                    intent.putExtra("MeetingInfo", (Parcelable) mrMeeting);
                    intent.putExtra("extra_isreadonly", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The badge hides once the list shows one of the last two items: with 10 items, a
                // last visible position of 8 or 9 clears it.
                if (imchatNewMessage.getVisibility() == View.VISIBLE) {
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    if (lastVisiblePosition > adapter.getItemCount() - 3) {
                        imchatNewMessage.setVisibility(View.GONE);
                        newMessageCount = 0;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        // Contacts that are not friends get the add and block header above the chat.
        if (!isGroupChat) {
            Contacts contact = DatabaseManager.getInstance().getContact(chatId);
            if (!ContactTools.isFriend(contact)) {
                showContactHeader(contact);
            }
        }

        // Offline, history loads now; online, the load waits for ConnectivityReceiver's first
        // delivery.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            setupInitialLoad();
        }
    }

    /**
     * Inflates the header for a non-friend contact. The block button shows only for friends and
     * pending contacts, and its label follows the block state.
     */
    private void showContactHeader(final Contacts contact) {
        ViewGroup headerView = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.layout_imchat_header, null, false);
        Button addContactButton = headerView.findViewById(R.id.id_layout_imchat_header_addcontact);
        final Button blockButton = headerView.findViewById(R.id.id_layout_imchat_header_block);

        if (ContactTools.isFriend(contact) || ContactTools.isPending(contact)) {
            blockButton.setVisibility(View.VISIBLE);
        } else {
            blockButton.setVisibility(View.GONE);
        }

        if (ContactTools.isBlocked(contact)) {
            blockButton.setText(R.string.EZ00510);
        } else {
            blockButton.setText(R.string.EZ00509);
        }

        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFriendRequest(contact);
            }
        });

        // A blocked contact goes to applyBlockRelation, which sends the unblock mode; an unblocked
        // one goes to applyUnblockRelation, which sends the block mode.
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContactTools.isBlocked(contact)) {
                    applyBlockRelation(contact, blockButton);
                } else {
                    applyUnblockRelation(contact, blockButton);
                }
            }
        });

        headerlayout.addView(headerView);
    }

    /**
     * Shows up to 20 stored messages, starts the spinner and asks the server for the newest 20.
     * Each stored row is prepended, so the last row returned ends up at the top. If the server
     * sends any messages, the list is cleared and rebuilt from the database by saveServerMessages;
     * an empty or failed reply only stops the spinner.
     */
    private void setupInitialLoad() {
        List<Message2> messageListFromDB = loadLocalMessages(-1);
        for (Message2 message2 : messageListFromDB) {
            IMChatMessage imMessage = new IMChatMessage(message2);
            adapter.prependMessage(imMessage);
        }
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);

        // Source 1 is used for a group chat and 0 for a single chat; the request uses anchor id 0
        // and a page size of 20.
        int msgSrc = isGroupChat ? 1 : 0;
        IMSocketHelper.getInstance().getMessages(
                "IMChatActivity ", msgSrc, chatId, 0, 20,
                new IMSocketHelper.ResultCallback<ImUser.IMMsgDataList>() {
                    @Override
                    public void onResult(int status, ImUser.IMMsgDataList imMessageDataList) {
                        LogUtil.logDebug("IMChatActivity ", "initLocalChatData toGetMessage " + "status =" + status);
                        if (status == 0) {
                            if (imMessageDataList == null) {
                                LogUtil.logDefault("initLocalChatData toGetMessage " + "imMsgDataList null ");
                                requestMsgFinished = true;
                                if (isActive()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            } else {
                                LogUtil.logDefault("initLocalChatData toGetMessage " + "imMsgDataList.size ="
                                        + imMessageDataList.getMsgdataCount());

                                // A short page means the server has nothing older, so onRefresh
                                // will not ask again.
                                if (imMessageDataList.getMsgdataCount() < 20) {
                                    requestMsgFinished = true;
                                }

                                if (imMessageDataList.getMsgdataCount() > 0) {
                                    // The rebuilt list should open at the bottom, so the next
                                    // layout pass jumps there.
                                    scrollToBottomPending = true;
                                    adapter.clearMessages();
                                    saveServerMessages(imMessageDataList, 0);
                                } else {
                                    if (isActive()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }
                            }
                        } else {
                            if (isActive()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                });
    }

    /**
     * Upserts each server message into the database and attaches it to its contact or group. It
     * then rebuilds the visible page through appendLocalMessages(lastMessageId), first fetching
     * sender details when any sender is not stored locally.
     */
    private void saveServerMessages(ImUser.IMMsgDataList messageList, final long lastMessageId) {
        boolean needRequestUserData = false;
        long[] userIds = new long[messageList.getMsgdataCount()];
        for (int i = 0; i < messageList.getMsgdataCount(); i++) {
            ImUser.IMMsgData msgData = messageList.getMsgdata(i);
            userIds[i] = msgData.getFromid();
            Message2 message2 = EntityTools.toMessage(msgData);
            if (!message2.isGroup()) {
                // A single-chat row is matched on sender, recipient, message id and type. A match
                // keeps its primary key, so update overwrites the row instead of inserting a
                // duplicate.
                List<Message2> messageListFromDb = DatabaseManager.getInstance()
                        .getMessageCache().queryWhere(MessageDao.Properties.FromId.eq(message2.getFromId()),
                                MessageDao.Properties.ToId.eq(message2.getToId()),
                                MessageDao.Properties.MessageId.eq(message2.getMessageId()),
                                MessageDao.Properties.MsgType.eq(msgData.getMsgtype()));
                if (messageListFromDb.size() == 0) {
                    DatabaseManager.getInstance().getMessageCache().insert(message2);
                } else {
                    Message2 messageFromDb = messageListFromDb.get(0);
                    message2.setId(messageFromDb.getId());
                    DatabaseManager.getInstance().getMessageCache().update(message2);
                }

                addMessageToContact(message2);
            } else {
                // Group rows are matched on group, message id and type instead.
                List<Message2> messageListFromDb = DatabaseManager.getInstance()
                        .getMessageCache().queryWhere(MessageDao.Properties.GroupId.eq(message2.getGroupId()),
                                MessageDao.Properties.MessageId.eq(message2.getMessageId()),
                                MessageDao.Properties.MsgType.eq(msgData.getMsgtype()));

                if (messageListFromDb.size() == 0) {
                    DatabaseManager.getInstance().getMessageCache().insert(message2);
                } else {
                    Message2 messageFromDb = messageListFromDb.get(0);
                    message2.setId(messageFromDb.getId());
                    DatabaseManager.getInstance().getMessageCache().update(message2);
                }
                addMessageToGroup(message2);
            }

            // One unknown sender is enough; the friend-info request then covers every sender in
            // the page, duplicates included.
            if (!needRequestUserData) {
                Contacts contact = DatabaseManager.getInstance().getContact(msgData.getFromid());
                if (contact == null) {
                    needRequestUserData = true;
                }
            }
        }

        LogUtil.logDefault("needRequestUserData == " + needRequestUserData);
        if (needRequestUserData) {
            IMSocketHelper.getInstance().getFriendInfo("IMChatActivity ", userIds, new IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp>() {
                @Override
                public void onResult(int status, final ImUser.FriendGetInfoRsp getInfoRsp) {
                    // When the friend-info request fails, the list is still reloaded from the
                    // stored rows and the refresh spinner stops.
                    if (status == 0 && getInfoRsp != null) {
                        List<ImUser.FriendInfo> friendInfoList = getInfoRsp.getInfoList();
                        if (friendInfoList != null && friendInfoList.size() > 0) {
                            for (int i = 0; i < friendInfoList.size(); i++) {
                                Contacts contact = EntityTools.toContacts(friendInfoList.get(i));
                                contact.setLastChatTime(0L);
                                DatabaseManager.getInstance().getContactCache().save(contact);
                                LogUtil.logDefault("saveRefreshIMMessage contact = " + contact.toString());
                            }
                        }
                    }
                    // Only the reload depends on the activity being active; the contacts are saved
                    // regardless.
                    if (isActive()) {
                        appendLocalMessages(lastMessageId);
                    }
                }
            });
        } else {
            appendLocalMessages(lastMessageId);
        }
    }

    /**
     * A lastMessageId of 0 means the newest page (-1 in loadLocalMessages); any other value means
     * the 20 rows below that id. Rows are prepended ahead of what is shown, then the list scrolls
     * to its end, redraws, and the spinner stops.
     */
    private void appendLocalMessages(long lastMessageId) {
        List<Message2> messageListFromDB = loadLocalMessages(lastMessageId == 0 ? -1 : lastMessageId);
        for (Message2 message2 : messageListFromDB) {
            IMChatMessage imMessage = new IMChatMessage(message2);
            adapter.prependMessage(imMessage);
        }

        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        lm.scrollToPositionWithOffset(adapter.getItemCount(), 0);
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Expects the message's session contact to be stored, because get(0) on an empty result
     * throws.
     */
    private void addMessageToContact(Message2 message) {
        List<Contacts> contactsList = DatabaseManager.getInstance().getContactCache().queryById(message.getSessionId());
        Contacts contacts = contactsList.get(0);
        contacts.getMessages().add(message);
        DatabaseManager.getInstance().getContactCache().update(contacts);
    }

    private void addMessageToGroup(Message2 message) {
        // Only positive group ids are attached; other messages stay stored without a group link.
        if (message.getGroupId() > 0) {
            List<Group> groupList = DatabaseManager.getInstance().getGroupCache().queryById(message.getGroupId());
            Group group = groupList.get(0);
            group.getMessages().add(message);
            DatabaseManager.getInstance().getGroupCache().update(group);
        }
    }


    /**
     * Sends the unblock mode for contact. On status 0, the button gets the label used for a
     * contact that is not blocked and the new state is saved; otherwise it shows the blocked
     * label.
     */
    private void applyBlockRelation(final Contacts contact, final Button button) {
        final int mode = ContactTools.getUnblockMode(contact);
        IMSocketHelper.getInstance().modFriendRelation("IMChatActivity ", new long[]{contact.getUserId()},
                mode, new IMSocketHelper.ResultCallback<ImUser.FriendModRelationRsp>() {
                    @Override
                    public void onResult(int status, ImUser.FriendModRelationRsp msgRsp) {
                        if (status == 0) {
                            button.setText(R.string.EZ00509);
                            contact.setFriendState(mode);
                            DatabaseManager.getInstance().getContactCache().update(contact);
                        } else {
                            button.setText(R.string.EZ00510);
                        }
                    }
                });
    }

    /**
     * Mirrors applyBlockRelation: it sends the block mode, and on status 0 shows the label used
     * for a blocked contact and saves the new state.
     */
    private void applyUnblockRelation(final Contacts contact, final Button button) {
        final int mode = ContactTools.getBlockMode(contact);
        IMSocketHelper.getInstance().modFriendRelation("IMChatActivity ", new long[]{contact.getUserId()},
                mode, new IMSocketHelper.ResultCallback<ImUser.FriendModRelationRsp>() {
                    @Override
                    public void onResult(int status, ImUser.FriendModRelationRsp msgRsp) {
                        if (status == 0) {
                            button.setText(R.string.EZ00510);
                            contact.setFriendState(mode);
                            DatabaseManager.getInstance().getContactCache().update(contact);
                        } else {
                            button.setText(R.string.EZ00509);
                        }
                    }
                });
    }

    /**
     * With a large friend list, the request is refused locally with a dialog. Otherwise the
     * contact is imported by email and display name. At least one success removes the header and
     * stores the contact as FST_TRUE; anything else shows an error dialog while the activity is
     * active.
     */
    private void sendFriendRequest(final Contacts contact) {
        if (DatabaseManager.getInstance().hasLargeFriendList()) {
            showUnavailableDialog();
        } else {
            IMSocketHelper.getInstance().importFriendsArrays("IMChatActivity ", new String[]{contact.getEmail()}, new String[]{contact.getDisplayName()}, true, 20000, new IMSocketHelper.ResultCallback<ImUser.FriendImportRsp>() {
                @Override
                public void onResult(int status, ImUser.FriendImportRsp importRsp) {
                    if (importRsp != null && importRsp.getSuccessed() > 0) {
                        if (isActive()) {
                            headerlayout.removeAllViews();
                        }
                        contact.setFriendState(ImBase.FriendStateType.FST_TRUE.getNumber());
                        DatabaseManager.getInstance().getContactCache().save(contact);
                    } else {
                        if (isActive()) {
                            new AlertDialog.Builder(IMChatActivity.this)
                                    .setMessage(getString(R.string.EZ00399))
                                    .setPositiveButton(R.string.EZ00040, null)
                                    .show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows one of two title layouts. Groups show name and member count, formatted with
     * AppState.locale, so 7 members read "(7)". Single chats show chatTitle, falling back to the
     * contact's display name when the intent gave none.
     */
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_activity_imchat_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (isGroupChat) {
            toolbarButton.setImageResource(R.drawable.imchat_group_identifier_light);
            layoutGroupChatTitle.setVisibility(View.VISIBLE);
            layoutSingleChatTitle.setVisibility(View.GONE);
            groupChatTitleText.setText(group.getGroupName());
            groupChatTitleMemberCount.setText(
                    String.format(AppState.locale, "(%d)", group.getMemberCount()));
        } else {
            toolbarButton.setImageResource(R.drawable.imchat_one_identifier_light);
            if (TextUtils.isEmpty(chatTitle) && !isGroupChat) {
                chatTitle = contact.getDisplayName();
            }
            imchatToolbarText.setText(chatTitle);
            layoutGroupChatTitle.setVisibility(View.GONE);
            layoutSingleChatTitle.setVisibility(View.VISIBLE);
        }
    }

    private void showUnavailableDialog() {
        new AlertDialog.Builder(IMChatActivity.this)
                .setMessage(R.string.EZ00400)
                .setPositiveButton(R.string.EZ00040, null)
                .show();
    }

    /**
     * When opened from search, back behaves normally; otherwise PersonalHomeActivity starts with
     * fromChat and fromWhere extras and this screen finishes. onPause clears fromSearch, so once
     * the screen has been paused, back always goes home.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (fromSearch) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(this, PersonalHomeActivity.class);
            intent.putExtra("fromChat", true);
            intent.putExtra("fromWhere", 0x1);
            startActivity(intent);

            overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
            finish();
        }
    }

    /**
     * Clearing focus also runs the focus listener, which scrolls the list back by the last
     * keyboard height.
     */
    private void hideKeyboard() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        imchatBottomSendText.clearFocus();
    }

    /**
     * The chat is marked read on leaving as well as on entering, and MessageNotifier holds this
     * chat as pending only between onResume and onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        markChatRead();
        fromSearch = false;
        MessageNotifier.getInstance().clearPending();
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.IMChatActivity");
        super.onResume();
        markChatRead();
        MessageNotifier.getInstance().setPending(chatId, isGroupChat);
        MessageNotifier.getInstance().cancelByCategory(this, 6);
    }

    /**
     * Zeroes the unread count of the cached group or contact and reports the chat as read to the
     * server. No callback is passed, so the server's result is not checked.
     */
    private void markChatRead() {
        if (isGroupChat) {
            List<Group> groupList = DatabaseManager.getInstance().getGroupCache().queryById(chatId);
            if (groupList != null && !groupList.isEmpty()) {
                Group groupFromDB = groupList.get(0);
                groupFromDB.setUnreadCount(0);
                DatabaseManager.getInstance().getGroupCache().save(groupFromDB);
            }
        } else {
            List<Contacts> contactsList = DatabaseManager.getInstance().getContactCache().queryById(chatId);
            if (contactsList != null && !contactsList.isEmpty()) {
                Contacts contactFromDB = contactsList.get(0);
                contactFromDB.setUnreadCount(0);
                DatabaseManager.getInstance().getContactCache().save(contactFromDB);
            }
        }

        // MS_GROUP or MS_SINGLE tells the server which kind of chat chatId names.
        ImBase.MsgSource source = isGroupChat ? ImBase.MsgSource.MS_GROUP : ImBase.MsgSource.MS_SINGLE;
        IMSocketHelper.getInstance().setUnread("IMChatActivity ", source.getNumber(), chatId, null);
    }


    /**
     * Loads older history when the user pulls down, anchored at the message id of the top visible
     * row. If the database holds a continuous page below that id, the page is prepended; otherwise
     * the server is asked, unless requestMsgFinished says nothing older exists. For example,
     * anchor 100 with a stored page ending at 80 is continuous and needs no network.
     */
    @Override
    public void onRefresh() {
        long lastVisibleMessageId = getLastVisibleMessageId();
        long checkMessageId = lastVisibleMessageId;
        final List<Message2> messageListFromDB = loadLocalMessages(checkMessageId);
        //判断是否有连续的消息（数据库本地）
        boolean isContinuous = hasContinuousMessages(checkMessageId, messageListFromDB);
        if (isContinuous) {
            LogUtil.logDebug("IMChatActivity ", "onRefresh getFromDB :");
            for (Message2 message2 : messageListFromDB) {
                IMChatMessage imMessage = new IMChatMessage(message2);
                adapter.prependMessage(imMessage);
            }
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        } else {  //获取服务器的消息
            // Message id 1 at the top means nothing older can exist.
            if (lastVisibleMessageId == 0x1) {
                requestMsgFinished = true;
            }
            LogUtil.logDebug("IMChatActivity ", "onRefresh getFromServer : requestMsgFinished = " + requestMsgFinished);
            if (requestMsgFinished) {
                swipeRefreshLayout.setRefreshing(false);
            } else {
                // The server anchor is one below the top id and never negative: -1 (empty list)
                // and 0 both become 0, and 100 becomes 99.
                if (checkMessageId == -1) {
                    lastVisibleMessageId = 0;
                } else {
                    if (checkMessageId - 1 >= 0) {
                        lastVisibleMessageId = checkMessageId - 1;
                    } else {
                        lastVisibleMessageId = 0;
                    }
                }
                final long sendMessageId = lastVisibleMessageId;
                ImBase.MsgSource source = isGroupChat ? ImBase.MsgSource.MS_GROUP : ImBase.MsgSource.MS_SINGLE;
                IMSocketHelper.getInstance().getMessages(
                        "IMChatActivity ", source.getNumber(), chatId, lastVisibleMessageId, 20,
                        new IMSocketHelper.ResultCallback<ImUser.IMMsgDataList>() {
                            @Override
                            public void onResult(int status, ImUser.IMMsgDataList messageDataList) {
                                LogUtil.logDebug("IMChatActivity ", "onRefresh getFromServer : status=" + status
                                        + ",sendMessageId = " + sendMessageId);
                                if (status == 0) {
                                    if (messageDataList == null) {
                                        LogUtil.logDebug("IMChatActivity ", "onRefresh getFromServer : getMsgdataCount =  null ");
                                        requestMsgFinished = true;

                                    } else {
                                        LogUtil.logDebug("IMChatActivity ", "onRefresh getFromServer : getMsgdataCount =" + messageDataList.getMsgdataCount());
                                        if (messageDataList.getMsgdataCount() < 20) {
                                            requestMsgFinished = true;
                                        }

                                        if (messageDataList.getMsgdataCount() > 0) {
                                            // sendMessageId then bounds the page that
                                            // appendLocalMessages reloads: 99 reloads stored ids
                                            // between -99 and 99, and 0 reloads the newest page.
                                            saveServerMessages(messageDataList, sendMessageId);
                                        }
                                    }

                                    // This runs as soon as saveServerMessages returns; when sender
                                    // details are being fetched, the final rebuild happens later
                                    // in appendLocalMessages.
                                    if (isActive()) {
                                        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                                        lm.scrollToPositionWithOffset(adapter.getItemCount(), 0);
                                        adapter.notifyDataSetChanged();
                                        swipeRefreshLayout.setRefreshing(false);
                                    }

                                } else {
                                    // On a failed request, the stored rows found before the
                                    // request are shown instead, even when they are not
                                    // continuous.
                                    for (Message2 message2 : messageListFromDB) {
                                        IMChatMessage imMessage = new IMChatMessage(message2);
                                        adapter.prependMessage(imMessage);
                                    }
                                    if (isActive()) {
                                        adapter.notifyDataSetChanged();
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Returns up to 20 stored rows of this chat, ordered on Time. A negative checkMessageId gives
     * the unbounded page. Otherwise ids must lie strictly between -checkMessageId and
     * checkMessageId, which keeps temporary negative ids of smaller magnitude: with 50, ids -49 to
     * 49 qualify.
     */
    public List<Message2> loadLocalMessages(long checkMessageId) {
        List<Message2> messageList = null;
        if (checkMessageId < 0) {
            if (isGroupChat) {
                messageList = DatabaseManager.getInstance().getMessageCache()
                        .queryLimited(20, MessageDao.Properties.Time, MessageDao.Properties.GroupId.eq(chatId));
            } else {
                messageList = DatabaseManager.getInstance().getMessageCache()
                        .queryLimited(20, MessageDao.Properties.Time, MessageDao.Properties.SessionId.eq(chatId));
            }
        } else {
            if (isGroupChat) {
                messageList = DatabaseManager.getInstance().getMessageCache()
                        .queryLimited(20, MessageDao.Properties.Time,
                                MessageDao.Properties.GroupId.eq(chatId),
                                MessageDao.Properties.MessageId.lt(checkMessageId),
                                MessageDao.Properties.MessageId.gt(-checkMessageId));
            } else {
                messageList = DatabaseManager.getInstance().getMessageCache()
                        .queryLimited(20, MessageDao.Properties.Time,
                                MessageDao.Properties.SessionId.eq(chatId),
                                MessageDao.Properties.MessageId.lt(checkMessageId),
                                MessageDao.Properties.MessageId.gt(-checkMessageId));
            }
        }

        LogUtil.logDefault("getDataFromDB messageId = " + checkMessageId + " ,:: " + " messageList.size = " + messageList.size());
        return messageList;
    }

    /**
     * A page counts as continuous when its last row's id is exactly checkMessageId - 20: with
     * anchor 100, a last id of 80 passes and 81 does not. An anchor of -1, a null page or an empty
     * page is never continuous.
     */
    private boolean hasContinuousMessages(long checkMessageId, List<Message2> messageList) {

        LogUtil.logDebug("IMChatActivity ", "onRefresh checkMessageId = " + checkMessageId);
        if (messageList != null) {
            LogUtil.logDebug("IMChatActivity ", "onRefresh messageList size = " + messageList.size());
            for (Message2 message2 : messageList) {
                LogUtil.logDebug("IMChatActivity ", "onRefresh messageList getMessageid = " + message2.getMessageId());
            }
        } else {
            LogUtil.logDebug("IMChatActivity ", "onRefresh messageList  =  null");
        }

        if (checkMessageId == -1 || messageList == null || messageList.size() == 0) {
            return false;
        }

        //如果上一页消息与下一页消息ID是连续的，则读数据库
        boolean isContinuous = messageList.get(messageList.size() - 1).getMessageId() == checkMessageId - 20;
        return isContinuous;
    }

    /**
     * Reads the first visible position, the top row on screen, and returns that message's id, or
     * -1 when the adapter has no message there.
     */
    private long getLastVisibleMessageId() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        IMChatMessage imChatMessage = adapter.getMessage(firstVisibleItem);
        long lastMessageId = -1;
        if (imChatMessage != null) {
            lastMessageId = imChatMessage.getMessageId();
        }
        return lastMessageId;
    }

    /**
     * Undoes the registrations from setupListeners and setupInputFocusListener. The receiver check
     * covers a quick entry that closed before setupListeners ran.
     */
    @Override
    protected void onDestroy() {
        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        ((AppEntry) getApplication()).removeImMessageListener(this);
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        connectivityReceiver = null;
        IMSocketHelper.getInstance().removeImListener(this);
        super.onDestroy();
    }

    /**
     * When the input loses focus, the list scrolls back by the remembered keyboard height, undoing
     * the upward scroll KeyboardLayoutListener made when the keyboard opened.
     */
    private void setupInputFocusListener() {
        imchatBottomSendText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                LogUtil.logDebug("IMChatActivity ", "setOnFocusChangeListener ,hasFocus = " + b);
                if (!b) {
                    recyclerView.scrollBy(0, -keyboardHeight);
                }
            }
        });

        layoutListener = new KeyboardLayoutListener(this);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onKicked(int status, int version) {

    }

    /**
     * Redraws the toolbar status when the batch contains this chat's id; refreshContactStatus
     * returns at once in a group chat.
     */
    @Override
    public void onUserStateSync(ImUser.UserStateInfos infos) {
        LogUtil.logDebug("IMChatActivity ", "doFriendStatusChange ");
        if (infos.getInfoCount() <= 0) {
            return;
        }
        for (int i = 0; i < infos.getInfoCount(); i++) {
            ImUser.UserStateInfo infoData = infos.getInfo(i);
            LogUtil.logDebug("IMChatActivity ", "info.getUserid() " + infoData.getUserid());
            if (infoData.getUserid() == chatId) {
                refreshContactStatus();
                break;
            }

        }
    }

    @Override
    public void onMeetingInvite(ImUser.IMMsgData msgData, ImUser.MeetingInviteReq req) {

    }

    @Override
    public void onMeetingInviteRsp(ImUser.IMMsgData msgData, ImUser.MeetingInviteRsp rsp) {

    }

    /**
     * Handles typed system messages. In a group chat, messages for this group are added to the
     * list and may open the shared alert or refresh the title. In a single chat, messages from or
     * to this contact are only added to the list.
     */
    @Override
    public void onMessageTypeReceived(ImBase.MsgType type, Message2 message2) {
        LogUtil.logDebug("IMChatActivity ", "onReceived " + message2.toString());
        if (isGroupChat) {
            if (message2.getGroupId() != chatId) {
                return;
            }

            IMChatMessage imMessage = new IMChatMessage(message2);
            // The message is listed before the type switch, so every typed message for this group
            // shows in the chat whatever its type.
            adapter.addMessage(imMessage);
            switch (type) {
                case MT_GROUP_CREATE:
                    break;
                // Removal of the local user opens the shared alert. With no break, this case
                // continues into the MT_GROUP_DELETE check, which opens the group-status alert
                // when the group owner sent the message and the alert is not already showing.
                case MT_GROUP_USER_DEL:
                    if (!message2.isGroup() && message2.getToId() == UserManager.native_getAccountUserId()) {
                        showConnectivityDialog();
                    }
                case MT_GROUP_DELETE:
                    if (message2.isGroup() && message2.getFromId() == group.getOwnerId() && !alertDialog.isShowing()) {
                        showStatusDialog(group.getGroupName());
                    }
                    break;
                case MT_GROUP_INFO_MOD:
                case MT_GROUP_USER_MOD:
                    refreshGroupTitle();
                    break;
            }

        } else {
            if (!message2.isGroup() && (message2.getFromId() == chatId || message2.getToId() == chatId)) {
                IMChatMessage imMessage = new IMChatMessage(message2);
                adapter.addMessage(imMessage);
            }
        }
    }

    /**
     * Adds an incoming chat message and manages the new-message badge.
     */
    @Override
    public void onMessageReceived(Message2 message2, boolean appendToEnd) {
        // Messages for other conversations leave the list and the badge untouched.
        boolean forThisChat = isGroupChat
                ? (message2.isGroup() && message2.getGroupId() == chatId)
                : (!message2.isGroup() && (message2.getFromId() == chatId || message2.getToId() == chatId));
        if (!forThisChat) {
            return;
        }
        boolean needRecordMessage = false;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        // At the bottom, or with nothing laid out (-1), the message scrolls into view on the next
        // layout and the badge stays hidden; with 10 items and last visible 9, the list follows.
        // Otherwise the count grows and the badge shows. Only the first message to arrive while
        // the badge was hidden is recorded, so the badge jumps to the oldest unseen one.
        if (lastVisiblePosition == -1 || (lastVisiblePosition == adapter.getItemCount() - 1)) {
            scrollToBottomPending = true;
            imchatNewMessage.setVisibility(View.GONE);
            newMessageCount = 0;
            needRecordMessage = false;
        } else {
            scrollToBottomPending = false;
            if (imchatNewMessage.getVisibility() == View.GONE) {
                needRecordMessage = true;
            } else {
                needRecordMessage = false;
            }
            newMessageCount++;
            imchatNewMessage.setVisibility(View.VISIBLE);
        }
        LogUtil.logDebug("IMChatActivity ", "imchatNewMessage  needRecordMessage = " + needRecordMessage + ",message = " + message2.toString());
        LogUtil.logDebug("IMChatActivity ", "chatId = " + chatId + ",message = " + message2.toString());
        if (isGroupChat) {
            if (message2.isGroup() && message2.getGroupId() == chatId) {
                IMChatMessage imMessage = new IMChatMessage(message2);
                // When appendToEnd is false, the message goes to the top and the whole list
                // redraws.
                if (appendToEnd) {
                    adapter.addMessage(imMessage);
                } else {
                    adapter.prependMessage(imMessage);
                    adapter.notifyDataSetChanged();
                }

                if (needRecordMessage) {
                    newMessage = imMessage;
                }
            }
        } else {
            if (!message2.isGroup() && (message2.getFromId() == chatId || message2.getToId() == chatId)) {
                IMChatMessage imMessage = new IMChatMessage(message2);
                if (appendToEnd) {
                    adapter.addMessage(imMessage);
                } else {
                    adapter.prependMessage(imMessage);
                    adapter.notifyDataSetChanged();
                }

                if (needRecordMessage) {
                    newMessage = imMessage;
                }
            }
        }
    }

    /**
     * Shows the loading indicator that onRoomsLoaded hides.
     */
    @Override
    public void onFinished() {
        DeviceUtils.showLoading(this);
    }

    /**
     * From the meeting home flow, any open room picker is replaced by a new one. Otherwise
     * MeetingHomeActivity opens with an invite bundle addressed to this chat: meeting_source 1 for
     * a group, or 0 plus the contact's email for a single chat.
     */
    @Override
    public void onRoomsLoaded(List<RoomsDetailRsp> rooms, boolean isRequestFromMeetingHome) {
        DeviceUtils.hideLoading();
        if (isActive()) {
            if (isRequestFromMeetingHome) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                DialogFragment dlgFragment = (DialogFragment) fragmentManager.findFragmentByTag("SelectRoomsDlgFragment ");
                if (dlgFragment != null) {
                    dlgFragment.dismiss();
                }
                dlgFragment = SelectRoomsDlgFragment.newInstance(true, this);
                dlgFragment.show(fragmentManager, "SelectRoomsDlgFragment ");
            } else {
                Intent appIntent = new Intent();
                appIntent.putExtra("START_MEETING", false);
                Bundle bun = new Bundle();
                bun.putLong("meeting_send_to_user_id", chatId);
                bun.putString("meeting_information", "");
                bun.putString("meeting_subject", "");
                if (isGroupChat) {
                    bun.putInt("meeting_source", 1);
                } else {
                    bun.putInt("meeting_source", 0);
                    bun.putString("meeting_send_to_emails", contact.getEmail());
                }
                appIntent.putExtra("inviteMsg", bun);
                appIntent.setClass(this, MeetingHomeActivity.class);
                startActivity(appIntent);
            }
        }

    }

    public void onRoomsRequestFailed() {

    }


    // Closing the room picker without a choice leaves the chat as it is.
    @Override
    public void startRefresh() {
    }

    /**
     * A room with a positive system id first goes through VerificationDlgFragment, replacing any
     * open one, and only a verification that was not cancelled opens MeetingHomeActivity, with
     * a2Id added when the verified id is positive. Other rooms open MeetingHomeActivity directly
     * with the same invite bundle as onRoomsLoaded.
     */
    @Override
    public void onRoomSelected(RoomsDetailRsp rDetail) {
        final long a2Id = rDetail.getSystemId();

        if (isActive()) {
            if (a2Id > 0) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                DialogFragment dlgFragment = (DialogFragment) fragmentManager.findFragmentByTag("VerificationDlgFragment ");
                if (dlgFragment != null) {
                    dlgFragment.dismiss();
                }

                VerificationDlgFragment.VerificationCallback callback = new VerificationDlgFragment.VerificationCallback() {
                    @Override
                    public void onVerified(boolean cancelled, long a2_id, String long_desc, A2Base.A2StateType type) {
                        if (!cancelled) {
                            Intent intent = new Intent(IMChatActivity.this, MeetingHomeActivity.class);
                            if (a2_id > 0)
                                intent.putExtra("a2Id", a2_id);
                            intent.putExtra("START_MEETING", false);
                            Bundle bun = new Bundle();
                            bun.putLong("meeting_send_to_user_id", chatId);
                            bun.putString("meeting_information", "");
                            bun.putString("meeting_subject", "");
                            if (isGroupChat) {
                                bun.putInt("meeting_source", 1);
                            } else {
                                bun.putInt("meeting_source", 0);
                                bun.putString("meeting_send_to_emails", contact.getEmail());
                            }
                            intent.putExtra("inviteMsg", bun);
                            intent.setClass(IMChatActivity.this, MeetingHomeActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                };
                dlgFragment = VerificationDlgFragment.newInstance(2, a2Id, callback);
                dlgFragment.show(fragmentManager, "VerificationDlgFragment ");
            } else {
                Intent appIntent = new Intent();
                appIntent.putExtra("START_MEETING", false);
                Bundle bun = new Bundle();
                bun.putLong("meeting_send_to_user_id", chatId);
                bun.putString("meeting_information", "");
                bun.putString("meeting_subject", "");
                if (isGroupChat) {
                    bun.putInt("meeting_source", 1);
                } else {
                    bun.putInt("meeting_source", 0);
                    bun.putString("meeting_send_to_emails", contact.getEmail());
                }
                appIntent.putExtra("inviteMsg", bun);
                appIntent.setClass(this, MeetingHomeActivity.class);
                startActivity(appIntent);
            }
        }
    }


    /**
     * Reuses the alert built in setupListeners; nothing happens while it is already showing or the
     * activity is inactive.
     */
    private void showConnectivityDialog() {
        if (isActive() && !alertDialog.isShowing()) {
            alertDialog.setMessage(getString(R.string.EZ00452));
            alertDialog.show();
        }
    }

    /**
     * Same reuse rule. An empty group name is replaced by an empty string in a Chinese locale and
     * by "group" otherwise before it goes into the message.
     */
    private void showStatusDialog(String groupName) {
        if (isActive() && !alertDialog.isShowing()) {
            alertDialog.setMessage(getResources().getString(
                    R.string.EZ00451, TextUtils.isEmpty(groupName) ? (isChineseLocale() ? "" : "group") : groupName));
            alertDialog.show();
        }
    }

    /**
     * API 24 and later read the first locale of the configuration, older versions the single
     * locale field; the language code "zh" matches.
     */
    private boolean isChineseLocale() {
        String language;
        if (Build.VERSION.SDK_INT >= 24) {
            language = getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            language = getResources().getConfiguration().locale.getLanguage();
        }
        return language.endsWith("zh");
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.IMChatActivity");
        super.onStart();
    }

    /**
     * Runs on every global layout of the list. It performs pending jumps to the last message and
     * estimates the keyboard as the screen height minus the bottom of the visible window frame:
     * 1920 minus 1200 gives 720.
     */
    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private Rect visibleFrame;
        private View rootView;
        private int screenHeight;
        /**
         * Shadows the activity's keyboardHeight: this field is the current estimate, the outer one
         * the last positive value.
         */
        private int keyboardHeight;
        private int prevKeyboardHeight;

        public KeyboardLayoutListener(Activity activity) {
            visibleFrame = new Rect();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Point displaySize = new Point();
            windowManager.getDefaultDisplay().getSize(displaySize);
            screenHeight = displaySize.y;

            rootView = activity.getWindow().getDecorView().getRootView();
            int statusBar = rootView.getHeight() - screenHeight;
        }

        @Override
        public void onGlobalLayout() {
            rootView.getWindowVisibleDisplayFrame(visibleFrame);
            prevKeyboardHeight = keyboardHeight;
            keyboardHeight = screenHeight - visibleFrame.bottom;

            // Requires at least one item, so a request made on an empty list survives until
            // messages arrive.
            if (scrollToBottomPending && adapter.getItemCount() > 0) {
                if (initialScrollDone) {
                    recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                } else {
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }

                scrollToBottomPending = false;
                initialScrollDone = true;
            }

            // While the input has focus, the list scrolls up by the keyboard height; the focus
            // listener undoes this when focus leaves.
            if (keyboardHeight > 0) { // keyboard is shown
                IMChatActivity.this.keyboardHeight = keyboardHeight;
                if (imchatBottomSendText.isFocused()) {
                    recyclerView.scrollBy(0, IMChatActivity.this.keyboardHeight);
                }

            } else {
                // The keyboard has just closed when the previous estimate equals the remembered
                // height. For example, 720 followed by 0 clears focus, and the focus listener then
                // scrolls the list back by 720.
                if (prevKeyboardHeight == IMChatActivity.this.keyboardHeight) {
                    imchatBottomSendText.clearFocus();
                }
            }
        }
    }

    /**
     * Each broadcast with the network up, including the first one delivered at registration,
     * discards the shown messages and reloads history from the start with server paging enabled
     * again.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                adapter.clearMessages();
                requestMsgFinished = false;
                setupInitialLoad();
            }
        }
    }
}
