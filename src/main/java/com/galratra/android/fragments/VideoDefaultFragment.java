/*
 * Decides what fills the main video area, which is a container holding a local camera preview, a
 * remote video view or an avatar layout, and which user goes in the activity's floating small
 * window. Events come from handleMessage2, the activity's pair and float-window callbacks, key
 * callbacks, audio energy updates and user-bind changes, and most of them end in showUserMedia,
 * which picks video or avatar and records the main user in mainVideoUserId. The started flag, set
 * by onShown and cleared by onHidden, gates most switching. refreshMainVideo retries every 500 ms
 * until the app step reaches 6. The nested ScreenRotationListener re-applies the camera preview
 * angle after the display rotates.
 */
package com.galratra.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingHomeBaseActivity;
import com.galratra.android.custom.CameraControl;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.RemoteVideoView;
import com.galratra.android.custom.VideoView;
import com.galratra.android.e.KeyMessageCallback;
import com.galratra.android.manager.AudioEnergyManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.view.OldColorCircleView;
import com.galratra.android.view.FloatUserVideo;

import java.util.ArrayList;

/**
 *    主视频区与小窗视频的切换处理，tab 切换时的处理
 */
public class VideoDefaultFragment extends BaseMeetingFragment implements
		MeetingHomeBaseActivity.IntPairCallback, KeyMessageCallback, AudioEnergyManager.AudioEnergyListener,
		UserBindManager.UserBindListener, FloatUserVideo.FloatVideoCallback{
	private final static String TAG = "VideoDefaultFragment";
	/**
	 * Main video container: getCenterRemoteUserId reads only child 0, and every replacement clears
	 * all of its children, including the switch-camera button.
	 */
	protected RelativeLayout container;
	protected ViewGroup rootLayout;
	/**
	 * Created lazily, and only when the device has more than one camera; the same instance is
	 * reused and moved between parents.
	 */
	protected ImageButton switchCameraButton;
	/**
	 * The parent fragment's activity, cast to the meeting base type; many methods dereference it
	 * without a null check, so they assume the view exists.
	 */
	protected MeetingHomeBaseActivity activity;
	/** 视频容器 */
	private VideoContainerFragment videoContainerFragment;
	/** 在主视频显示的远程视频 */
	private RemoteVideoView centerRemoteVideo;
	/** 在主视频显示的本地视频 */
	private LocalVideoView centerLocalVideo;

	/** 音量标识 */
	protected ImageView audioLevelIcon;
	/** 主视频显示区域的头像布局 */
	protected View iconLayout;
	
	/** 头像 */
	protected OldColorCircleView selfAvatar;
	protected TextView selfName;
	protected ImageView webinarLogo;
	/**
	 * True while a single finger is down and it was not the second tap of a double tap; on release
	 * it schedules hideControlsRunnable.
	 */
	private boolean touchPending;
	private View maskView;
	/**
	 * 当前显示在主视频的用户id
	 */
	private long mainVideoUserId;
	
	/**
	 * The last user passed to showUserMedia; message 202 matches against it as well as against the
	 * centre remote user.
	 */
	private long pendingUserId;
	
	/**
	 * 上一次的配置
	 */
	private Configuration lastConfiguration;
	
	/**
	 * Created once in onShown and reused, so the removeCallbacks calls in onHidden and onDestroy
	 * cancel the exact instance that was posted.
	 */
	private Runnable pageSelectedRunnable;
	/**
	 * Self-rescheduling refresh used while the app step is not yet 6; one instance is kept so that
	 * removeCallbacks cancels the previous post.
	 */
	private Runnable refreshRunnable;
	private final int maxTapCount = 18;
	/** 最近两次点击的时间 */
	private long[] tapTimes = new long[2];
	/**
	 * Set true in onCreateView and cleared after the first switch callback runs; while true,
	 * switches are forced and isShowingRemoteMain reports a remote main.
	 */
	private boolean videoPending;

	/**
	 * Bound to the looper of the thread that constructs the fragment; every delayed refresh and
	 * the tap runnable go through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Posted one double-tap timeout after a single tap is released; a second tap within that
	 * window removes it, so only a lone tap reaches exitMeeting.
	 */
	private Runnable hideControlsRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(videoContainerFragment!=null){
				videoContainerFragment.exitMeeting();
			}
		}
	};

	/**
	 * Android recreates fragments through a public no-argument constructor, so this one must stay.
	 */
	public VideoDefaultFragment(){
	}
	
	/**
	 * The parent fragment must be a VideoContainerFragment, because the cast happens before
	 * anything else. Registers this fragment as the float-window callback, pair callback, audio
	 * listener and bind listener; onDestroyView undoes the activity, audio and bind registrations.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.logInfo(TAG, "onCreateView");
		videoContainerFragment = (VideoContainerFragment) getParentFragment();
		activity = (MeetingHomeBaseActivity) videoContainerFragment
				.getActivity();
		if (null != activity) {
			FloatUserVideo fv = activity.getToolbar();
			if (fv != null) {
				fv.setCallback(this);
			}
			activity.addCallback((MeetingHomeBaseActivity.IntPairCallback) this);
		}
		// onDestroyView sets isConnected only when the camera was on with the local user in the
		// main area, so a rebuilt view starts with local as main; otherwise it starts with -1,
		// which matches no user.
		mainVideoUserId = AppState.isConnected ? UserManager.native_getLocalUserId() : -1;
		LogUtil.logInfo(TAG, "onCreateView, currMainVideoUserId = " + mainVideoUserId);

		// A copy, so that onConfigurationChanged can diff against it and then overwrite it in
		// place.
		lastConfiguration = new Configuration(getResources()
				.getConfiguration());

		View rootView = inflater.inflate(R.layout.fragment_videodefault,
				container, false);

		this.rootLayout = (ViewGroup) rootView.findViewById(R.id.layout_root);
		this.container = (RelativeLayout) rootView.findViewById(R.id.roomdefault_container);

		// Non-owners show the name saved under "lastjoinname" in the "config" preferences,
		// defaulting to empty; owners show the logged-in name with each "/" turned into a space.
		String currentUserName = "";
		if (MeetingManager.getInstance().isCurrentUserNotOwner()) {
			SharedPreferences mPrefs = activity.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			currentUserName = mPrefs.getString("lastjoinname", "");
		} else {
			currentUserName = LoginParam.native_getLoggedUserName().replace(
					"/", " ");
		}


		selfAvatar = (OldColorCircleView) rootView.findViewById(R.id.roomdefault_self_avatar);
		selfAvatar.setText(currentUserName);
		selfAvatar.setCircleBackgroundColor(currentUserName);

		selfName = (TextView)rootView.findViewById(R.id.roomdefault_self_name);
		selfName.setText(currentUserName);

		iconLayout = rootView.findViewById(R.id.layout_icon);
		// 视频显示区头像布局中的音量标识
		audioLevelIcon = (ImageView) rootView.findViewById(R.id.iv_engery);
		audioLevelIcon.setVisibility(View.GONE);
		webinarLogo = (ImageView) rootView.findViewById(R.id.iv_webinar_logo);

				// Consumes every touch so that the whole gesture reaches this listener. Example
				// with a 300 ms timeout: taps down at 1000 and 1200 make the second down a double
				// tap, so the runnable posted at the first release is removed; a second finger
				// also cancels the pending tap.
				rootView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							if (isDoubleTap()) {
								touchPending = false;
								handler.removeCallbacks(hideControlsRunnable);
							} else {
								touchPending = true;
							}
							break;
						case MotionEvent.ACTION_POINTER_DOWN:
							touchPending = false;
							break;
						case MotionEvent.ACTION_UP:
							if (touchPending) {
								handler.postDelayed(hideControlsRunnable, ViewConfiguration.getDoubleTapTimeout());
							}
							break;
						default:
							break;
						}
						return true;
					}
				});
		AudioEnergyManager.getInstance().addListener(this);
		UserBindManager.getInstance().addListener(this);
		// Marks video as pending, so the first onSwitchToUserVideo or onSwitchToUserImage always
		// applies even when the user already matches.
		onBoolResult(true);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs only when the page is already started, and posts through the container so that the
		// refresh and the margin update run after work already queued there.
		if (started) {
			container.post(new Runnable() {
				@Override
				public void run() {
					if (isActive()) {
						refreshMainVideo();
						if (switchCameraButton != null
								&& switchCameraButton.getVisibility() == View.VISIBLE) {
							int titleHeight = activity == null ? 0
									: activity.getVisualTitleHeight();
							updateSwitchButtonTopMargin(titleHeight);
						}
					}
				}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.logInfo(TAG, "VideoDefaultFragment onResume");
		// Clears the refreshing flag that onDestroyView set while the view was being torn down.
		if (started) {
			resumeVideo();
		}
		// 退出刷新状态
		AppState.isRefreshing = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the delayed page refresh and frees both centre surfaces; the views may already
		// be gone from the container.
		if (pageSelectedRunnable != null && handler != null) {
			handler.removeCallbacks(pageSelectedRunnable);
		}
		if (centerRemoteVideo != null) {
			centerRemoteVideo.releaseVideo();
		}
		if (centerLocalVideo != null) {
			centerLocalVideo.releaseVideoSurface();
		}
		LogUtil.logDebug(TAG, "onDestroy: ");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (lastConfiguration == null) {
			lastConfiguration = new Configuration(getResources()
					.getConfiguration());
		}

		// The diff is only logged; every configuration change re-applies the layout params and
		// then stores newConfig as the baseline.
		int diff = newConfig.diff(lastConfiguration);
		lastConfiguration.setTo(newConfig);
		updateLayoutParams();
		LogUtil.logVerbose(TAG, "onConfigurationChanged diff = " + diff);
	}

	private void resumeVideo() {
		// Restarts the remote preview only when it has stopped. The float window is resumed only
		// when it shows someone other than the local user.
		if (centerRemoteVideo != null && !centerRemoteVideo.isPreviewing()) {
			centerRemoteVideo.setPreview(started);
		}

		FloatUserVideo fv = activity.getToolbar();
		if (fv != null && fv.isViewAdded()) {
			long localUserid = UserManager.native_getLocalUserId();
			if (fv.getCurrentUserId() != localUserid) {
				fv.setKeepPosition(true).setAllowClick(true);
				fv.resumePreview();
			}
		}
	}

	private void updateLayoutParams() {
		if (centerLocalVideo != null) {
			// The local preview uses landscape params when the camera reports landscape and ratio
			// params otherwise; the remote view always uses ratio params.
			if (CameraControl.getInstance().isCameraLandscape()) {
				centerLocalVideo.setLayoutParams(centerLocalVideo
						.getNormalLanscapeLayoutParam());
			} else {
				centerLocalVideo.setLayoutParams(centerLocalVideo
						.getNormalRotioLayoutParam());
			}
		}

		if (centerRemoteVideo != null) {
			centerRemoteVideo.setLayoutParams(centerRemoteVideo
					.getNormalRotioLayoutParam());
		}
	}

	@Override
	public void onDestroyView() {
		// Order matters: the connected flag is computed from mainVideoUserId before the self and
		// remote views are torn down, and listeners are removed before super.
		LogUtil.logInfo(TAG, "onDestroyView, currMainVideoUserId = " + mainVideoUserId);
		activity.removeCallback(this);
		AppState.isConnected = MeetingHomeActivity.cameraOn && mainVideoUserId == UserManager.native_getLocalUserId();
		AppState.isRefreshing = true;

		if (MeetingHomeActivity.cameraOn) {
			stopAndHideSelfVideo(false);
		}

		// Zero means the container holds no remote view at child 0.
		if (getCenterRemoteUserId() != 0) {
			removeCenterRemoteVideo();
		}

		AudioEnergyManager.getInstance().removeListener(this);
		UserBindManager.getInstance().removeListener(this);
		super.onDestroyView();
	}

	/**
	 * Returns false for every message once a view exists, so other handlers still see it; without
	 * a view nothing is processed.
	 */
	@Override
	public boolean handleMessage2(Message msg) {
		if (getView() == null) {
			return false;
		}
		switch (msg.what) {
		// Only when the message user is in the centre or was the last requested main user; the
		// centre is cleared and the activity's mobile-icon user is shown in its place.
		case 202: {
			if (msg.arg1 == getCenterRemoteUserId()
					|| msg.arg1 == pendingUserId) {
				removeCenterRemoteVideo();
				showRemoteVideoFloat((MeetingHomeBaseActivity) getActivity());
			}
			break;
		}
		// Acts only when arg2 is 2 and no users are bound. With local in the main area, the
		// mobile-icon user goes to the float window. Otherwise the centre remote is kept in two
		// cases: the message user is local and the chair has no video, or the centre user is the
		// chair and the message concerns local or that centre user.
		case 205: {
			long userid = (long) msg.arg1;
			if (msg.arg2 == 2 && UserBindManager.getInstance().getBoundUserIds().size() <= 0) {
				// 本地在主视频窗显示时，在小窗显示远程视频
				if (mainVideoUserId == UserManager.native_getLocalUserId()) {
					if (null != activity && started) {
						long iconUserId = activity.getMobileIcon();
						if (iconUserId > 0) {
							FloatUserVideo fv = activity.getToolbar();
							if (fv != null) {
								fv.setAllowClick(true)
										.setKeepPosition(false);
								if (!fv.isViewAdded()) {
									fv.show(iconUserId, null);
								} else {
									fv.show(iconUserId, null);
								}
							}
						}
					}
				} else {
					long mCenterUserId = getCenterRemoteUserId();
					if (mCenterUserId != 0) {
						long chairMan = UserManager.native_getChiarUserId();
						if (userid == UserManager.native_getLocalUserId()
								&& !RoomUserInfo
										.native_getUserVideoState(chairMan)) {
							// 保持当前主视频
						} else if (RoomUserInfo
								.native_isChairUser(mCenterUserId)
								&& (userid == UserManager.native_getLocalUserId() || userid == mCenterUserId)) {
							// 保持当前主视频
						} else {
							centerRemoteVideo.releaseVideo();
							container.removeAllViews();
							container.setBackgroundColor(0);
							showRemoteVideoFloat(activity);
						}
					}
				}
			}
			break;
		}
		case 206: {
			// arg2 packs two bytes: for example 0x0302 gives video state 2 in the low byte and msg
			// id 3 in the next byte.
			processVideoMessage(msg.arg1, msg.arg2 & 0xFF, (msg.arg2 >> 8) & 0xFF);
			break;
		}
		// A user shown in the centre gets child 0 made visible; a user in the float window gets
		// its remote surface shown instead.
		case 270: {
			long userId = msg.arg1;
			if (msg.arg1 == getCenterRemoteUserId()) {
				container.getChildAt(0).setVisibility(View.VISIBLE);
			} else if (activity != null) {
				FloatUserVideo fv = activity.getToolbar();
				if (fv.getUserId() == msg.arg1) {
					fv.showRemoteSurface(userId);
				}
			}
			break;
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * 让mainVideo开始刷新
	 */
	@Override
	public void onShown() {
		// Marks the page started and refreshes the main video 500 ms later, but only when the
		// fragment is active.
		LogUtil.logDebug(TAG, "onPageSelected currMainVideoUserId = " + mainVideoUserId);
		started = true;
		if (pageSelectedRunnable == null) {
			pageSelectedRunnable = new Runnable() {
				@Override
					public void run() {
					refreshMainVideo();
				}
			};
		}
		if (isActive()) {
			handler.postDelayed(pageSelectedRunnable, 500);
		}
	}

	/**
	 * 让mainVideo停止刷新
	 */
	@Override
	public void onHidden() {
		// Marks the page stopped, dismisses the float window, pauses the remote preview, frees the
		// local surface and cancels any pending page refresh.
		LogUtil.logDebug(TAG,
				"onPageLeaved, currMainVideoUserId = " + mainVideoUserId);
		started = false;
		if (activity != null && activity.getToolbar().isViewAdded()) {
			activity.getToolbar().dismiss();
		}

		if (centerRemoteVideo != null) {
			centerRemoteVideo.setPreview(false);
		}

		if (centerLocalVideo != null) {
			centerLocalVideo.releaseVideoSurface();
		}
		if (pageSelectedRunnable != null) {
			handler.removeCallbacks(pageSelectedRunnable);
		}
	}

	@Override
	public void reset() {
		LogUtil.logDebug(TAG, "VideoDefaultFragment refreshVideos");
		if (centerRemoteVideo != null) {
			// Re-applies the preview state to match started; with no centre remote view nothing
			// happens.
			centerRemoteVideo.setPreview(started);
		}
	}
	
	/**
	 * Acts only when no user is active and the activity is active: what == 2 shows local video in
	 * the float window, and any other value closes the camera and hides self video. Always returns
	 * true.
	 */
	@Override
	public boolean isKeyConsumed(int what) {
		LogUtil.logDebug(TAG, "VideoDefaultFragment processLocalVideoMessage videoState " + what);
		if (AudioEnergyManager.getInstance().isNoActiveUser() && activity != null && activity.isActive()) {
			if (what == 2) {
				showFloatSelfVideo();
			} else {
				CameraControl.getInstance().closeCamera();
				stopAndHideSelfVideo(true);
			}
		}
		return true;
	}

	/**
	 * 用户打开或关闭了视频
	 * 
	 * @param userId
	 * @param videoState
	 * @param msgId
	 */
	private void processVideoMessage(final long userId, final int videoState, final int msgId) {
		// Non-positive ids and the stopped state are ignored. The shown remote user is the float
		// window's user when local is main, or the centre remote id otherwise; video state 2 goes
		// to onRemoteOpenVideo and every other state goes to the four-argument
		// showRemoteVideoFloat.
		LogUtil.logDebug(TAG, "VideoDefaultFragment processVideoMessage,userId = " + userId + ",videoState = " + videoState);
		if (userId > 0) {
			if (started && AudioEnergyManager.getInstance().isNoActiveUser()) {
				long localUserId = UserManager.native_getLocalUserId();
				long showingRemoteUserId = -1;
				boolean isRemoteFloat = false;
				FloatUserVideo fv = activity.getToolbar();
				if (mainVideoUserId == localUserId) {
					if (fv != null) {
						isRemoteFloat = true;
						showingRemoteUserId = fv.getUserId();
					}
				} else {
					showingRemoteUserId = getCenterRemoteUserId();
				}

				LogUtil.logDebug(TAG, "processVideoMessage, showingRemoteUserId = " + showingRemoteUserId);

				if (videoState == 2) {
					onRemoteOpenVideo(fv, userId, msgId, showingRemoteUserId, isRemoteFloat);
				} else {
					showRemoteVideoFloat((fv), userId, showingRemoteUserId, isRemoteFloat);
				}
			}
		}
	}

	/**
	 * 远端用户关闭视频时，刷新主视频和小窗
	 * 
	 * @param fv
	 *            小窗
	 * @param userId
	 *            指定用户
	 * @param showingRemoteUserId
	 *            正在显示的远端用户
	 * @param isRemoteFloat
	 *            远端用户是否在小窗显示
	 */
	private void showRemoteVideoFloat(FloatUserVideo fv, long userId, long showingRemoteUserId, boolean isRemoteFloat) {
		// Acts only when the event user is the one being shown. In the float window it is replaced
		// by the mobile-icon user, or the window is dismissed when there is none; in the centre it
		// is replaced by that user, or by whatever checkOpeningVideoCount chooses.
		LogUtil.logDebug(TAG, "onRemoteOpenVideo, fv==null " + (null==fv) + ", userId " + userId + ", showingRemoteUserId " + showingRemoteUserId
				+ ", isRemoteFloat " + isRemoteFloat);
		if (userId == showingRemoteUserId) {
			long iconUserId = activity.getMobileIcon();
			if (isRemoteFloat) {
				if (null != fv && started) {
					LogUtil.logDebug(TAG, "onRemoteOpenVideo, remote video is in float window");
					if (iconUserId > 0) {
						fv.setKeepPosition(false)
								.setAllowClick(true).show(iconUserId, null);
					} else {
						fv.dismiss();
					}
				}
			} else {
				removeCenterRemoteVideo();
				if (iconUserId > 0) {
					showRemoteVideoFloat(activity);
				} else {
					checkOpeningVideoCount();
				}
			}
		}
	}

	@Override
	public void onRemoteShown() {
	}
	
	/**
	 * 远端用户开始视频，显示出来
	 * 
	 * @param fv
	 * @param userId
	 * @param msgId
	 * @param showingRemoteUserId
	 * @param isRemoteFloat
	 */
	private void onRemoteOpenVideo(FloatUserVideo fv, long userId, int msgId, long showingRemoteUserId, boolean isRemoteFloat) {
		// Builds the room user list without the opening user. If only local remains, this is the
		// first remote video: the float window closes, the remote takes the main area and local
		// moves to the float window. Otherwise it proceeds only when getVideoRelation returns 1,
		// and replaces the float user or the main user.
		LogUtil.logDebug(TAG, "onRemoteOpenVideo, fv==null " + (null==fv) + ", userId " + userId + ", mediaId " + msgId + ", showingRemoteUserId " + showingRemoteUserId
				+ ", isRemoteFloat " + isRemoteFloat);
		 ArrayList<Long> currVideoUsers = new ArrayList<Long>(activity.getRoomUserIds());
		 // The Long cast makes remove work by value; with a primitive it would remove by index.
		 currVideoUsers.remove((Long) userId);
		// Example: room ids [local, 42] with user 42 opening leave [local], so the result is true.
		boolean isOnlyLocalVideo = isOnlyLocalVideo(currVideoUsers);
		if (getVideoRelation(userId, showingRemoteUserId) == 1 || isOnlyLocalVideo) {
			if (activity != null) {
				if (isOnlyLocalVideo) {
					LogUtil.logDebug(TAG, "onRemoteOpenVideo, is Only Local Video opening");
					if (null != fv && fv.isViewAdded()) {
						fv.dismiss();
					}
					// 关闭主视频中的本地视频
					removeCenterLocalVideo();
					showUserMedia(userId);
					showFloatSelfVideo();
				} else {
					LogUtil.logDebug(TAG, "onRemoteOpenVideo, remote video count > 1");
					if (isRemoteFloat) {
						if (null != fv && started) {
							LogUtil.logDebug(TAG, "onRemoteOpenVideo, remote video is in float window");
							if (fv.isViewAdded()) {
								if (fv.getUserId() != userId) {
									fv.setKeepPosition(false)
											.setAllowClick(true).show(userId, null);
								}
								LogUtil.logDebug(TAG, "onRemoteOpenVideo, switch float remote video");
							} else {
								fv.setKeepPosition(false)
										.setAllowClick(true).show(userId, null);
								LogUtil.logDebug(TAG, "onRemoteOpenVideo, show float remote video");
							}
						}
					} else {
						LogUtil.logDebug(TAG, "onRemoteOpenVideo, remote video is main video, replace it");
						if (centerRemoteVideo != null) {
							centerRemoteVideo.releaseVideo();
						}
						container.removeAllViews();
						container.setBackgroundColor(0);
						showUserMedia(userId);
					}
				}
			}
		}
	}

	private void updateMaskAlpha() {
		if (activity != null && maskView != null) {
			// Opaque mask when the activity asks for it, otherwise 20% alpha; it does nothing
			// while maskView is null.
			if (activity.isMaskOpaque()) {
				maskView.setAlpha(1F);
			} else {
				maskView.setAlpha(0.2F);
			}
		}
	}

	/**
	 * show float self video
	 */
	public void showFloatSelfVideo() {
		// Runs only when checkOpeningVideoCount returns false, meaning two or more videos, or a
		// single non-local video while the camera is on. It then shows the local user in a hidden
		// float window, offset by the title height.
		if (!checkOpeningVideoCount()) {
			LogUtil.logDebug(TAG, "showFloatSelfVideoView被调用");
			long localUserId = UserManager.native_getLocalUserId();
			if (null != activity && localUserId > 0) {
				FloatUserVideo fv = activity.getToolbar();
				if (started && fv != null && !fv.isViewAdded()) {
					fv.setExtraTop(activity.getVisualTitleHeight());
					fv.setKeepPosition(false).setAllowClick(true).show(localUserId, null);
				}
			}
		}
	}

	/**
	 * 根据正在开视频的用户数设置头像和主视频的显示。
	 * 如果没有人开视频则显示本地头像
	 */
	public boolean checkOpeningVideoCount() {
		// Returns true when it settled the display itself: none open shows the self avatar and
		// sets mainVideoUserId to 0; one open shows either local or the mobile-icon user in the
		// main area. It returns false for two or more videos, and for one non-local video while
		// the camera flag is on.
		boolean rel = true;
		if (activity == null) {
			LogUtil.logDebug(TAG, "checkOpeningVideoCount, activity == null");
			return rel;
		}

		int openingVideoCount = activity.getRoomUserCount();
		FloatUserVideo fv = activity.getToolbar();
		if (openingVideoCount < 2) {
			if (fv != null) {
				fv.dismiss();
			}
			if (openingVideoCount == 0) {
				// 如果没人打开视频，小窗隐藏，显示自己的头像
				LogUtil.logDebug(TAG, "checkOpeningVideoCount, 没人开视频，小窗隐藏, 显示自己的头像");
				setSelfAvatarVisible(true);
				mainVideoUserId = 0;
				if (!MeetingHomeActivity.cameraOn) {
					container.setBackgroundColor(0);
				}
			} else { // 只有一路video
				setSelfAvatarVisible(false);
				// 如果只有自己开了视频，小窗隐藏, 自己的视频显示在大视频中
				if (isOnlySelfVideoOpen(activity)) {
					LogUtil.logDebug(TAG, "checkOpeningVideoCount, 只有自己开了视频，小窗隐藏，将自己的视频显示在大视频中");
					showUserMedia(UserManager.native_getLocalUserId());
				} else if (MeetingHomeActivity.cameraOn) {
					LogUtil.logError(TAG, "MeetingHomeActivity里面的已开视频的用户id只有一个，且不是本地视频，但是PublicValues.IS_VIDEO_OPEN==true，异常情况");
					rel = false;
				} else {
					// 远端开的视频，小窗隐藏, 远端视频显示在大视频中
					LogUtil.logDebug(TAG, "checkOpeningVideoCount, 只有用户 " + activity.getMobileIcon() + " 开了视频，小窗隐藏，将远端的视频显示在大视频中");
					showUserMedia(activity.getMobileIcon());
				}
			}
		} else {
			LogUtil.logDebug(TAG, "checkOpeningVideoCount, 有" + openingVideoCount + "路视频, 这个函数不处理任何东西直接返回了");
			rel = false;
		}
		return rel;
	}

	protected void setSelfAvatarVisible(boolean visible) {
		if (visible) {
			iconLayout.setVisibility(View.VISIBLE);
			audioLevelIcon.setVisibility(View.GONE);
		} else {
			iconLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否只有自己开启了视频
	 * 
	 * @param activity
	 * @return
	 */
	private boolean isOnlySelfVideoOpen(MeetingHomeBaseActivity activity) {
		// Requires the camera flag, the local id in the room list and exactly one entry in total.
		return MeetingHomeActivity.cameraOn
				&& activity.getRoomUserIds().contains(
						UserManager.native_getLocalUserId())
				&& activity.getRoomUserCount() == 1;
	}
	
	/**
	 * 列表中只有本地用户时返回true
	 * @param userIds
	 * @return
	 */
	private boolean isOnlyLocalVideo(ArrayList<Long> userIds) {
		// True only for a one-element list holding the local id; an empty list gives false.
		return userIds.size() == 1 && userIds.contains(UserManager.native_getLocalUserId());
	}

	/**
	 * 取得中间远端视频的UserId
	 */
	public long getCenterRemoteUserId() {
		// Returns 0 when the container is missing, empty, or child 0 is not a RemoteVideoView, as
		// with the local preview.
		long userId = 0;
		if (container == null) {
			return userId;
		}
		if (container.getChildCount() == 0) {
			return userId;
		}

		if (container.getChildAt(0) instanceof RemoteVideoView) {
			RemoteVideoView tempView = (RemoteVideoView) container.getChildAt(0);
			if (tempView != null) {
				userId = tempView.getVideoUserId();
			}
		}
		return userId;
	}

	/**
	 * 取得指定远程用户和当前显示的视频用户的关系
	 * @param closingUserId 指定的远程用户
	 * @param currShowingUserId 当前显示的视频用户
	 * @return -1、0 或 1
	 */
	public int getVideoRelation(long closingUserId, long currShowingUserId) {
		// Returns 1 when the given user should take the shown slot. Local or non-positive ids give
		// -1; the same id gives 0; no positive shown user gives 1. Otherwise video states decide:
		// given user has video gives 1, else shown user has video gives -1, else 0. Example: shown
		// user 7 with video and user 9 without gives -1.
		int rel = -1;
		// 本地用户或无效id
		if (closingUserId == UserManager.native_getLocalUserId() || closingUserId <= 0) {
			return -1;
		}
		if (closingUserId == currShowingUserId) {
			rel = 0;
		} else if (currShowingUserId > 0) {
			if (RoomUserInfo.native_getUserVideoState(closingUserId)) {
				rel = 1;
			} else if (RoomUserInfo.native_getUserVideoState(currShowingUserId)) {
				rel = -1;
			} else {
				rel = 0;
			}
		} else {
			rel = 1;
		}
		return rel;
	}
	
	/***********************************************************
	 *
	 * 和本地视频有关的代码，包括采集视频和显示视频。
	 *
	 ***********************************************************/

	/**
	 * 关闭自己的视频，并刷新会议界面的视频和头像状态
	 */
	public void stopAndHideSelfVideo(boolean doSwitchVideo) {
		// If local is in the float window, closing that window is enough. Otherwise the centre is
		// cleared and the other video count decides: none lets checkOpeningVideoCount restore the
		// avatar or single video, and some dismiss the float window and, when doSwitchVideo is
		// set, bring the mobile-icon user into the main area.
		LogUtil.logDebug(TAG, "stopAndHideSelfVideo, doSwitchVideo " + doSwitchVideo);
		if (activity == null) {
			return;
		}
		FloatUserVideo fv = activity.getToolbar();
		if (fv == null) {
			return;
		}
		long localUserId = UserManager.native_getLocalUserId();
		LogUtil.logDebug(TAG, "stopAndHideSelfVideo, fv.isLocalVideo: " + (fv.getUserId() == localUserId));
		if (fv.isViewAdded() && fv.getUserId() == localUserId) { // 若在小窗口播放视频
			fv.dismiss();
		} else {
			removeCenterLocalVideo();
			ArrayList<Long> videoUserIds = videoContainerFragment.getVideoUserIds();
			if (videoUserIds != null) {
				// Example: video users [local, 5] give otherVideoNum 1.
				int otherVideoNum = videoUserIds.size();
				if (videoUserIds.contains(UserManager.native_getLocalUserId())) {
					otherVideoNum--;
				}
				LogUtil.logDebug(TAG, "stopAndHideSelfVideo, otherVideoNum " + otherVideoNum);
				if (otherVideoNum <= 0) { // 没有其他人打开视频
					checkOpeningVideoCount();
				} else { // 有其他人打开视频
					fv.dismiss();
					if (doSwitchVideo) {
						showRemoteVideoFloat(activity);
					}
				}
			}
		}
	}

	/**
	 * 关闭中间的远端视频窗口。
	 */
	private void removeCenterRemoteVideo() {
		// removeAllViews also drops the local preview and switch button, but only the remote
		// reference is cleared here.
		LogUtil.logDebug(TAG, "VideoDefaultFragment removeCenterRemoteVideoView");
		if (centerRemoteVideo != null) {
			centerRemoteVideo.releaseVideo();
		}
		centerRemoteVideo = null;
		container.removeAllViews();
		container.setBackgroundColor(0);
	}

	/**
	 * 在主视频的位置显示activity中的远程用户
	 * @param activity
	 * @return 是否显示了远程用户
	 */
	public boolean showRemoteVideoFloat(MeetingHomeBaseActivity activity) {
		// Puts the activity's mobile-icon user into the main area through showUserMedia; returns
		// true only when that id is positive.
		if (activity != null) {
			long userId = activity.getMobileIcon();
			LogUtil.logDebug(TAG, "tryAddRemoteVideo, userId = " + userId);
			if (userId > 0) {
				showUserMedia(userId);
				return true;
			}
		} else {
			LogUtil.logDebug(TAG, "tryAddRemoteVideo, activity == null");
		}
		return false;
	}

	/**
	 * Shifts the newest time into slot 0 and stores now in slot 1. Example with a 300 ms timeout:
	 * [1000, 1200] plus a tap at 1500 becomes [1200, 1500], and 1200 >= 1500 - 300, so it is a
	 * double tap.
	 */
	private boolean isDoubleTap() {
		System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
		tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
		return tapTimes[0] >= SystemClock.uptimeMillis()  - ViewConfiguration.getDoubleTapTimeout();
	}

	/**
	 * 切换到主视频窗显示本地摄像头
	 */
	public void switchToCenterLocalVideo() {
		// Clearing first keeps the local preview as the only video child.
		removeCenterRemoteVideo();
		createCenterLocalVideo();
	}
	
	/**
	 * 切换到主视频窗，并显示远程视频
	 * @param userId 要显示哪个用户的推送视频
	 */
	public void showCenterRemoteVideo(long userId) {
		// Non-positive ids are ignored. Both centre views are cleared before the remote view
		// starts with the user's broadcasting media id.
		if (userId > 0) {
			removeCenterRemoteVideo();
			removeCenterLocalVideo();
			int mediaId =  RoomUserInfo.native_getBroadcastingMediaId(userId);
			createCenterRemoteVideo(userId, mediaId);
		}
	}
	
	/**
	 * 关闭用于在center显示的本地视频
	 */
	private void removeCenterLocalVideo() {
		// Only drops the reference; the local surface itself is freed in onHidden and onDestroy.
		LogUtil.logDebug(TAG, "removeCenterLocalVideo");
		container.removeAllViews();
		container.setBackgroundColor(0);
		centerLocalVideo = null;
	}
	
	/**
	 * 在主视频窗口显示远程用户视频
	 * @param userId 远程用户id
	 * @param mediaId 媒体id
	 */
	private void createCenterRemoteVideo(long userId, int mediaId) {
		// mainVideoUserId changes even when the fragment is not added and no view is created.
		LogUtil.logDebug(TAG, "VideoDefaultFragment createCenterRemoteVideoView userId = " + userId + ", mediaId = " + mediaId);
		mainVideoUserId = userId;
		if (isAdded()) {
			centerRemoteVideo = new RemoteVideoView(getActivity());
			centerRemoteVideo.setLayoutParams(centerRemoteVideo
					.getNormalRotioLayoutParam());
			centerRemoteVideo.startVideo("VideoDefaultFragment", userId, mediaId);
			centerRemoteVideo.setVisibility(View.VISIBLE);
			centerRemoteVideo.setId(R.id.generateid9);
			// Previews only while the page is started; onShown's refresh or resumeVideo turns it
			// on later.
			centerRemoteVideo.setPreview(started);
			centerRemoteVideo.setVideoInfoLayoutType(0);
			centerRemoteVideo.setVideInfoMarginByVideoCount(0);
			container.addView(centerRemoteVideo);
		}
	}
	
	/**
	 * 在主视频窗口显示本地视频(预览)
	 */
	protected void createCenterLocalVideo() {
		// Sets local as main, adds the preview with a black background, and adds the switch button
		// when more than one camera exists.
		LogUtil.logDebug(TAG, "createCenterLocalVideo");
		mainVideoUserId = UserManager.native_getLocalUserId();
		centerLocalVideo = new LocalVideoView(activity);
		centerLocalVideo.bringToFront();
		if (CameraControl.getInstance().isCameraLandscape()) {
			centerLocalVideo.setLayoutParams(centerLocalVideo
					.getNormalLanscapeLayoutParam());
		} else {
			centerLocalVideo.setLayoutParams(centerLocalVideo
					.getNormalRotioLayoutParam());
		}
		container.addView(centerLocalVideo);
		centerLocalVideo.setVideoInfoLayoutType(0);
		centerLocalVideo.setVideInfoMarginByVideoCount(0);
		centerLocalVideo.setShowName(false);
		centerLocalVideo.setPreview(started);
		container.setBackgroundColor(Color.BLACK);
		container.setVisibility(View.VISIBLE);
		
		if (CameraControl.getInstance().getCameraCount() > 1) {
			if (switchCameraButton == null) {
				switchCameraButton = createSwitchCameraButton();
				updateSwitchButtonLeftMargin();
			}
			// A view can have only one parent, so the reused button is detached before being added
			// again.
			if (switchCameraButton.getParent() != null) {
				((ViewGroup)switchCameraButton.getParent()).removeView(switchCameraButton);
			}
			container.addView(switchCameraButton);
		}
		
	}
	
	/**
	 * Stores the pending flag read by isVideoPending; it is only set true at creation and false
	 * after a switch.
	 */
	private void onBoolResult(boolean bvideoPending){
		this.videoPending = bvideoPending;
	}
	
	private boolean isVideoPending(){
		return videoPending;
	}

	private ImageButton createSwitchCameraButton() {
		LogUtil.logDebug(TAG, "createSwitch");
		switchCameraButton = new ImageButton(activity);
		// The button sits in the top-left corner, 18 dp from the left and 18 dp plus the visible
		// title height from the top.
		int topMargin = AppUtils.dipToPx(activity, 18)
				+ activity.getVisualTitleHeight();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		param.setMargins(AppUtils.dipToPx(activity, 18), topMargin, 0, 0);
		switchCameraButton.setLayoutParams(param);
		switchCameraButton.setPadding(0, 0, 0, 0);
		switchCameraButton.setBackgroundResource(0);
		switchCameraButton
				.setImageResource(R.drawable.btn_selector_switch_camera_large);
		switchCameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//切换摄像头
				CameraControl.getInstance().switchCamera();
				// After switching lenses, capture output is restarted towards the native side.
				CameraControl.getInstance().startWriteDataToNative();
			}
		});

		return switchCameraButton;
	}

	/**
	 * 更新摄像头切换按钮的top margin
	 * 
	 * @param toolbarHeight
	 */
	protected void updateSwitchButtonTopMargin(int toolbarHeight) {
		// The top margin is 18 dp plus the given height; onStart passes the title height and
		// onSizeChanged passes the larger of its width and the title height.
		if (switchCameraButton != null) {
			ViewGroup.MarginLayoutParams param1 = (ViewGroup.MarginLayoutParams) switchCameraButton
					.getLayoutParams();
			param1.topMargin = AppUtils.dipToPx(activity, 18) + toolbarHeight;
			switchCameraButton.setLayoutParams(param1);
		}
	}

	/**
	 * 更新摄像头切换按钮的left margin
	 */
	private void updateSwitchButtonLeftMargin() {
		if (switchCameraButton != null) {
			ViewGroup.MarginLayoutParams param2 = (ViewGroup.MarginLayoutParams) switchCameraButton
					.getLayoutParams();
			param2.leftMargin = AppUtils.dipToPx(activity, 18);
			switchCameraButton.setLayoutParams(param2);
		}
	}

	/**
	 * 交换主视频和小窗中的用户
	 */
	@Override
	public void onViewClick() {
		// Swaps the two slots. Example: with local 1 in the main area and 42 in the float window,
		// 42 moves to the main area and 1 to the float window.
		long lastMainUserId = this.mainVideoUserId;
		long floatUserId = activity.getToolbar().getCurrentUserId();
		showUserMedia(floatUserId);
		this.mainVideoUserId = floatUserId;
		activity.getToolbar().setKeepPosition(false).setAllowClick(true).show(lastMainUserId, null);
		if (centerRemoteVideo != null) {
			centerRemoteVideo.setPreview(started);
		}
	}

	public ImageButton getSwitchButton() {
		return switchCameraButton;
	}

	/**
	 * Snaps sensor angles to 0, 90, 180 or 270 and reacts only to a jump of more than 70 degrees.
	 * With auto-rotate on and the camera on, it polls the display rotation every 200 ms, up to six
	 * times, until the rotation changes, then re-applies the preview angle.
	 */
	public static class ScreenRotationListener extends OrientationEventListener {

		private Context context;
		private Handler handler;
		private Runnable rotationCheckRunnable;
		/**
		 * The last display rotation seen; the poll compares against it and stops once it differs.
		 */
		private int displayRotation;
		private WindowManager windowManager;
		private int retryCount;
		/** 上一个orietation */
		private int lastOrientation;

		public ScreenRotationListener(Context context,
				WindowManager windowManager, int rate) {
			super(context, rate);
			this.context = context;
			this.windowManager = windowManager;
			this.displayRotation = this.windowManager.getDefaultDisplay()
					.getRotation();
			// Main-looper handler, so the rotation check runs on the UI thread whatever thread
			// delivers sensor events.
			this.handler = new Handler(Looper.getMainLooper());
			this.rotationCheckRunnable = new Runnable() {

				@Override
				public void run() {
					// The first run comes 200 ms after the trigger; each equal reading reposts
					// while retryCount is above 0, so there are at most six checks.
					int newRotation = ScreenRotationListener.this.windowManager
							.getDefaultDisplay().getRotation();
					if (newRotation != displayRotation) {
						displayRotation = newRotation;
						CameraControl.getInstance().setPreviewDegree();
					} else {
						// 多点检查几次
						if (retryCount > 0) {
							handler.postDelayed(this, 200);
							retryCount--;
						}
					}
				}
			};
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// 与上一次角度相差70度以上才认为有变化
			int down = lastOrientation - 70, up = lastOrientation + 70;

			// Compares both the raw angle and the angle minus 360 to handle wrap-around. Example:
			// last 0 and raw 350 give -10, which falls inside -70 to 70, so nothing changes; raw
			// 100 gives -260, which falls outside both ranges, and it snaps to 90.
			int orientationReverse = orientation - 360;
			// -1 is the listener's unknown-orientation value, for example with the device lying
			// flat.
			if (orientation != -1) {
				if ((down >= orientation || orientation >= up)
						&& (down >= orientationReverse || orientationReverse >= up)) {
					LogUtil.logDebug(TAG, "onOrientationChanged:  "
							+ orientation);
					int orientated = 0;
					if (orientation >= 45 && orientation < 135) {
						orientated = 90;
					} else if (orientation >= 135 && orientation < 225) {
						orientated = 180;
					} else if (orientation >= 225 && orientation < 315) {
						orientated = 270;
					} else {
						orientated = 0;
					}
					LogUtil.logDebug(TAG, "onOrientationChanged:  "
							+ lastOrientation + " -> " + orientated);
					lastOrientation = orientated;
					// 横竖方向变了，摄像头需要重新设置

					// 先判断系统自动旋转是否开启
					boolean rotateSwitch = Settings.System.getInt(
							context.getContentResolver(),
							Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
					// Auto-rotate is read from system settings and defaults to off; without it, or
					// with the camera off, no rotation check is scheduled.
					if (rotateSwitch) {
						if (MeetingHomeActivity.cameraOn) {
							retryCount = 5;
							handler.removeCallbacks(rotationCheckRunnable);
							handler.postDelayed(rotationCheckRunnable, 200);
						}
					}
				}
			}

		}
	}

	@Override
	public void onSizeChanged(int width, int height) {
		// The info overlays on both views show only when height is 0.
		updateSwitchButtonTopMargin(Math.max(width,
				activity == null ? 0 : activity.getVisualTitleHeight()));
		updateMaskAlpha();
		if (centerRemoteVideo != null) {
			centerRemoteVideo.setShowInfo(height == 0);
		}
		if (centerLocalVideo != null) {
			centerLocalVideo.setShowInfo(height == 0);

		}
	}

	@Override
	public void onUserBoundChanged(long userId, boolean bind) {
		// Bind and active-user changes rebuild the main area only while the page is started.
		if (started) {
			refreshMainVideo();
		}
	}

	@Override
	public void onActiveUserChanged(long userId) {
		if (started) {
			refreshMainVideo();
		}
	}

	public void onRelease() {
	}
	
	@Override
	public void onSwitchToUserVideo(long userId) {
		//处理client同步和本地切换
		if (started)
		{
			// Switches when the user is not already shown in the slot for this mode, or when video
			// is still pending. A remote main puts the user in the main area and local in the
			// float window when local video is open; a local main puts the user in the float
			// window.
			boolean needSwicth = (!isVideoMatch(true, userId) || isVideoPending());
			if (needSwicth)
			{
				if (isShowingRemoteMain())
				{
					//主视频窗显示指定用户，小窗显示本地
					showUserMedia(userId);
					this.mainVideoUserId = userId;
					long localUserid = UserManager.native_getLocalUserId();
					FloatUserVideo fv = activity.getToolbar();
					if (RoomUserInfo.native_getUserVideoState(localUserid)
							&& (fv.getCurrentUserId() != localUserid 
							|| !fv.isViewAdded()))
					{
						fv.setAllowClick(true).setKeepPosition(false).show(localUserid, null);
					}
				}
				else
				{
					activity.getToolbar()
					.setAllowClick(true).setKeepPosition(false).show(userId, null);
				}
				
				// Marks video mode; audio levels are then drawn on the video view, and
				// isVideoMatch compares against this flag.
				remoteVideoFlag = true;
				onBoolResult(false);
			}
		}
	}
	
	/**
	 * True after the last switch was to video, false after it was to an image; it selects which
	 * audio level display is updated.
	 */
	private boolean remoteVideoFlag = false;

	@Override
	public void onSwitchToUserImage(long userId) {
		if (started)
		{
			// Same flow as onSwitchToUserVideo, but in image mode, so the flag ends false and the
			// audio icon is used.
			boolean needSwicth = (!isVideoMatch(false, userId) || isVideoPending());
			if (needSwicth)
			{
				if (isShowingRemoteMain())
				{
					showUserMedia(userId);
					this.mainVideoUserId = userId;
					long localUserid = UserManager.native_getLocalUserId();
					FloatUserVideo fv = activity.getToolbar();
					if (RoomUserInfo.native_getUserVideoState(localUserid)
							&& (fv.getCurrentUserId() != localUserid 
							|| !fv.isViewAdded()))
					{
						fv.setAllowClick(true).setKeepPosition(false).show(localUserid, null);
					}
				}
				else
				{
					activity.getToolbar()
					.setAllowClick(true).setKeepPosition(false).show(userId, null);
				}
				remoteVideoFlag = false;
				onBoolResult(false);
			}
		}
	}

	@Override
	public void onVideoStateChanged(long userId, boolean isOpened) {
		// Opened: a user who is main is redrawn, an opened local user not in main goes to the
		// float window while started, and a remote user opening while local is main takes the main
		// area with local in the float window. Closed: the window or main area showing that user
		// is updated.
		long localUserId = UserManager.native_getLocalUserId();
		FloatUserVideo fv = activity.getToolbar();
		if (isOpened) {
			if (userId == localUserId) {
				// 自己的视频开了
				if (userId == mainVideoUserId) {
					showUserMedia(userId);
				} else if (started) {
					fv.setAllowClick(true).setKeepPosition(false).show(userId, null);
				}
			} else {
				// 对方的视频开了
				if (userId == mainVideoUserId) {
					showUserMedia(userId);
				} else if (userId == fv.getCurrentUserId()) {
					// 更新小窗口
					if (fv.isViewAdded()) {
						fv.setAllowClick(true).setKeepPosition(false).show(userId, null);
					}
				} else {
					//本地显示在主视频中的时候，远程开了视频，那么主视频显示远程，小窗显示本地
					if (mainVideoUserId == localUserId) {
						showUserMedia(userId);
						if (RoomUserInfo.native_getUserVideoState(localUserId) && started) {
							fv.setAllowClick(true).setKeepPosition(false).show(localUserId, null);
						}
					}
				}
			}
		} else {
			if (userId == localUserId) {
				if (userId == fv.getCurrentUserId()) {
					if (fv.isViewAdded()) {
						fv.dismiss();
					}
				} else if (userId == mainVideoUserId) {
					// Example: the float window shows 42 and local closes while main, so 42
					// becomes main and the window closes; with no positive float user, local is
					// kept as main and showUserMedia renders its avatar.
					mainVideoUserId = fv.getCurrentUserId() > 0 ? fv.getCurrentUserId() : localUserId;
					if (fv.isViewAdded()) {
						fv.dismiss();
					}
					showUserMedia(mainVideoUserId);
				}
			} else {
				if (userId == fv.getCurrentUserId()) {
					// 刷新对方小窗
					if (fv.isViewAdded()) {
						fv.setAllowClick(true).setKeepPosition(false).show(userId, null);
					}
				} else if (userId == mainVideoUserId) {
					// 刷新主视频中的对方
					showUserMedia(userId);
				}
			}
		}
	}
	
	
	@Override
	public void onUserStateChanged(long userId, boolean joined) {
		// Only the joined case acts: the user's float window is closed, or a main user is replaced
		// by the float user, falling back to local when there is none.
		if (joined) {
			if (userId == activity.getToolbar().getCurrentUserId()) {
				activity.getToolbar().dismiss();
			} else if (userId == mainVideoUserId) {
				long uid = activity.getToolbar().getCurrentUserId();
				if (uid > 0) {
					showUserMedia(uid);
					activity.getToolbar().dismiss();
				} else {
					showUserMedia(UserManager.native_getLocalUserId());
				}
			}
		}
	}

	@Override
	public void onAudioEnergyUpdated() {
		refreshAudioLevel();
	}

	@Override
	public void onSwitchToClose() {
		if (started) {
			refreshMainVideo();
		}
	}

	@Override
	public void onHideUserVideo(long userid) {
		// Re-applies the preview or re-shows the float window for that user, only while started.
		if (started) {
			if (centerRemoteVideo != null && centerRemoteVideo.getVideoUserId() == userid) {
				centerRemoteVideo.setPreview(started);
			}
			if (activity.getToolbar().isViewAdded() && activity.getToolbar().getCurrentUserId() == userid) {
				activity.getToolbar().show(userid, null);
			}
		}
	}
	
	private boolean isVideoMatch(boolean video, long userId){
		// True only when the requested mode matches remoteVideoFlag and the user already holds the
		// slot: the main area when remote is main, or a visible float window otherwise.
		if (video == remoteVideoFlag)
		{
			boolean needSwicth = false;
			if (isShowingRemoteMain()){
				needSwicth = (userId == mainVideoUserId);
			}
			else
			{
				if (userId == activity.getToolbar()
						.getCurrentUserId() && activity.getToolbar().isViewAdded()){
					needSwicth = true; 
				}
			}
			
			return needSwicth;
		}
		
		return false;
	}
	
	private boolean isShowingRemoteMain()
	{
		// Also true while video is pending, so switches before the first one treat the main area
		// as remote.
		return (mainVideoUserId != UserManager.native_getLocalUserId() || isVideoPending());
	}

	private void refreshMainVideo() {
		if (activity != null && activity.isActive()) {
			// Until the app step is 6, it retries every 500 ms and shows local media when the
			// camera is off. After that: camera on with two or more videos puts local in the float
			// window and the mobile-icon user in the main area; fewer show local; camera off shows
			// the mobile-icon user, or the local avatar when no video is open.
			if (ConfDataContainer.getInstance().native_getAppStep() != 6) {
				// 未到可显示的阶段，稍后重试
				if (handler != null) {
					if (refreshRunnable == null) {
						refreshRunnable = new Runnable() {

							@Override
							public void run() {
								refreshMainVideo();
							}
						};
					}
					handler.removeCallbacks(refreshRunnable);
					handler.postDelayed(refreshRunnable, 500);
				}
				if (!MeetingHomeActivity.cameraOn) {
					showUserMedia(UserManager.native_getLocalUserId());
				}
			} else {
				long userId = UserManager.native_getLocalUserId();
				int openingVideoCount = activity.getRoomUserCount();
				FloatUserVideo fv = activity.getToolbar();
				if (MeetingHomeActivity.cameraOn) {
					if (openingVideoCount >= 2) {
						if (started) {
							fv.setKeepPosition(false)
									.setAllowClick(true).show(userId, null);
						}
						showUserVideo(activity.getMobileIcon());
					} else {
						if (fv.isViewAdded()) {
							fv.dismiss();
						}
						showUserVideo(userId);
					}
				} else {
					if (fv.isViewAdded()) {
						fv.dismiss();
					}
					if (openingVideoCount >= 1) {
						showUserVideo(activity.getMobileIcon());
					} else {
						showUserAvatar(userId);
					}
				}
				// The self avatar layout stays visible only when no video is open.
				setSelfAvatarVisible(openingVideoCount == 0);
			}
		}
	}
	
	private void refreshAudioLevel() {
		updateAudioLevelIcon();
		// Also refreshes the float window's volume when it is showing.
		if (activity.getToolbar().isViewAdded()) {
			activity.getToolbar().refreshVolumeLevel();
		}
	}
	
	/**
	 * 更新音量显示
	 */
	private void updateAudioLevelIcon() {
		// Video mode draws the level on the video view; image mode uses the avatar's icon.
		if (remoteVideoFlag)
		{
			setVideoAudioLevel();
		}
		else
		{
			setAudioLevelIcon();
		}
	}
	
	/**
	 * 刷新图像模式下音量显示
	 */
	private void setAudioLevelIcon() {
		int activeLevel = AudioEnergyManager.getInstance().getSpeakLevel(
				mainVideoUserId);

		// Negative levels hide the icon; levels 0 to 4 pick matching white drawables.
		if (activeLevel < 0) {
			audioLevelIcon.setVisibility(View.GONE);
		} else {
			int levelImg = 0;

			switch (activeLevel) {
			case 0:
				levelImg = R.drawable.audio_white_level0;
				break;
			case 1:
				levelImg = R.drawable.audio_white_level1;
				break;
			case 2:
				levelImg = R.drawable.audio_white_level2;
				break;
			case 3:
				levelImg = R.drawable.audio_white_level3;
				break;
			case 4:
				levelImg = R.drawable.audio_white_level4;
				break;
			}

			audioLevelIcon.setImageResource(levelImg);
			audioLevelIcon.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 刷新视频模式下音量显示
	 */
	private void setVideoAudioLevel() {
		int level = AudioEnergyManager.getInstance().getSpeakLevel(
				mainVideoUserId);
		VideoView video;
		// Prefers the local preview when one exists, otherwise the remote view; it does nothing
		// when neither exists.
		if (centerLocalVideo != null) {
			video = centerLocalVideo;
		} else {
			video = centerRemoteVideo;
		}
		if (video != null) {
			video.setAudioLevel(level);
		}
	}

	/**
	 * 在主视频的位置显示指定用户的图像 或 视频
	 * 
	 * @param userId
	 */
	private void showUserMedia(long userId) {
		// Video is shown only when the user's video is on and the user is not bound; in every
		// other case the avatar is used.
		pendingUserId = userId;
		if (RoomUserInfo.native_getUserVideoState(userId) &&  
				!UserBindManager.getInstance().isUserBound(userId)) {
			// 显示视频
			showUserVideo(userId);
		} else {
			// 显示图像
			showUserAvatar(userId);
		}
	}

	/**
	 * 在主视频的位置显示指定用户的头像(没开视频时)
	 * 
	 * @param userId
	 */
	protected void showUserAvatar(final long userId) {
		// Hides the container and shows the named avatar. The remote view is released and removed,
		// but both centre fields keep their references.
		container.setVisibility(View.GONE);
		iconLayout.setVisibility(View.VISIBLE);

		String name = UserManager.native_getUserNameById(userId);
		selfAvatar.setText(name);
		selfName.setText(name);
		if (centerRemoteVideo != null) {
			// 关闭用于在center显示的远程视频
			centerRemoteVideo.releaseVideo();
			container.removeView(centerRemoteVideo);
		}

		if (centerLocalVideo != null) {
			container.removeView(centerLocalVideo);
		}
	}

	/**
	 * 在主视频的位置显示指定用户的视频
	 * 
	 * @param userId
	 */
	protected void showUserVideo(long userId) {
		// Local ids get the camera preview and any other id gets a remote view, each after
		// clearing the centre.
		container.setVisibility(View.VISIBLE);
		iconLayout.setVisibility(View.GONE);
		if (UserManager.native_getLocalUserId() == userId) {
			switchToCenterLocalVideo();
		} else {
			showCenterRemoteVideo(userId);
		}
	}
}
