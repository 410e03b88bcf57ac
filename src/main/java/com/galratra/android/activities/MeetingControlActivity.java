/*
 * Runs the meeting control screen for the current room. It shows the room number, a subject field
 * that only the chair user can edit, and the local participant's access id, plus entries that open
 * the video and audio settings screens. onCreate closes at once unless MeetingHomeActivity is
 * initialized; otherwise it binds the views, fills the room fields from MeetingManager and
 * registers two local broadcast receivers that recolor or rewrite the subject, and onDestroy
 * unregisters them. Between onResume and onPause the activity observes MeetingManager and adds a
 * video surface to the control layout; the static isActive flag spans onCreate to onDestroy.
 */
package com.galratra.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.bean.MRPerson;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.manager.ConfigManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.TextUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.List;

public class MeetingControlActivity extends MeetingBaseActivity implements MeetingManager.MeetingObserver {
	/**
	 * Set to true at the end of a completed onCreate and to false in onDestroy.
	 */
	public static boolean isActive = false;

	private ViewGroup rootLayout;
	private LinearLayout mcLayout;
	private ViewGroup videoLayout;
	private ViewGroup audioLayout;

	private ImageButton backButton;
	private TextView roomNumberView;
	private EditText roomSubjectView;
	private TextView participantIdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime(com.galratra.android.activities.MeetingControlActivity.class.getName());
		super.onCreate(savedInstanceState);

		// Closing before setContentView means no view below is bound and isActive stays unchanged.
		if (!MeetingHomeActivity.isInitialized) {
			finish();
			return;
		}

		setContentView(R.layout.activity_meetingcontrol);

		// Must follow setContentView: it binds rootLayout, mcLayout and the back button, and
		// updateTimeZone and onResume rely on these.
		updateNetworkStatus();

		// Each receiver is registered here and unregistered in onDestroy, so subject broadcasts
		// reach this screen for its whole lifetime, not only while it is resumed.
		mainSpeakerFilter = new IntentFilter("com.galratra.customActionMainSpeaker");
		LocalBroadcastManager.getInstance(this).registerReceiver(mainSpeakerReceiver, mainSpeakerFilter);

		subjectFilter = new IntentFilter("com.galratra.customActionChangeSubject");
		LocalBroadcastManager.getInstance(this).registerReceiver(subjectReceiver, subjectFilter);

		roomNumberView = (TextView) findViewById(R.id.mc_roomnumber);
		roomSubjectView = (EditText) findViewById(R.id.mc_roomsubject);

