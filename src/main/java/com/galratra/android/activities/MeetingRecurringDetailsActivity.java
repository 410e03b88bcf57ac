/*
 * Displays one recurring meeting. A header block shows the host, meeting number, start time,
 * duration and repeat description, and below it is a list whose first entry is the meeting itself,
 * followed by records fetched from MeetingManager.loadRecords. Setup runs in a fixed order: fields
 * and the load callback are prepared, views are bound and filled, then the load starts behind a
 * progress dialog. A popup menu offers edit (the result comes back through onActivityResult),
 * calendar sync and cancel, and list rows open details or start entering a room, which leads to
 * the room-selection and verification dialogs. As a MeetingObserver, the activity reruns its setup
 * when this meeting is updated elsewhere.
 */
package com.galratra.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galratra.android.R;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.bean.MRPerson;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RecurrenceManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.CalendarEventManager;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.TextUtil;
import com.galratra.android.view.LoadingDialog;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class MeetingRecurringDetailsActivity extends EZLoginUserBaseActivity implements View.OnClickListener, RoomsCallback, SelectRoomsDlgFragment.OnRoomSelectedListener, MeetingManager.MeetingObserver {

    /**
     * The meeting being shown, taken from the "MeetingInfo" extra. It is replaced after an edit or
     * an observer update, and every header field and menu action reads it.
     */
    private MRMeeting meeting;

    private ImageButton backButton;
    private ImageButton moreButton;

    private TextView hostText;
    private TextView startTimeText;
    private TextView durationText;
    private TextView repeatText;
    private TextView meetingIdText;

    private RecyclerView recyclerView;

    private MeetingListAdapter adapter;
    /**
     * Backing list for the adapter. Index 0 is always the current meeting, and the loaded records
     * follow it.
     */
    private List<MRMeeting> meetings = new ArrayList<>();

    private PopupWindow moreMenuWindow;
    private ViewGroup moreMenuView;

    private DateFormat dateFormat;

    private LoadingDialog progressDialog;

    /**
     * Receives the records for this meeting's room number. Codes 0 and -1 both count as success.
     */
    private ResultCallback<List<MRMeeting>> meetingCallback;

    private Context context;

    /**
     * Repeat state shown by fillRepeatText. It starts as recurring and is re-read from the edited
     * meeting after a successful edit.
     */
    private boolean isRecurring;
    private String repeatRule;
    private String repeatDescribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingRecurringDetailsActivity");

        setContentView(R.layout.activity_recurring_meetingdetails);

        // The caller must pass the meeting as a Parcelable under "MeetingInfo", which is the same
        // key editMeeting and the row clicks use.
        meeting = getIntent().getParcelableExtra("MeetingInfo");

        // With no meeting there is nothing to show, so the activity finishes. super.onCreate is
        // still called on this path because an Activity must always call through to it.
        if (meeting == null) {
            finish();
            super.onCreate(savedInstanceState);
            return;
        }

        // Registered before loading so updates to this meeting are seen. It is removed again in
        // onDestroy.
        MeetingManager.getInstance().addObserver(this);

        // Order matters here. This step sets dateFormat, repeatDescribe and the first list entry,
        // which selectStatusIcons needs to fill the header and build the adapter, and the adapter
        // must exist before the load callback calls loadStatusIcons.
        updateNetworkStatus();

        selectStatusIcons();

        stopRefresh();

        super.onCreate(savedInstanceState);


    }

    /**
     * Shows the progress dialog and asks MeetingManager for this meeting's records by room number.
     * The answer arrives in meetingCallback.
     */
    private void stopRefresh() {

        showProgress();

        MeetingManager.getInstance().loadRecords(meeting.getRoomNumber(), meetingCallback);

    }

    /**
     * Prepares the shared state the rest of setup relies on: context, progress dialog, date
     * format, the load callback, the repeat description parsed from the rule, and the meeting as
     * the list's first entry.
     */
    private void updateNetworkStatus() {

        context = this;

        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage("");

        dateFormat = DateFormatManager.getInstance().getMediumDateShortTime();

        meetingCallback = new ResultCallback<List<MRMeeting>>() {
            @Override
            public void onResult(int eCode, List<MRMeeting> result) {
                // On success (0 or -1) the list is rebuilt only while the activity is active. For
                // example, a result of two records becomes [meeting, r1, r2]. Other codes just
                // hide the progress dialog.
                switch (eCode) {
                    case -1:
                    case 0:
                        if (isActive()) {
                            hideProgress();
                            // The result is copied into a new list so the current meeting can be
                            // inserted at index 0 without altering the caller's list.
                            meetings = new ArrayList<>(result);
                            meetings.add(0, meeting);
                            loadStatusIcons();
                        }
                        break;
                    default:
                        hideProgress();
                        break;
                }
            }
        };

        isRecurring = true;
        repeatRule = meeting.getRepeatRule();
        // Turns the meeting's repeat rule into readable text once, so fillRepeatText can show it
        // without parsing again.
        repeatDescribe = RecurrenceManager.getInstance().parseRecurrence(meeting.getRepeatRule()).describe(this);
        meetings.add(meeting);

    }

    /**
     * Hands the current list to the adapter and refreshes every row.
     */
    private void loadStatusIcons() {

        adapter.updateItems(meetings);

    }

    /**
     * Looks up the header views and the list, wires the back and more buttons, then fills the
     * header and creates the adapter.
     */
    private void selectStatusIcons() {

        backButton = (ImageButton) findViewById(R.id.btn_back);
        moreButton = (ImageButton) findViewById(R.id.btn_more);

        hostText = (TextView) findViewById(R.id.tv_meeting_host);
        meetingIdText = (TextView) findViewById(R.id.tv_meeting_id);
        startTimeText = (TextView) findViewById(R.id.tv_meeting_starttime);
        durationText = (TextView) findViewById(R.id.tv_meeting_duringtime);
        repeatText = (TextView) findViewById(R.id.tv_meeting_repeat);
        recyclerView = (RecyclerView) findViewById(R.id.rv_meeting_list);

        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        fillMeetingInfo();

        setupRecyclerView();

    }

    /**
     * The adapter starts with the same list object as meetings, so it sees the first entry added
     * in updateNetworkStatus.
     */
    private void setupRecyclerView() {

        adapter = new MeetingListAdapter(meetings);
        recyclerView.setAdapter(adapter);

        // 设置item动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Fills the header from meeting. The duration is derived from the planned end minus the
     * planned start.
     */
    private void fillMeetingInfo() {

        if (meeting != null) {
            hostText.setText(meeting.getOwnerDisplayName());

            meetingIdText.setText("" + meeting.getRoomNumber());

            startTimeText.setText(dateFormat.format(meeting.getHopeStartTime()));

            // The millisecond difference is turned into seconds, then whole hours and leftover
            // minutes. For example, 5,400,000 ms gives 5400 s, which is 1 hour and 30 minutes.
            long duringTime = (meeting.getHopeEndTime() - meeting.getHopeStartTime()) / 1000;
            long hours = duringTime / (60 * 60);
            long minus = (duringTime / 60) % 60;
            // The formatter takes minutes before hours.
            durationText.setText(TextUtil.formatDurationText(this, minus, hours));
        }

        fillRepeatText();

    }

    /**
     * When the meeting is not recurring, the text is cleared rather than keeping an older
     * description.
     */
    private void fillRepeatText() {

        if (isRecurring) {
            repeatText.setText(repeatDescribe);
        } else {
            repeatText.setText("");
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            // The edit, sync and cancel buttons live in the popup menu, which is dismissed before
            // each action runs.
            case R.id.btn_edit:
                dismissMoreMenu();
                editMeeting();
                break;
            case R.id.btn_more:
                if (isMoreMenuShowing()) {
                    dismissMoreMenu();
                } else {
                    showMoreMenu();
                }
                break;
            case R.id.btn_syn_calendar:
                dismissMoreMenu();
                syncToCalendar();
                break;
            case R.id.btn_cancel_schedule:
                dismissMoreMenu();
                cancelSchedule();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {

        MeetingManager.getInstance().removeObserver(this);

        hideProgress();

        super.onDestroy();

    }

    /**
     * Shows progress for the room loading that enterRoom starts. onRoomsLoaded hides it again.
     */
    @Override
    public void onFinished() {

        showProgress();

    }

    @Override
    public void startRefresh() {

        // no implement

    }

    /**
     * A positive system id means a known room, so any open verification dialog is replaced by a
     * new one for that id. Otherwise the activity goes to MeetingHomeActivity and finishes.
     */
    @Override
    public void onRoomSelected(RoomsDetailRsp rsp) {
        long roomId = rsp.getSystemId();
        if (roomId > 0) { // 已知roomId
            // The tag, trailing space included, must match the one used in show below, or the old
            // dialog is not found.
            DialogFragment roomStartedDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("VerificationDlgFragment ");
            if (roomStartedDialog != null) {
                roomStartedDialog.dismiss();
            }

            VerificationDlgFragment
                    .newInstance(1, roomId, null)
                    .show(getSupportFragmentManager(), "VerificationDlgFragment ");
        } else {
            // 选择了本机
            LogUtil.logError("MeetingRecurringDetailsActivity", "TODO: \u9009\u62e9\u4e86\u672c\u673a\u54e6");

            AppUtils.startActivityWithTransition(this, MeetingHomeActivity.class);
            AppUtils.finishWithTransition(this);
        }
    }

    /**
     * Called with the result of RoomManager.loadRoomsDefault. An active config opens the room
     * picker, whose choice comes back to onRoomSelected; otherwise the activity goes home and
     * finishes.
     */
    @Override
    public void onRoomsLoaded(List<RoomsDetailRsp> allRecentJoinRooms, boolean isConfigActive) {

        hideProgress();

        if (isConfigActive) {
            SelectRoomsDlgFragment.newInstance(true, MeetingRecurringDetailsActivity.this)
                    .show(getSupportFragmentManager(), "SelectRoomsDlgFragment ");
        } else {
            AppUtils.startActivityWithTransition(this, MeetingHomeActivity.class);
            AppUtils.finishWithTransition(this);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingRecurringDetailsActivity");
        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    /**
     * Request code 1 matches the one editMeeting uses to start EditMeetingActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            LogUtil.logDebug("MeetingRecurringDetailsActivity", "onActivityResult-requestCode = " + requestCode);
            if (resultCode == RESULT_OK) {
                //更新单个
                meeting = data.getParcelableExtra("MeetingInfo");
                // Only the first entry is replaced, so the loaded records stay in place.
                meetings.set(0, meeting);
                // 更新重复信息
                isRecurring = meeting.isRecurringMeeting();
                if (isRecurring) {
                    repeatRule = meeting.getRepeatRule();
                    repeatDescribe = data.getStringExtra("describe");
                    // The description sent back by the editor is preferred. When it is empty, the
                    // text is parsed from the rule instead. A non-recurring result keeps the old
                    // text, but fillRepeatText then shows nothing.
                    if (TextUtils.isEmpty(repeatDescribe)) {
                        repeatDescribe = RecurrenceManager.getInstance().parseRecurrence(repeatRule).describe(this);
                    }
                }
                fillMeetingInfo();
                loadStatusIcons();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Builds the popup once and reuses it. Each call repositions it just below the more button.
     */
    private void showMoreMenu() {

        if (moreMenuWindow == null) {
            moreMenuView = (ViewGroup) View.inflate(this, R.layout.popmenu_recurring_meeting_operation, null);
            Button editButton = (Button) moreMenuView.findViewById(R.id.btn_edit);
            Button syncButton = (Button) moreMenuView.findViewById(R.id.btn_syn_calendar);
            Button cancelButton = (Button) moreMenuView.findViewById(R.id.btn_cancel_schedule);
            editButton.setOnClickListener(this);
            syncButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            // In guest mode the sync button's whole parent row is hidden.
            if (DeviceUtils.isGuestMode()) {
                ((ViewGroup) syncButton.getParent()).setVisibility(View.GONE);
            }

            moreMenuWindow = new PopupWindow(moreMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable is set so that, together with outside-touchable, taps outside
            // the popup dismiss it.
            moreMenuWindow.setBackgroundDrawable(new BitmapDrawable());
            moreMenuWindow.setOutsideTouchable(true);
            moreMenuWindow
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            moreMenuView.setLayoutParams(parms);
        }

        //保存菜单的位置
        int[] buttonLocationMeetingName = new int[2];
        // The popup's top-left is the button's screen x, and its y is the button's screen y plus
        // its measured height.
        moreButton.getLocationOnScreen(buttonLocationMeetingName);

        moreMenuWindow.showAtLocation(moreButton, Gravity.NO_GRAVITY,
                buttonLocationMeetingName[0], buttonLocationMeetingName[1] + moreButton.getMeasuredHeight());

    }

    private void dismissMoreMenu() {

        if (moreMenuWindow != null && moreMenuWindow.isShowing()) {
            moreMenuWindow.dismiss();
        }

    }

    private boolean isMoreMenuShowing() {

        return moreMenuWindow != null && moreMenuWindow.isShowing();

    }

    private void showProgress() {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    private void hideProgress() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * Sends the meeting's current room, description and times to updateMeeting with null and -1 in
     * the last two arguments. Progress is hidden on every answer.
     */
    private void cancelSchedule() {

        showProgress();

        MeetingManager.getInstance()
                .updateMeeting(
                        meeting.getRoomId(),
                        meeting.getRoomName(),
                        meeting.getRoomDesc(),
                        meeting.getHopeStartTime(),
                        meeting.getHopeEndTime(),
                        meeting.getTimeZoneCode(),
                        null,
                        -1,
                        new ResultCallback<Integer>() {
                            @Override
                            public void onResult(int eCode, Integer result) {

                                hideProgress();

                                // On success the activity closes, then the device calendar is
                                // brought in line. A notify value of -2 deletes the events tagged
                                // with this room number, and any other value saves an event with
                                // that many reminder minutes. Any other code shows a network
                                // error.
                                switch (eCode) {
                                    case 0:
                                        onBackPressed();

                                        int minutes = RecurrenceManager.getInstance().getNotifyMinutes(meeting.getRoomNumber());
                                        if (minutes == -2) {
                                            CalendarEventManager.getInstance(context).deleteEventsByTag(context, meeting.getRoomNumber());
                                        } else {
                                            CalendarEventManager.getInstance(context).saveEvent(context,
                                                    meeting.getRoomName(),
                                                    meeting.getRoomDesc(),
                                                    meeting.getOwnerDisplayName(),
                                                    meeting.getRoomNumber(),
                                                    meeting.getHopeStartTime(),
                                                    meeting.getHopeEndTime(),
                                                    minutes,
                                                    null);
                                        }
                                        break;
                                    default:
                                        // 网络断开
                                        DeviceUtils.showNetworkError(context);
                                        break;
                                }
                            }
                        }
                );

    }

    /**
     * Selects the room as current, then loads rooms with this activity as the RoomsCallback, which
     * ends in onRoomsLoaded.
     */
    private void enterRoom(long roomNumber) {

        LogUtil.logDebug("MeetingRecurringDetailsActivity", "MeetingRecurringDetailsActivity roomNumber = " + roomNumber);

        MeetingManager.getInstance().setCurrentRoomByNumber(roomNumber);

        RoomManager.getInstance().loadRoomsDefault(this);

    }

    private void editMeeting() {

        if (meeting == null) {
            return;
        }

        // Editing needs a network connection, so without one the activity only shows the network
        // error.
        if (!NetworkUtils.isNetworkAvailable(MeetingRecurringDetailsActivity.this)) {
            DeviceUtils.showNetworkError(MeetingRecurringDetailsActivity.this);
        } else {
            Intent intent = new Intent(MeetingRecurringDetailsActivity.this, EditMeetingActivity.class);
            intent.putExtra("MeetingInfo", (Parcelable) meeting);
            // The meeting comes back through onActivityResult with request code 1.
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
        }

    }

    /**
     * Adds the meeting to the device calendar with its repeat rule as an RFC recurrence string.
     * The success toast appears only when the add returns true.
     */
    private void syncToCalendar() {

        boolean result = CalendarEventManager.getInstance(this).addEventWithReminder(this,
                meeting.getRoomName(),
                meeting.getRoomDesc(),
                meeting.getOwnerDisplayName(),
                meeting.getRoomNumber(),
                meeting.getHopeStartTime(),
                meeting.getHopeEndTime(),
                RecurrenceManager.getInstance().parseRecurrence(meeting.getRepeatRule()).toRfcString()
        );

        if (result) {
            Toast.makeText(this, getString(R.string.EZ00809), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Only updates for the same room id are applied. They rerun the same three setup steps as
     * onCreate with the new meeting.
     */
    @Override
    public void onMeetingUpdated(MRMeeting meeting) {

        if (meeting.getRoomId() == this.meeting.getRoomId()) {
            this.meeting = meeting;
            updateNetworkStatus();

            selectStatusIcons();

            stopRefresh();
        }

    }

    @Override
    public void onInvitersUpdated(MRMeeting meeting, List<MRPerson> people) {

    }

    @Override
    public void onMeetingChanged(MRMeeting meeting) {

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingRecurringDetailsActivity");
        super.onStart();
    }

    /**
     * Lays the list out as a header, the current meeting, a second header, then the history
     * records. For example, 3 items give 5 rows: 0 header, 1 items[0], 2 header, 3 items[1], 4
     * items[2].
     */
    class MeetingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MRMeeting> items;

        MeetingListAdapter(List<MRMeeting> items) {
            this.items = items;
        }

        /**
         * Replaces the list reference and redraws all rows.
         */
        public void updateItems(List<MRMeeting> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MeetingViewHolder) holder, position);
        }

        public MeetingViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewGroup view;
            // Type 1 is the upcoming-meeting row and type 2 a history row. Any other type gets the
            // header layout.
            if (viewType == 1) {
                view = (ViewGroup) inflater.inflate(R.layout.item_recurring_coming_meeting, parent, false);
            } else if (viewType == 2) {
                view = (ViewGroup) inflater.inflate(R.layout.item_recurring_history_meeting, parent, false);
            } else {
                // header
                view = (ViewGroup) inflater.inflate(R.layout.item_recurring_meetinglist_decor, parent, false);
            }
            return new MeetingViewHolder(view);
        }

        /**
         * Each row type maps back to items differently: type 1 by position minus 1, type 2 by
         * position minus 2, and headers use no item.
         */
        public void bindHolder(final MeetingViewHolder holder, final int position) {

            if (getItemViewType(position) == 1) {

                // Position 1 maps to items[0], which is always the current meeting.
                final MRMeeting item = items.get(position - 1);

                holder.nameText.setText(item.getRoomName());
                holder.divider.setVisibility(View.GONE);

                // The subject area is hidden when the description is empty.
                if (TextUtils.isEmpty(item.getRoomDesc())) {
                    holder.subjectLayout.setVisibility(View.GONE);
                } else {
                    holder.subjectLayout.setVisibility(View.VISIBLE);
                    holder.subjectText.setText(item.getRoomDesc());
                }

                holder.operateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        enterRoom(item.getRoomNumber());
                    }
                });

                holder.itemView.setTag(item);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MRMeeting meeting = (MRMeeting) v.getTag();

                        Intent intent = new Intent(getApplicationContext(), MeetingDetailsActivity.class);
                        intent.putExtra("MeetingInfo", (Parcelable) meeting);
                        startActivity(intent);
                        overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                    }
                });


            } else if (getItemViewType(position) == 2) {

                // Positions from 3 on map to items[1] and later, skipping the two headers.
                MRMeeting item = items.get(position - 2);

                holder.nameText.setText(item.getRoomName());

                String startTime = DateFormatManager.getInstance().getMediumDateShortTime().format(item.getRealStartTime());
                String endTime = dateFormat.format(item.getEndTime());

                holder.timeText.setText(startTime + " - " + endTime);

                holder.itemView.setTag(item);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MRMeeting meeting = (MRMeeting) v.getTag();

                        Intent intent = new Intent(getApplicationContext(), MeetingDetailsActivity.class);
                        intent.putExtra("MeetingInfo", (Parcelable) meeting);
                        startActivity(intent);
                        overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                    }
                });

            } else {

                // The first header uses string EZ00823 with no divider. The header at position 2
                // uses EZ00824 with its divider shown.
                if (position == 0) {
                    holder.headerText.setText(R.string.EZ00823);
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.headerText.setText(R.string.EZ00824);
                    holder.divider.setVisibility(View.VISIBLE);
                }

            }

        }

        /**
         * Positions 0 and 2 are headers, position 1 is type 1, and every later position is type 2.
         */
        @Override
        public int getItemViewType(int position) {

            return position == 0 || position == 2 ? 0 : position == 1 ? 1 : 2;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * An empty list shows no rows. One item adds only the first header, giving 2 rows, and n
         * items (n ≥ 2) add both headers, giving n + 2 rows.
         */
        @Override
        public int getItemCount() {

            return items.size() == 0 ? 0 :
                    items.size() == 1 ? items.size() + 1 :
                            items.size() + 2;

        }

        /**
         * One holder serves all three layouts. Views absent from a layout come back null from
         * findViewById, so binding touches only the fields that the row's type uses.
         */
        public class MeetingViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public View subjectLayout;
            public TextView subjectText;
            public TextView operateText;
            public TextView timeText;
            public View divider;

            public TextView headerText;

            public MeetingViewHolder(View itemView) {

                super(itemView);

                nameText = (TextView) itemView.findViewById(R.id.tv_meeting_name);
                subjectLayout = itemView.findViewById(R.id.layout_meeting_subject);
                subjectText = (TextView) itemView.findViewById(R.id.tv_meeting_subject);
                operateText = (TextView) itemView.findViewById(R.id.meeting_operate);
                timeText = (TextView) itemView.findViewById(R.id.tv_meeting_time);

                divider = itemView.findViewById(R.id.v_line);
                headerText = (TextView) itemView.findViewById(R.id.tv_header);

            }

        }

    }

}
