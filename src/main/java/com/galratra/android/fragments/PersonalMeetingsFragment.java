/*
 * Shows personal meetings in a three-page pager (upcoming, history and recurring), with a tab row
 * above it and a floating button that opens a pop-up menu for starting, scheduling or joining
 * meetings. The child page fragments and this fragment share one Handler, built in onCreate, and
 * pages send it message codes: 0 to start, 1 to join, 2 to open details and 3 to create a meeting.
 * Starting or joining sets startMeetingFlag, selects a room through MeetingManager, and asks
 * RoomManager to load rooms with this fragment as the callback. onRoomsLoaded then either opens
 * MeetingHomeActivity directly or shows a room picker, and onRoomSelected may show a verification
 * dialog before opening it. The pop-up menu is built on first use and reused after that; it dims
 * the activity window through a shared ValueAnimator and animates its own children in and out.
 */
package com.galratra.android.fragments;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.EditMeetingActivity;
import com.galratra.android.activities.MeetingDetailsActivity;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingJoinActivity;
import com.galratra.android.activities.MeetingRecurringDetailsActivity;
import com.galratra.android.adapter.FragmentListPagerAdapter;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the pager's page listener, the click listener for the tabs and the float button, the
 * RoomsCallback for room loading, and the receiver of the room picker's selection.
 */
