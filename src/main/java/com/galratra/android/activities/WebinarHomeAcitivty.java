/*
 * Runs a webinar room screen on top of MeetingHomeBaseActivity, overriding its hooks to start the
 * room with a password, swap in webinar container fragments, and adapt controls, the countdown
 * label and error dialogs to the local user's right value from UserManager. The password comes
 * from saved state or the launching intent, goes to StartupRoomAction, is parsed for joinWebinar,
 * and is forwarded again when reJoinWebinar restarts the flow. Role changes arrive through
 * handleMessage2, which calls callRoomToMeeting to reset media flags, the countdown, the layout
 * and control visibility in that order.
 */
package com.galratra.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galratra.android.R;
import com.galratra.android.bean.Webinar;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.dialog.WebinarInfoDialog;
import com.galratra.android.fragments.HShareContainerFragment;
import com.galratra.android.fragments.ShareContainerFragment;
import com.galratra.android.fragments.WebinarVideoContainerFragment;
import com.galratra.android.fragments.WebinarWBContainerFragment;
import com.galratra.android.e.MessageCallback;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.manager.WebinarManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.StartupRoomAction;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.AppInfoUtils;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.StringUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Locale;

public class WebinarHomeAcitivty extends MeetingHomeBaseActivity implements
		MessageCallback {

	/**
	 * Password kept across recreation under the key webinar_password; once onCreate has run it is
	 * never null, only possibly empty.
	 */
	private String webinarPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime(
				"com.galratra.android.activities.WebinarHomeAcitivty");
		// Saved state wins over the launching intent's extra, so a recreated activity keeps the
		// password it already had.
		if (savedInstanceState != null) {
			webinarPassword = savedInstanceState
					.getString("webinar_password");
		} else {
			webinarPassword = getIntent().getStringExtra(
					"webinar_password");
		}
		// Null and empty both become "", so later reads never see null.
		if (TextUtils.isEmpty(webinarPassword)) {
			webinarPassword = "";
		}
		// Registered before super.onCreate runs; the matching removal in onDestroy happens only
		// when isInitialized is true.
		eventItems.add(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if (isInitialized && eventItems != null) {
			eventItems.remove(this);
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Same key that onCreate reads and reJoinWebinar forwards, so recreation restores the
		// password.
		savedInstanceState
				.putString("webinar_password", webinarPassword);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime(
				"com.galratra.android.activities.WebinarHomeAcitivty");
		super.onResume();
	}

	@Override
	protected void stopRefresh() {
		super.stopRefresh();
		// update the container fragments
		containerFragments.clear();
		// Fresh instances each time, added in the order video, share, whiteboard,
		// HShareContainerFragment, with the matching fields reassigned to them.
		videoFragment = new WebinarVideoContainerFragment();
		containerFragments.add(videoFragment);
		shareFragment = new ShareContainerFragment();
		containerFragments.add(shareFragment);
		whiteboardFragment = new WebinarWBContainerFragment();
		containerFragments.add(whiteboardFragment);
		hShareFragment = new HShareContainerFragment();
		containerFragments.add(hShareFragment);
	}


	/**
	 * The native startup action receives the package id, the app name and version joined by one
	 * space, this activity's class name (left empty when AppInfoUtils returns no ActivityInfo),
	 * and webinarPassword; loadingHandler is attached as the notify target before native_execute.
	 */
	@Override
	protected void startupRoom() {
		// 使用默认网络设置
		ConfDataContainer.getInstance().native_useDefaultRoomNetSettings();

		ActivityInfo activityInfo = AppInfoUtils
				.getActivityInfo(WebinarHomeAcitivty.this);
		String activityName = "";
		if (activityInfo != null) {
			activityName = activityInfo.name;
		}
		int devId = AppInfoUtils.getPackageId();
		String version = AppInfoUtils.getAppName() + " "
				+ AppInfoUtils.getAppVersion();

		meetingAction = new StartupRoomAction(devId, version, activityName,
				webinarPassword);

		meetingAction.native_setNotify(loadingHandler);

		meetingAction.native_execute();
	}

	/**
	 * Empty body, so the base implementation does not run for webinars.
	 */
	@Override
	protected void saveLastRoomId() {
		// do nothing
	}

	/**
	 * After the base setup, hides the vote layout and the iv_hot_red view when containerView2
	 * contains them, then makes btn_set open WebinarControlActivity.
	 */
	@Override
	protected void initNewFeatureView() {
		super.initNewFeatureView();

		if (containerView2 != null) {
			View vote = containerView2.findViewById(R.id.layout_vote);
			if (vote != null) {
				vote.setVisibility(View.GONE);
			}

			View hotRed = containerView2.findViewById(R.id.iv_hot_red);
			if (hotRed != null) {
				hotRed.setVisibility(View.GONE);
			}
		}

		Button setBtn = (Button) containerView2.findViewById(R.id.btn_set);
		if (setBtn != null) {
			setBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The menu closes first; the new screen uses tran_rl_in to enter and the
					// platform fade_out for this one.
					dismissMenu();

					Intent intent = new Intent(WebinarHomeAcitivty.this,
							WebinarControlActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
				}
			});
		}
	}

	@Override
	protected void onRoomJoined() {

	}

	@Override
	protected void onRoomExited() {

	}

	@Override
	protected String getDefaultTitle() {
		return getResources().getString(R.string.EZ01132);
	}

	/**
	 * The positive button dismisses the dialog only while the activity is active, but always calls
	 * exitRoom and then finish; the negative button only dismisses.
	 */
	@Override
	public void showExitDialog() {
		String message = getResources().getString(R.string.EZ00088);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.EZ00040,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (isActive()) {
							dialog.dismiss();
						}

						exitRoom();
						finish();
					}
				});

		builder.setNegativeButton(R.string.EZ00041,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (isActive()) {
							dialog.dismiss();
						}
					}
				});

		builder.create().show();
	}

	@Override
	protected void openUserList() {
		AppUtils.startActivityWithTransition(this, WebinarUserListActivity.class);
	}

	/**
	 * Passing 0 means a user with right 3 and an active countdown starts on the EZ00969 text
	 * rather than a time.
	 */
	@Override
	protected void onPreCreateHook() {
		updateCountdownDisplay(0);
	}

	/**
	 * Chooses text by the local user's right: 1 shows a room user count, 3 shows the countdown
	 * only while isCountdownActive is true, anything else hides the view. countdownText is cleared
	 * first, so hidden cases still send "" to notifyMessageListeners.
	 */
	@Override
	protected void updateCountdownDisplay(int value) {
		int chairRight = UserManager.native_getUserRightById(UserManager
				.native_getLocalUserId());
		countdownText = "";
		if (1 == chairRight) {
			countdownView.setVisibility(View.VISIBLE);

			// With 7 users in the room this reads the EZ01034 string followed by ": 7".
			countdownText = getString(R.string.EZ01034) + ": "
					+ UserManager.native_getRoomUserList().size();
			countdownView.setText(countdownText);
		} else if (3 == chairRight) {
			if (isCountdownActive()) {
				countdownView.setVisibility(View.VISIBLE);

				if (value <= 0) {
					countdownText = getResources().getString(
							R.string.EZ00969);
					countdownView.setText(countdownText);
				} else {
					// Seconds become mm:ss, e.g. 125 gives "02:05" and 3725 gives "62:05" since
					// minutes are not capped; Locale.ENGLISH keeps the digits ASCII whatever the
					// device locale.
					String time = String.format(Locale.ENGLISH, "%1$02d:%2$02d",
							value / 60, value % 60);
					countdownText = getResources().getString(
							R.string.EZ00970, time);
					countdownView.setText(countdownText);
				}
			} else {
				countdownView.setVisibility(View.GONE);
			}
		} else {
			countdownView.setVisibility(View.GONE);
		}

		notifyMessageListeners(countdownText);
	}

	@Override
	protected void loadWebinarInfo() {
		// A local user with right 1 starts with broadcast audio off, camera off and micState 0;
		// the base method runs only at the end.
		if (UserManager.native_getUserRightById(UserManager.native_getLocalUserId()) == 1) {
			isBroSelfAudio = false;
			cameraOn = false;
			micState = 0;
		}

		Webinar webinar = WebinarManager.getInstance().getCurrentWebinar();
		// With auto record on, a chair moves RecordManager from state 3 to "loading"; any other
		// state is left as is.
		if (webinar != null && webinar.isAutoRecord()) {
			if (RoomUserInfo.native_isChairUser(localUserId)) {
				if (RecordManager.getInstance().getState() == 3) {
					RecordManager.getInstance().setState("loading");
				}
			}
		}

		SharedPreferences one = this.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String first_name = one.getString(
				"lastjoinwebinarfirstname", "");
		String last_name = one.getString(
				"lastjoinwebinarlastname", "");
		String email = one
				.getString("lastjoinwebinaremail", "");
		int password = 0;
		// A non-numeric password, including the "" set in onCreate, throws here and leaves
		// password at 0.
		try {
			password = Integer.valueOf(webinarPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The join is sent only when a saved email exists, and its callback ignores both the error
		// code and the result.
		if (!StringUtils.isEmpty(email)) {
			WebinarManager.getInstance().joinWebinar(
					MeetingManager.getInstance().getCurrentRoomNumber(),
					first_name, last_name, email, password,
					new ResultCallback<Webinar>() {
						@Override
						public void onResult(int errorCode, Webinar webinar) {
						}
					});
		}
		super.loadWebinarInfo();
	}

	@Override
	protected void initMeetingExtras() {

	}

	@Override
	protected void refreshMeetingExtras() {
		
	}

	/**
	 * Nothing is shown, and onErrorDismissed is not called, while the activity is inactive. Codes
	 * 4101 and 8457 call onErrorDismissed from a dismiss listener, so both OK and a back-key
	 * cancel reach it; 8450 and 8466 call it only from OK and leave cancels to leaveOnErrorCancel;
	 * 8456 toasts and calls it at once; 8477 shows WebinarInfoDialog for the current webinar;
	 * every other code goes to the base method.
	 */
	@Override
	protected void showErrorDialog(int error) {
		if (isActive()) {
			Dialog dialog;
			AlertDialog.Builder builder;
			if (error == 4101) {
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.EZ01069);
				builder.setPositiveButton(R.string.EZ00040,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						onErrorDismissed();
					}
				});
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else if (error == 8457) {
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.EZ01046);
				builder.setPositiveButton(R.string.EZ00040,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						onErrorDismissed();
					}
				});
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else if (error == 8450) {
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.EZ01049);
				builder.setOnCancelListener(leaveOnErrorCancel);
				builder.setPositiveButton(R.string.EZ00040,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								onErrorDismissed();
							}
						});
				dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else if (error == 8456) {
				Toast.makeText(this, R.string.EZ10357, Toast.LENGTH_SHORT)
						.show();
				onErrorDismissed();
			} else if (error == 8477) {
				WebinarInfoDialog infoDialog = new WebinarInfoDialog(this,
						R.style.DialogTheme, WebinarManager.getInstance()
								.getCurrentWebinar());
				infoDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								onErrorDismissed();
							}
						});
				infoDialog.show();
			} else if (error == 8466) {
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.EZ00252);
				builder.setOnCancelListener(leaveOnErrorCancel);
				builder.setPositiveButton(R.string.EZ00040,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								onErrorDismissed();
							}
						});
				dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				super.showErrorDialog(error);
			}
		}
	}

	/**
	 * Returns false for every message; only the three codes below cause any action.
	 */
	@Override
	public boolean handleMessage2(Message msg) {
		switch (msg.what) {
		case 206:
			int videoState = msg.arg2;

			// If the local user's own video state becomes 2 while their right is 1, RoomUserInfo
			// sets it back to 0.
			if (msg.arg1 == localUserId && videoState == 2) {
				if (UserManager
						.native_getUserRightById(localUserId) == 1) {
					RoomUserInfo.setVideoState(localUserId,
							0);
				}
			}
			break;
		case 212:

			// oldRole holds arg1 and is compared with localUserId; arg2 becomes the state passed
			// to callRoomToMeeting.
			int oldRole = msg.arg1;
			int newRole = msg.arg2;
			if (oldRole == localUserId) {
				callRoomToMeeting(newRole);
			}
			break;
		case 213:
			// Only arg2 8478 for the local user triggers reJoinWebinar, which ends this activity.
			if (msg.arg1 == localUserId && msg.arg2 == 8478) {
				reJoinWebinar();
			}
			break;
		}

		return false;
	}

	/**
	 * For a local user with right 1, builds a new list of at most two ids, main speaker then
	 * chair, each added only when its id is positive and its video state is true. Otherwise the
	 * userIds field itself is returned, so callers share that list.
	 */
	@Override
	public ArrayList<Long> getRoomUserIds() {
		ArrayList<Long> userIds;
		if (UserManager.native_getUserRightById(localUserId) == 1) {
			userIds = new ArrayList<>();
			// only the main speaker and the chair
			long mainSpeakerId = UserManager.native_getMainSpeakerUserId();
			if (mainSpeakerId > 0 && RoomUserInfo.native_getUserVideoState(
					UserManager.native_getMainSpeakerUserId())) {
				userIds.add(mainSpeakerId);
			}
			long chairId = UserManager.native_getChiarUserId();
			if (chairId > 0 && RoomUserInfo.native_getUserVideoState(
					chairId)) {
				userIds.add(chairId);
			}
		} else {
			userIds = this.userIds;
		}
		return userIds;
	}

	/**
	 * State 1 first turns off broadcast audio, camera and mic state; then the countdown is reset
	 * through onPreCreateHook, the layout is refreshed and control visibility is recomputed.
	 */
	public void callRoomToMeeting(int state) {
		if (state == 1) {
			isBroSelfAudio = false;
			cameraOn = false;
			micState = 0;
		}
		onPreCreateHook();

		refreshLayout();

		updateControlsVisibility();
	}

	/**
	 * Right 1 hides the camera, mic, menu and share buttons. Other rights show camera, mic and
	 * menu, while share is made visible only for the main speaker and otherwise keeps its current
	 * visibility. The base method runs afterwards.
	 */
	@Override
	public void updateControlsVisibility() {
		if (UserManager.native_getUserRightById(localUserId) == 1) {
			cameraButton.setVisibility(View.GONE);
			micButton.setVisibility(View.GONE);
			menuButton.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		} else {
			cameraButton.setVisibility(View.VISIBLE);
			micButton.setVisibility(View.VISIBLE);
			menuButton.setVisibility(View.VISIBLE);

			if (RoomUserInfo.native_isMainSpeaker(localUserId)) {
				shareButton.setVisibility(View.VISIBLE);
			}
		}

		super.updateControlsVisibility();
	}

	/**
	 * Leaves the native room, opens ReJoinWebinarDialogActivity with the password under the same
	 * webinar_password key that onCreate reads, and finishes this activity.
	 */
	private void reJoinWebinar() {
		ConfDataContainer.getInstance().native_exitRoom();
		final Intent intentToReJoinMeeting = new Intent(
				WebinarHomeAcitivty.this, ReJoinWebinarDialogActivity.class);
		intentToReJoinMeeting.putExtra("webinar_password", webinarPassword);
		startActivity(intentToReJoinMeeting);
		finish();
	}

	@Override
	public boolean isSharingEnabled() {
		return true;
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime(
				"com.galratra.android.activities.WebinarHomeAcitivty");
		super.onStart();
	}
}
