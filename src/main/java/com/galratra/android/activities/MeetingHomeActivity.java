/*
 * Extends the meeting home screen: it builds the four container fragments and puts a check in
 * front of every share start and share result. If nobody is sharing, or the local user is the
 * sharer, the action runs at once; if another user is sharing, the chair must confirm in a dialog,
 * and any other user only gets an info dialog while the action is dropped. It also decides which
 * remote user's video to show and how many remote videos to count, using the chair id, user
 * binding and room user list. Only the last dialog is tracked in alertDialog, and loadStatusIcons
 * dismisses it before each new dialog and on destroy.
 */
package com.galratra.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galratra.android.R;
import com.galratra.android.fragments.MeetingHShareContainerFragment;
import com.galratra.android.fragments.MeetingShareContainerFragment;
import com.galratra.android.fragments.MeetingVideoContainerFragment;
import com.galratra.android.fragments.MeetingWBContainerFragment;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

public class MeetingHomeActivity extends MeetingHomeBaseActivity {
	/**
	 * The dialog most recently shown; loadStatusIcons dismisses it.
	 */
	private Dialog alertDialog;

	@Override
	protected void stopRefresh() {
		super.stopRefresh();

		// Clearing first makes repeated calls rebuild the list rather than append; the order is
		// video, share, whiteboard, then hShareFragment.
		containerFragments.clear();
		videoFragment = new MeetingVideoContainerFragment();
		containerFragments.add(videoFragment);
		shareFragment = new MeetingShareContainerFragment();
		containerFragments.add(shareFragment);
		whiteboardFragment = new MeetingWBContainerFragment();
		containerFragments.add(whiteboardFragment);
		hShareFragment = new MeetingHShareContainerFragment();
		containerFragments.add(hShareFragment);

		// Replaces the base listener so that every start click goes through runAfterShareCheck.
		shareButton.setOnShareButtonsClickedListener(new ShareButtonsListener());
	}

	@Override
	protected void showShareButton() {
		shareButton.setVisibility(View.VISIBLE);
	}

	@Override
	public int getRemoteVideoCount(long userId) {
		int count = 0;
		if (userId != localUserId) {
			if (RoomUserInfo.native_isChairUser(userId)) {
				if (RoomUserInfo.native_getUserVideoState(localUserId)) {
					count = 1;
				}
			} else {
				count = userIds.size();
			}
		}
		return count;
	}

	@Override
	protected void handleShareResult(final int requestCode, final Intent data) {
		final long receiver = RoomUserInfo.getShareUserId();
		if (receiver <= 0 || receiver == localUserId) {
			super.handleShareResult(requestCode, data);
		} else {
			if (RoomUserInfo.native_isChairUser(localUserId)) {
				confirmAndRun(new Runnable() {
					@Override
					public void run() {
						MeetingHomeActivity.super.handleShareResult(requestCode, data);
					}
				});
			} else {
				resetShareButton();
			}
		}
	}

	@Override
	public long getMobileIcon() {
		long id = -1;

		long chairId = UserManager.native_getChiarUserId();
		long bindedUserId = UserBindManager.getInstance().getActiveUserId();
		if (bindedUserId > 0) {
			return bindedUserId;
		}

		// Prefer the chair's video, else the first other room user that is not bound
		if (chairId > 0 && chairId != localUserId && RoomUserInfo.native_getUserVideoState(chairId) && !UserBindManager.getInstance()
				.isUserBound
						(chairId)) {
			id = chairId;
			LogUtil.logDebug("MeetingHomeActivity ", "findRemoteVideoUserId, return chairId " + id);
		} else {
			for (Long uid : getRoomUserIds()) {
				if (uid != localUserId && uid != chairId && !UserBindManager.getInstance().isUserBound(uid)) {
					id = uid;
					break;
				}
			}
			LogUtil.logDebug("MeetingHomeActivity ", "findRemoteVideoUserId, return " + id);
		}

		return id;
	}

	/**
	 * Dismisses any open dialog and shows a one-button message; no share action runs on this path.
	 */
	private void resetShareButton() {

		loadStatusIcons();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.EZ01070);
		builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog = builder.show();
	}

	/**
	 * The positive button dismisses the dialog and then runs r if it is non-null; the negative
	 * button only dismisses, so r never runs on cancel.
	 */
	private void confirmAndRun(final Runnable r) {
		loadStatusIcons();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.EZ01071);
		builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (r != null) {
					r.run();
				}
			}
		});
		builder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog = builder.show();
	}

	/**
	 * A share user id of 0 or less means nobody is sharing, and the action runs without a dialog.
	 */
	private void runAfterShareCheck(final Runnable r) {
		final long shareUserId = RoomUserInfo.getShareUserId();
		if (shareUserId <= 0 || shareUserId == localUserId) {
			if (r != null) {
				r.run();
			}
		} else {
			if (RoomUserInfo.native_isChairUser(localUserId)) {
				confirmAndRun(r);
			} else {
				resetShareButton();
			}
		}
	}

	/**
	 * Only the start actions are gated; the stop overrides pass straight to the base listener.
	 */
	private class ShareButtonsListener extends MeetingHomeBaseActivity.ShareButtonClickListener {
		@Override
		public void onStartShareClicked() {
			runAfterShareCheck(new Runnable() {
				@Override
				public void run() {
					ShareButtonsListener.super.onStartShareClicked();
				}
			});
		}

		@Override
		public void onStopShareClicked() {
			super.onStopShareClicked();
		}

		@Override
		public void onStartWhiteboardClicked() {
			runAfterShareCheck(new Runnable() {
				@Override
				public void run() {
					ShareButtonsListener.super.onStartWhiteboardClicked();
				}
			});
		}

		@Override
		public void onStopWhiteboardClicked() {
			super.onStopWhiteboardClicked();
		}

		@Override
		public void onStartHShareClicked() {
			runAfterShareCheck(new Runnable() {
				@Override
				public void run() {
					ShareButtonsListener.super.onStartHShareClicked();
				}
			});
		}

		@Override
		public void onStopHShareClicked() {
			super.onStopHShareClicked();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog, writes window state 0 and resets the share user and last main
		// speaker ids to -1, which the share check treats as nobody sharing, all before the base
		// teardown.
		loadStatusIcons();
		writeWndState(0);
		RoomUserInfo.setShareUserId(-1l);
		RoomUserInfo.setLastRealMainSpeaker(-1L);
		super.onDestroy();
	}

	public void loadStatusIcons() {
		// Dismisses the tracked dialog only when it is still showing; this method changes nothing
		// else.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}
    
    /**
     * Main speaker messages are ignored on this screen.
     */
    @Override
    protected void onMainSpeakerMessage(Message msg) {
    }

	@Override
	protected void selectStatusIcons() {
		super.selectStatusIcons();
	}

	@Override
	protected void openUserList() {
		AppUtils.startActivityWithTransition(this, MeetingUserListActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime(com.galratra.android.activities.MeetingHomeActivity.class.getName());
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime(com.galratra.android.activities.MeetingHomeActivity.class.getName());
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime(com.galratra.android.activities.MeetingHomeActivity.class.getName());
		super.onStart();
	}

}