public class PersonalMeetingsFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, RoomsCallback,
        SelectRoomsDlgFragment.OnRoomSelectedListener {
    private ImageButton floatButton;
    private View layoutComing, layoutHistory, layoutRecurring, comingLine, historyLine, recurringLine;
    /**
     * The list order sets the page index used everywhere else: 0 is upcoming, 1 is history and 2
     * is recurring. onClick, updateTabColors and updateFragmentVisibility all depend on this
     * order.
     */
    ArrayList<Fragment> fragments;
    private PersonalComingMeetingsFragment comingFragment;
    private PersonalHistoryMeetingsFragment historyFragment;
    private PersonalRecurringMeetingsFragment recurringFragment;
    private TextView tvComing, tvHistory, tvRecurring;
    private PopupWindow floatMenuWindow;
    private ViewGroup floatMenuView;
    /**
     * Both showFloatMenu and hideFloatMenu replace this animator, and the pop-up's dismiss
     * listener cancels whichever one is current, so a late frame cannot dim the window again.
     */
    ValueAnimator alphaAnimator = null;
    /**
     * Set by the pop-up menu: 1 for voice, 2 for share and 0 for every other button. It is put
     * into the intent only when startMeetingFlag is false.
     */
    private int meetingType;
    /**
     * True when a real room number is started or a room is joined, and false for an instant
     * meeting started with room number -1. It chooses which extras go to MeetingHomeActivity.
     */
    private boolean startMeetingFlag;
    private LinearLayout noNetworkLayout;
    private FragmentListPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private Handler handler;

    public static String getLogTag() {
        return "PersonalMeetingsFragment";
    }

    /**
     * Returns a new fragment with no arguments Bundle set.
     */
    public static PersonalMeetingsFragment newInstance(String param1, String param2) {
        PersonalMeetingsFragment fragment = new PersonalMeetingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so that the child fragments, the fragments list and the handler all
        // exist before onViewCreated builds the pager adapter from them.
        initFragments();

    }

    private void initFragments() {
        // The Handler is created without a Looper argument, so it binds to the looper of the
        // thread running onCreate and its callback runs there. Returning false lets the default
        // Handler.handleMessage run after this callback.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                MRMeeting meeting = null;
                // Only an MRMeeting payload is used. Any other msg.obj leaves meeting null.
                if (msg.obj instanceof MRMeeting)
                    meeting = (MRMeeting) msg.obj;
                switch (msg.what) {
                    case 0: // start meeting
                        // Code 0 without a meeting means an instant meeting, which goes through
                        // startMeeting with the -1 room number.
                        if (meeting != null) {
                            startMeeting(meeting.getRoomNumber());
                        } else {
                            startInstantMeeting();
                        }
                        break;
                    case 1: // join meeting
                        // Anyone who sends code 1 must put an MRMeeting in msg.obj, because
                        // getRoomNumber is called here with no null check.
                        joinRoom(meeting.getRoomNumber());
                        break;
                    case 2: // meeting details
                        Intent intent;
                        // An arg1 of 1 opens the recurring-meeting details screen. Any other value
                        // opens the single-meeting details screen.
                        if (msg.arg1 == 1) {
                            intent = new Intent(getActivity(), MeetingRecurringDetailsActivity.class);
                        } else {
                            intent = new Intent(getActivity(), MeetingDetailsActivity.class);
                        }
                        // The meeting is passed under the key "MeetingInfo" as a Parcelable, so
                        // MRMeeting must implement Parcelable for this cast to succeed.
                        intent.putExtra("MeetingInfo", (Parcelable) meeting);
                        startActivity(intent);
                        // overridePendingTransition must follow startActivity to apply the
                        // slide-in and fade-out pair to that launch.
                        getActivity().overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                        break;
                    case 3: // new meeting
                        AppUtils.startActivityWithTransition(getActivity(), EditMeetingActivity.class);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        comingFragment = new PersonalComingMeetingsFragment();
        historyFragment = new PersonalHistoryMeetingsFragment();
        recurringFragment = new PersonalRecurringMeetingsFragment();
        fragments = new ArrayList<Fragment>();
        fragments.add(comingFragment);
        fragments.add(historyFragment);
        fragments.add(recurringFragment);
        // All three pages share this one handler, so their requests all reach the switch above.
        comingFragment.setHandler(handler);
        historyFragment.setHandler(handler);
        recurringFragment.setHandler(handler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_meeting_record, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvComing = (TextView) view.findViewById(R.id.tv_coming);
        tvHistory = (TextView) view.findViewById(R.id.tv_history);
        tvRecurring = (TextView) view.findViewById(R.id.tv_recurring);
        layoutComing = view.findViewById(R.id.layout_coming);
        layoutHistory = view.findViewById(R.id.layout_history);
        layoutRecurring = view.findViewById(R.id.layout_recurring);
        comingLine = view.findViewById(R.id.v_coming_line);
        historyLine = view.findViewById(R.id.v_history_line);
        recurringLine = view.findViewById(R.id.v_recurring_line);
        floatButton = (ImageButton) view.findViewById(R.id.btn_float);
        viewPager = (ViewPager) view.findViewById(R.id.layout_meeting);
        // The adapter gets the fragments list built in onCreate and uses getFragmentManager(), the
        // manager this fragment is attached to.
        pagerAdapter = new FragmentListPagerAdapter(getFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The listener is registered before setCurrentItem(0). Item 0 is already current on a new
        // ViewPager, so no page-selected callback is expected; that is why updateTabColors(0) is
        // called directly below, and updateFragmentVisibility does not run for the first page.
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        noNetworkLayout = (LinearLayout) view.findViewById(R.id.layout_nonet);
        // The no-network banner starts hidden; setNoNetworkVisible changes it later.
        noNetworkLayout.setVisibility(View.GONE);

        layoutComing.setOnClickListener(this);
        layoutHistory.setOnClickListener(this);
        layoutRecurring.setOnClickListener(this);
        floatButton.setOnClickListener(this);
        updateTabColors(0);

    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Hides any waiting indicator that onFinished showed, so it does not outlive this
        // fragment's view.
        DeviceUtils.hideWaiting();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startInstantMeeting() {
        // -1 is the marker for an instant meeting; it makes startMeeting set startMeetingFlag to
        // false.
        startMeeting(-1L);
    }

    private void startMeeting(long roomNumber) {
        LogUtil.logDebug(getLogTag(), "roomNumber = " + roomNumber);
        // For example, room 12345 sets the flag to true, and -1 sets it to false, which later adds
        // start_meeting_type to the intent.
        startMeetingFlag = (roomNumber != -1L);
        MeetingManager.getInstance().setCurrentRoomByNumber(roomNumber);
        // Passing this as the RoomsCallback means the results come back through onFinished and
        // onRoomsLoaded.
        RoomManager.getInstance().loadRoomsDefault(this);
    }

    private void joinRoom(long roomNumber) {
        // Reads the "config" preferences in mode 0, which is MODE_PRIVATE, to reuse the last name
        // entered for joining.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("config", 0);
        String username = sharedPreferences.getString("lastjoinname", "");

        startMeetingFlag = true;
        LogUtil.logDebug(getLogTag(), "joinRoom username = " + username);
        // If no saved join name exists, the logged-in user name is used with each "/" replaced by
        // a space, so "a/b" becomes "a b".
        String logName = TextUtils.isEmpty(username) ? LoginParam.native_getLoggedUserName().replace("/", " ") : username;
        // These native login values are set before the room load starts, so they are already in
        // place when MeetingHomeActivity opens.
        LoginParam.native_setUserEmailFromUC(LoginParam.native_getCurrentLoginAccount());
        LoginParam.native_setLoginRoomNumber(Long.valueOf(roomNumber));
        LoginParam.native_setUserNickName(logName);
        MeetingManager.getInstance().setCurrentRoomByNumber(roomNumber);
        RoomManager.getInstance().loadRoomsDefault(this);
    }

    @Override
    public void onFinished() {
        // Shows the waiting indicator; onRoomsLoaded and onDestroyView both hide it.
        DeviceUtils.showWaiting(getActivity());
    }

    @Override
    public void onRoomSelected(RoomsDetailRsp r) {
        // A system id greater than 0 goes through the verification dialog first. Zero or a
        // negative id opens MeetingHomeActivity directly in the else branch.
        long d = r.getSystemId();
        LogUtil.logError(getLogTag(), "onSelectDevice id = " + d);
        if (d > 0) {
            // Any dialog already shown under this tag is dismissed first, so only one is open at a
            // time. The tag must match the one passed to show below exactly, including the
            // trailing space.
            Fragment prev = getFragmentManager().findFragmentByTag("VerificationDlgFragment ");
            if (prev != null) {
                ((DialogFragment) prev).dismiss();
            }
            VerificationDlgFragment verficationDialog = VerificationDlgFragment.newInstance(2,
                    d, new VerificationDlgFragment.VerificationCallback() {
                        @Override
                        public void onVerified(boolean cancel, long appid, String pass, A2Base.A2StateType state) {
                            // When cancel is true, nothing is launched and the user stays on this
                            // screen.
                            if (!cancel) {
                                Intent intent = new Intent(getContext(), MeetingHomeActivity.class);
                                intent.putExtra("START_MEETING", startMeetingFlag);
                                if (!startMeetingFlag) {
                                    intent.putExtra("start_meeting_type", meetingType);
                                }
                                // a2Id is added only when the verified app id is positive, so the
                                // receiving activity gets no a2Id extra otherwise.
                                if (appid > 0) {
                                    intent.putExtra("a2Id", appid);
                                }
                                getContext().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            verficationDialog.show(getFragmentManager(), "VerificationDlgFragment ");

        } else {
            LogUtil.logError(getLogTag(), "TODO: 选择了本机哦");
            // This path uses the same extras as the verified path, but never includes a2Id.
            Intent intent = new Intent(getContext(), MeetingHomeActivity.class);
            intent.putExtra("START_MEETING", startMeetingFlag);
            if (!startMeetingFlag) {
                intent.putExtra("start_meeting_type", meetingType);
            }
            getContext().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
        }

    }

    @Override
    public void startRefresh() {

    }

    @Override
    public void onRoomsLoaded(List<RoomsDetailRsp> rooms, boolean modifiable) {

        DeviceUtils.hideWaiting();
        // If modifiable is true, the user picks a room in SelectRoomsDlgFragment and the flow
        // continues in onRoomSelected. If it is false, MeetingHomeActivity opens at once with the
        // same START_MEETING and start_meeting_type extras.
        if (modifiable) {
            // Dismisses an earlier picker with the same tag, trailing space included, before
            // showing a new one.
            Fragment prev = getFragmentManager().findFragmentByTag("SelectRoomsDlgFragment ");
            if (prev != null) {
                ((DialogFragment) prev).dismiss();
            }
            // Passes this fragment as the OnRoomSelectedListener, so the user's choice comes back
            // to onRoomSelected.
            SelectRoomsDlgFragment selectRoomsDlgFragment = SelectRoomsDlgFragment.newInstance(true, this);
            selectRoomsDlgFragment.show(getFragmentManager(), "SelectRoomsDlgFragment ");

        } else {
            Intent intent = new Intent(getActivity(), MeetingHomeActivity.class);
            intent.putExtra("START_MEETING", startMeetingFlag);
            if (!startMeetingFlag) {
                intent.putExtra("start_meeting_type", meetingType);
            }
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab responds to both its layout id and its text id. The text ids and
        // tv_schedule_meeting are handled for any view that sends its clicks to this listener.
        switch (v.getId()) {
            case R.id.layout_recurring:
            case R.id.tv_recurring:
                viewPager.setCurrentItem(2);
                break;
            case R.id.layout_history:
            case R.id.tv_history:
                viewPager.setCurrentItem(1);
                break;
            case R.id.btn_float:
                showFloatMenu();
                break;
            case R.id.layout_coming:
            case R.id.tv_coming:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_schedule_meeting:
                AppUtils.startActivityWithTransition(getActivity(), EditMeetingActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight and the child fragment flags in step with the page, whether it
        // changed by a swipe or by a tab click through setCurrentItem.
        updateTabColors(position);
        updateFragmentVisibility(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Passes true to the flag setter of the selected page's fragment and false to the other two.
     * An index outside 0 to 2 changes nothing.
     */
    private void updateFragmentVisibility(int tabId) {
        switch (tabId) {
            case 0:  // Coming
                comingFragment.setForceReload(true);
                historyFragment.setPendingRefresh(false);
                recurringFragment.setAutoRefresh(false);
                break;

            case 1: // History
                comingFragment.setForceReload(false);
                historyFragment.setPendingRefresh(true);
                recurringFragment.setAutoRefresh(false);
                break;

            case 2: // Recurring
                comingFragment.setForceReload(false);
                historyFragment.setPendingRefresh(false);
                recurringFragment.setAutoRefresh(true);
                break;
        }
    }

    /**
     * The selected tab gets blue text and a visible underline. The other two get grey text and
     * their underlines set to GONE. Any other index leaves the tabs unchanged.
     */
    private void updateTabColors(int tabId) {
        switch (tabId) {
            case 0:
                tvComing.setTextColor(getResources().getColor(R.color.bluetxt));
                tvHistory.setTextColor(getResources().getColor(R.color.greytxt));
                tvRecurring.setTextColor(getResources().getColor(R.color.greytxt));
                comingLine.setVisibility(View.VISIBLE);
                historyLine.setVisibility(View.GONE);
                recurringLine.setVisibility(View.GONE);
                break;
            case 1:
                tvComing.setTextColor(getResources().getColor(R.color.greytxt));
                tvHistory.setTextColor(getResources().getColor(R.color.bluetxt));
                tvRecurring.setTextColor(getResources().getColor(R.color.greytxt));
                comingLine.setVisibility(View.GONE);
                historyLine.setVisibility(View.VISIBLE);
                recurringLine.setVisibility(View.GONE);
                break;
            case 2:
                tvComing.setTextColor(getResources().getColor(R.color.greytxt));
                tvHistory.setTextColor(getResources().getColor(R.color.greytxt));
                tvRecurring.setTextColor(getResources().getColor(R.color.bluetxt));
                comingLine.setVisibility(View.GONE);
                historyLine.setVisibility(View.GONE);
                recurringLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the pop-up view, its window and all button handlers once. showFloatMenu calls it only
     * while floatMenuWindow is still null.
     */
    private void createFloatMenu() {
        floatMenuView = (ViewGroup) View.inflate(getContext(), R.layout.popmenu_float, null);
        Button scheduleBtn = (Button) floatMenuView.findViewById(R.id.float_popmenu_schedule);
        Button videoBtn = (Button) floatMenuView.findViewById(R.id.float_popmenu_video);
        Button voiceBtn = (Button) floatMenuView.findViewById(R.id.float_popmenu_voice);
        Button shareBtn = (Button) floatMenuView.findViewById(R.id.float_popmenu_share);
        Button joinBtn = (Button) floatMenuView.findViewById(R.id.float_popmenu_join);

        View closeView = floatMenuView.findViewById(R.id.float_popmenu_close);

        // The pop-up fills the screen, and the final true makes it focusable, so outside touches
        // and the back key go to the pop-up instead of the screen behind it.
        floatMenuWindow = new PopupWindow(floatMenuView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                true);

        floatMenuWindow.setTouchable(true);
        floatMenuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        floatMenuView.setLayoutParams(params);
        // Measuring with an AT_MOST limit of Short.MAX_VALUE gives the children measured sizes
        // before the first show. The padding below reads closeView's measured size, and the slide
        // animations read each child's measured height.
        floatMenuView.measure(View.MeasureSpec.makeMeasureSpec(Short.MAX_VALUE, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(Short.MAX_VALUE, View.MeasureSpec.AT_MOST));

        floatMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing by any route brings back the float button, restores full window alpha
                // and removes the dim flag that showFloatMenu added.
                floatButton.setVisibility(View.VISIBLE);
                WindowManager.LayoutParams attrs = getActivity().getWindow()
                        .getAttributes();
                attrs.alpha = 1.0f;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                if (alphaAnimator != null) {
                    alphaAnimator.cancel();
                }
            }
        });

        // Pad the menu so its close button sits over the float button
        int[] location = new int[2];
        // This depends on the float button already being laid out, because its position in the
        // window and its measured size both feed the padding.
        floatButton.getLocationInWindow(location);
        // Right padding is the distance from the float button's right edge to the screen edge,
        // plus half the width difference, minus 1dp. For example, a width of 1080, button x 900,
        // button width 144, close width 120 and 1dp = 3px give 36 + 12 - 3 = 45.
        int right = getResources().getDisplayMetrics().widthPixels - location[0] - floatButton.getMeasuredWidth() +
                (floatButton.getMeasuredWidth() - closeView.getMeasuredWidth()) / 2 - AppUtils.dipToPx(getContext(), 1.0f);
        // The same calculation is done vertically, but with 2dp added instead of 1dp subtracted.
        // For example, a height of 1920, button y 1700, height 144, close height 120 and 2dp = 6px
        // give 76 + 12 + 6 = 94.
        int bottom = getResources().getDisplayMetrics().heightPixels - location[1] - floatButton.getMeasuredHeight()
                + ((floatButton.getMeasuredHeight() - closeView.getMeasuredHeight()) / 2 + AppUtils.dipToPx(getContext(), 2.0f));
        floatMenuView.setPadding(0, 0, right, bottom);

        View.OnClickListener onClicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop-up closes at once, without the hide animation, and the dismiss listener
                // restores the window before the meeting starts.
                floatMenuWindow.dismiss();
                switch (v.getId()) {
                    case R.id.float_popmenu_voice:
                        // Voice maps to 1 and share to 2. Video falls to the default of 0. All
                        // three then start an instant meeting.
                        meetingType = 1;
                        break;
                    case R.id.float_popmenu_share:
                        meetingType = 2;
                        break;
                    default:
                        meetingType = 0;
                        break;
                }
                startInstantMeeting();
            }
        };
        videoBtn.setOnClickListener(onClicker);
        voiceBtn.setOnClickListener(onClicker);
        shareBtn.setOnClickListener(onClicker);
        scheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatMenuWindow.dismiss();
                AppUtils.startActivityWithTransition(getActivity(), EditMeetingActivity.class);
            }
        });
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatMenuWindow.dismiss();
                AppUtils.startActivityWithTransition(getActivity(), MeetingJoinActivity.class);
            }
        });

        // A tap on the backdrop or on the close control runs the animated hide instead of an
        // immediate dismiss.
        floatMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFloatMenu();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFloatMenu();
            }
        });

    }

    private void showFloatMenu() {
        // The window and view are created only once, and every later show reuses them.
        if (floatMenuWindow == null) {
            createFloatMenu();
        }

        final Button shareBtn = (Button) floatMenuView.findViewById(R.id.float_popmenu_share);
        // The share button is hidden when DeviceUtils reports sharing as unavailable, or when the
        // API level is below 21. It is checked on every show, so the result can change between
        // shows.
        if(DeviceUtils.isShareUnavailable()){
            shareBtn.setVisibility(View.GONE);
        }else {
            shareBtn.setVisibility(android.os.Build.VERSION.SDK_INT < 21 ? View.GONE : View.VISIBLE);
        }

        // The animator writes each frame's alpha into this same attributes object and applies it
        // to the window again.
        final WindowManager.LayoutParams attrs = getActivity().getWindow()
                .getAttributes();
        // Fades the window from 1.0 to 0.3 over 150 ms, starting after a 50 ms delay.
        alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.3f);
        alphaAnimator.setDuration(150);
        alphaAnimator.setInterpolator(new LinearInterpolator());

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                attrs.alpha = (Float) animation.getAnimatedValue();
                getActivity().getWindow()
                        .setAttributes(attrs);
            }
        });
        alphaAnimator.setStartDelay(50);

        // Gravity.BOTTOM with zero offsets shows the pop-up at the bottom of the window that
        // floatButton belongs to.
        floatMenuWindow.showAtLocation(floatButton, Gravity.BOTTOM, 0, 0);

        LogUtil.logDebug(getLogTag(), "android.os.Build.VERSION.SDK_INT !=24");
        int count = floatMenuView.getChildCount();
        TranslateAnimation transAnimation;
        // Every child except the last starts lower by (count - 1 - i) of its own heights and
        // slides up to its place. With count 6, child 0 starts 5 heights down and child 4 starts 1
        // height down, so the items spread out from the button.
        for (int i = 0; i < count - 1; i++) {
            View v = floatMenuView.getChildAt(i);
            transAnimation = new TranslateAnimation(
                    0,
                    0,
                    (count - 1 - i) * v.getMeasuredHeight(),
                    0);
            transAnimation
                    .setInterpolator(new AccelerateDecelerateInterpolator());
            transAnimation.setDuration(150);
            v.setAnimation(transAnimation);
        }

        // Moving the close view to the end of the child list makes it the child taken just below,
        // so it is the one that gets the rotation.
        floatMenuView.findViewById(R.id.float_popmenu_close).bringToFront();
        View v = floatMenuView.getChildAt(floatMenuView.getChildCount() - 1);
        // The close control turns from 45 degrees back to 0 around its center.
        RotateAnimation rotate = new RotateAnimation(45, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(150);
        v.setAnimation(rotate);

        if (alphaAnimator != null) {
            alphaAnimator.start();
        }

        // The dim flag and the hidden float button both stay in effect until the dismiss listener
        // reverses them.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        floatButton.setVisibility(View.GONE);
    }

    private void hideFloatMenu() {
        // Does nothing if the menu has never been created.
        if (floatMenuWindow != null) {
            floatButton.setVisibility(View.VISIBLE);

            final WindowManager.LayoutParams attrs = getActivity().getWindow()
                    .getAttributes();
            // Fades the window back from 0.3 to 1.0 over 100 ms. The frame that reaches 1.0
            // dismisses the pop-up if it is still showing.
            alphaAnimator = ValueAnimator.ofFloat(0.3f, 1.0f);
            alphaAnimator.setDuration(100);
            alphaAnimator.setInterpolator(new LinearInterpolator());
            alphaAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            attrs.alpha = (Float) animation.getAnimatedValue();
                            getActivity().getWindow().setAttributes(
                                    attrs);
                            if (attrs.alpha == 1.0f) {
                                if (floatMenuWindow.isShowing()) {
                                    floatMenuWindow.dismiss();
                                }
                            }
                        }
                    });
            alphaAnimator.setStartDelay(50);
            if (alphaAnimator != null) {
                alphaAnimator.start();
            }

            int count = floatMenuView.getChildCount();
            TranslateAnimation transAnimation;
            // One listener is shared by every slide and by the rotation. The first animation to
            // end dismisses the pop-up, and the isShowing check makes the later ones do nothing.
            Animation.AnimationListener animListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (floatMenuWindow.isShowing()) {
                        floatMenuWindow.dismiss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };

            for (int i = 0; i < count - 1; i++) {
                View v = floatMenuView.getChildAt(i);
                // The reverse of the show animation: each child slides down by (count - 1 - i)
                // heights over 100 ms.
                transAnimation = new TranslateAnimation(
                        0,
                        0,
                        0,
                        (count - 1 - i) * v.getMeasuredHeight()
                );
                transAnimation
                        .setInterpolator(new AccelerateDecelerateInterpolator());
                transAnimation.setDuration(100);
                v.setAnimation(transAnimation);

                transAnimation.setAnimationListener(animListener);
                v.startAnimation(transAnimation);
            }

            View v = floatMenuView.getChildAt(floatMenuView.getChildCount() - 1);
            // The close control turns from 0 to 45 degrees, the reverse of the show rotation.
            RotateAnimation rotate = new RotateAnimation(0, 45, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(100);
            v.setAnimation(rotate);
            rotate.setAnimationListener(animListener);
            v.startAnimation(rotate);
        }
    }

    public void onTabSwitched(int index) {


    }

    public void setNoNetworkVisible(boolean visible) {
        if (getView() != null) {
            // Passing true sets the banner to GONE and false sets it to VISIBLE. The getView check
            // makes this do nothing before the view exists or after it is destroyed.
            noNetworkLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Asks only the upcoming and history pages to refresh. The recurring page is not called here.
     */
    public void refreshLists() {
        if (comingFragment != null)
            comingFragment.refreshIfResumed();
        if (historyFragment != null)
            historyFragment.reloadIfResumed();
    }
}
