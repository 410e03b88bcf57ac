/*
 * Shows one room's bookings for a chosen day on a timeline and lets the user pick a time range to
 * hand back to the caller. onCreate reads the room, zone id, range, preview flag and room id from
 * saved state or the launching intent. It then runs stopRefresh to set up the formats, the date
 * and the picker listener, startRefresh to set visibility and labels, and updateTimeZone to
 * request the day's bookings. That order is required: the labels need the formatters and the date,
 * and the request needs date and timeZone. Tapping date or rooms reloads bookings, and back
 * returns the range.
 */
package com.galratra.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.dialog.DatePickDialog;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.http.bean.RoomsCalendarInfo;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.DateTimeUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.view.TimeLinePicker;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RoomsCalendarActivity extends EZLoginUserBaseActivity {

	/**
	 * The selected range in epoch milliseconds. 0 means no range is selected; the picker callback
	 * sets these and the back button checks startTime.
	 */
	private long startTime;
	private long endTime;

	@BindView(R.id.tv_time)
	TextView mTimeTv;
	@BindView(R.id.tv_date)
	TextView mDateTv;
	@BindView(R.id.tv_rooms)
	TextView mRoomsTv;
	@BindView(R.id.tlp_time)
	TimeLinePicker mRoomsTimeTlp;

	private DateFormat timeFormat;
	private DateFormat dateFormat;


	private RoomsDetailRsp roomsDetail;

	/**
	 * The day being shown. Its start and the start of the next day, both in timeZone, bound the
	 * bookings request.
	 */
	private Date date;
	private TimeZone timeZone;

	/** 是否为预览模式 */
	private boolean previewMode;
	/**
	 * Bookings whose getRoom_id equals this value are left off the timeline. 0 keeps all of them.
	 */
	private long roomId;
	/**
	 * Ranges handed to the picker. On each successful load the list is cleared and refilled in
	 * place, so the picker keeps getting the same list object.
	 */
	private List<TimeLinePicker.TimeRange> historyEvents;
	/**
	 * The last successful load result, searched when a timeline event is tapped.
	 */
	private List<RoomsCalendarInfo> calendarInfos;

	/**
	 * The dialog is created on the first event tap and reused afterwards. dialogView holds its
	 * inflated content.
	 */
	private Dialog detailDialog;
	private String timeZoneId;

	private View dialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.RoomsCalendarActivity");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rooms_calendar);
		ButterKnife.bind(this);

		// A recreated activity restores the values written by onSaveInstanceState instead of
		// rereading the intent, so a range picked before recreation survives.
		if (savedInstanceState!=null){
			roomsDetail = savedInstanceState.getParcelable("rooms_info");
			timeZoneId = savedInstanceState.getString("time_zone_id");
			startTime = savedInstanceState.getLong("start_time",0);
			endTime = savedInstanceState.getLong("end_time",0);
			previewMode = savedInstanceState.getBoolean("preview_mode");
			roomId = savedInstanceState.getLong("room_id");
		}else {
			roomsDetail = getIntent().getParcelableExtra("rooms_info");
			timeZoneId = getIntent().getStringExtra("time_zone_id");
			startTime = getIntent().getLongExtra("start_time",0);
			endTime = getIntent().getLongExtra("end_time",0);
			previewMode = getIntent().getBooleanExtra("preview_mode", false);
			roomId = getIntent().getLongExtra("room_id",0);
		}

		// Without room details there is nothing to show or request, so the activity closes. The
		// return stops the setup below from using null.
		if (roomsDetail == null) {
			finish();
			return;
		}

		// An empty or missing zone id falls back to the device's default zone.
		if(StringUtils.isEmpty(timeZoneId)){
			timeZone = TimeZone.getDefault();
		}else {

			timeZone = TimeZone.getTimeZone(timeZoneId);

			if (timeZone == null){
				timeZone = TimeZone.getDefault();
			}
		}

		// stopRefresh creates the formats and the date that startRefresh's labels read.
		// updateTimeZone needs date and timeZone, so it runs last.
		stopRefresh();
		startRefresh();
		updateTimeZone();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the same keys that onCreate reads, including any range picked since launch.
		outState.putParcelable("rooms_info",roomsDetail);
		outState.putString("time_zone_id",timeZoneId);
		outState.putLong("start_time",startTime);
		outState.putLong("end_time",endTime);
		outState.putBoolean("preview_mode",previewMode);
		outState.putLong("room_id",roomId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.RoomsCalendarActivity");
		super.onStart();
	}

	/**
	 * Only requests the bookings for the current day.
	 */
	private void updateTimeZone(){
		updateNetworkStatus();
	}


	private void startRefresh() {

		// In preview mode the containers two levels above the time and room labels are hidden;
		// otherwise they are shown.
		if (previewMode){
			((ViewGroup)(mTimeTv.getParent().getParent())).setVisibility(View.GONE);
			((ViewGroup)(mRoomsTv.getParent().getParent())).setVisibility(View.GONE);
		}else {
			((ViewGroup)(mTimeTv.getParent().getParent())).setVisibility(View.VISIBLE);
			((ViewGroup)(mRoomsTv.getParent().getParent())).setVisibility(View.VISIBLE);
		}

		// Filling the labels needs dateFormat and date, which stopRefresh has already set.
		loadStatusIcons();

	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.RoomsCalendarActivity");
		super.onResume();
	}

	private void stopRefresh() {
		historyEvents = new ArrayList<>();

		// A positive start time opens the day that contains it; otherwise today is shown.
		if (startTime>0){
			date = new Date(startTime);
		}else {
			date = new Date();
		}

		// Cloning lets the zone be set on a private copy instead of on the object that
		// DateFormatManager returns.
		dateFormat = (DateFormat) DateFormatManager.getInstance().getMediumDate().clone();
		timeFormat = (DateFormat) DateFormatManager.getInstance().getShortTime().clone();
		dateFormat.setTimeZone(timeZone);
		timeFormat.setTimeZone(timeZone);

		mRoomsTimeTlp.setInitParam(startTime,endTime,timeZone,previewMode);

		mRoomsTimeTlp.setTimePickListener(new TimeLinePicker.TimePickListener() {

			@Override
			public void onRangeChanged(long startTime, long endTime) {

				RoomsCalendarActivity.this.startTime = startTime;
				RoomsCalendarActivity.this.endTime = endTime;

				// A start of 0 from the picker means the selection was cleared, so the label is
				// emptied. Otherwise it reads "start - end" in the short time format.
				if(startTime == 0){
					mTimeTv.setText("");
				}else {
					mTimeTv.setText(timeFormat.format(startTime) + " - " + timeFormat.format(endTime));
				}
			}

			@Override
			public void onEventChanged(TimeLinePicker.TimeRange timeRange) {

				// info stays null if no booking matches or no load has succeeded yet. In that case
				// showEventDetail does nothing.
				RoomsCalendarInfo info = null;

				if (calendarInfos!=null) {
					for (RoomsCalendarInfo roomsCalendarInfo : calendarInfos) {
						if (roomsCalendarInfo.getRoom_id()==timeRange.getId()){
							info = roomsCalendarInfo;
							break;
						}
					}
				}

				showEventDetail(info);
			}
		});
	}

	/**
	 * Does nothing for null. Otherwise it fills the shared dialog with the booking's time, topic
	 * and host, then shows it.
	 */
	private void showEventDetail(RoomsCalendarInfo calendarInfo){

		if (calendarInfo!=null){
			// The dialog and its view are built once. Later taps only refresh the texts.
			if (detailDialog==null){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialogView = LayoutInflater.from(this).inflate(R.layout.dlg_rooms_calendar,null);
				builder.setView(dialogView);
				detailDialog = builder.create();
			}

			TextView timeTv = (TextView) dialogView.findViewById(R.id.tv_time);
			TextView nameTv = (TextView) dialogView.findViewById(R.id.tv_name);
			TextView hostNameTv = (TextView) dialogView.findViewById(R.id.tv_host_name);
			TextView hostEmaiTv = (TextView) dialogView.findViewById(R.id.tv_host_email);

			// This uses timeFormat so the times are shown in the room's zone.
			DateFormat textTimeFormat = timeFormat;

			timeTv.setText(textTimeFormat.format(calendarInfo.getHope_start_time()) +" - "+
			textTimeFormat.format(calendarInfo.getHope_end_time()));
			nameTv.setText(calendarInfo.getTopic());
			hostNameTv.setText(calendarInfo.getHost_display_name());
			hostEmaiTv.setText(calendarInfo.getHost_email());

			detailDialog.show();
		}
	}

	private void updateNetworkStatus() {
		// The request covers one whole day in the room's zone, not the device's zone.
		long startTime = DateTimeUtils.startOfDay(date, timeZone);
		long endTime = DateTimeUtils.startOfNextDay(date, timeZone);

		RoomManager.getInstance().loadCalendars(roomsDetail.getSystemId(), startTime, endTime, new ResultCallback<List<RoomsCalendarInfo>>() {
			@Override
			public void onResult(int err, List<RoomsCalendarInfo> data) {
				// A nonzero err leaves calendarInfos and the timeline unchanged.
				if(err == 0){
					calendarInfos = data;
					// The list is cleared even when data is null, so a successful empty result
					// empties the timeline.
					historyEvents.clear();
					if (data != null) {
						for (RoomsCalendarInfo info : data) {

							// 不把当前会议自身显示为已占用时段
							if(roomId!=0 && info.getRoom_id()==roomId){
								continue;
							}

							// Each range's id is the booking's getRoom_id, which onEventChanged
							// uses to find the booking again.
							TimeLinePicker.TimeRange range = new TimeLinePicker.TimeRange(info.getRoom_id(), info.getHope_start_time(), info.getHope_end_time(), info.getTopic());
							historyEvents.add(range);
						}
					}
					mRoomsTimeTlp.setHistoryEvents(historyEvents);
				}
			}
		});
	}

	@OnClick(value = {R.id.btn_back,R.id.tv_rooms, R.id.tv_date})
	public void OnClick(View view) {

		switch (view.getId()){
			case R.id.btn_back:

				Intent intent =new Intent();

				// The range and room are attached only when a range was chosen. Otherwise the
				// caller gets RESULT_OK with an empty intent.
				if (startTime!=0) {
					intent.putExtra("start_time", startTime);
					intent.putExtra("end_time", endTime);
					intent.putExtra("rooms_info",roomsDetail);
				}

				setResult(RESULT_OK,intent);
				onBackPressed();
				break;

			case R.id.tv_rooms:
				// Choosing another room replaces roomsDetail, updates the labels and reloads the
				// same day for the new room's system id.
				SelectRoomsDlgFragment dlgFragment = SelectRoomsDlgFragment.newInstance(new SelectRoomsDlgFragment.OnRoomSelectedListener() {
					@Override
					public void onRoomSelected(RoomsDetailRsp roomsRsp) {
						RoomsCalendarActivity.this.roomsDetail = roomsRsp;
						loadStatusIcons();
						updateNetworkStatus();
					}

					@Override
					public void startRefresh() {

					}

				});

				dlgFragment.show(getSupportFragmentManager(), "SelectRoomsDlgFragment ");
				break;
			case R.id.tv_date:
				// In preview mode null is passed as the third argument instead of the current
				// date.
				DatePickDialog datePicker = new DatePickDialog(this, date,previewMode?null: (new Date()));

				datePicker.setOnDateSetListener(new DatePickDialog.OnDateSetListener() {
					@Override
					public void onDateSet(int year, int month, int dayOfMonth) {
						// The room's zone is used here, and the time of day is
						// kept from now.
						Calendar calendar = Calendar.getInstance(timeZone);
						calendar.set(year, month, dayOfMonth);

						RoomsCalendarActivity.this.date = calendar.getTime();
						loadStatusIcons();
						// The picker is moved to the new day before that day's bookings are
						// requested.
						mRoomsTimeTlp.setDate(date);
						updateNetworkStatus();
					}
				});

				datePicker.show();
				break;

		}
	}

	private void loadStatusIcons(){
		// Uses the zone-adjusted medium date format and the room's hardware name.
		mDateTv.setText(dateFormat.format(date));
		mRoomsTv.setText(roomsDetail.getHardwareName());
	}
}
