/*
 * Shows one meeting's details from the MRMeeting passed in the launch intent, together with a
 * swipeable pager of participant, invitee and chat lists. Which pages exist depends on whether the
 * screen is read-only, the meeting is past, or it is upcoming. Start-up runs initData, then
 * initViews, then loadStatusIcons, whose asynchronous MeetingManager loads each record a load
 * state and call refreshContent; once every required load succeeds, refreshContent copies the data
 * into the shown lists. The same three steps run again when MeetingManager reports an update to
 * this room or the record screen returns a result. A popup menu and dialogs send start, join,
 * edit, cancel, quit, delete, share and calendar-sync actions to the managers, and room start and
 * join continue through the RoomsCallback methods.
 */
package com.galratra.android.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galratra.android.R;
import com.galratra.android.bean.MRChatMsg;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.bean.MRPerson;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.custom.ActivityStack;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.custom.InviteDialog;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.PermissionManager;
import com.galratra.android.manager.RecurrenceManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.CalendarEventManager;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.TextUtil;
import com.galratra.android.utils.TimezoneUtils;
import com.galratra.android.view.OldColorCircleView;
import com.galratra.android.view.LoadingDialog;
import com.galratra.android.view.ViewPagerScrollView;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click handler for every button, the pager's page listener, the rooms
 * callback for start and join, the room picker's listener, and a MeetingManager observer that
 * onCreate registers and onDestroy removes.
 */
public class MeetingDetailsActivity extends EZLoginUserBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RoomsCallback, SelectRoomsDlgFragment.OnRoomSelectedListener, MeetingManager.MeetingObserver {
    /**
     * Stays true until the first loadStatusIcons has issued its requests and is passed to the
     * participant, invitee and record loaders. initData never resets it, so reloads after an
     * update or a returned result pass false.
     */
    private boolean firstLoad = true;
    private MRMeeting meeting;

    private TextView subjectText;
    private TextView hostText;
    private TextView meetingIdText;
    private TextView startTimeText;
    private TextView durationText;
    private TextView contentText;
    private TextView contentAllText;

    private TextView participantsCountText;
    private TextView inviterCountText;
    private TextView chatCountText;
    private Button shareButton;
    private Button restartButton;
    private View participantsLine;
    private View inviterLine;
    private View chatLine;
    private View line1;
    private View line2;
    private TextView statusText;
    private ImageButton nextButton;
    private RelativeLayout recordHeader;

    private RecyclerView participantsList;
    private RecyclerView inviterList;
    private RecyclerView chatList;

    private PersonAdapter participantsAdapter;
    private PersonAdapter inviterAdapter;
    private ChatMsgAdapter chatAdapter;
    /**
     * The *Data lists hold the latest results from MeetingManager. The *Shown lists below are the
     * snapshots the adapters display; refreshTabData replaces them, so the diff methods can
     * compare old against new.
     */
    private List<MRPerson> participantsData;
    private List<MRPerson> inviterData;
    private List<MRChatMsg> chatData;

    private List<MRPerson> participantsShown;
    private List<MRPerson> invitersShown;
    private List<MRChatMsg> chatShown;

    private List<View> pageViews;
    private MeetingPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Load states: 0 while a request is pending, 1 once its data is stored, -1 after an error code
     * other than 0 or -1.
     */
    private int participantLoadState;
    private int inviterLoadState;
    private int chatLoadState;

    private View participantsTitle;
    private View inviterTitle;
    private View chatTitle;

    private PopupWindow moreMenu;
    private ViewGroup moreMenuView;
    private ImageButton backButton;
    private ImageButton moreButton;

    private Handler handler;
    private DateFormat timeFormat;
    private DateFormat dateFormat;

    private LoadingDialog loadingDialog;
    /**
     * Holds the AlertDialog shown most recently; its button listeners dismiss it through this
     * field.
     */
    private Dialog dialog;
    private HashMap<String, Object> timezoneInfo;
    private Context context;
    private View detailLayout;
    private long currentUserId;
    private boolean isOwner;
    private boolean isStarted;
    private boolean historyMeeting;
    private RelativeLayout titleLayout;
    private LinearLayout infoContainer;
    /**
     * Bottom edge of the record header. The header's layout listener updates it, and layoutTask
     * passes it to the scroll view together with headerHeight.
     */
    private int markY;
    private RelativeLayout pagerContainer;
    private ViewPagerScrollView scrollView;
    private Runnable scrollRestoreTask;
    /**
     * Scroll offset captured when scrolling is switched off during a page swipe; scrollRestoreTask
     * puts it back.
     */
    private int savedScrollY;
    private ViewGroup rootContainer;

    /**
     * Read from the "extra_isreadonly" intent extra. In this mode only the chat page appears, and
     * a share button takes the place of the more menu.
     */
    private boolean readOnly;
    private int headerHeight;
    private Runnable layoutTask;
    private long roomNumber;
    private long roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace
                .setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingDetailsActivity");
        setContentView(R.layout.activity_meetingdetails);

