/*
 * Lets the user pick friends to invite to a meeting, sends the invitations, and after a successful
 * invite shows a per-user countdown. onCreate reads the meeting from the intent and loads friends
 * from the database into a lettered, sticky-header list with a select-all header and a quick side
 * bar. Each selected friend is mirrored as a chip in a scrolling bottom row. The invite button
 * runs startRefresh, which notifies the chosen users over the IM socket and asks MeetingManager to
 * invite their emails; the result returns as a handler message that closes the screen and seeds
 * the countdowns. The countdown map and pause time are static and shared across instances:
 * onResume deducts time spent paused and starts a one-second timer, and onPause stops it and
 * records when.
 */
package com.galratra.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.galratra.adapter.delegate.RecyclerClickListener;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.adapter.ContactsAdapter;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.ScreenUtils;
import com.galratra.android.utils.TimezoneUtils;
import com.galratra.android.view.OldColorCircleView;
import com.galratra.android.view.LoadingDialog;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the side bar's touch listener, so letter drags scroll the list through
 * onLetterChanged and show or hide the tip view through onLetterTouching.
 */
public class MeetingInviteAttendActivity extends EZLoginUserBaseActivity implements com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener {

    private ContactsAdapter contactsAdapter;
    private ViewGroup headerView;
    private ViewGroup rootView;
    private LoadingDialog loadingDialog;
    private LinearLayout bottomContainer;
    private QuickSideBarTipsView quickSideBarTips;
    private QuickSideBarView quickSideBar;
    private List<String> quickSideBarLetters;
    /**
     * Wanted start time of the meeting, copied from the intent's meeting in onCreate and sent with
     * every invite.
     */
    private long hopeStartTime = 0L;
    private MRMeeting meetingInfo;
    private long roomId;
    private long roomNumber;
    private String timeZoneCode;
    private Button inviteButton;

    private CheckBox selectAllCheckBox;
    private TextView selectAllText;
    private LinearLayout headerGroup;
    private ViewGroup contactsContainer;
    private ViewGroup emptyContainer;

