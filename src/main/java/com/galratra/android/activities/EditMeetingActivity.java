/*
 * Lets the user create a meeting, or edit one passed in the "MeetingInfo" intent extra, then sends
 * it to MeetingManager and can also write it into the device calendar. onCreate first reads the
 * extra and prepares time zone, duration, recurrence and notify data (updateNetworkStatus), then
 * fills and wires the bound views from it (startRefresh), so that order must hold. The start time
 * is kept only as text in the start-time label, formatted and parsed through the shared
 * dateFormat, whose time zone follows the selected zone. Time zone, recurrence and room-calendar
 * choices come back through onActivityResult under request codes 10085, 10086 and 10087. Saving is
 * asynchronous and guarded by isSaving: a new meeting opens MeetingDetailsActivity, while an edit
 * returns the meeting as a result and broadcasts a refresh.
 */
package com.galratra.android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.PermissionManager;
import com.galratra.android.manager.RecurrenceManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.CalendarEventManager;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.TextUtil;
import com.galratra.android.utils.TimezoneUtils;
import com.galratra.android.view.PickValueView;
import com.galratra.android.view.TwoNumberSettingView;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class EditMeetingActivity extends EZLoginUserBaseActivity {
    /**
     * Private copy of a shared date-and-time format. updateStartTime switches its zone to the
     * meeting's zone, and every read and write of the start-time label goes through it, so its
     * zone must match what the label shows.
     */
    private DateFormat dateFormat;
    /**
     * Each entry is a map read through the keys "timezone_id", "code" and "formatted";
     * timeZoneIndex points into this list.
     */
    private ArrayList<HashMap<String, Object>> timeZones = new ArrayList<>();
    /**
     * Stays -1 only until updateNetworkStatus picks an entry; after that it always indexes
     * timeZones and is replaced by the time zone picker's result.
     */
    private int timeZoneIndex = -1;
    /**
     * Set to 3 once the start time is found not to be after now. Save refuses while it is 3, and
     * it is recomputed only when a time is picked in the dialog or returned by the room calendar.
     */
    private int timeStatus;
    @BindView(R.id.et_meeting_subject)
    EditText mMeetingSubjectEt;
    @BindView(R.id.et_meeting_desc)
    EditText mMeetingDescEt;
    @BindView(R.id.sw_calender)
    Switch mCalenderSw;
    @BindView(R.id.tv_meeting_starttime)
    TextView mMeetingStartTimeTv;
    @BindView(R.id.tv_meeting_duringtime)
    TextView mMeetingDuringTimeTv;
    @BindView(R.id.tv_meeting_timezone)
    TextView mMeetingTimeZone;
    @BindView(R.id.tv_switch)
    TextView mRecurringOpenStateTv;
    @BindView(R.id.tv_summary_content)
    TextView mRecurringDescribeTv;
    @BindView(R.id.layout_summary)
    View mRecurringDescribeLayout;
    @BindView(R.id.layout_notify_time)
    View mMeetingNotifyTimeLayout;
    @BindView(R.id.tv_time)
    TextView mNotifyTimeTv;
    @BindView(R.id.pvv_time)
    PickValueView mMeetingNotifyTimePvv;
    @BindView(R.id.tv_meeting_id)
    TextView mMeetingIdTv;
    @BindView(R.id.layout_meeting_id)
    View mMeetingIdLayout;
    @BindView(R.id.tv_title)
    TextView mMeetingTitleTv;
    @BindView(R.id.sw_add2room)
    Switch mAdd2RoomSw;
    @BindView(R.id.tv_rooms_name)
    TextView mRoomsNameTv;
    /**
     * Set when back is pressed while the loading indicator shows, so save callbacks that complete
     * afterwards skip finishing the activity again.
     */
    private boolean backPressed;
    private MRMeeting meeting;
    private boolean isExistingMeeting;
    private boolean isRecurring;
    private String repeatRule;
    private String recurringDescription;
    private String[] hourOptions;
    private String[] minuteOptions;
    /**
     * Meeting length split into whole hours (0 to 24) and minutes (0 to 59), the ranges offered by
     * hourOptions and minuteOptions.
     */
    private int durationHours;
    private int durationMinutes;
    private int defaultHourIndex;
    private int defaultMinuteIndex;
    /**
     * Parallel to notifyMinuteValues: the description at index i stands for the minute value at
     * index i, which is how startRefresh and loadStatusIcons map between them.
     */
    private String[] notifyDescriptions;
    private int[] notifyMinuteValues;
    private String selectedNotifyDescription;
    /**
     * True from the moment a save request is sent until its callback chain ends, so further taps
     * on save send nothing.
     */
    private boolean isSaving;
    /**
     * Room picked through the room dialog or the room calendar; null means no room, which the save
     * requests send as room id -1.
     */
    private RoomsDetailRsp selectedRoom;
    private SelectRoomsDlgFragment.OnRoomSelectedListener roomSelectListener;


    /**
     * Binds the layout, then loads intent data, then fills the views; startRefresh reads
     * timeZones, timeZoneIndex and the notify arrays that updateNetworkStatus sets. The superclass
     * onCreate runs last, after all of this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.EditMeetingActivity");
        setContentView(R.layout.activity_editmeeting);
        ButterKnife.bind(this);
        updateNetworkStatus();
        startRefresh();
        super.onCreate(savedInstanceState);

    }

    /**
     * Fills the bound views from the state updateNetworkStatus prepared and attaches the listeners
     * that keep that state in sync with user input.
     */
    private void startRefresh() {

        // An edited meeting shows its id row and stored subject and description; a new one hides
        // the id row and prefills the subject with the logged-in user's display name.
        if (isExistingMeeting) {
            mMeetingIdLayout.setVisibility(View.VISIBLE);
            mMeetingTitleTv.setText(R.string.EZ00117);
            mMeetingIdTv.setText("" + meeting.getRoomNumber());
            mMeetingSubjectEt.setText(meeting.getRoomName());
            mMeetingDescEt.setText(meeting.getRoomDesc());

        } else {
            mMeetingTitleTv.setText(R.string.EZ00110);
            mMeetingIdLayout.setVisibility(View.GONE);
            String displayName = TextUtil.getLoggedUserDisplayName(this);
            mMeetingSubjectEt.setText(displayName);
        }
        // Places the cursor after the prefilled subject.
        mMeetingSubjectEt.setSelection(mMeetingSubjectEt.getText().length());

        mMeetingSubjectEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        mMeetingDescEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips filtered characters, line breaks and repeated spaces from the description
                for (int i = 0; i < s.length(); i++) {
                    // Both the char and the code point at i are checked, one for the punctuation
                    // filter and one for the invalid XML character filter.
                    char tmp = s.charAt(i);
                    int value = s.toString().codePointAt(i);
                    if (AppUtils.isPunctuationChar(tmp) || AppUtils.isInvalidXmlChar(value)) {
                        // Deleting shifts the next character into index i, so i steps back to
                        // examine it; for example "a  b\n" becomes "a b".
                        s.delete(i, i + 1);
                        i--;
                    } else if (tmp == '\n') {
                        s.delete(i, i + 1);
                        i--;
                    } else if (tmp == ' ') {
                        // A space is removed only when the character before it is also a space, so
                        // runs collapse to one; a space at index 0 is kept.
                        if (i > 0) {
                            char tmp_lastChar = s.charAt(i - 1);
                            if (tmp_lastChar == ' ') {
                                s.delete(i, i + 1);
                                i--;
                            }
                        }
                    }
                }
            }
        });

        // With the calendar switch on, the notify-time row appears but its picker stays hidden
        // until the row is tapped; with it off, both are hidden.
        mCalenderSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMeetingNotifyTimeLayout.setVisibility(View.VISIBLE);
                    mMeetingNotifyTimePvv.setVisibility(View.GONE);
                } else {
                    mMeetingNotifyTimeLayout.setVisibility(View.GONE);
                    mMeetingNotifyTimePvv.setVisibility(View.GONE);
                }

            }
        });

        // Looks up the notify minutes stored for this meeting's room number. A value found in
        // notifyMinuteValues selects the matching description; otherwise the fourth description is
        // used and the calendar switch is turned off.
        if (isExistingMeeting) {
            int notifyMinutes = RecurrenceManager.getInstance().getNotifyMinutes(meeting.getRoomNumber());
            int index;
            for (index = 0; index < notifyMinuteValues.length; index++) {
                if (notifyMinutes == notifyMinuteValues[index]) {
                    break;
                }
            }
            if (index != notifyMinuteValues.length) {
                selectedNotifyDescription = notifyDescriptions[index];
            } else {
                selectedNotifyDescription = notifyDescriptions[3];
                mCalenderSw.setChecked(false);
            }
        } else {
            // New meetings default to the fourth notify description with the calendar switch on;
            // because the listener above is already attached, a state change here also updates the
            // notify row.
            selectedNotifyDescription = notifyDescriptions[3];
            mCalenderSw.setChecked(true);
        }

        mNotifyTimeTv.setText(selectedNotifyDescription);
        // The picker starts on the current description, and its left value becomes the new
        // selection and row text.
        mMeetingNotifyTimePvv.setValueData(notifyDescriptions, selectedNotifyDescription);
        mMeetingNotifyTimePvv.setOnSelectedChangeListener(new PickValueView.OnValueChangedListener() {
            @Override
            public void onValueChanged(PickValueView pickValueView, Object leftValue, Object middleValue, Object rightValue) {
                selectedNotifyDescription = (String) leftValue;
                mNotifyTimeTv.setText(selectedNotifyDescription);
            }
        });
        mMeetingNotifyTimePvv.setVisibility(View.GONE);
        // Losing focus hides the picker again; setViewFocus gives it focus when the notify row
        // opens it.
        mMeetingNotifyTimePvv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mMeetingNotifyTimePvv.setVisibility(View.GONE);
                }
            }
        });

        // On tablets the calendar switch is forced off and its row hidden, so saving a new meeting
        // writes no calendar event.
        if (DeviceUtils.isTablet()) {
            mCalenderSw.setChecked(false);
            ((ViewGroup) mCalenderSw.getParent()).setVisibility(View.GONE);
        }

        // Uses the entry chosen in updateNetworkStatus: its "timezone_id" sets the display zone
        // and its "formatted" text labels the zone field.
        final String timeZoneId = (String) timeZones.get(timeZoneIndex).get("timezone_id");
        HashMap<String, Object> zoneInfo = timeZones.get(timeZoneIndex);
        mMeetingTimeZone.setText((String) zoneInfo.get("formatted"));
        Date date;
        // An edited meeting shows its stored start; a new one passes null, so updateStartTime
        // shows the current time rounded up to the next quarter hour.
        if (isExistingMeeting) {

            date = new Date(meeting.getHopeStartTime());
        } else {
            date = null;
        }
        updateStartTime(TimeZone.getTimeZone(timeZoneId), date);
        // Writes the duration label from durationHours and durationMinutes.
        updateTimeZone();
        updateRecurringView(isRecurring, repeatRule, recurringDescription);
        // With no other rooms the whole add-to-room row, the switch's grandparent, is hidden and
        // no room listeners are attached.
        if (RoomManager.getInstance().getOtherRooms().isEmpty()) {
            ((ViewGroup) mAdd2RoomSw.getParent().getParent()).setVisibility(View.GONE);
        } else {
            // The switch state is restored before its listener is attached, so this does not open
            // the room dialog; stopRefresh then hides the recurrence row if a room is attached.
            if (isExistingMeeting) {
                mAdd2RoomSw.setChecked(selectedRoom != null);
                stopRefresh();
            }
            // Passed to the room dialog. A selection stores the room, updates its label and opens
            // the room calendar to choose times; the dialog's startRefresh call unchecks the
            // switch when no room is stored yet.
            roomSelectListener = new SelectRoomsDlgFragment.OnRoomSelectedListener() {
                @Override
                public void onRoomSelected(RoomsDetailRsp roomsDetailRsp) {
                    selectedRoom = roomsDetailRsp;
                    updateRoomName();
                    openRoomsCalendar(roomsDetailRsp);
                }

                @Override
                public void startRefresh() {
                    if (EditMeetingActivity.this.selectedRoom == null) {
                        mAdd2RoomSw.setChecked(false);
                    }
                }

            };
            // Checking opens the room dialog; unchecking clears the room and hides its name row.
            // Either way the recurrence row is then shown or hidden to follow the switch.
            mAdd2RoomSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        SelectRoomsDlgFragment roomDlg = SelectRoomsDlgFragment.newInstance(roomSelectListener);
                        roomDlg.show(getSupportFragmentManager(), "SelectRoomsDlgFragment ");
                    } else {
                        selectedRoom = null;
                        updateRoomName();

                    }
                    stopRefresh();
                }
            });
        }
        updateRoomName();
    }


    /**
     * With the room switch on, the recurrence row and its summary are hidden; with it off, the row
     * is shown and the summary redrawn from the current recurrence fields.
     */
    private void stopRefresh() {
        if (mAdd2RoomSw.isChecked()) {
            ((ViewGroup) mRecurringOpenStateTv.getParent()).setVisibility(View.GONE);
            mRecurringDescribeLayout.setVisibility(View.GONE);
        } else {
            ((ViewGroup) mRecurringOpenStateTv.getParent()).setVisibility(View.VISIBLE);
            updateRecurringView(isRecurring, repeatRule, recurringDescription);
        }
    }


    /**
     * Starts the room calendar with the room, the meeting's room id when editing, the zone id, and
     * the current start and end in milliseconds; the answer arrives in onActivityResult as request
     * 10087.
     */
    private void openRoomsCalendar(RoomsDetailRsp roomsDetailRsp) {
        Intent intent = new Intent(this, RoomsCalendarActivity.class);
        intent.putExtra("rooms_info", roomsDetailRsp);
        if (isExistingMeeting) {
            intent.putExtra("room_id", meeting.getRoomId());
        }
        intent.putExtra("time_zone_id", (String) timeZones.get(timeZoneIndex).get("timezone_id"));
        long startTime = 0;
        try {
            // An unparsable label leaves the start at 0.
            startTime = dateFormat.parse(mMeetingStartTimeTv.getText().toString()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // For 1 h 30 min the end is start plus 3,600,000 + 1,800,000 ms; the int products fit,
        // since the largest choice, 24 h, is 86,400,000 ms.
        long endTime = startTime + durationHours * 60 * 60 * 1000 + durationMinutes * 60 * 1000;
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        startActivityForResult(intent, 10087);
    }


    /**
     * Reads the meeting from the intent and computes the starting state that startRefresh
     * displays: selected time zone, duration, recurrence and the notify option arrays.
     */
    private void updateNetworkStatus() {
        meeting = getIntent().getParcelableExtra("MeetingInfo");
        if (meeting != null) {
            isExistingMeeting = true;
            // A positive system id links the meeting to a room, which is looked up so the room
            // switch and name can be restored.
            if (meeting.getSystemId() > 0) {
                selectedRoom = RoomManager.getInstance().getRoomBySystemId(meeting.getSystemId());
            }
        }
        backPressed = false;

        timeZones = TimezoneUtils.loadTimezones(this, null);

        // Cloned because updateStartTime changes this format's time zone; the clone keeps that
        // change off the shared instance.
        dateFormat = (DateFormat) DateFormatManager.getInstance().getMediumDateShortTime().clone();

        String targettimeZoneId;
        // An edited meeting is matched by its stored zone code against each entry's "code"; a new
        // one by the device's default zone id against "timezone_id".
        if (isExistingMeeting) {
            targettimeZoneId = meeting.getTimeZoneCode();
        } else {
            targettimeZoneId = TimeZone.getDefault().getID();
        }

        // Records the fallback zone's index while scanning. It is used only when nothing matched,
        // and then the loop has covered the whole list; if the fallback is absent too, the first
        // entry is chosen.
        int geobalId = 0;
        for (int i = 0; i < timeZones.size(); i++) {
            if (isExistingMeeting) {
                if (targettimeZoneId.equalsIgnoreCase((String) timeZones.get(i).get("code"))) {
                    timeZoneIndex = i;
                    break;
                }
            } else {
                if (targettimeZoneId.equalsIgnoreCase((String) timeZones.get(i).get("timezone_id"))) {
                    timeZoneIndex = i;
                    break;
                }
            }
            if (TimezoneUtils.getFallbackTimezoneId().equalsIgnoreCase((String) timeZones.get(i).get("timezone_id"))) {
                geobalId = i;
            }
        }

        if (timeZoneIndex < 0) {
            timeZoneIndex = geobalId;
        }

        // Hour options "0" to "24" (25 entries) and minute options "0" to "59"; the defaults, hour
        // index 1 and minute index 0, give a new meeting one hour.
        hourOptions = new String[25];
        for (int i = 0; i <= 24; i++) {
            hourOptions[i] = "" + i;
        }

        minuteOptions = new String[60];
        for (int i = 0; i < 60; i++) {
            minuteOptions[i] = "" + i;
        }

        defaultHourIndex = 1;
        defaultMinuteIndex = 0;

        if (isExistingMeeting) {
            // For a meeting from 10:00 to 11:30 the difference is 5,400,000 ms, giving 5,400 s, so
            // 1 hour, and 5,400 / 60 = 90, 90 % 60 = 30 minutes.
            durationHours = (int) (meeting.getHopeEndTime() - meeting.getHopeStartTime()) / 1000 / 3600;
            durationMinutes = (int) (meeting.getHopeEndTime() - meeting.getHopeStartTime()) / 1000 / 60 % 60;
        } else {
            durationHours = Integer.valueOf(hourOptions[defaultHourIndex]);
            durationMinutes = Integer.valueOf(minuteOptions[defaultMinuteIndex]);
        }

        // Only a recurring edited meeting loads its rule and a readable description; otherwise
        // isRecurring stays false and the rule null.
        if (isExistingMeeting) {
            isRecurring = meeting.isRecurringMeeting();
            if (isRecurring) {
                repeatRule = meeting.getRepeatRule();
                RecurrenceManager.RecurrenceRule rule = RecurrenceManager.getInstance().parseRecurrence(repeatRule);
                recurringDescription = rule.describe(this);
            }
        }

        // Parallel resource arrays of notify labels and their minute values.
        notifyDescriptions = getResources().getStringArray(R.array.notify_minute_desc);
        notifyMinuteValues = getResources().getIntArray(R.array.notify_minute);
    }

    /**
     * Switches dateFormat to the given zone, or the device default when null, and writes the start
     * label: the given instant, or when date is null the current time rounded up. Later parses of
     * the label use the same zone, so the instant reads back unchanged.
     */
    private void updateStartTime(TimeZone zoneInfo, Date date) {
        Calendar calendar;

        if (zoneInfo == null) {
            dateFormat.setTimeZone(TimeZone.getDefault());
            calendar = Calendar.getInstance(TimeZone.getDefault());
        } else {
            dateFormat.setTimeZone(zoneInfo);
            calendar = Calendar.getInstance(zoneInfo);
        }

        if (calendar != null) {
            if (date == null) {
                roundMinutes(calendar);
                mMeetingStartTimeTv.setText(dateFormat.format(calendar.getTime()));
            } else {
                mMeetingStartTimeTv.setText(dateFormat.format(date));
            }
        }
    }

    /**
     * Moves the minute up to the next quarter: 10:00 and 10:07 become 10:15, 10:20 becomes 10:30,
     * and 10:50 sets minute 60, which the lenient Calendar rolls over to 11:00. Seconds are left
     * as they were.
     */
    private void roundMinutes(Calendar calendar) {
        int minute = calendar.get(Calendar.MINUTE);

        if (minute >= 0 && minute <= 15) {
            minute = 15;
        } else if (minute > 15 && minute <= 30) {
            minute = 30;
        } else if (minute > 30 && minute <= 45) {
            minute = 45;
        } else {
            minute = 60;
        }

        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY), minute);
    }


    /**
     * Writes the duration label from the current hours and minutes; called after every change to
     * the duration.
     */
    public void updateTimeZone() {

        mMeetingDuringTimeTv.setText(TextUtil.formatDurationText(this, durationMinutes, durationHours));
    }

    /**
     * Handles every bound click view, telling them apart by id.
     */
    @OnClick({R.id.tv_meeting_starttime, R.id.tv_meeting_duringtime, R.id.tv_meeting_timezone,
            R.id.layout_recurring, R.id.layout_notify_time, R.id.btn_back, R.id.btn_meeting_save, R.id.layout_container, R.id.tv_rooms_name
    })
    public void onClick(View view) {
        // Any tap other than the notify row closes the open notify picker first.
        if (view.getId() != R.id.layout_notify_time && mMeetingNotifyTimePvv.getVisibility() == View.VISIBLE) {
            mMeetingNotifyTimePvv.setVisibility(View.GONE);
        }
        switch (view.getId()) {

            case R.id.btn_back:
                finish();
                overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                break;
            // Tapping the room name reopens the room dialog, but only while the room switch is on.
            case R.id.tv_rooms_name:
                if (mAdd2RoomSw.isChecked()) {
                    SelectRoomsDlgFragment roomDlg = SelectRoomsDlgFragment.newInstance(roomSelectListener);
                    roomDlg.show(getSupportFragmentManager(), "SelectRoomsDlgFragment ");
                }
                break;
            case R.id.layout_container:
                hideInputMethod();
                break;
            case R.id.btn_meeting_save:
                // Ignored while an earlier save is still in progress.
                if (!isSaving) {
                    // An empty subject is replaced by the user's display name before it is sent.
                    if (TextUtils.isEmpty(mMeetingSubjectEt.getText().toString())) {
                        String displayName = TextUtil.getLoggedUserDisplayName(this);
                        mMeetingSubjectEt.setText(displayName);
                    }

                    // Refuses to save when a past start was flagged earlier or the label is not
                    // after now; the flag stays 3 until a new time is chosen.
                    if (timeStatus == 3 || getStartTimeStatus() == 3) {

                        timeStatus = 3;
                        mMeetingStartTimeTv.setTextColor(Color.RED);
                        showPastTimeError();
                    } else {

                        // The server requests get the entry's "code", while the calendar invite
                        // text gets its "timezone_id".
                        String timeZoneId = (String) timeZones.get(timeZoneIndex).get("code");
                        String timeZoneIdF = (String) timeZones.get(timeZoneIndex).get("timezone_id");
                        Date startDate = null;
                        try {
                            startDate = dateFormat.parse(mMeetingStartTimeTv.getText().toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        long startTime = startDate.getTime();
                        // For 1 h 30 min the end is (60 + 30) * 60 * 1000 = 5,400,000 ms after the
                        // start.
                        long endTime = startTime + (durationHours * 60 + durationMinutes) * 60 * 1000;

                        // Notify minutes are read now and held in a final local for the callbacks
                        // below.
                        final int notifyMinutes = loadStatusIcons();

                        // Set before the request; every callback path that completes the save
                        // resets it, including errors.
                        isSaving = true;
                        if (isExistingMeeting) {
                            meeting.setRoomName(mMeetingSubjectEt.getText().toString());
                            if (startDate != null) {
                                meeting.setHopeStartTime(startTime);
                                meeting.setHopeEndTime(endTime);
                            }
                            meeting.setRoomDesc(mMeetingDescEt.getText().toString());

                            // isRepeat is 2 with the stored rule for recurring meetings, 1 with an
                            // empty rule otherwise.
                            if (isRecurring) {
                                meeting.setRepeatRule(repeatRule);
                                meeting.setIsRepeat(2);
                            } else {
                                meeting.setRepeatRule("");
                                meeting.setIsRepeat(1);
                            }

                            // The selected room's system id is sent only when the switch is on and
                            // a room is chosen; otherwise -1.
                            final int selectedRoomId;
                            if (mAdd2RoomSw.isChecked()) {
                                if (selectedRoom != null) {
                                    int systemId = selectedRoom.getSystemId();
                                    selectedRoomId = systemId;
                                } else {
                                    selectedRoomId = -1;
                                }
                            } else {
                                selectedRoomId = -1;
                            }
                            MeetingManager.getInstance().updateMeeting(meeting.getRoomId(), meeting.getRoomName(), meeting.getRoomDesc(),
                                    meeting.getHopeStartTime(), meeting.getHopeEndTime(), timeZoneId, meeting.getRepeatRule(), selectedRoomId, new ResultCallback<Integer>() {
                                        @Override
                                        public void onResult(int errorCode, Integer result) {
                                            // Callbacks arriving after the activity is no longer
                                            // active do nothing.
                                            if (isActive()) {
                                                DeviceUtils.dismissLoading();
                                                switch (errorCode) {
                                                    // On success, permissions are requested whatever the
                                                    // calendar switch says, because the switch-off path
                                                    // also touches the calendar by deleting events.
                                                    case 0: {

                                                        String[] perms = new String[]{Manifest.permission.GET_ACCOUNTS,
                                                                Manifest.permission.WRITE_CALENDAR,
                                                                Manifest.permission.READ_CALENDAR};
                                                        PermissionManager.getInstance().request(getActivity(), perms, new PermissionManager.PermissionCallback() {
                                                            @Override
                                                            public void onGranted() {
                                                                // With the calendar switch on, invite text is
                                                                // fetched first, then the event is saved with the
                                                                // meeting title plus suffix, attend URL, times,
                                                                // notify minutes and an RFC recurrence when
                                                                // recurring. It is keyed by room number, as are the
                                                                // stored notify minutes startRefresh reads.
                                                                if (mCalenderSw.isChecked()) {

                                                                    DeviceUtils.showLoading(EditMeetingActivity.this.getActivity());
                                                                    MeetingManager.getInstance().generateInviteText(1, meeting, timeZoneIdF, new ResultCallback<String>() {
                                                                        @Override
                                                                        public void onResult(int errorCode, String result) {
                                                                            if (isActive()) {
                                                                                DeviceUtils.dismissLoading();
                                                                                switch (errorCode) {
                                                                                    case 0: {
                                                                                        String descriptionsContent = result;
                                                                                        String title = meeting.getRoomName() + MeetingManager.getInstance().getTitleSuffix();
                                                                                        String attendUrl = meeting.getAttendUrl();
                                                                                        CalendarEventManager.getInstance(EditMeetingActivity.this.getActivity()).saveEvent
                                                                                                (EditMeetingActivity.this.getActivity()
                                                                                                        , title, descriptionsContent, attendUrl, meeting.getRoomNumber(), meeting.getHopeStartTime(), meeting.getHopeEndTime(), notifyMinutes
                                                                                                        , meeting.isRecurringMeeting() ? RecurrenceManager.getInstance().parseRecurrence(meeting.getRepeatRule()).toRfcString() : null);

                                                                                        RecurrenceManager.getInstance().setNotifyMinutes(meeting.getRoomNumber(), notifyMinutes);
                                                                                        break;
                                                                                    }

                                                                                    // If the invite text fails, no calendar event is
                                                                                    // saved, but the result and refresh below still
                                                                                    // happen.
                                                                                    default:
                                                                                        break;
                                                                                }

                                                                                // Hands the updated meeting and its recurrence
                                                                                // description back to the calling screen.
                                                                                Intent intent = new Intent();
                                                                                intent.putExtra("MeetingInfo", (Parcelable) meeting);
                                                                                intent.putExtra("describe", recurringDescription);
                                                                                setResult(RESULT_OK, intent);

                                                                                // Skipped when back was pressed during loading,
                                                                                // since the activity is already finishing.
                                                                                if (!backPressed) {
                                                                                    EditMeetingActivity.this.finish();
                                                                                    EditMeetingActivity.this.overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                                                                                }

                                                                                // The global flag and the local broadcast tell other
                                                                                // screens to reload meeting data.
                                                                                AppConstants.meetingInfoChanged = true;
                                                                                Intent intent2 = new Intent("com.galratra.customActionRefreshMeetingInfo");
                                                                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
                                                                                isSaving = false;
                                                                            }
                                                                        }
                                                                    });

                                                                } else {
                                                                    // With the switch off, calendar events keyed by this
                                                                    // room number are deleted and the stored notify
                                                                    // minutes forgotten.
                                                                    CalendarEventManager.getInstance(EditMeetingActivity.this).deleteEventsByTag(EditMeetingActivity.this, meeting.getRoomNumber());
                                                                    RecurrenceManager.getInstance().removeNotifyMinutes(meeting.getRoomNumber());

                                                                    Intent intent = new Intent();
                                                                    intent.putExtra("MeetingInfo", (Parcelable) meeting);
                                                                    intent.putExtra("describe", recurringDescription);
                                                                    setResult(RESULT_OK, intent);
                                                                    if (!backPressed) {
                                                                        EditMeetingActivity.this.finish();
                                                                    }

                                                                    EditMeetingActivity.this.overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                                                                    AppConstants.meetingInfoChanged = true;
                                                                    Intent intent2 = new Intent("com.galratra.customActionRefreshMeetingInfo");
                                                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
                                                                    isSaving = false;
                                                                }

                                                            }

                                                            // Without calendar permission the calendar is left
                                                            // alone, but the save still returns its result and
                                                            // broadcasts.
                                                            @Override
                                                            public void onDenied() {

                                                                Intent intent = new Intent();
                                                                intent.putExtra("MeetingInfo", (Parcelable) meeting);
                                                                intent.putExtra("describe", recurringDescription);
                                                                EditMeetingActivity.this.setResult(RESULT_OK, intent);

                                                                if (!backPressed) {
                                                                    EditMeetingActivity.this.finish();
                                                                    EditMeetingActivity.this.overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                                                                }

                                                                AppConstants.meetingInfoChanged = true;
                                                                Intent intent2 = new Intent("com.galratra.customActionRefreshMeetingInfo");
                                                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
                                                                isSaving = false;
                                                            }
                                                        });

                                                        break;
                                                    }
                                                    // On failure the save button works again and a toast
                                                    // reports the error.
                                                    default:
                                                        isSaving = false;
                                                        Toast.makeText(EditMeetingActivity.this.getActivity(), R.string.EZ00116,
                                                                Toast.LENGTH_SHORT).show();
                                                        break;
                                                }
                                            }
                                        }
                                    });
                        } else {

                            // A new non-recurring meeting sends a null rule, where the edit path
                            // sends an empty string.
                            String repeatRule = null;
                            if (isRecurring) {
                                repeatRule = this.repeatRule;
                            }
                            String roomDesc = mMeetingDescEt.getText().toString();
                            String roomName = mMeetingSubjectEt.getText().toString();
                            final int selectedRoomId;
                            // As in the edit path, a room id is sent only with the switch on and a
                            // room selected.
                            if (mAdd2RoomSw.isChecked() && selectedRoom != null) {
                                int systemId = selectedRoom.getSystemId();
                                selectedRoomId = systemId;
                            } else {
                                selectedRoomId = -1;
                            }
                            MeetingManager.getInstance().addMeeting(roomName, roomDesc, startTime, endTime,
                                    timeZoneId, repeatRule, selectedRoomId, new ResultCallback<MRMeeting>() {
                                        @Override
                                        public void onResult(int errorCode, MRMeeting result) {
                                            if (isActive()) {
                                                DeviceUtils.dismissLoading();
                                                // On success with the calendar switch on, calendar
                                                // permissions are requested before an event is
                                                // added; with it off, the details screen opens
                                                // directly.
                                                if (errorCode == 0) {
                                                    if (mCalenderSw.isChecked()) {

                                                        String[] perms = new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
                                                        PermissionManager.PermissionCallback callBack = new PermissionManager.PermissionCallback() {
                                                            @Override
                                                            public void onGranted() {
                                                                DeviceUtils.showLoading(EditMeetingActivity.this.getActivity());
                                                                MeetingManager.getInstance().generateInviteText(1, result, timeZoneIdF, new ResultCallback<String>() {
                                                                    @Override
                                                                    public void onResult(int errorCode, String calendarContent) {
                                                                        if (isActive()) {
                                                                            DeviceUtils.dismissLoading();
                                                                            switch (errorCode) {
                                                                                case 0:
                                                                                    String descriptions = calendarContent;
                                                                                    String title = result.getRoomName() + MeetingManager.getInstance().getTitleSuffix();
                                                                                    String attendUrl = result.getAttendUrl();

                                                                                    CalendarEventManager.getInstance(EditMeetingActivity.this.getActivity()).addEventWithDescription
                                                                                            (EditMeetingActivity.this.getActivity(),
                                                                                                    title, descriptions, attendUrl, result.getRoomNumber(), result.getHopeStartTime(), result.getHopeEndTime(), notifyMinutes, result.isRecurringMeeting()
                                                                                                    ? RecurrenceManager.getInstance().parseRecurrence(result.getRepeatRule()).toRfcString() : null);
                                                                                    RecurrenceManager.getInstance().setNotifyMinutes(result.getRoomNumber(), notifyMinutes);
                                                                                    break;

                                                                                default:
                                                                                    break;
                                                                            }

                                                                            // Whether or not the calendar event was added, this
                                                                            // screen closes and the details screen opens with
                                                                            // the meeting the server returned.
                                                                            EditMeetingActivity.this.finish();

                                                                            Intent intent;
                                                                            intent = new Intent(EditMeetingActivity.this.getActivity(), MeetingDetailsActivity.class);
                                                                            intent.putExtra("MeetingInfo", (Parcelable) result);

                                                                            EditMeetingActivity.this.startActivity(intent);
                                                                            EditMeetingActivity.this.overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                                                                            isSaving = false;
                                                                        }
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onDenied() {
                                                                EditMeetingActivity.this.finish();

                                                                Intent intent;
                                                                intent = new Intent(EditMeetingActivity.this.getActivity(), MeetingDetailsActivity.class);
                                                                intent.putExtra("MeetingInfo", (Parcelable) result);

                                                                EditMeetingActivity.this.startActivity(intent);
                                                                EditMeetingActivity.this.overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                                                                isSaving = false;
                                                            }
                                                        };
                                                        PermissionManager.getInstance().request(EditMeetingActivity.this.getActivity(), perms, callBack);

                                                    } else {
                                                        EditMeetingActivity.this.finish();

                                                        Intent intent;
                                                        intent = new Intent(EditMeetingActivity.this.getActivity(), MeetingDetailsActivity.class);
                                                        intent.putExtra("MeetingInfo", (Parcelable) result);

                                                        EditMeetingActivity.this.startActivity(intent);
                                                        EditMeetingActivity.this.overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                                                        isSaving = false;
                                                    }
                                                } else {
                                                    // On failure the save button works again, the
                                                    // loading indicator goes away and a save error alert
                                                    // appears.
                                                    isSaving = false;
                                                    DeviceUtils.dismissLoading();
                                                    showSaveError();
                                                }
                                            }
                                        }
                                    });
                        }
                        // Shown after the request is sent; each callback dismisses it.
                        DeviceUtils.showLoading(this);
                    }
                }
                break;
            // With a room attached, start and duration are chosen in the room calendar rather than
            // the local pickers.
            case R.id.tv_meeting_starttime:
                if (mAdd2RoomSw.isChecked()) {
                    openRoomsCalendar(selectedRoom);
                } else {
                    showDateTimePicker(mMeetingStartTimeTv);
                }
                break;
            case R.id.tv_meeting_duringtime:
                if (mAdd2RoomSw.isChecked()) {
                    openRoomsCalendar(selectedRoom);
                } else {
                    showDurationPicker();
                }
                break;
            // Sends the whole zone list and the current index; the choice returns as request
            // 10085.
            case R.id.tv_meeting_timezone: {
                Intent intent = new Intent(this, TimezonePickerActivity.class);
                intent.putExtra("zoneInfoList", timeZones);
                intent.putExtra("indexInZoneInfoList", timeZoneIndex);
                startActivityForResult(intent, 10085);
            }
            break;
            // Sends the current rule and description when recurring, plus the start date (null if
            // unparsable); the settings return as request 10086.
            case R.id.layout_recurring:
                Intent intent = new Intent(this, RecurringMettingSettingActivity.class);
                Date startTime;
                try {
                    startTime = dateFormat.parse(mMeetingStartTimeTv.getText().toString());
                } catch (ParseException e) {
                    startTime = null;
                    e.printStackTrace();
                }
                if (isRecurring) {
                    intent.putExtra("summary", repeatRule);
                    intent.putExtra("switch", isRecurring);
                    intent.putExtra("describe", recurringDescription);
                }
                intent.putExtra("date", startTime);
                startActivityForResult(intent, 10086);
                break;
            // Toggles the notify picker and gives it focus when shown, so losing focus hides it
            // through the listener set in startRefresh.
            case R.id.layout_notify_time:
                toggleVisibility(mMeetingNotifyTimePvv);
                setViewFocus(mMeetingNotifyTimePvv, mMeetingNotifyTimePvv.getVisibility() == View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the selected notify description to its minute value by a case-insensitive search; a
     * description at index 2 returns notifyMinuteValues[2]. It expects the selection to be one of
     * notifyDescriptions, which the picker and startRefresh both take from that array.
     */
    private int loadStatusIcons() {
        int index;
        for (index = 0; index < notifyDescriptions.length; index++) {
            if (selectedNotifyDescription.equalsIgnoreCase(notifyDescriptions[index])) {
                break;
            }
        }
        return notifyMinuteValues[index];
    }

    /**
     * Focus is requested in touch mode too, so the view's focus-change listener fires when focus
     * later leaves; passing false removes focusability.
     */
    private void setViewFocus(View view, boolean focus) {
        if (view != null) {
            if (focus) {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                view.requestFocusFromTouch();
            } else {
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);
            }
        }
    }

    /**
     * Switches VISIBLE to GONE and any other state, including INVISIBLE, to VISIBLE.
     */
    private void toggleVisibility(View view) {
        if (view != null) {
            view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Hides the soft keyboard; both calls pass the subject field's window token, which belongs to
     * the same activity window as the description field.
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mMeetingDescEt.getVisibility() == View.VISIBLE) {
            imm.hideSoftInputFromWindow(mMeetingSubjectEt.getWindowToken(), 0);
        }
        if (mMeetingSubjectEt.getVisibility() == View.VISIBLE) {
            imm.hideSoftInputFromWindow(mMeetingSubjectEt.getWindowToken(), 0);
        }
    }

    /**
     * Opens a dialog with date and time pickers preset to the current start in the selected zone;
     * OK writes the new start into textView, rechecks for a past time and re-anchors any
     * recurrence.
     */
    private void showDateTimePicker(final TextView textView) {
        Date startTime;
        try {
            // An unparsable label falls back to the current time.
            startTime = dateFormat.parse(mMeetingStartTimeTv.getText().toString());
        } catch (ParseException e) {
            startTime = new Date();
            e.printStackTrace();
        }

        final DatePicker datePicker;
        final TimePicker timePicker;
        Button ok;

        final Dialog timeDialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog);
        timeDialog.setTitle(R.string.EZ00137);
        timeDialog.setContentView(R.layout.dlg_select_time);
        datePicker = (DatePicker) timeDialog.findViewById(R.id.schedule_datePicker);
        timePicker = (TimePicker) timeDialog.findViewById(R.id.schedule_timePicker);
        ok = (Button) timeDialog.findViewById(R.id.schedule_time_ok);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        // Setting the zone after the time keeps the instant but recomputes the fields, so the
        // pickers show wall-clock time in the meeting's zone rather than the device's.
        calendar.setTimeZone(TimeZone.getTimeZone((String) timeZones.get(timeZoneIndex).get("timezone_id")));
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // The time picker follows the device's 12 or 24 hour setting.
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(this));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        AppUtils.clampLayoutMargins(datePicker);
        AppUtils.clampLayoutMargins(timePicker);

        // Unconstrained measuring gives each picker its natural width for the side-by-side check
        // below.
        datePicker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        timePicker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Stack the pickers vertically when they do not fit side by side
        if (datePicker.getMeasuredWidth() + timePicker.getMeasuredWidth() > AppConstants.maxWidth) {
            LinearLayout timeLayout = (LinearLayout) datePicker.getParent();
            timeLayout.setOrientation(LinearLayout.VERTICAL);
        }

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                timeDialog.dismiss();
                // The picked fields are read in the meeting's zone, so choosing 09:00 means 09:00
                // there whatever the device zone; seconds come from the current time.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTimeZone(TimeZone.getTimeZone((String) timeZones.get(timeZoneIndex).get("timezone_id")));
                calendar1.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                textView.setText(dateFormat.format(calendar1.getTime()));
                // The label colour is reset, then turned red again if the new start is not after
                // now.
                mMeetingStartTimeTv.setTextColor(getResources().getColor(R.color.blacktxt));
                timeStatus = getStartTimeStatus();
                if (timeStatus == 3) {
                    showPastTimeError();
                    mMeetingStartTimeTv.setTextColor(Color.RED);
                }
                // A recurring rule is rebuilt around the new start date.
                applyRecurringDate(calendar1.getTime());
            }
        });
        timeDialog.show();

    }

    /**
     * Shows hour and minute wheels preset to the current duration. Each change is stored at once,
     * and the label is refreshed on dismissal, so closing without OK keeps the last values chosen.
     */
    private void showDurationPicker() {
        final Dialog dialog = new Dialog(this.getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        dialog.setTitle(R.string.EZ00137);
        dialog.setContentView(R.layout.dlg_select_during_time);
        final TwoNumberSettingView settingView = (TwoNumberSettingView) dialog.findViewById(R.id.layout_pcikview);
        Button ok = (Button) dialog.findViewById(R.id.btn_ok);

        // The two wheels offer hourOptions and minuteOptions, each with its unit label.
        settingView.setValueData(hourOptions, "" + durationHours, getString(R.string.EZ00847)
                , minuteOptions, "" + durationMinutes, getString(R.string.EZ00848)
                ,
                new TwoNumberSettingView.ValueSelectedListener() {

                    @Override
                    public void onValuesChanged(Object leftValue, Object rightValue) {

                        int leftV = Integer.valueOf((String) leftValue);
                        int rightV = Integer.valueOf((String) rightValue);
                        // A zero duration is bumped to one minute
                        if (leftV == 0 && rightV == 0) {
                            if (null != settingView) {
                                settingView.setDefaultValue(hourOptions[0], minuteOptions[1]);
                            }
                            durationHours = 0;
                            durationMinutes = 1;
                        } else {
                            durationHours = Integer.valueOf((String) leftValue);
                            durationMinutes = Integer.valueOf((String) rightValue);
                        }

                        LogUtil.logDebug("EditMeetingActivity", "onSelected - leftValue = " + leftValue + " rightValue = " + rightValue);
                    }
                });

        dialog.show();
        // A back press also dismisses the dialog, which still runs the dismiss listener below.
        dialog.setCancelable(true);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });

        // Every dismissal, by OK or otherwise, refreshes the duration label.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                EditMeetingActivity.this.updateTimeZone();
            }
        });
    }

    /**
     * Returns 3 when the parsed start is at or before the current time and 0 otherwise; a start of
     * 09:00 checked at 09:05 gives 3.
     */
    private int getStartTimeStatus() {
        int status = 0;
        Calendar calendar = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c2.setTime(dateFormat.parse(mMeetingStartTimeTv.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (!c2.after(calendar)) {
            status = 3;
        }
        return status;
    }

    /**
     * Shows the save-failure message in an alert.
     */
    private void showSaveError() {
        getSignalIcon(R.string.EZ00139);
    }

    /**
     * Shows the past-start-time message in an alert.
     */
    private void showPastTimeError() {
        getSignalIcon(R.string.EZ00133);
    }

    /**
     * Shows a modal alert with the given message and one dismiss button, only while the activity
     * is active; a touch outside does not close it.
     */
    private void getSignalIcon(int message) {
        if (this.isActive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * The room name row, two levels above the label, shows only when other rooms exist and the
     * room switch is on; in that case selectedRoom must already be set.
     */
    private void updateRoomName() {
        if (!RoomManager.getInstance().getOtherRooms().isEmpty() && mAdd2RoomSw.isChecked()) {
            ((ViewGroup) mRoomsNameTv.getParent().getParent()).setVisibility(View.VISIBLE);
            mRoomsNameTv.setText(selectedRoom.getHardwareName());
        } else {
            ((ViewGroup) mRoomsNameTv.getParent().getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Gives the anonymous callbacks a direct reference to this activity.
     */
    private Activity getActivity() {
        return this;
    }

    /**
     * Dismisses any loading indicator left from a save so it does not outlive the screen.
     */
    @Override
    protected void onDestroy() {
        DeviceUtils.dismissLoading();
        super.onDestroy();
    }

    /**
     * A back press during loading is recorded so pending save callbacks do not finish the activity
     * again.
     */
    @Override
    public void onBackPressed() {
        if (DeviceUtils.isLoading()) {
            backPressed = true;
        }
        super.onBackPressed();
        this.overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    /**
     * Only RESULT_OK answers are applied; a cancelled picker leaves all state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 10085) {
                // Time zone picker: stores the new index and shows the zone id as the label.
                HashMap<String, Object> zoneInfo = (HashMap<String, Object>) data.getSerializableExtra("zoneInfo");
                timeZoneIndex = data.getIntExtra("indexInZoneInfoList", -1);
                mMeetingTimeZone.setText((String) zoneInfo.get("timezone_id"));

                try {
                    // The parse argument is evaluated before updateStartTime switches dateFormat's
                    // zone, so the label is read in the old zone and the same instant is
                    // redisplayed in the new one; 10:00 at UTC+1 becomes 09:00 in UTC.
                    updateStartTime(TimeZone.getTimeZone((String) zoneInfo.get("timezone_id")),
                            dateFormat.parse(mMeetingStartTimeTv.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 10086) {
                // Recurrence settings: adopts the returned rule, description and on or off state.
                if (data != null) {
                    repeatRule = data.getStringExtra("summary");
                    recurringDescription = data.getStringExtra("describe");
                    isRecurring = data.getBooleanExtra("switch", false);
                    updateRecurringView(isRecurring, repeatRule, recurringDescription);
                }
            } else if (requestCode == 10087) {
                // Room calendar: a returned room brings its start and end, which replace the start
                // label and the duration.
                if (data != null) {
                    long startDate = data.getLongExtra("start_time", 0);
                    long endDate = data.getLongExtra("end_time", 0);
                    RoomsDetailRsp roomsDetailRsp = data.getParcelableExtra("rooms_info");
                    if (roomsDetailRsp != null) {
                        selectedRoom = roomsDetailRsp;
                        updateRoomName();
                        updateStartTime(TimeZone.getTimeZone((String) timeZones.get(timeZoneIndex).get("timezone_id")),
                                new Date(startDate));
                        mMeetingStartTimeTv.setTextColor(getResources().getColor(R.color.blacktxt));
                        timeStatus = getStartTimeStatus();
                        // A 5,400,000 ms span gives 1 hour, and 5,400,000 % 3,600,000 = 1,800,000
                        // ms gives 30 minutes.
                        durationHours = (int) ((endDate - startDate) / (60 * 60 * 1000));
                        durationMinutes = (int) (((endDate - startDate) % (60 * 60 * 1000)) / (60 * 1000));
                        updateTimeZone();
                    } else {
                        // No room returned: the room is cleared and the switch unchecked, and its
                        // listener then hides the room name and restores the recurrence row.
                        selectedRoom = null;
                        mAdd2RoomSw.setChecked(false);
                    }
                }
            }
        }
    }

    /**
     * Only a recurring meeting changes: the rule is reparsed anchored at the new date, then its
     * rule string and description are regenerated and shown.
     */
    private void applyRecurringDate(Date date) {
        if (date != null) {
            if (isRecurring) {
                RecurrenceManager.RecurrenceRule rule = RecurrenceManager.getInstance().parseRule(this.repeatRule, date);
                this.repeatRule = rule.toRRule();
                this.recurringDescription = rule.describe(this);
                updateRecurringView(isRecurring, repeatRule, recurringDescription);
            }
        }
    }

    /**
     * Sets the on or off text and shows the summary with its description only when recurring.
     */
    private void updateRecurringView(boolean isRecurring, String repeatRule, String describe) {
        mRecurringOpenStateTv.setText(getRecurringText(isRecurring));

        if (isRecurring) {
            mRecurringDescribeLayout.setVisibility(View.VISIBLE);
            mRecurringDescribeTv.setText(describe);
        } else {
            mRecurringDescribeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the on or off label for the recurrence row.
     */
    private String getRecurringText(boolean isRecurring) {
        return isRecurring ? getString(R.string.EZ00856) : getString(R.string.EZ00857);
    }


    /**
     * Records the resume time in Firebase Performance's app start trace before the superclass
     * call.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.EditMeetingActivity");
        super.onResume();
    }

    /**
     * Records the start time in Firebase Performance's app start trace before the superclass call.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.EditMeetingActivity");
        super.onStart();
    }

}