		// Losing focus commits the edit: empty text restores the current room name, changed text
		// renames the room through MeetingManager, and unchanged text does nothing.
		roomSubjectView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String name = roomSubjectView.getText().toString();
					if (TextUtils.isEmpty(name)) {
						roomSubjectView.setText(MeetingManager.getInstance().getCurrentRoomName());
					} else if (!name.equals(MeetingManager.getInstance().getCurrentRoomName())) {
						MeetingManager.getInstance().renameCurrentRoom(name);
					}
				}
			}
		});

		// The local user id is compared with the native chair id; only the chair gets a blue,
		// enabled field, and everyone else sees gray, read-only text.
		if (isChairUser(UserManager.native_getLocalUserId())) {
			roomSubjectView.setTextColor(ContextCompat.getColor(this, R.color.blue));
			roomSubjectView.setEnabled(true);
		} else {
			roomSubjectView.setTextColor(ContextCompat.getColor(this, R.color.graytxt));
			roomSubjectView.setEnabled(false);
		}

		videoLayout = (ViewGroup) findViewById(R.id.layout_video);
		videoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.startActivityWithTransition(MeetingControlActivity.this, MeetingVideoSetActivity.class);
			}
		});
		// Devices without video support hide the video settings entry entirely.
		videoLayout.setVisibility(DeviceUtils.isVideoSupported() ? View.VISIBLE : View.GONE);

		audioLayout = (ViewGroup) findViewById(R.id.layout_audio);
		audioLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.startActivityWithTransition(MeetingControlActivity.this, MeetingAudioSetActivity.class);
			}
		});

		participantIdView = (TextView) findViewById(R.id.tv_participant_id);
		// Concatenating with an empty string turns the numeric access id into text for the view.
		participantIdView.setText("" + UserManager.native_getUserAcessIdById(UserManager.native_getLocalUserId()));

		// Fills the room number and subject from MeetingManager before the screen is first shown.
		stopRefresh();

		isActive = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (roomSubjectView != null && roomSubjectView.hasFocus()) {
					// A tap outside the subject field drops its focus and hides the keyboard
					float x = event.getRawX();
					float y = event.getRawY();
					int loc[] = new int[2];
					roomSubjectView.getLocationOnScreen(loc);
					int width = roomSubjectView.getMeasuredWidth();
					int height = roomSubjectView.getMeasuredHeight();
					// The bounds test uses strict comparisons, so a lift exactly on an edge counts
					// as outside; e.g. a field at (100,200) sized 300x50 with a lift at (400,220)
					// is outside. Moving focus to the root layout fires the subject's focus
					// listener, which commits or restores the subject before the keyboard hides.
					if (!(x > loc[0] && x < (loc[0] + width) && y > loc[1] && y < (loc[1] + height))) {
						updateTimeZone();
						TextUtil.hideKeyboard(roomSubjectView, this);
					}
				}
				break;
		}
		// The event always continues to the normal dispatch, whether or not focus was moved.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Makes the root layout focusable and gives it focus, which pulls focus off the subject field
	 * so its focus listener runs.
	 */
	private void updateTimeZone() {
		rootLayout.setFocusable(true);
		rootLayout.setFocusableInTouchMode(true);
		rootLayout.requestFocus();
	}

	/**
	 * Shows the red dot only when the config value TYPE_MEETING_PONE_TIP is 0; any other value
	 * hides it, and nothing happens if the layout has no such view.
	 */
	private void startRefresh() {
		ImageView meeting_red = (ImageView) findViewById(R.id.iv_hot_red);
		if (meeting_red != null) {
			meeting_red.setVisibility(ConfigManager.getInstance().getInt("TYPE_MEETING_PONE_TIP") == 0 ? View.VISIBLE :
					View.GONE);
		}
	}

	/**
	 * Copies the current room number and name into the header; it runs from onCreate and from
	 * onMeetingUpdated.
	 */
	private void stopRefresh() {
		roomNumberView.setText(String.valueOf(MeetingManager.getInstance().getCurrentRoomNumber()));
		roomSubjectView.setText(MeetingManager.getInstance().getCurrentRoomName());
	}

	/**
	 * Binds the root and control layouts and wires the back button to finish with the same
	 * transition that onBackPressed uses.
	 */
	private void updateNetworkStatus() {
		rootLayout = (ViewGroup) findViewById(R.id.layout_root);
		mcLayout = (LinearLayout) findViewById(R.id.mc_layout);

		backButton = (ImageButton) findViewById(R.id.meet_control_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
			}
		});
	}

	private boolean isChairUser(long id) {
		return UserManager.native_getChiarUserId() == id;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime(com.galratra.android.activities.MeetingControlActivity.class.getName());
		LogUtil.logDebug("MeetingControlActivity", "MeetingControlActivity onResume");

		// The video surface is added only while the home screen's camera flag is set; the boolean
		// passed is whether AppState reports state 1.
		if (MeetingHomeActivity.cameraOn) {
			AppUtils.addVideoSurface(MeetingControlActivity.this, mcLayout, AppState.getState() == 1);
		}
		// Paired with removeObserver in onPause, so meeting updates arrive only while this screen
		// is resumed.
		MeetingManager.getInstance().addObserver(this);
		startRefresh();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The surface is removed here even when onResume did not add one.
		AppUtils.removeVideoSurface(mcLayout, AppState.getState() == 1);
		MeetingManager.getInstance().removeObserver(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mainSpeakerReceiver);
		mainSpeakerReceiver = null;
		mainSpeakerFilter = null;

		LocalBroadcastManager.getInstance(this).unregisterReceiver(subjectReceiver);
		subjectReceiver = null;
		subjectFilter = null;

		super.onDestroy();
		isActive = false;
	}

	@Override
	public void onMeetingUpdated(MRMeeting meeting) {
		// Null meetings, updates while the activity reports it is inactive, and updates for any
		// other room number are ignored; only the current room refreshes the header.
		if (meeting != null && isActive() && meeting.getRoomNumber() == MeetingManager.getInstance().getCurrentRoomNumber()) {
			stopRefresh();
		}
	}

	/**
	 * Inviter and meeting-change notifications are not used by this screen.
	 */
	@Override
	public void onInvitersUpdated(MRMeeting meeting, List<MRPerson> inviters) {
	}

	@Override
	public void onMeetingChanged(MRMeeting meeting) {
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime(com.galratra.android.activities.MeetingControlActivity.class.getName());
		super.onStart();
	}

	private IntentFilter mainSpeakerFilter;
	private BroadcastReceiver mainSpeakerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.galratra.customActionMainSpeaker".equals(intent.getAction())) {
				// A missing extra yields -1, which like any state other than 2 turns the subject
				// gray; only 2 makes it blue. This changes the color only and leaves the field's
				// enabled state as onCreate set it.
				int state = intent.getIntExtra("mainSpeakerState", -1);

				if (state == 2) {
					if (roomSubjectView != null) {
						roomSubjectView.setTextColor(getResources().getColor(R.color.blue));
					}
				} else {
					if (roomSubjectView != null) {
						roomSubjectView.setTextColor(getResources().getColor(R.color.graytxt));
					}
				}
			}
		}
	};

	private IntentFilter subjectFilter;
	private BroadcastReceiver subjectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.galratra.customActionChangeSubject".equals(intent.getAction())) {
				// The broadcast name replaces the field text directly and does not go through the
				// focus listener, so this path does not call renameCurrentRoom.
				String name = intent.getStringExtra("refreshMeetingName");
				if (roomSubjectView != null) {
					roomSubjectView.setText(name);
				}
			}
		}
	};
}