    private List<Contacts> contacts = new ArrayList<>();
    private RecyclerView friendRecyclerView;
    /**
     * Set when a chip is added so the next layout pass of the bottom scroll view scrolls to its
     * end; the layout listener clears it after each pass.
     */
    private boolean scrollToEnd;
    private TextView titleText;
    private Timer countDownTimer;
    private TimerTask countDownTask;
    /**
     * Countdown map from userId to seconds remaining. It is static, so countdowns outlive this
     * activity and carry across new instances. It is only read and changed on the UI thread.
     */
    private static Map<Long, Long> inviteCountdowns = new HashMap<>();
    /**
     * Wall-clock millis of the last pause taken while countdowns were running, or 0 when there is
     * nothing to deduct; static like the map so a later instance can subtract the time it was
     * away.
     */
    private static long pauseTimestamp;
    /**
     * True when the screen was opened from inside a meeting; it picks the notify path in
     * startRefresh and decides whether the video surface is handled in onResume and onPause.
     */
    private boolean inviteFromMeeting;
    /**
     * Created in onCreate on the main thread; it receives the invite status as message.what and
     * carries countdown ticks from the timer thread onto the UI thread.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingInviteAttendActivity");
        super.onCreate(savedInstanceState);


        // Without a meeting there is nothing to invite to, so the activity finishes and none of
        // the views are set up.
        meetingInfo = getIntent().getParcelableExtra("MeetingInfo");
        if (meetingInfo == null) {
            finish();
        } else {

            hopeStartTime = meetingInfo.getHopeStartTime();
            roomId = meetingInfo.getRoomId();
            roomNumber = meetingInfo.getRoomNumber();
            timeZoneCode = meetingInfo.getTimeZoneCode();

            // Defaults to false, which selects notifyMeetingInvitees in startRefresh.
            inviteFromMeeting = getIntent().getBooleanExtra("inviteFromMeeting", false);

            setContentView(R.layout.activity_select_friends);
            rootView = (ViewGroup) findViewById(R.id.activity_select_friends);

            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage("");
            //friends recyclerview
            friendRecyclerView = (RecyclerView) findViewById(R.id.select_friend_recyclerview);
            //底部容器
            bottomContainer = (LinearLayout) findViewById(R.id.select_friend_bottom);
            //底部线性布局包裹在hsv中,达到滚动效果
            final Toolbar toolbar = (Toolbar) findViewById(R.id.select_friend_toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            titleText = (TextView) findViewById(R.id.select_friend_toolbar_title);
            // Caps the title at three quarters of the screen width, e.g. 1080 * 3 / 4 = 810 px.
            titleText.setMaxWidth(ScreenUtils.getScreenSize(this).x * 3 / 4);

            final String title = getResources().getString(R.string.EZ00104);
            titleText.setText(title);
            //头部
            headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_select_friend_topview, null, false);
            selectAllCheckBox = (CheckBox) headerView.findViewById(R.id.layout_select_frient_header_checkBox);
            selectAllText = (TextView) headerView.findViewById(R.id.layout_select_frient_header_checktxt);

            headerGroup = (LinearLayout) headerView.findViewById(R.id.layout_select_frient_header_group);
            headerGroup.setVisibility(View.GONE);

            //QuickSideBar
            quickSideBarLetters = Arrays.asList(getResources().getStringArray(R.array.myQuickSideBarLetters));
            quickSideBarTips = (QuickSideBarTipsView) findViewById(R.id.id_contacts_quickSideBarTipsView);
            quickSideBar = (QuickSideBarView) findViewById(R.id.id_contacts_quickSideBarView);
            quickSideBar.setOnQuickSideBarTouchListener(this);

            contactsContainer = (ViewGroup) findViewById(R.id.layout_adaptor);
            emptyContainer = (ViewGroup) findViewById(R.id.layout_no_contacts);


            headerGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MeetingInviteAttendActivity.this, "group", Toast.LENGTH_SHORT)
                            .show();
                }
            });

            // The bottom chip row sits directly inside a HorizontalScrollView, so its parent is
            // cast to one.
            final HorizontalScrollView scrollView = (HorizontalScrollView) bottomContainer.getParent();
            scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (scrollToEnd) {
                        // Scroll distance is content width minus visible width, e.g. 900 - 600 =
                        // 300 px, which brings the newest chip at the end into view.
                        final int x = scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getMeasuredWidth();

                        scrollView.smoothScrollBy(x, 0);
                    }
                    // Cleared on every layout pass so later, unrelated layouts do not scroll
                    // again.
                    scrollToEnd = false;
                }
            });
            inviteButton = (Button) findViewById(R.id.select_friend_toolbar_button);
            // Stays disabled until onSelectionChanged sees at least one selected contact.
            inviteButton.setEnabled(false);
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sets RESULT_OK for the caller before the network check, so it is set even
                    // when no invite is sent.
                    updateNetworkStatus();
                    // With no network only a toast is shown; otherwise the loading dialog stays up
                    // until the handler receives the invite result.
                    if (!NetworkUtils.isNetworkAvailable(MeetingInviteAttendActivity.this)) {
                        Toast.makeText(MeetingInviteAttendActivity.this, R.string.EZ00078, Toast.LENGTH_SHORT).show();
                    } else {
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        startRefresh();
                    }
                }
            });

            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {

                    // Messages that arrive after the activity is no longer active are ignored, so
                    // no dialog or navigation is touched on a dead screen.
                    if (isActive()) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Status 0 from inviteFriendsInBatches counts as success. The screen is
                        // closed first, then onInviteSucceeded still reads the adapter's selection
                        // and stores the countdowns in the static map, which outlives this
                        // instance. Any other status only dismisses the dialog.
                        if (message.what == 0) {
                            onBackPressed();
                            onInviteSucceeded();

                            // sendEmptyMessage leaves arg1 at 0, so every success sent from
                            // startRefresh shows the toast.
                            if (message.arg1 != 1) {
                                Toast.makeText(MeetingInviteAttendActivity.this, getResources().getString(R.string.EZ00417), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    return false;
                }
            });

            // The dialog covers the asynchronous friend query and is dismissed in its callback.
            loadingDialog.show();
            DatabaseManager.getInstance().queryFriendsAsync(new DatabaseManager.Callback2<List<Contacts>>() {
                @Override
                public void onResult(int i, List<Contacts> list) {
                    loadingDialog.dismiss();
                    // A null or empty result shows the empty-state view instead of the list and
                    // leaves contactsAdapter null, which onLetterChanged and the countdown redraws
                    // check for.
                    contacts = list;

                    if (contacts != null && !contacts.isEmpty()) {
                        contactsAdapter = new ContactsAdapter(contacts, quickSideBarLetters, quickSideBar);
                        contactsAdapter.setHeaderContainer(headerView);
                        friendRecyclerView.setAdapter(contactsAdapter);
                        friendRecyclerView.setLayoutManager(new LinearLayoutManager(MeetingInviteAttendActivity.this));
                        friendRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        friendRecyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(contactsAdapter));

                        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                selectAllText.setText(selectAllCheckBox.isChecked() ? R.string.EZ00458 : R.string.EZ00457);

                                contactsAdapter.setAllSelected(selectAllCheckBox.isChecked(), -1);
                            }
                        });
                        contactsAdapter.setListener(new ContactsAdapter.SelectionListener() {
                            @Override
                            public void onSelectionChanged(int position, boolean isSelected) {

                                // Friends still counting down are excluded from the select-all
                                // total; e.g. with 10 contacts and 2 countdown entries, selecting
                                // 8 checks the box.
                                int hasInviteSize = updateTimeZone().size();
                                boolean canSelectAll = contactsAdapter.getSelectedCount() == (contactsAdapter.getDataCount() - hasInviteSize);
                                selectAllCheckBox.setChecked(canSelectAll);

                                selectAllText.setText(selectAllCheckBox.isChecked() ? R.string.EZ00458 : R.string.EZ00457);

                                // Then the bottom chips and the invite button are brought in line
                                // with the new selection.
                                MeetingInviteAttendActivity.this.onSelectionChanged(position, isSelected);
                            }
                        });
                        friendRecyclerView.addOnItemTouchListener(new RecyclerClickListener(friendRecyclerView) {
                            @Override
                            public void onItemClick(RecyclerView.ViewHolder view) {
                                // Row taps only toggle the adapter's selection by layout position;
                                // chips and button are updated in the selection listener.
                                contactsAdapter.toggleSelection(view.getLayoutPosition());
                            }
                        });

                        emptyContainer.setVisibility(View.GONE);
                        contactsContainer.setVisibility(View.VISIBLE);

                    } else {
                        emptyContainer.setVisibility(View.VISIBLE);
                        contactsContainer.setVisibility(View.GONE);

                    }


                    loadingDialog.dismiss();
                }
            });
        }

    }

    /**
     * Sends the invitation for the selected contacts in two steps: a socket notice (to the running
     * meeting through stopRefresh when inviteFromMeeting, otherwise through
     * notifyMeetingInvitees), then a batched email invite through MeetingManager whose status
     * reaches the handler as message.what. It needs contactsAdapter, which exists once the button
     * is enabled by a selection.
     */
    private void startRefresh() {

        if (inviteFromMeeting) {
            stopRefresh();

        } else {
            notifyMeetingInvitees(contactsAdapter.getSelectedContacts());
        }

        List<String> loginUserEmails = new ArrayList<>();

        for (Contacts contacts : contactsAdapter.getSelectedContacts()) {
            loginUserEmails.add(contacts.getEmail());
        }

        // The meeting's time zone code is looked up with the US locale; a null result falls back
        // to the default time zone entry.
        HashMap<String, Object> timezone = TimezoneUtils.findTimezoneByCode(this, timeZoneCode, Locale.US);
        if (null == timezone) {
            timezone = TimezoneUtils.getDefaultTimezone(this);
        }

        String zoneName = (String) timezone.get("name");
        // Sets the zone on the formatter held by the DateFormatManager singleton, so every user of
        // that formatter sees it.
        DateFormatManager.getInstance().getMediumDateTime().setTimeZone(TimeZone.getTimeZone(zoneName));
        String timezoneId = (String) timezone.get("timezone_id");
        MeetingManager.getInstance().inviteFriendsInBatches(meetingInfo.getRoomId(),
                hopeStartTime,
                timezoneId,
                loginUserEmails, new ResultCallback<Integer>() {

                    @Override
                    public void onResult(int status, Integer data) {

                        LogUtil.logDebug("MeetingInviteAttendActivity ", "inviteFriend2Meeting-code = " + status + " data = " + data);

                        // The handler treats status 0 as success.
                        handler.sendEmptyMessage(status);
                    }
                });
    }