        meeting = getIntent().getParcelableExtra("MeetingInfo");
        // With no meeting there is nothing to show, so the screen closes; the observer is
        // registered only when a meeting exists.
        if (meeting == null) {
            this.finish();
        } else {
            MeetingManager.getInstance().addObserver(this);
            // Order matters: initViews reads the flags and the handler that initData sets up, and
            // the load callbacks touch the pager and adapters that initViews builds.
            initData();
            initViews();
            loadStatusIcons();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts only the loads whose pages exist in the current mode, matching initPager: chat when
     * read-only, invitees for an upcoming meeting, and all three plus the recurrence check for a
     * past one. A load that never starts keeps the state 1 from initData, so refreshContent can
     * still treat all three as finished.
     */
    private void loadStatusIcons() {
        showLoading();

        if (readOnly) {
            selectStatusIcons();
        } else if (!historyMeeting) {
            loadInviters();
        } else {
            loadInviters();
            loadParticipants();
            selectStatusIcons();
            checkRecurringMeeting();
        }
        firstLoad = false;
    }

    /**
     * Loads the room's chat messages. Error codes 0 and -1 both accept the returned list, and any
     * other code marks the chat load as failed. Unlike the person loaders, it takes no firstLoad
     * flag.
     */
    private void selectStatusIcons() {
        chatLoadState = 0;
        MeetingManager.getInstance()
                .loadChatMessages(roomId, new ResultCallback<List<MRChatMsg>>() {
                    @Override
                    public void onResult(int errorCode, List<MRChatMsg> data) {
                        switch (errorCode) {
                            case -1:
                            case 0:
                                chatData = data;
                                chatLoadState = 1;
                                refreshContent();
                                break;
                            default:
                                chatLoadState = -1;
                                break;
                        }
                        refreshContent();
                    }
                });
    }

    /**
     * Follows the same pattern for participants: state 0 while pending, then 1 or -1, then
     * refreshContent decides whether everything is ready.
     */
    private void loadParticipants() {
        participantLoadState = 0;
        MeetingManager.getInstance()
                .loadParticipants(roomId, new ResultCallback<List<MRPerson>>() {
                    @Override
                    public void onResult(int errorCode, List<MRPerson> data) {
                        switch (errorCode) {
                            case -1:
                            case 0:
                                participantsData = data;
                                participantLoadState = 1;
                                break;
                            default:
                                participantLoadState = -1;
                                break;
                        }
                        refreshContent();
                    }
                }, firstLoad);
    }

    /**
     * Invitee counterpart of loadParticipants, and the only load started for an upcoming meeting.
     */
    private void loadInviters() {
        inviterLoadState = 0;
        MeetingManager.getInstance()
                .loadInviters(roomId, new ResultCallback<List<MRPerson>>() {
                    @Override
                    public void onResult(int errorCode, List<MRPerson> data) {
                        switch (errorCode) {
                            case -1:
                            case 0:
                                inviterData = data;
                                inviterLoadState = 1;
                                break;
                            default:
                                inviterLoadState = -1;
                                break;
                        }
                        refreshContent();
                    }
                }, firstLoad);
    }

    /**
     * Fetches the meeting's records by room number and shows the next arrow when there are at
     * least two. For example, 2 records show it, while 1 record or a null list hides it. Other
     * error codes leave the arrow hidden, as initViews set it.
     */
    private void checkRecurringMeeting() {
        MeetingManager.getInstance()
                .loadRecords(roomNumber, new ResultCallback<List<MRMeeting>>() {
                    @Override
                    public void onResult(int errorCode, List<MRMeeting> data) {
                        switch (errorCode) {
                            case -1:
                            case 0:
                                boolean isRecurring = data != null && data.size() >= 2;
                                setNextVisible(isRecurring);
                                break;
                            default:
                                break;
                        }
                    }
                }, firstLoad);
    }

    /**
     * Ties the arrow to the clickability of the details area, so tapping the details opens the
     * record screen only while the arrow is visible.
     */
    private void setNextVisible(boolean visible) {
        nextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        detailLayout.setClickable(visible);
    }

    /**
     * Runs after every load callback. Example for a past meeting: with participants at 1, invitees
     * at 1 and chat at 0, nothing happens; when chat reaches 1, the spinner hides and every list
     * and tab count refreshes. If all loads have finished but one failed with -1, only the spinner
     * hides and the lists keep their earlier contents.
     */
    private void refreshContent() {
        if (participantLoadState == 1 && chatLoadState == 1 && inviterLoadState == 1) {
            hideLoading();
            // An index of -1 makes refreshTabData refresh every page of the current mode.
            // updateTabs must come after it, because the counts read the new shown snapshots.
            refreshTabData(-1);

            updateTabs(viewPager.getCurrentItem());
        } else if (participantLoadState != 0 && chatLoadState != 0 && inviterLoadState != 0) {
            hideLoading();
        }
    }

    /**
     * Resets per-meeting state and runs again on every rebuild. It must run before initViews,
     * which reads readOnly, isOwner, isStarted and historyMeeting and posts to the handler created
     * here.
     */
    private void initData() {
        context = this;
        handler = new Handler();

        // All states start at 1, so a load that the current mode never starts does not hold back
        // refreshContent.
        inviterLoadState = 1;
        participantLoadState = 1;
        chatLoadState = 1;

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage("");
        }
        // Re-enables vertical scrolling after a page swipe and restores the offset that
        // setScrollLocked(false) captured, which undoes any drift during the swipe.
        scrollRestoreTask = new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) {
                    scrollView.setScrollEnable(true);
                    if (savedScrollY != scrollView.getScrollY()) {
                        scrollView.setScrollY(savedScrollY);
                    }
                }
            }
        };

        // dateFormat holds the short time style used for chat message times; timeFormat holds the
        // medium date plus short time style used for the meeting start.
        dateFormat = DateFormatManager.getInstance().getShortTime();
        timeFormat = DateFormatManager.getInstance().getMediumDateShortTime();

        // Each run creates fresh lists, so a rebuild starts with empty data and empty shown
        // snapshots.
        participantsData = new ArrayList<>();
        inviterData = new ArrayList<>();
        chatData = new ArrayList<>();

        participantsShown = new ArrayList<>();
        invitersShown = new ArrayList<>();
        chatShown = new ArrayList<>();

        roomId = meeting.getRoomId();
        roomNumber = meeting.getRoomNumber();
        historyMeeting = meeting.isHistroyMeeting();
        currentUserId = UserAccountManager.getInstance().getLastLoginUserId();
        // The owner and started flags decide which buttons and menu entries appear; a status of 1
        // counts as started.
        isOwner = meeting.getOwner() == currentUserId;
        isStarted = meeting.getStatus() == 1;
        readOnly = getIntent().getBooleanExtra("extra_isreadonly", false);

        // Posted after the description or the header is laid out, when widths and line counts are
        // valid. It compares the description's full single-line width with the width of its
        // laid-out lines. For example, a 300 px view showing 3 lines gives a limit of 900 px, so
        // text measuring 1200 px shows the "all" link. It also passes the header's bottom edge and
        // height to the scroll view.
        layoutTask = new Runnable() {
            @Override
            public void run() {
                String content = contentText.getText().toString();
                float width = contentText.getPaint().measureText(content);
                float oneLineWidth = contentText.getWidth() * contentText.getLineCount();
                if (width > oneLineWidth) {
                    contentAllText.setVisibility(View.VISIBLE);
                } else {
                    contentAllText.setVisibility(View.GONE);
                }
                scrollView.setMarkY(getMarkY());
                scrollView.setHeaderHeight(getHeaderHeight());
            }
        };

        // The timezone is resolved here so that syncCalendar can later read timezone_id from
        // timezoneInfo.
        loadTimezone(meeting.getTimeZoneCode());
    }

    /**
     * Binds the views and builds the page lists. It runs again on each rebuild, creating new
     * RecyclerViews and a new ViewPager that replaces the old one in the container.
     */
    private void initViews() {
        rootContainer = (ViewGroup) findViewById(R.id.layout_container);
        pagerContainer = (RelativeLayout) findViewById(R.id.layout_viewpager_container);
        titleLayout = (RelativeLayout) findViewById(R.id.layout_title);
        infoContainer = (LinearLayout) findViewById(R.id.layout_meeting_info_container);
        recordHeader = (RelativeLayout) findViewById(R.id.layout_meeting_record_header);
        // Each header layout records the header's bottom edge and height and reposts layoutTask,
        // keeping the scroll view's header values current.
        recordHeader.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LogUtil.logDebug("MeetingDetailsActivity", "bottom = " + bottom);
                setMarkY(bottom);
                setHeaderHeight(bottom - top);
                handler.post(layoutTask);
            }
        });

        backButton = (ImageButton) findViewById(R.id.btn_back);
        moreButton = (ImageButton) findViewById(R.id.btn_more);
        // The more button and the share button exclude each other: read-only mode shows share, and
        // every other mode shows the menu.
        moreButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        shareButton = (Button) findViewById(R.id.btn_share);
        shareButton.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        shareButton.setOnClickListener(this);

        hostText = (TextView) findViewById(R.id.tv_meeting_host);
        meetingIdText = (TextView) findViewById(R.id.tv_meeting_id);
        subjectText = (TextView) findViewById(R.id.tv_meeting_subject);
        startTimeText = (TextView) findViewById(R.id.tv_meeting_starttime);
        durationText = (TextView) findViewById(R.id.tv_meeting_duringtime);
        contentText = (TextView) findViewById(R.id.tv_meeting_content);
        contentAllText = (TextView) findViewById(R.id.tv_meeting_content_all);
        // Reposts layoutTask whenever the description is laid out again, for example after it is
        // expanded or given new text.
        contentText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                handler.post(layoutTask);
            }
        });
        // Starts collapsed to three lines; the "all" link expands it and onResume collapses it
        // again.
        contentText.setMaxLines(3);

        restartButton = (Button) findViewById(R.id.btn_meeting_restart);
        restartButton.setOnClickListener(this);
        // The label depends on ownership and on whether the meeting is past. The button is hidden
        // for a past meeting and for a non-owner of a meeting that has not started. For example, a
        // non-owner of a started meeting sees it with the non-owner label, and an owner of an
        // upcoming meeting sees it too.
        if (isOwner) {
            if (historyMeeting) {
                restartButton.setText(R.string.EZ00598);
            } else {
                restartButton.setText(R.string.EZ00114);
            }
        } else {
            restartButton.setText(R.string.EZ00492);
        }
        if (historyMeeting || !(isOwner || isStarted)) {
            restartButton.setVisibility(View.GONE);
        } else {
            restartButton.setVisibility(View.VISIBLE);
        }

        statusText = (TextView) findViewById(R.id.tv_meeting_status);
        statusText.setVisibility(isStarted ? View.VISIBLE : View.GONE);

        // The arrow stays hidden until checkRecurringMeeting finds at least two records.
        nextButton = (ImageButton) findViewById(R.id.btn_arrow_next);
        nextButton.setOnClickListener(this);
        nextButton.setVisibility(View.GONE);

        detailLayout = (View) findViewById(R.id.layout_meeting_detail);
        detailLayout.setOnClickListener(this);
        // setOnClickListener makes the view clickable, so clickability is switched off after it;
        // setNextVisible turns it back on.
        detailLayout.setClickable(false);

        scrollView = (ViewPagerScrollView) findViewById(R.id.layout_meeting_scrollview);

        participantsTitle = findViewById(R.id.layout_participants_title);
        inviterTitle = findViewById(R.id.layout_inviter_title);
        chatTitle = findViewById(R.id.layout_chatmsg_title);

        participantsTitle.setOnClickListener(this);
        inviterTitle.setOnClickListener(this);
        chatTitle.setOnClickListener(this);

        participantsCountText = (TextView) findViewById(R.id.tv_meeting_participants);
        participantsLine = findViewById(R.id.v_meeting_participants);
        inviterCountText = (TextView) findViewById(R.id.tv_meeting_inviter);
        inviterLine = findViewById(R.id.v_meeting_inviter);
        chatCountText = (TextView) findViewById(R.id.tv_meeting_chatmsg);
        chatLine = findViewById(R.id.v_meeting_chatmsg);

        line1 = findViewById(R.id.v_line1);
        line2 = findViewById(R.id.v_line2);

        // Read-only mode has a single tab, so the first separator is dropped and the second is
        // thinned to 1 dp.
        if (readOnly) {
            line1.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line2.getLayoutParams();
            params.height = AppUtils.dipToPx(this, 1.0f);
            line2.setLayoutParams(params);
        }

        if (readOnly || !historyMeeting) {
            View line = findViewById(R.id.v_title_line);
            line.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        contentAllText.setOnClickListener(this);
        restartButton.setOnClickListener(this);

        // The lists are built in code rather than inflated, and initPager places them in the pager
        // as pages.
        participantsList = new RecyclerView(this);
        inviterList = new RecyclerView(this);
        chatList = new RecyclerView(this);

        // Binds the header text, attaches adapters to the new lists, then places the lists in the
        // pager.
        bindMeetingInfo();
        initRecyclerViews();
        initPager();

        // Schedules vertical scrolling to be re-enabled 100 ms later at savedScrollY.
        setScrollLocked(true);
    }

    private void setHeaderHeight(int value) {
        headerHeight = value;
    }

    private int getHeaderHeight() {
        return headerHeight;
    }

    private void setMarkY(int y) {
        markY = y;
    }

    private int getMarkY() {
        return markY;
    }

    /**
     * Passing true cancels any pending restore and schedules scrollRestoreTask to run after 100
     * ms. Passing false records the current offset and disables scrolling immediately. The pager
     * passes false while a swipe is in progress and true once it is idle, so vertical scrolling
     * cannot interfere with a horizontal swipe.
     */
    private void setScrollLocked(boolean value) {
        handler.removeCallbacks(scrollRestoreTask);
        if (value) {
            handler.postDelayed(scrollRestoreTask, 100);
        } else {
            savedScrollY = scrollView.getScrollY();
            scrollView.setScrollEnable(value);
        }
    }

    /**
     * Page order defines the indexes that updateTabs, refreshTabData and the tab clicks use: for a
     * past meeting, 0 is participants, 1 is invitees and 2 is chat. Every other mode has a single
     * page at index 0.
     */
    private void initPager() {
        pageViews = new ArrayList<>();
        if (readOnly) {
            pageViews.add(chatList);
        } else if (historyMeeting) {
            pageViews.add(participantsList);
            pageViews.add(inviterList);
            pageViews.add(chatList);
        } else {
            pageViews.add(inviterList);
        }
        pagerAdapter = new MeetingPagerAdapter(pageViews);
        viewPager = new ViewPager(context);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // The pager fills the screen below the status bar, the title and the record header. For
        // example, a 1920 px display with a 72 px status bar, a 144 px title and a 120 px header
        // gives 1584 px.
        int height = getWindowManager().getDefaultDisplay().getHeight()
                - getStatusBarHeight()
                - measureTitleHeight()
                - measureRecordHeaderHeight();
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        viewPager.setCurrentItem(0);
        // Clearing the previous children lets a rebuild replace the old pager instead of stacking
        // a second one.
        pagerContainer.removeAllViews();
        pagerContainer.addView(viewPager);
        updateTabs(0);
    }

    /**
     * Each adapter wraps the current shown snapshot; refreshTabData later swaps in new snapshots
     * through setPersons and setMessages.
     */
    private void initRecyclerViews() {
        participantsAdapter = new PersonAdapter(participantsShown);
        participantsList.setAdapter(participantsAdapter);
        participantsList.setLayoutManager(new LinearLayoutManager(this));
        participantsList.setItemAnimator(new DefaultItemAnimator());

        inviterAdapter = new PersonAdapter(invitersShown);
        inviterList.setAdapter(inviterAdapter);
        inviterList.setLayoutManager(new LinearLayoutManager(this));
        inviterList.setItemAnimator(new DefaultItemAnimator());

        chatAdapter = new ChatMsgAdapter(chatShown);
        chatList.setAdapter(chatAdapter);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        chatList.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * A meeting in progress shows its real start time and no duration. Otherwise, a past meeting
     * uses its real times and an upcoming one its planned times. The millisecond difference is
     * turned into seconds, then whole hours and leftover minutes; for example, 5,400,000 ms
     * becomes 5400 s, which is 1 hour and 30 minutes. Leftover seconds are dropped.
     */
    private void bindMeetingInfo() {
        if (meeting != null) {
            hostText.setText(meeting.getOwnerDisplayName());
            meetingIdText.setText("" + meeting.getRoomNumber());
            subjectText.setText(meeting.getRoomName());

            if (meeting.isProcessing()) {
                startTimeText.setText(timeFormat.format(meeting.getRealStartTime()));
                durationText.setText("");
            } else {
                long startTime;
                long longDuraTime;
                if (historyMeeting) {
                    startTime = meeting.getRealStartTime();
                    longDuraTime = (meeting.getRealEndTime() - meeting
                            .getRealStartTime()) / 1000;
                } else {
                    startTime = meeting.getHopeStartTime();
                    longDuraTime = (meeting.getHopeEndTime() - meeting
                            .getHopeStartTime()) / 1000;
                }

                startTimeText.setText(timeFormat.format(startTime));
                long hour = longDuraTime / 3600;
                long minute = (longDuraTime / 60) % 60;
                durationText.setText(TextUtil.formatDurationText(this, minute, hour));
            }

            contentText.setText(meeting.getRoomDesc());
        }
    }

    /**
     * Counts come from the shown snapshots and are capped: 98 shows as 98, while 99 or more shows
     * as "99+". Only a past meeting highlights a tab by index; read-only and upcoming modes each
     * have one fixed highlighted tab.
     */
    private void updateTabs(int index) {
        participantsCountText.setText(
                getResources().getString(
                        R.string.EZ00816,
                        participantsShown.size() < 99 ? "" + participantsShown
                                .size() : "99+"));
        inviterCountText.setText(
                getResources().getString(
                        R.string.EZ00817,
                        invitersShown.size() < 99 ? "" + invitersShown
                                .size() : "99+"));
        chatCountText.setText(getResources().getString(R.string.EZ00818));

        if (readOnly) {
            participantsTitle.setVisibility(View.GONE);
            inviterTitle.setVisibility(View.GONE);
            chatTitle.setVisibility(View.VISIBLE);
            chatCountText.setTextColor(getResources().getColor(R.color.blue_text));
            chatLine.setVisibility(View.VISIBLE);
        } else if (historyMeeting) {
            participantsTitle.setVisibility(View.VISIBLE);
            inviterTitle.setVisibility(View.VISIBLE);
            chatTitle.setVisibility(View.VISIBLE);

            switch (index) {
                case 0:
                    participantsCountText.setTextColor(getResources().getColor(R.color.blue_text));
                    inviterCountText.setTextColor(getResources().getColor(R.color.blacktxt));
                    chatCountText.setTextColor(getResources().getColor(R.color.blacktxt));
                    participantsLine.setVisibility(View.VISIBLE);
                    inviterLine.setVisibility(View.GONE);
                    chatLine.setVisibility(View.GONE);
                    break;
                case 1:
                    participantsCountText.setTextColor(getResources().getColor(R.color.blacktxt));
                    inviterCountText.setTextColor(getResources().getColor(R.color.blue_text));
                    chatCountText.setTextColor(getResources().getColor(R.color.blacktxt));
                    participantsLine.setVisibility(View.GONE);
                    inviterLine.setVisibility(View.VISIBLE);
                    chatLine.setVisibility(View.GONE);
                    break;
                case 2:
                    participantsCountText.setTextColor(getResources().getColor(R.color.blacktxt));
                    inviterCountText.setTextColor(getResources().getColor(R.color.blacktxt));
                    chatCountText.setTextColor(getResources().getColor(R.color.blue_text));
                    participantsLine.setVisibility(View.GONE);
                    inviterLine.setVisibility(View.GONE);
                    chatLine.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            participantsTitle.setVisibility(View.GONE);
            inviterTitle.setVisibility(View.VISIBLE);
            chatTitle.setVisibility(View.GONE);
            inviterCountText.setTextColor(getResources().getColor(R.color.blue_text));
            inviterLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a fade-in and slide-out transition; every success path of the dialogs leaves the screen
     * through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in,
                R.anim.tran_lr_out);
    }

    @Override
    public void onClick(View view) {
        // The room number is read from the current meeting on each click, because a rebuild or an
        // edit result may have replaced the meeting.
        long roomNumber = meeting.getRoomNumber();
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            // Toggles the popup; every menu action below dismisses it before acting.
            case R.id.btn_more:
                if (isMoreMenuShowing()) {
                    dismissMoreMenu();
                } else {
                    showMoreMenu();
                }
                break;
            case R.id.btn_edit:
                dismissMoreMenu();
                editMeeting();
                break;
            // The header's restart button and the menu's start and restart entries all start the
            // same room.
            case R.id.btn_meeting_restart:
            case R.id.btn_start:
            case R.id.btn_restart:
                dismissMoreMenu();
                startMeeting(roomNumber);
                break;
            case R.id.btn_share:
                shareMeetingRecord();
                dismissMoreMenu();
                break;
            case R.id.btn_delete:
                dismissMoreMenu();
                showDeleteDialog();
                break;
            case R.id.layout_join:
                dismissMoreMenu();
                joinRoom(roomNumber);
                break;
            case R.id.btn_invite:
                dismissMoreMenu();
                showInviteDialog();
                break;
            // Tab headers switch pages only for a past meeting, the one mode that has three pages.
            case R.id.layout_participants_title:
                if (historyMeeting) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.layout_inviter_title:
                if (historyMeeting) {
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.layout_chatmsg_title:
                if (historyMeeting) {
                    viewPager.setCurrentItem(2);
                }
                break;
            // Expanding removes the line limit; onResume sets it back to three.
            case R.id.tv_meeting_content_all:
                contentText.setMaxLines(Integer.MAX_VALUE);
                break;
            // Opens the record list with request code 2; a RESULT_OK result replaces the meeting
            // and rebuilds the screen.
            case R.id.btn_arrow_next:
            case R.id.layout_meeting_detail:
                Intent intent = new Intent(this, MeetingRecordActivity.class);
                intent.putExtra("MeetingInfo", (Parcelable) meeting);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                break;
            case R.id.btn_syn_calendar:
                dismissMoreMenu();
                syncCalendar();
                break;
            case R.id.btn_cancel_schedule:
                dismissMoreMenu();
                showCancelScheduleDialog();
                break;
            case R.id.btn_quit_join:
                dismissMoreMenu();
                showQuitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the spinner so it does not outlive the activity, and unregisters the observer that
     * onCreate added.
     */
    @Override
    protected void onDestroy() {
        hideLoading();
        MeetingManager.getInstance().removeObserver(this);
        super.onDestroy();
    }

    /**
     * Shows the spinner, which onRoomsLoaded later hides.
     */
    @Override
    public void onFinished() {
        showLoading();
    }

    @Override
    public void startRefresh() {
    }

    /**
     * A positive system id opens the verification dialog for that room. Any earlier dialog under
     * the same tag is dismissed first so only one shows, which means both tag strings must match
     * exactly. Any other id returns to the meeting home screen and closes this one.
     */
    @Override
    public void onRoomSelected(RoomsDetailRsp room) {
        long roomId = room.getSystemId();
        if (roomId > 0) {
            Fragment prev = getSupportFragmentManager().findFragmentByTag("VerificationDlgFragment ");
            if (prev != null) {
                DialogFragment df = (DialogFragment) prev;
                df.dismiss();
            }
            VerificationDlgFragment.newInstance(1, roomId, null)
                    .show(getSupportFragmentManager(), "VerificationDlgFragment ");
        } else {
            LogUtil.logError("MeetingDetailsActivity", "TODO: 选择了本机哦");
            AppUtils.startActivityWithTransition(this, MeetingHomeActivity.class);
            AppUtils.finishWithTransition(this);
        }
    }

    /**
     * Receives the result of RoomManager.loadRoomsDefault, which startMeeting and joinRoom call.
     * If a login type must be chosen, the room picker appears and its choice arrives in
     * onRoomSelected; otherwise the home screen opens and this screen closes.
     */
    @Override
    public void onRoomsLoaded(List<RoomsDetailRsp> data, boolean isNeedLoginType) {
        hideLoading();

        if (isNeedLoginType) {
            SelectRoomsDlgFragment fragment = SelectRoomsDlgFragment.newInstance(true, this);
            fragment.show(getSupportFragmentManager(), "SelectRoomsDlgFragment ");
        } else {
            AppUtils.startActivityWithTransition(this, MeetingHomeActivity.class);
            AppUtils.finishWithTransition(this);
        }
    }

    public interface OnStringSelectListener {
        void onSelected(String str);
    }

    /**
     * Collapses the description each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingDetailsActivity");
        contentText.setMaxLines(3);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Request 1 comes from the edit screen and refreshes only the header text and the timezone.
     * Request 2 comes from the record screen, and the returned meeting triggers a full rebuild.
     * Any other code, or a result other than RESULT_OK, leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            LogUtil.logDebug("MeetingDetailsActivity", "onActivityResult-requestCode = " + requestCode);
            if (resultCode == RESULT_OK) {
                meeting = data.getParcelableExtra("MeetingInfo");
                bindMeetingInfo();
                loadTimezone(meeting.getTimeZoneCode());
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                meeting = data.getParcelableExtra("MeetingInfo");
                initData();
                initViews();
                loadStatusIcons();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        LogUtil.logDebug("MeetingDetailsActivity", "onPageScrolled- position = " + arg0);
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in step with swipes as well as with tab clicks.
        updateTabs(position);
        LogUtil.logDebug("MeetingDetailsActivity", "onPageSelected- position = " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtil.logDebug("MeetingDetailsActivity", "state = " + state);
        // Any state other than idle (dragging or settling) freezes vertical scrolling; idle
        // schedules it to resume after 100 ms.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            setScrollLocked(true);
        } else {
            setScrollLocked(false);
        }
    }

    /**
     * Displays the list reference it holds. setMessages swaps that reference without notifying,
     * because refreshTabData has already issued change notifications through diffChatList, and
     * RecyclerView applies them at its next layout.
     */
    class ChatMsgAdapter extends RecyclerView.Adapter<ChatMsgAdapter.ChatMsgViewHolder> {

        private List<MRChatMsg> messages;

        ChatMsgAdapter(List<MRChatMsg> data) {
            this.messages = data;
        }

        public void setMessages(List<MRChatMsg> data) {
            this.messages = data;
        }

        @Override
        public ChatMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_meeting_chatmsg_list, parent, false);
            return new ChatMsgViewHolder(view);
        }

        public class ChatMsgViewHolder extends RecyclerView.ViewHolder {
            public OldColorCircleView avatarView;
            public TextView nameText;
            public TextView timeText;
            public TextView contentText;
            public TextView markText;

            public ChatMsgViewHolder(View itemView) {
                super(itemView);
                avatarView = (OldColorCircleView) itemView.findViewById(R.id.id_contacts_item_icon);
                nameText = (TextView) itemView.findViewById(R.id.id_contacts_item_alias);
                contentText = (TextView) itemView.findViewById(R.id.id_contacts_item_chatmsg_tv);
                timeText = (TextView) itemView.findViewById(R.id.id_contacts_item_time);
                markText = (TextView) itemView.findViewById(R.id.tv_mark);
            }
        }

        @Override
        public void onBindViewHolder(ChatMsgViewHolder holder, final int position) {
            View itemView = holder.itemView;
            final MRChatMsg msg = messages.get(position);

            holder.avatarView.setText(msg.getDisplayName());
            holder.nameText.setText(msg.getDisplayName());

            // The host label takes priority over the self label, so a host viewing their own
            // message sees only the host mark.
            if (msg.isHost()) {
                holder.markText.setText("(" + getString(R.string.EZ00182) + ")");
                holder.markText.setVisibility(View.VISIBLE);
            } else if (msg.getUserId() == currentUserId) {
                holder.markText.setText("(" + getString(R.string.EZ00180) + ")");
                holder.markText.setVisibility(View.VISIBLE);
            } else {
                holder.markText.setVisibility(View.GONE);
            }

            holder.contentText.setText(msg.getContent());
            // The creation time is shown in the short time style only.
            holder.timeText.setText(dateFormat.format(msg.getCreatetime()));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    /**
     * Uses the same reference-swap scheme as ChatMsgAdapter and serves both the participant and
     * the invitee lists.
     */
    class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.PersonViewHolder> {

        private List<MRPerson> persons;

        PersonAdapter(List<MRPerson> data) {
            this.persons = data;
        }

        public void setPersons(List<MRPerson> data) {
            this.persons = data;
        }

        @Override
        public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meeting_person_list, parent, false);
            return new PersonViewHolder(view);
        }

        public class PersonViewHolder extends RecyclerView.ViewHolder {
            public OldColorCircleView avatarView;
            public ImageView statusIcon;
            public TextView nameText;
            public TextView emailText;
            public ImageView galratraIcon;
            public TextView markText;

            public PersonViewHolder(View itemView) {
                super(itemView);
                avatarView = (OldColorCircleView) itemView.findViewById(R.id.id_contacts_item_icon);
                statusIcon = (ImageView) itemView.findViewById(R.id.id_contacts_item_status_iv);
                nameText = (TextView) itemView.findViewById(R.id.id_contacts_item_alias);
                emailText = (TextView) itemView.findViewById(R.id.id_contacts_item_email_tv);
                galratraIcon = (ImageView) itemView.findViewById(R.id.id_contacts_item_galratra);
                markText = (TextView) itemView.findViewById(R.id.tv_mark);
            }
        }

        @Override
        public void onBindViewHolder(PersonViewHolder holder, final int position) {
            View itemView = holder.itemView;
            final MRPerson person = persons.get(position);

            holder.avatarView.setText(person.getDisplayName());
            // The status icon is always hidden on this screen.
            holder.statusIcon.setVisibility(View.GONE);
            holder.nameText.setText(person.getDisplayName());

            if (person.isHost()) {
                holder.markText.setText("(" + getString(R.string.EZ00182) + ")");
                holder.markText.setVisibility(View.VISIBLE);
            } else if (person.getUserid() == currentUserId) {
                holder.markText.setText("(" + getString(R.string.EZ00180) + ")");
                holder.markText.setVisibility(View.VISIBLE);
            } else {
                holder.markText.setVisibility(View.GONE);
            }

            // The email and the app icon appear only for activated persons.
            if (person.isActivated()) {
                holder.emailText.setText(person.getEmail());
                holder.emailText.setVisibility(View.VISIBLE);
            } else {
                holder.emailText.setVisibility(View.GONE);
            }

            holder.galratraIcon.setVisibility(person.isActivated() ? View.VISIBLE : View.GONE);

            // Opens contact details only for an activated person other than the current user; any
            // other tap only logs.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (person.isActivated() && (person.getUserid() != currentUserId)) {
                        Intent intent = new Intent(MeetingDetailsActivity.this,
                                ContactsInfoNewActivity.class);
                        intent.putExtra("userid", person.getUserid());
                        intent.putExtra("email", person.getEmail());
                        startActivity(intent);
                    }
                    Log.d("MeetingDetailsActivity", "itemView onClick - position = " + position);
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return persons.size();
        }
    }

    /**
     * Copies the page list, so later edits to pageViews do not change the page count. Each page's
     * view is itself the key that instantiateItem returns, which is why isViewFromObject compares
     * by identity.
     */
    private class MeetingPagerAdapter extends PagerAdapter {

        private List<? extends View> views;

        MeetingPagerAdapter(List<? extends View> data) {
            if (data != null) {
                this.views = new ArrayList<>(data);
            } else {
                this.views = new ArrayList<>();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg1 == arg0;
        }
    }

    /**
     * An index of -1 refreshes every page of a past meeting, and 0 to 2 refresh one page in
     * initPager's order. Read-only and upcoming modes refresh their single list whatever the
     * index.
     */
    private void refreshTabData(int index) {
        if (readOnly) {
            updateChatView();
        } else if (historyMeeting) {
            switch (index) {
                case -1:
                    updateParticipantsView();
                    updateInvitersView();
                    updateChatView();
                    break;
                case 0:
                    updateParticipantsView();
                    break;
                case 1:
                    updateInvitersView();
                    break;
                case 2:
                    updateChatView();
                    break;
                default:
                    break;
            }
        } else {
            updateInvitersView();
        }
    }

    /**
     * Diffs before replacing, so the notifications describe the change from the old snapshot to
     * the new data. The copy keeps the shown list separate from inviterData, which the callbacks
     * may replace.
     */
    private void updateInvitersView() {
        diffInviterList();
        invitersShown = new ArrayList<>(inviterData);
        inviterAdapter.setPersons(invitersShown);
    }

    /**
     * Chat counterpart of updateInvitersView.
     */
    private void updateChatView() {
        diffChatList();
        chatShown = new ArrayList<>(chatData);
        chatAdapter.setMessages(chatShown);
    }

    /**
     * Participant counterpart of updateInvitersView.
     */
    private void updateParticipantsView() {
        diffParticipantList();
        participantsShown = new ArrayList<>(participantsData);
        participantsAdapter.setPersons(participantsShown);
    }

    /**
     * Walks the common prefix while isSame holds, then notifies from the first difference onward.
     * Example: shown [A,B,C,D] against data [A,B,X] is a shrink with index 2, giving changed (2,
     * 1) and removed (3, 1). Growth from [A,B] to [A,B,C] gives changed (2, 1). Data emptied from
     * 3 items gives only removed (0, 3).
     */
    private void diffChatList() {
        boolean isShrank = chatData.size() < chatShown.size();
        int commonSize = isShrank ? chatData.size() : chatShown.size();

        int index = 0;
        while (index < commonSize && chatData.get(index).isSame(chatShown.get(index))) {
            index++;
        }

        if (isShrank) {
            // Skipped when the new list is empty, leaving only the removal.
            if (chatData.size() > 0) {
                chatAdapter.notifyItemRangeChanged(index, chatData.size() - index);
            }
            chatAdapter.notifyItemRangeRemoved(chatData.size(),
                    chatShown.size() - chatData.size());
        } else {
            chatAdapter.notifyItemRangeChanged(index, chatData.size() - index);
        }
    }

    /**
     * Same algorithm as diffChatList, applied to the invitee lists.
     */
    private void diffInviterList() {
        boolean isShrank = inviterData.size() < invitersShown.size();
        int commonSize = isShrank ? inviterData.size() : invitersShown.size();

        int index = 0;
        while (index < commonSize && inviterData.get(index).isSame(invitersShown.get(index))) {
            index++;
        }

        if (isShrank) {
            if (inviterData.size() > 0) {
                inviterAdapter.notifyItemRangeChanged(index, inviterData.size() - index);
            }
            inviterAdapter.notifyItemRangeRemoved(inviterData.size(),
                    invitersShown.size() - inviterData.size());
        } else {
            inviterAdapter.notifyItemRangeChanged(index, inviterData.size() - index);
        }
    }

    /**
     * Same algorithm as diffChatList, applied to the participant lists.
     */
    private void diffParticipantList() {
        boolean isShrank = participantsData.size() < participantsShown.size();
        int commonSize = isShrank ? participantsData.size() : participantsShown.size();

        int index = 0;
        while (index < commonSize && participantsData.get(index).isSame(participantsShown.get(index))) {
            index++;
        }

        if (isShrank) {
            if (participantsData.size() > 0) {
                participantsAdapter.notifyItemRangeChanged(index, participantsData.size() - index);
            }
            participantsAdapter.notifyItemRangeRemoved(participantsData.size(),
                    participantsShown.size() - participantsData.size());
        } else {
            participantsAdapter.notifyItemRangeChanged(index, participantsData.size() - index);
        }
    }

    /**
     * Measuring with UNSPECIFIED specs yields the natural height even before the first layout
     * pass, which initPager needs.
     */
    private int measureTitleHeight() {
        titleLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return titleLayout.getMeasuredHeight();
    }

    private int measureRecordHeaderHeight() {
        recordHeader.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return recordHeader.getMeasuredHeight();
    }

    /**
     * Looks up the platform's status bar dimension by name and returns 0 if the resource is
     * missing.
     */
    public int getStatusBarHeight() {
        int result = 0;
        // 获取状态栏高度的资源id
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The popup is built once and cached, so entry visibilities reflect the flags at the first
     * show. Invite shows for a non-past meeting; edit and cancel for an owner of an unstarted
     * upcoming meeting; calendar sync for unstarted upcoming meetings on supported devices; quit
     * for non-owners of non-past meetings; restart for owners of past ones; share and delete for
     * past ones. Start and join are always hidden. For example, a non-owner of an unstarted
     * upcoming meeting sees invite, sync and quit.
     */
    private void showMoreMenu() {
        if (moreMenu == null) {
            moreMenuView = (ViewGroup) View.inflate(this,
                    R.layout.popmenu_meeting_operation, null);
            LinearLayout startLayout = (LinearLayout) moreMenuView.findViewById(R.id.layout_start);
            LinearLayout joinLayout = (LinearLayout) moreMenuView.findViewById(R.id.layout_join);
            LinearLayout inviteLayout = (LinearLayout) moreMenuView
                    .findViewById(R.id.layout_invite);
            LinearLayout editLayout = (LinearLayout) moreMenuView.findViewById(R.id.layout_edit);
            LinearLayout synCalendarLayout = (LinearLayout) moreMenuView.findViewById(R.id.layout_syn_calendar);
            LinearLayout cancelScheduleLayout = (LinearLayout) moreMenuView.findViewById(R.id.layout_cancel_schedule);
            LinearLayout quitJoinLayout = (LinearLayout) moreMenuView.findViewById(R.id.layout_quit_join);
            LinearLayout restartLayout = (LinearLayout) moreMenuView
                    .findViewById(R.id.layout_restart);
            LinearLayout shareLayout = (LinearLayout) moreMenuView.findViewById(R.id.layout_share);
            LinearLayout deleteLayout = (LinearLayout) moreMenuView
                    .findViewById(R.id.layout_delete);

            Button startButton = (Button) moreMenuView.findViewById(R.id.btn_start);
            Button joinButton = (Button) moreMenuView.findViewById(R.id.btn_join);
            Button inviteButton = (Button) moreMenuView.findViewById(R.id.btn_invite);
            Button editButton = (Button) moreMenuView.findViewById(R.id.btn_edit);
            Button synCalendarButton = (Button) moreMenuView.findViewById(R.id.btn_syn_calendar);
            Button cancelScheduleButton = (Button) moreMenuView.findViewById(R.id.btn_cancel_schedule);
            Button quitJoinButton = (Button) moreMenuView.findViewById(R.id.btn_quit_join);
            Button restartButton = (Button) moreMenuView.findViewById(R.id.btn_restart);
            Button shareButton = (Button) moreMenuView.findViewById(R.id.btn_share);
            Button deleteButton = (Button) moreMenuView.findViewById(R.id.btn_delete);

            // Every entry routes to this activity's onClick, which tells them apart by button id.
            startButton.setOnClickListener(this);
            joinButton.setOnClickListener(this);
            inviteButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            synCalendarButton.setOnClickListener(this);
            cancelScheduleButton.setOnClickListener(this);
            quitJoinButton.setOnClickListener(this);
            restartButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

            startLayout.setVisibility(View.GONE);
            joinLayout.setVisibility(View.GONE);
            inviteLayout.setVisibility(historyMeeting ? View.GONE : View.VISIBLE);
            editLayout.setVisibility((historyMeeting || isStarted || !isOwner) ? View.GONE : View.VISIBLE);
            if (DeviceUtils.isCalendarSyncUnsupported()) {
                synCalendarLayout.setVisibility(View.GONE);
            } else {
                synCalendarLayout.setVisibility((historyMeeting || isStarted) ? View.GONE : View.VISIBLE);
            }
            cancelScheduleLayout.setVisibility((historyMeeting || isStarted || !isOwner) ? View.GONE : View.VISIBLE);
            quitJoinLayout.setVisibility((historyMeeting || isOwner) ? View.GONE : View.VISIBLE);
            restartLayout.setVisibility((historyMeeting && isOwner) ? View.VISIBLE : View.GONE);
            shareLayout.setVisibility(historyMeeting ? View.VISIBLE : View.GONE);
            deleteLayout.setVisibility(historyMeeting ? View.VISIBLE : View.GONE);

            // A focusable popup with a background drawable and outside touch enabled, so a tap
            // outside closes it.
            moreMenu = new PopupWindow(moreMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            moreMenu.setBackgroundDrawable(new BitmapDrawable());
            moreMenu.setOutsideTouchable(true);
            moreMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            moreMenuView.setLayoutParams(layoutParams);
        }

        // Anchored at the more button's screen x position, directly below the button.
        int[] location = new int[2];
        moreButton.getLocationOnScreen(location);
        moreMenu.showAtLocation(moreButton,
                Gravity.NO_GRAVITY,
                location[0], location[1] + moreButton.getMeasuredHeight());
    }

    private void dismissMoreMenu() {
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        }
    }

    private boolean isMoreMenuShowing() {
        return moreMenu != null && moreMenu.isShowing();
    }

    /**
     * hideLoading discards the dialog, so this creates a new one on the next show.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage("");
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * After confirmation, cancels through MeetingManager. On success for a non-recurring meeting,
     * calendar events tagged with its room number are deleted if calendar permission is granted,
     * and the screen closes either way; a recurring meeting closes without touching the calendar.
     * Any non-zero code shows a network error and the screen stays.
     */
    private void showCancelScheduleDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.EZ00416);
        dialogBuilder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // dialog holds this alert once show() returns, so the listener can dismiss it.
                dialog.dismiss();
                showLoading();
                MeetingManager.getInstance().cancelMeeting(meeting.getRoomId(), new ResultCallback<Integer>() {
                    @Override
                    public void onResult(int errorCode, Integer data) {
                        hideLoading();
                        switch (errorCode) {
                            case 0:
                                if (!meeting.isRecurringMeeting()) {
                                    String[] permissions = new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
                                    PermissionManager.getInstance().requestPermissions(MeetingDetailsActivity.this, permissions, new PermissionManager.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            CalendarEventManager
                                                    .getInstance(context)
                                                    .deleteEventsByTag(context, meeting.getRoomNumber());
                                            onBackPressed();
                                        }

                                        @Override
                                        public void onDenied() {
                                            onBackPressed();
                                        }
                                    });
                                } else {
                                    onBackPressed();
                                }
                                break;
                            default:
                                DeviceUtils.showNetworkError(context);
                                break;
                        }
                    }
                });
            }
        });
        dialogBuilder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                dialog.dismiss();
            }
        });
        dialog = dialogBuilder.show();
    }

    /**
     * Same confirmation flow as cancelling, but declines the invitation through refuseMeeting;
     * success closes the screen and any error code shows a network error.
     */
    private void showQuitDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.EZ00416);
        dialogBuilder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                dialog.dismiss();
                showLoading();
                MeetingManager.getInstance().refuseMeeting(meeting.getRoomId(), new ResultCallback<Integer>() {
                    @Override
                    public void onResult(int errorCode, Integer data) {
                        hideLoading();
                        switch (errorCode) {
                            case 0:
                                onBackPressed();
                                break;
                            default:
                                DeviceUtils.showNetworkError(context);
                                break;
                        }
                    }
                });
            }
        });
        dialogBuilder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                dialog.dismiss();
            }
        });
        dialog = dialogBuilder.show();
    }

    /**
     * Deletes the meeting through MeetingManager after confirmation; success closes the screen and
     * failure shows a network error.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.EZ00122);
        dialogBuilder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                dialog.dismiss();
                showLoading();
                MeetingManager.getInstance().deleteMeeting(meeting.getRoomId(), new ResultCallback<Integer>() {
                    @Override
                    public void onResult(int errorCode, Integer data) {
                        hideLoading();
                        switch (errorCode) {
                            case 0:
                                onBackPressed();
                                break;
                            default:
                                DeviceUtils.showNetworkError(context);
                                break;
                        }
                    }
                });
            }
        });
        dialogBuilder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                dialog.dismiss();
            }
        });
        dialog = dialogBuilder.show();
    }

    /**
     * Shows an alert whose only button closes this screen; onMeetingChanged calls it after the
     * screens above have been finished.
     */
    public void updateNetworkStatus() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.EZ00822);
        dialogBuilder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        dialog = dialogBuilder.show();
    }

    /**
     * Matches the code against each entry's "code" value, ignoring case. If nothing matches, an
     * existing timezoneInfo is kept, and the default from TimezoneUtils is used only when none has
     * been set. An empty code skips the search and goes straight to that check.
     */
    private void loadTimezone(String tzCode) {
        ArrayList<HashMap<String, Object>> timezones = TimezoneUtils
                .loadTimezones(this, null);
        if (!TextUtils.isEmpty(tzCode)) {
            for (HashMap<String, Object> timezone : timezones) {
                if (tzCode.equalsIgnoreCase((String) timezone.get("code"))) {
                    timezoneInfo = timezone;
                    break;
                }
            }
        }

        if (timezoneInfo == null) {
            timezoneInfo = TimezoneUtils.getDefaultTimezone(this);
        }
    }

    /**
     * Marks the room as current in MeetingManager, then loads rooms with this activity as the
     * callback; the flow continues in onRoomsLoaded.
     */
    private void startMeeting(long roomNumber) {
        LogUtil.logDebug("MeetingDetailsActivity", "MeetingDetailsActivity roomNumber = " + roomNumber);
        MeetingManager.getInstance().setCurrentRoomByNumber(roomNumber);
        RoomManager.getInstance().loadRoomsDefault(this);
    }

    /**
     * The nickname is the name stored under "lastjoinname" in the "config" preferences, falling
     * back to the logged-in user name with slashes turned into spaces. The native login parameters
     * are set before the room load, which continues in onRoomsLoaded.
     */
    private void joinRoom(long roomNumber) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("config", Context.MODE_PRIVATE); //私有数据
        String username = sharedPreferences.getString("lastjoinname", "");

        LogUtil.logDebug("MeetingDetailsActivity", "joinRoom username = " + username);
        if (TextUtils.isEmpty(username)) {
            username = LoginParam.native_getLoggedUserName().replace("/", " ");
        }
        String email = LoginParam.native_getCurrentLoginAccount();
        LoginParam.native_setUserEmailFromUC(email);
        LoginParam.native_setLoginRoomNumber(roomNumber);
        LoginParam.native_setUserNickName(username);
        MeetingManager.getInstance().setCurrentRoomByNumber(roomNumber);
        RoomManager.getInstance().loadRoomsDefault(this);
    }

    private void showInviteDialog() {
        new InviteDialog(this, meeting, false).showAtLocation(rootContainer, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Checks connectivity first. The edit screen uses request code 1, and its result refreshes the
     * header.
     */
    private void editMeeting() {
        if (meeting != null) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                DeviceUtils.showNetworkError(this);
            } else {
                Intent intent = new Intent(this, EditMeetingActivity.class);
                intent.putExtra("MeetingInfo", (Parcelable) meeting);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
            }
        }
    }

    /**
     * Needs both calendar permissions, and a denial does nothing. After the invite text is
     * generated with the meeting's timezone id, the event keyed by room number is added or updated
     * with the planned times and a 15-minute reminder. The same 15 is stored in RecurrenceManager,
     * and a toast confirms when the calendar write reports success. Error codes other than 0 are
     * ignored.
     */
    private void syncCalendar() {
        String[] permissions = new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
        PermissionManager.getInstance().requestPermissions(this, permissions, new PermissionManager.PermissionCallback() {
            @Override
            public void onGranted() {
                // Does nothing if the activity is no longer active when the permission result
                // arrives.
                if (isActive()) {
                    DeviceUtils.showProgressDialog(getSelfContext(), "");
                    MeetingManager.getInstance().generateInviteText(1, meeting, (String) timezoneInfo.get("timezone_id"), new ResultCallback<String>() {
                        @Override
                        public void onResult(int errorCode, String data) {
                            DeviceUtils.dismissProgressDialog();
                            switch (errorCode) {
                                case 0:
                                    String title = meeting.getRoomName() + MeetingManager.getInstance().getTitleSuffix();
                                    boolean flag = CalendarEventManager
                                            .getInstance(getSelfContext())
                                            .updateOrAddEvent(
                                                    getSelfContext(),
                                                    meeting.getRoomNumber(),
                                                    title,
                                                    data,
                                                    meeting.getAttendUrl(),
                                                    meeting.getHopeStartTime(),
                                                    meeting.getHopeEndTime(),
                                                    15,
                                                    null);

                                    RecurrenceManager.getInstance().setNotifyMinutes(meeting.getRoomNumber(), 15);

                                    if (flag) {
                                        Toast.makeText(getSelfContext(),
                                                getString(R.string.EZ00809), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void onDenied() {
            }
        });
    }

    /**
     * Returns the activity itself, for use inside the anonymous callbacks.
     */
    private Context getSelfContext() {
        return this;
    }

    /**
     * Opens the share screen for the current meeting; no result is expected back.
     */
    private void shareMeetingRecord() {
        Intent intent = new Intent(this, ShareMeetingRecordActivity.class);
        intent.putExtra("MeetingInfo", (Parcelable) meeting);
        startActivity(intent);
        overridePendingTransition(R.anim.popup_in, android.R.anim.fade_out);
    }

    /**
     * Ignores updates for other meetings. For this room, the new object replaces the old one and
     * the whole screen is rebuilt and reloaded.
     */
    @Override
    public void onMeetingUpdated(MRMeeting meeting) {
        if (meeting.getRoomId() == this.meeting.getRoomId()) {
            this.meeting = meeting;
            initData();
            initViews();
            loadStatusIcons();
        }
    }

    /**
     * Applies a pushed invitee list directly, bypassing the load states, then refreshes the
     * invitee page and the tab counts.
     */
    @Override
    public void onInvitersUpdated(MRMeeting meeting, List<MRPerson> inviters) {
        if (meeting != null) {
            if (meeting.getRoomId() == this.meeting.getRoomId()) {
                this.inviterData = inviters;
                updateInvitersView();
                updateTabs(viewPager.getCurrentItem());
            }
        }
    }

    /**
     * For this room, closes the screens opened above it, and the alert from updateNetworkStatus
     * offers the way back.
     */
    @Override
    public void onMeetingChanged(MRMeeting meeting) {
        if (meeting != null) {
            if (meeting.getRoomId() == this.meeting.getRoomId()) {
                ActivityStack.getInstance().finishActivitiesAbove(this);
                updateNetworkStatus();
            }
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace
                .setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingDetailsActivity");
        super.onStart();
    }
}
