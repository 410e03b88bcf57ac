package com.galratra.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galratra.android.AppEntry;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.custom.EZShareButton;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.custom.MeetingMenuView;
import com.galratra.android.fragments.BaseContainerFragment;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.fragments.WBContainerFragment;
import com.galratra.android.e.FragmentActionListener;
import com.galratra.android.manager.LiveSupportManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.PermissionManager;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.ConfMainAction;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.nativeclass.WhiteBoardImpl;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.view.LoadingDialog;
import com.galratra.android.view.WhiteBoardToolbar;
import com.galratra.android.f.ScreenShareManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;

public class MeetingHomeBaseActivity extends MeetingBaseActivity implements RoomsCallback, FragmentActionListener, SelectRoomsDlgFragment.OnRoomSelectedListener, VerificationDlgFragment.VerificationCallback, RecordManager.ManagerEventListener, UserBindManager.UserBindListener, IMSocketHelper.TextListener, SocketHelper.NotifyListener, SocketHelper.ConnectionListener, WhiteBoardToolbar.ToolboxStateListener
{

	protected EZShareButton shareButton;

	protected ViewGroup containerView2;

	private AudioManager audioManager;

	// 权限请求MAP
	private static HashMap<Integer, ArrayList<Long>> permissionRequestMap;
	public static LocalVideoView localVideoView = null;
	public static long currentPermissionUserId = 0;  // 当前权限请求的用户
	public static int currentPermissionType = 0;        // 当前的权限值
	protected long localUserId;
	protected ArrayList<Long> userIds;

	protected ImageButton menuButton;
	private PopupWindow popupWindow;
	protected ImageButton cameraButton;
	private ImageView mutedIcon;

	private Context appContext = this;
	private static AppEntry appEntry;
	public static boolean cameraOn;
	public static boolean isInitialized = false;
	public static LinkedHashMap<String, String> pendingParams = new LinkedHashMap<String, String>();
	public static boolean isBindToggled;
	boolean captureEnabled;
	protected RelativeLayout titleLayout;
	protected ImageButton speakerButton;

	private ImageView avatarView;
	private boolean barsHidden;
	private int[] permissionTypes = new int[]{1, 2};
	private Runnable refreshRunnable = new Runnable()
	{
		@Override
		public synchronized void run()
		{
			processPermissionQueue();
		}
	};
	private View bottomBar;
	private int retryCount;
	private Timer countdownTimer;
	private int pageState = 0;
	private LoadingDialog loadingDialog;
	private ConfMainAction confMainAction;
	private TextView roomNameText;
	private View loadingLayout;
	private TextView networkStateText;
	private ToastReceiver toastReceiver;
	private ImageView moreHintIcon;
	private Thread workerThread;
	private TextView recordTimeText;
	private RelativeLayout videoLayout;
	private WhiteBoardToolbar whiteBoardToolbar;
	private TextView titleText;
	private boolean isCancelled;