    /**
     * Collects the selected users' ids and sends them to the current meeting through startMeeting.
     */
    private void stopRefresh() {

        ArrayList<Contacts> contactsList = contactsAdapter.getSelectedContacts();
        ArrayList<Long> friends = new ArrayList<>();
        ArrayList<Contacts> unRegisterContacts = new ArrayList<>();
        for (Contacts contact : contactsList) {
            friends.add(contact.getUserId());

            if (contact.getUserState() == -1
                    || contact.getUserState() == 0) {
                unRegisterContacts.add(contact);
            }

        }
        startMeeting(friends);
    }

    /**
     * Sends the ids to the current meeting over the IM socket in batches of 100. count is total /
     * 100 + 1, e.g. 250 ids give 3 batches: [0,100), [100,200), and the last takes the rest,
     * [200,250).
     */
    private void startMeeting(ArrayList<Long> friends) {
        int batchSize = 100;
        int total = friends.size();
        int count = (total / batchSize) + 1;

        // Read once, so every batch refers to the same meeting.
        MRMeeting currentMeeting = MeetingManager.getInstance().getCurrentMeeting();
        for (int i = 0; i < count; i++) {

            List<Long> temp;
            if (i == count - 1) {
                temp = friends.subList(batchSize * i, friends.size());
            } else {
                temp = friends.subList(batchSize * i, batchSize * (i + 1));
            }

            // Slashes in the sender name become spaces before sending.
            String sender = LoginParam.native_getLoggedUserName().replace("/", " ");
            String senderEmail = LoginParam.native_getCurrentLoginAccount();
            long senderId = UserManager.native_getChiarUserId();

            IMSocketHelper.getInstance().sendMessageToMeeting("MeetingInviteAttendActivity ", temp, sender, senderEmail, currentMeeting, senderId, new IMSocketHelper.ResultCallback<ImUser.IMMsgData>() {
                @Override
                public void onResult(int code, ImUser.IMMsgData data) {


                }
            });
        }
    }