	private static class ToastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only a disconnected network produces the toast; other broadcasts are ignored.
			if(NetworkUtils.isDisconnected(context))
			{
				Toast.makeText(context, R.string.EZ00263, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		resetHideTimer();
		switch(v.getId())
		{

			// 返回
			case R.id.meetingdefault_back:
				this.handleBackFragment();
				break;

			// 弹出会中功能菜单

			case R.id.meetingdefault_more_layout:
				// Checked before showMenu, because showMenu opens the menu and isOpen would then
				// be true. The first open hides the hint and stores hasJoinedBefore in the
				// "config" preferences.
				if(menuView != null && (!menuView.isOpen()) && moreHintIcon.getVisibility() == View.VISIBLE)
				{
					hideMoreHint();
					SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("hasJoinedBefore", true);
					editor.apply();
				}
				showMenu();
				break;

			case R.id.meetingdefault_speaker:
				// In run mode 1 this button opens or closes the volume popup instead of toggling
				// mute.
				if(AppState.getAppRunMode() == 1)
				{
					if(sharePopup.isShowing())
					{
						sharePopup.dismiss();
						LogUtil.logDebug("MeetingHomeActivity ", "a2音量条，消失");
					}
					else
					{
						LogUtil.logDebug("MeetingHomeActivity ", "a2音量条，显示");
						toggleVolumePopup(speakerButton);
					}
					break;
				}

				// isBindToggled true means sound is on: audio is muted when it is false, and
				// listeners receive the muted state.
				isBindToggled = !isBindToggled;
				muteAudio(!isBindToggled);
				updateSpeakerButton();

				isBindStateChanged = false;
				notifyStateListeners(isBindToggled ? false : true);
				break;
			// 返回
			case R.id.btn_meetingloading_back:
				onBackPressed();
				break;
			// 投票
			case R.id.btn_vote:
				dismissMenu();
				Intent voteIntent = new Intent(this, MeetingVoteListActivity.class);
				voteIntent.putExtra("MeetingInfo", (Parcelable) MeetingManager.getInstance().getCurrentMeeting());
				startActivity(voteIntent);
				overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
				break;
			// 录制
			case R.id.btn_record:
				dismissMenu();
				String state = "start";
				int status = RecordManager.getInstance().getStatus();
				switch(status)
				{
					case 0:
					case 1:
						state = "pause";
						break;
					case 2:
						state = "continue";
						break;
					default:
						break;
				}
				LogUtil.logDebug("MeetingHomeActivity ", "record - status = " + state);
				RecordManager.getInstance().sendRecordCommand(state, MeetingManager.getInstance().getCurrentRoomId(), new ResultCallback<Integer>()
				{

					@Override
					public void onResult(int code, Integer result)
					{
						// Result code 2 broadcasts record_status 3, but only while this activity
						// is active.
						if(code == 2 && isActive())
						{
							Intent broad1 = new Intent("action.receiver.galratra.ReocrdNotify");
							broad1.putExtra("record_status", 3);
							getApplicationContext().sendBroadcast(broad1);
						}
						dismissMenu();
					}
				});
				break;
			// 停止录制
			case R.id.btn_stop_record:
				dismissMenu();
				RecordManager.getInstance().sendRecordCommand("stop", MeetingManager.getInstance().getCurrentRoomId(), new ResultCallback<Integer>()
				{
					@Override
					public void onResult(int code, Integer result)
					{
						LogUtil.logDebug("MeetingHomeActivity ", "stopRecord cp");
					}
				});
				break;
			// 会议设置
			case R.id.btn_set:
				dismissMenu();
				Intent setIntent = new Intent(this, MeetingControlActivity.class);
				startActivity(setIntent);
				overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
				break;
			case R.id.btn_live_support:
				dismissMenu();
				LiveSupportManager.getInstance().showConversations();
				break;
			case R.id.meetingdefault_camera:
				// The flag flips before the permission result arrives. A denial sets it back to
				// false, and the button image changes only after a grant.
				cameraOn = !cameraOn;
				if(cameraOn)
				{
					PermissionManager.getInstance().requestPermission(MeetingHomeBaseActivity.this, "android.permission.CAMERA", new PermissionManager.PermissionCallback()
					{
						@Override
						public void onGranted()
						{
							showConfirmDialog(cameraOn);
							updateCameraButton();
						}

						@Override
						public void onDenied()
						{
							cameraOn = false;
						}
					});
				}
				else
				{
					showConfirmDialog(cameraOn);
					updateCameraButton();
				}
				break;

			case R.id.meetingdefault_micphone:
				long userId = UserManager.native_getLocalUserId();
				// Mic states 1 and 2 both count as on, so either one switches speaking off with
				// state 0.
				if(micState == 2 || micState == 1)
				{

					RoomUserInfo.native_doSwitchSpeakState(userId, 0);
					this.isMicOn = false;
				}
				else
				{
					PermissionManager.getInstance().requestPermission(MeetingHomeBaseActivity.this, "android.permission.RECORD_AUDIO", new PermissionManager.PermissionCallback()
					{
						@Override
						public void onGranted()
						{
							applySpeak(false);
						}

						@Override
						public void onDenied()
						{
							isMicOn = false;
							micState = 0;
						}
					});
				}
				break;
			case R.id.meetingdefault_android_share:
				shareButton.performShare();
				clearRoomState();
				break;

			case R.id.meetingdefault_bottom_chat:
				Intent intent = new Intent(MeetingHomeBaseActivity.this, MeetingChatActivity.class);
				// User id 0 opens the chat activity with user id 0; which conversation that
				// selects is decided there.
				intent.putExtra("userId", 0L);
				resetUnreadCount();
				startActivity(intent);
				overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
				break;
			case R.id.meetingdefault_userlist:
				openUserList();
				clearRoomState();
				break;

			default:
				break;
		}

	}

	/**
	 * 进入成员列表
	 */

	protected void openUserList()
	{

		AppUtils.startActivityWithTransition(MeetingHomeBaseActivity.this, UserListActivity.class);
	}

	/**
	 * Opening the menu locks the bars and cancels both auto-hide paths, so the bars stay visible
	 * while the menu is open.
	 */
	protected void showMenu()
	{
		if(menuView != null && (!menuView.isOpen()))
		{
			menuView.open(fragmentContainer);
			barsLocked = true;
			uiHandler.removeCallbacks(dismissRunnable);
			cancelAutoHide();
			updateTitleBar();
			updateRecordButton();
		}
	}

	/**
	 * 更新录制按钮显示/状态
	 */
	private void updateRecordButton()
	{
		View controlView = containerView2.findViewById(R.id.layout_record);
		if(controlView != null)
		{
			// Record controls are for the chair only. Other users get the layout hidden, and the
			// method returns before any button is set up.
			if(RoomUserInfo.native_isChairUser(UserManager.native_getLocalUserId()))
			{
				controlView.setVisibility(View.VISIBLE);
			}
			else
			{
				controlView.setVisibility(View.GONE);
				return;
			}

			final View recordView = controlView;
			int status = RecordManager.getInstance().getStatus();
			Button pauseBtn = (Button) containerView2.findViewById(R.id.btn_record);
			if(pauseBtn != null)
			{
				pauseBtn.setEnabled(true);
				recordView.setBackgroundColor(getResources().getColor(R.color.white));
				switch(status)
				{
					// Status 0 shows the pause text but disables the button on a grey background.
					case 0:
						pauseBtn.setText(R.string.EZ01062);
						pauseBtn.setEnabled(false);
						recordView.setBackgroundColor(getResources().getColor(R.color.greyline));
						break;
					case 1:
						pauseBtn.setText(R.string.EZ01062);
						break;
					case 2:
						pauseBtn.setText(R.string.EZ01063);
						break;
					default:
						pauseBtn.setText(R.string.EZ00998);
						break;
				}
			}

			controlView = containerView2.findViewById(R.id.layout_stop_record);
			if(controlView != null)
			{
				Button baseUnrecordingButton = (Button) containerView2.findViewById(R.id.btn_stop_record);
				if(baseUnrecordingButton != null)
				{
					baseUnrecordingButton.setOnClickListener(this);
				}
				// The stop control is visible whenever recording is not stopped.
				controlView.setVisibility(RecordManager.getInstance().isStopped() ? View.GONE : View.VISIBLE);
			}

			if(pauseBtn != null)
			{
				pauseBtn.setOnClickListener(this);
			}
		}
	}

	protected void dismissMenu()
	{
		if(menuView != null && menuView.isOpen())
		{
			menuView.close();
		}
	}

	/**
	 * Values 1 and 2 are both treated as the mic being on by the click handler; 0 is set on a
	 * permission denial.
	 */
	protected int micState = 0;

	private boolean isMicOn;
	private long a2Id;

	private int containerPageIndex;
	private long chairUserId = -1L;
	private KeyEventListener keyListener;
	private Runnable dismissRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			hideTitleAndBottom();
		}
	};
	private boolean isLoading;
	private boolean barsLocked = false;
	private PopupWindow sharePopup;
	private ScreenShareManager shareManager;
	private LocalVideoView selfVideoView;
	private ImageView recordIcon;
	private MeetingMenuView menuView;
	private Handler uiHandler = new MainHandler(this);
	private boolean isBindStateChanged = false;
	/**
	 * Static, so the value is shared by every instance of this activity.
	 */
	public static int activeUserCount = 0;

	private FrameLayout fragmentContainer;
	private int appStep = 0;

	private Timer blinkTimer;

	private OrientationEventListener orientationListener;

	private AudioManager.OnAudioFocusChangeListener audioFocusListener;

	protected String countdownText = "";

	public void refreshSpeakState()
	{
		// If the local user is bound to another id greater than 0, the speak state comes from that
		// bound id instead.
		long memberId = UserManager.native_getLocalUserId();
		long user = UserManager.native_getUserBindedIdById(memberId);
		boolean bindSpeaker;
		if(user > 0)
		{
			bindSpeaker = true;
		}
		else
		{
			user = memberId;
			bindSpeaker = false;
		}
		int speakState = RoomUserInfo.native_getUserSpeakState(user);

		updateMicIcon(bindSpeaker, speakState);
		mutedIcon.setVisibility(speakState == 1 ? View.VISIBLE : View.GONE);
	}

	public void updateSpeakerButton()
	{
		if(isBindToggled)
		{
			speakerButton.setImageResource(R.drawable.home_speaker_normal);
		}
		else
		{
			speakerButton.setImageResource(R.drawable.home_speaker_mute);
		}
	}

	public void updateCameraButton()
	{
		LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity  setCameraButtonState IS_VIDEO_OPEN " + cameraOn);
		if(cameraOn)
		{
			cameraButton.setImageResource(R.drawable.btn_selector_camera_open);
		}
		else
		{
			cameraButton.setImageResource(R.drawable.btn_selector_camera_close);
		}
		boolean hasCameraDevice = DeviceUtils.hasCamera();
		cameraButton.setEnabled(hasCameraDevice);
	}

	/**
	 * 处理权限申请队列
	 */
	public void processPermissionQueue()
	{
		if(!permissionRequestMap.isEmpty())
		{
			LogUtil.logError("perm", "-------!msgApplyPermissonDataMap.isEmpty()-----------");
			for(int type : permissionTypes)
			{

				if(permissionRequestMap.containsKey(type))
				{
					ArrayList<Long> msgApplyPermissonDataArrayList = permissionRequestMap.get(type);
					if(msgApplyPermissonDataArrayList != null && msgApplyPermissonDataArrayList.size() > 0)
					{
						// 弹出下一条
						currentPermissionUserId = msgApplyPermissonDataArrayList.get(msgApplyPermissonDataArrayList.size() - 1);
						currentPermissionType = type;
						// Removes by value, not by index. If the same id was queued twice, this
						// drops the earliest copy and the other one stays queued.
						msgApplyPermissonDataArrayList.remove(Long.valueOf(currentPermissionUserId));
						// Drops an emptied list so a later isEmpty check on the map means no
						// requests are pending.
						if(msgApplyPermissonDataArrayList.size() <= 0)
						{
							permissionRequestMap.remove(type);
						}
						uiHandler.sendEmptyMessage(20);
						return;
					}
					else
					{
						// A null or empty list for this type is removed. Posting the runnable then
						// retries the scan for the next type instead of stopping here.
						permissionRequestMap.remove(type);// 队列为空移除
						uiHandler.post(refreshRunnable);// 尝试弹下一个权限
						return;
					}
				}
			}
		}
		else
		{
			currentPermissionUserId = 0;
			currentPermissionType = 0;

			LogUtil.logError("perm", "-------msgApplyPermissonDataMap.isEmpty()-----------");
			if(popupWindow != null && popupWindow.isShowing())
			{
				popupWindow.dismiss();
			}
		}
	}

	private void resetPageState()
	{
		if(shareManager != null)
		{
			shareManager.stop();
		}
		setHomeState(0);
		cancelNotification();
	}

	private void showLoadingDialog()
	{
		if(loadingDialog == null)
		{
			loadingDialog = new LoadingDialog(this);
		}
		if(!loadingDialog.isShowing())
		{
			loadingDialog.show();
		}
	}

	private void hideLoadingDialog()
	{
		if(loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onPageClicked()
	{
		LogUtil.logInfo("MeetingHomeActivity ", "onPagerViewClicked: ");
		// Taps do nothing during app steps 5 and 10.
		if(ConfDataContainer.getInstance().native_getAppStep() != 5 && ConfDataContainer.getInstance().native_getAppStep() != 10)
		{
			uiHandler.removeCallbacks(dismissRunnable);
			if(barsHidden)
			{
				showTitleAndBottom();
			}
			else
			{
				hideTitleAndBottom();
			}
			updateSpeakingIndicator();

		}
	}

	public void swapContainer()
	{
		LogUtil.logDebug("MeetingHomeActivity ", "a2SwapContainer containerPageIndex = " + containerPageIndex + ",GalraTraRuntimeData.getAppRunMode()= " + AppState.getAppRunMode());
		LogUtil.logDebug("MeetingHomeActivity ", "PublicValues.IS_VIDEO_OPEN:" + cameraOn);
		// App step 10 takes priority over containerPageIndex. Run mode 1 swaps to the main
		// container unless cancelled; other modes show the whiteboard.
		if(AppState.getAppRunMode() == 1 && appStep == 10)
		{
			if(!isCancelled)
			{
				swapToMainContainerWithWindow(false);
			}
		}
		else if(AppState.getAppRunMode() != 1 && appStep == 10)
		{
			swapToWhiteboard();
		}
		else if(containerPageIndex == 0)
		{
			swapToMainContainer();
		}
		else if(containerPageIndex == 1)
		{
			swapToShareContainer();
		}
		else if(containerPageIndex == 2)
		{
			// Marks the whiteboard inactive before swapping. Message 2012 is then handled at once
			// on this thread, not queued. It carries the active whiteboard id narrowed to int.
			WBContainerFragment.active = false;
			swapToWhiteboard();
			Message msg = Message.obtain();
			msg.what = 2012;
			msg.arg1 = (int) WhiteBoardImpl.native_getActiveWbId();
			LogUtil.logDefault("native_getActiveWbId = " + WhiteBoardImpl.native_getActiveWbId());
			uiHandler.handleMessage(msg);
		}
		else if(containerPageIndex == 3)
		{
			swapToHostShareContainer();
		}
		// Runs after every branch, so the camera button always reflects whether the device has a
		// camera.
		updateCameraAfterNetwork();
		updateBottomBar();
	}

	private void updateCameraAfterNetwork()
	{
		// Without a camera device, the camera flag is forced off before the button refreshes.
		if(!DeviceUtils.hasCamera())
		{
			cameraOn = false;
		}
		updateCameraButton();
	}

	public void registerListener()
	{
		RoomManager.getInstance().loadRoomsDefault(this);
	}

	@Override
	public void onBackToPhoneClicked()
	{
		LogUtil.logDebug("MeetingHomeActivity ", "fragment click  backToPhone ");
		// Sets a2Id to -1 before posting message -2 to the handler.
		a2Id = -1L;
		if(uiHandler != null)
		{
			uiHandler.sendEmptyMessage(-2);
		}
	}

	public interface BoolCallback
	{
		void onBoolResult(boolean bool);
	}

	public interface StringCallback
	{
		void onStringResult(String str);
	}

	public interface IntPairCallback
	{
		void onSizeChanged(int i, int i2);
	}

	public boolean isBarsHidden()
	{
		return this.barsHidden;
	}

	public int getTitleBarHeight()
	{
		// Returns 0 until the title layout exists.
		return this.titleLayout == null ? 0 : this.titleLayout.getHeight();
	}

	/**
	 * A value of 0 is View.VISIBLE. The result is the taller of the visible bars; for example, a
	 * hidden 120 px title and a visible 150 px bottom bar give 150.
	 */
	public int getVisualTitleHeight()
	{
		int max = 0;
		int titleHeight = (this.titleLayout == null || this.titleLayout.getVisibility() != 0) ? 0 : this.titleLayout.getHeight();
		if(this.bottomBar != null && this.bottomBar.getVisibility() == 0)
		{
			max = this.bottomBar.getHeight();
		}
		LogUtil.logDebug("MeetingHomeActivity ", "getVisualTitleHeight, titleHeight = " + titleHeight + " , " + max);
		return Math.max(max, titleHeight);
	}

	/**
	 * 主持人端：有成员正在发言或共享数据时显示提示图标
	 */
	public void updateSpeakingIndicator()
	{
		// Only the chair computes this. Other users leave the indicator as it is.
		if(UserManager.native_getChiarUserId() == UserManager.native_getLocalUserId())
		{
			boolean someoneActive = false;
			Iterator<Long> iterator = UserManager.native_getRoomUserList().iterator();
			while(iterator.hasNext())
			{
				long roomUserId = iterator.next().longValue();
				long bindedId = UserManager.native_getUserBindedIdById(roomUserId);
				// A bound user's speaking state is read from the bound id, but the data state
				// always comes from the room user id.
				int speakState = bindedId > 0 ? RoomUserInfo.native_getUserSpeakState(bindedId) : RoomUserInfo.native_getUserSpeakState(roomUserId);
				int dataState = RoomUserInfo.native_getUserDataState(roomUserId);
				// Stops at the first user who is speaking or sharing data.
				if(speakState == 1 || dataState == 1)
				{
					someoneActive = true;
					break;
				}
			}
			setSpeakingIndicatorVisible(someoneActive);
		}
	}

	public void setSpeakingIndicatorVisible(boolean visible)
	{
		if(avatarView != null)
		{
			if(visible)
			{
				if(avatarView.getVisibility() != View.VISIBLE)
				{
					avatarView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if(avatarView.getVisibility() != View.GONE)
				{
					avatarView.setVisibility(View.GONE);
				}
			}
		}
	}

	public interface KeyEventListener
	{
		boolean onKeyDown2(int i, KeyEvent keyEvent);

		boolean onKeyUp2(int i, KeyEvent keyEvent);

		boolean onKeyLongPress2(int i, KeyEvent keyEvent);
	}

	public void handleFragmentAction(int index)
	{
		// The current container fragment gets the first chance to consume the action. Nothing is
		// handled while CameraSetActivity reports itself visible.
		if(!CameraSetActivity.isVisible && !((BaseContainerFragment) getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container)).handleAction(index))
		{
			dispatchAction(index);
		}
	}

	private void dispatchAction(int index)
	{
		if(index == 2)
		{
			showWhiteboardTools();
		}
		else
		{
			hideWhiteboardTools();
		}
	}

	public long getMobileIcon()
	{
		// Choice order: the user already picked by UserBindManager; then a main speaker who is not
		// local, has video on and is not bound; then the first other room user who is neither main
		// speaker nor bound. Returns -1 when none qualifies.
		long speakerId = UserManager.native_getMainSpeakerUserId();
		long selectedId = UserBindManager.getInstance().getActiveUserId();
		if(selectedId <= 0)
		{
			if(speakerId > 0 && speakerId != localUserId && RoomUserInfo.native_getUserVideoState(speakerId)
					&& (!UserBindManager.getInstance().isUserBound(speakerId)))
			{
				LogUtil.logDebug("MeetingHomeActivity ", "findRemoteVideoUserId, return mainSpeakerUserID " + speakerId);
				return speakerId;
			}
			selectedId = -1;
			Iterator<Long> iterator = this.getRoomUserIds().iterator();
			while(iterator.hasNext())
			{
				long roomUserId = iterator.next().longValue();
				if(roomUserId != UserManager.native_getLocalUserId() && !RoomUserInfo.native_isMainSpeaker(roomUserId) && (!UserBindManager.getInstance().isUserBound(roomUserId)))
				{
					selectedId = roomUserId;
					break;
				}
			}
			LogUtil.logDebug("MeetingHomeActivity ", "findRemoteVideoUserId, return " + selectedId);
		}

		return selectedId;
	}

	public int getRemoteVideoCount(long remoteUserId)
	{
		// The local user counts as 0. For the main speaker the count is 1 only while local video
		// is on; otherwise it is the size of the whole user id list.
		if(remoteUserId == localUserId)
		{
			return 0;
		}
		if(RoomUserInfo.native_isMainSpeaker(remoteUserId))
		{
			return RoomUserInfo.native_getUserVideoState(localUserId) ? 1 : 0;
		}
		int remoteVideoSize = userIds.size();
		return remoteVideoSize;
	}

	/**
	 * Hands out the activity's own list rather than a copy, so callers see later changes and their
	 * changes affect this activity. getAllUserIds returns the same list.
	 */
	public ArrayList<Long> getRoomUserIds()
	{
		return userIds;
	}

	public ArrayList<Long> getAllUserIds()
	{
		return userIds;
	}

	public int getRoomUserCount()
	{
		return getRoomUserIds().size();
	}

}