    //通知联系人参加会议
    private void notifyMeetingInvitees(ArrayList<Contacts> contactsList) {

        // Splits the user ids into batches of 100 the same way as startMeeting and calls
        // modMeetingUsers once per batch with the room number, the fixed value 4, the meeting and
        // the account user id; each callback only logs its status.
        ArrayList<Long> friends = new ArrayList<>(contactsList.size());
        for (Contacts contact : contactsList) {
            friends.add(contact.getUserId());
        }

        LogUtil.logDebug("MeetingInviteAttendActivity ", "邀请联系人参会， roomInfo = " + meetingInfo.toString());


        long myId = UserManager.native_getAccountUserId();

        int batchSize = 100;
        int total = friends.size();
        int count = (total / batchSize) + 1;
        for (int i = 0; i < count; i++) {
            List<Long> temp;
            if (i == count - 1) {
                temp = friends.subList(batchSize * i, friends.size());
            } else {
                temp = friends.subList(batchSize * i, batchSize * (i + 1));
            }

            IMSocketHelper.getInstance().
                    modMeetingUsers("MeetingInviteAttendActivity ",
                            roomNumber,
                            4,
                            temp,
                            meetingInfo,
                            myId, new IMSocketHelper.ResultCallback<Boolean>() {
                        @Override
                        public void onResult(int status, Boolean data) {
                            LogUtil.logDebug("MeetingInviteAttendActivity ", "toAddMeetingNotifyUsers status = " + status);
                        }
                    });

        }

    }


    /**
     * Keeps the chips and invite button in step with one selection change: a selected position
     * gets a chip, a cleared one loses its chip. The button shows the count, e.g. the label plus
     * "( 3 )" and enabled for three selections, or the plain label and disabled for none.
     */
    private void onSelectionChanged(int position, boolean isSelected) {

        if (isSelected) {
            Contacts contacts = contactsAdapter.getContact(position);

            addBottomItem(contacts, position);
        } else {

            getSignalIcon(position);
        }

        String buttonString;
        if (contactsAdapter.getSelectedCount() == 0) {
            buttonString = getString(R.string.EZ00040);
            inviteButton.setEnabled(false);
        } else {
            buttonString = getString(R.string.EZ00040) + "( " + contactsAdapter.getSelectedCount() + " )";
            inviteButton.setEnabled(true);
        }

        inviteButton.setText(buttonString);

    }

    @Override
    public void onBackPressed() {
        // Called right after the back press finishes the activity, replacing its exit animation
        // with a fade-in and a slide-out.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    /**
     * Removes the chip tagged with this adapter position; a missing chip is ignored. scrollToEnd
     * is cleared so the layout after removal does not scroll.
     */
    private void getSignalIcon(int position) {
        scrollToEnd = false;
        View view = bottomContainer.findViewWithTag(position);
        if (view != null)
            bottomContainer.removeView(view);
    }

    private void addBottomItem(Contacts contacts, int position) {

        // Chips are tagged with the boxed position and findViewWithTag compares with equals, so
        // selecting the same position twice adds no duplicate chip.
        if (bottomContainer.findViewWithTag(position) == null) {
            scrollToEnd = true;

            final ViewGroup bottomItem = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_select_friend_bottom, bottomContainer, false);

            bottomItem.setTag(position);
            OldColorCircleView colorCircleView = (OldColorCircleView) bottomItem.findViewById(R.id.id_item_select_friend_bottom_icon);

            colorCircleView.setText(contacts.getName());
            colorCircleView.setCircleBackgroundColor(contacts.getEmail());
            TextView textView = (TextView) bottomItem.findViewById(R.id.id_item_select_friend_bottom_name);
            textView.setText(contacts.getName());


            bottomItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read back as the position. Clicking a chip removes it and updates
                    // the button first, then clears that row's selection in the adapter; a second
                    // removal finds no chip and does nothing.
                    int index = (int) bottomItem.getTag();


                    LogUtil.logDebug("MeetingInviteAttendActivity ", "bottom child onClick " + index);
                    onSelectionChanged(index, false);
                    contactsAdapter.toggleSelection(index);

                }
            });

            bottomContainer.addView(bottomItem);

        }
    }

    /**
     * Only sets RESULT_OK as the activity result; nothing else leaves this method.
     */
    private void updateNetworkStatus() {

        Intent intent = new Intent();
        setResult(RESULT_OK);

    }

    @Override
    public void onLetterChanged(String s, int i, float v) {

        //该字母首次出现的位置
        if (contactsAdapter != null) {
            // -1 means no contact starts with that letter and the list stays put; otherwise the
            // first such row is scrolled to the top with no offset.
            int position = contactsAdapter.getPositionForLetter(s);
            if (position != -1) {
                ((LinearLayoutManager) friendRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            }
        }

        // The tip is shifted left by the width of its first child.
        quickSideBarTips.setText(s, i, v - quickSideBarTips.getChildAt(0).getWidth());
    }

    @Override
    public void onLetterTouching(boolean b) {

        // INVISIBLE keeps the tip view's layout space while hidden.
        quickSideBarTips.setVisibility(b ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingInviteAttendActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingInviteAttendActivity");
        // Countdowns resume before super.onResume, and loadStatusIcons redraws the list if any
        // remain.
        loadStatusIcons();


        // The video surface is added only when opened from a meeting with the camera on; onPause
        // removes it under inviteFromMeeting alone.
        if (inviteFromMeeting && MeetingHomeActivity.cameraOn) {

            AppUtils.addVideoSurface(this, rootView, AppState.getState() == 1);
        }

        super.onResume();

    }

    @Override
    protected void onPause() {

        selectStatusIcons();

        if (inviteFromMeeting) {

            AppUtils.removeVideoSurface(rootView, AppState.getState() == 1);
        }
        super.onPause();
    }

    /**
     * Returns the live static countdown map itself, so callers see and change the same entries;
     * the select-all check uses its size.
     */
    public static Map<Long, Long> updateTimeZone() {
        return inviteCountdowns;
    }

    /**
     * Subtracts time spent paused, then schedules a repeating task whose runs are posted to the
     * handler; the countDownTimer null check inside drops ticks queued before selectStatusIcons
     * cancelled the timer. A new Timer and task are made on each call because a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    private void loadStatusIcons() {

        applyElapsedCountdown();
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (countDownTimer != null) {
                            tickCountDown();
                        }
                    }
                });
            }
        };

        // Redraws rows so users still counting down show their state at once.
        if (!inviteCountdowns.isEmpty() && contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }

        countDownTimer = new Timer();
        // The first tick comes after one second, then one every second. Each tick is posted
        // through the handler, so the countdown map is only touched on the UI thread.
        countDownTimer.schedule(countDownTask, 1000, 1000);

        LogUtil.logInfo("MeetingInviteAttendActivity ","initCountDownTimer");

    }

    /**
     * Stops the timer and records the pause time only when countdowns remain; with none left
     * pauseTimestamp is 0, so applyElapsedCountdown deducts nothing. When no timer runs, only the
     * timestamp is updated. Also called by tickCountDown once the map empties.
     */
    private void selectStatusIcons() {

        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTask.cancel();
            countDownTimer = null;
            countDownTask = null;
        }

        if(!inviteCountdowns.isEmpty()) {
            pauseTimestamp = System.currentTimeMillis();
        } else {
            pauseTimestamp = 0L;
        }

        LogUtil.logInfo("MeetingInviteAttendActivity ","uninitCountDownTimer");

    }

    /**
     * Lowers every remaining count by one second. An entry is removed only once it drops below
     * zero, so a fresh 60 passes through 0 and is gone on the 61st tick. When no entry is left to
     * update the timer stops, and it restarts on the next resume or successful invite.
     */
    private void tickCountDown() {

        //倒计时计算， 剩余秒数 = 当前剩余秒数 - 1
        boolean isUpdate = false;
        // Removal goes through the key iterator, because removing from the map directly while
        // iterating throws ConcurrentModificationException; put on an existing key does not change
        // the map's structure.
        Iterator<Long> keySet = inviteCountdowns.keySet().iterator();

        while(keySet.hasNext()) {
            Long key = keySet.next();

            Long value = inviteCountdowns.get(key) - 1L;

            if(value < 0) {
                keySet.remove();
            } else {
                isUpdate = true;
                inviteCountdowns.put(key,value);

            }
        }

        if(isUpdate){
            // This already runs on the UI thread; the post only defers the redraw until the tick
            // finishes.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(contactsAdapter != null){
                        contactsAdapter.notifyDataSetChanged();
                    }
                }
            }) ;
        } else {
            //当前没有需要更新的了，定时器关闭/和再次邀请之后，再打开
            selectStatusIcons();
        }

    }


    /**
     * Deducts time spent paused from every countdown in whole seconds: 60 left after a 25,700 ms
     * pause gives 60 - 25 = 35, and 20 left after 30 s gives -10, so that entry is removed. Unlike
     * tickCountDown, a result of exactly 0 is also removed. Does nothing without countdowns or a
     * recorded pause.
     */
    private void applyElapsedCountdown() {

        if(!inviteCountdowns.isEmpty() && pauseTimestamp > 0L) {

            long leave = 0L;
            long currTimeStamp = System.currentTimeMillis();

            long elapsedTime = currTimeStamp - pauseTimestamp;

            Iterator<Long> keySet = inviteCountdowns.keySet().iterator();
            while(keySet.hasNext()) {
                Long key = keySet.next();
                //剩余时长，直接求值
                leave = inviteCountdowns.get(key) - (elapsedTime) / 1000;

                if(leave <= 0L) {
                    keySet.remove();
                } else {
                    //存入value
                    inviteCountdowns.put(key,leave);
                    
                }
            }

        }

    }
    
    /**
     * Starts a 60-second countdown for each selected contact, overwriting any running one for the
     * same user id. pauseTimestamp is reset so no older pause is deducted, and the timer starts
     * only when none is running, so a live one is not replaced.
     */
    private void onInviteSucceeded() {

       ArrayList<Contacts> contacts = contactsAdapter.getSelectedContacts();
        LogUtil.logInfo("MeetingInviteAttendActivity ", "onInviteSuccesssize=" + contacts.size());
        pauseTimestamp = 0L;

        for(Contacts contact : contacts) {
            inviteCountdowns.put(contact.getUserId(),60L);
        }

        //点击邀请成功后。，开始倒计时
        if(!inviteCountdowns.isEmpty() && countDownTimer == null) {
            loadStatusIcons();
        }
    }

}
