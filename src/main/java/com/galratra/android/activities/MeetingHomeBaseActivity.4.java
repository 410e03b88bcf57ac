package com.galratra.android.activities;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.EZShareButton;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.fragments.A2GuideContainerFragment;
import com.galratra.android.fragments.RoomsControllerFragment;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.fragments.WBContainerFragment;
import com.galratra.android.http.bean.MeetingVoteDetailInfo;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.e.FragmentActionListener;
import com.galratra.android.manager.AudioEnergyManager;
import com.galratra.android.manager.BossNotifyManager;
import com.galratra.android.manager.ConfigManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.manager.ResolutionManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.ConfMainAction;
import com.galratra.android.nativeclass.MyAction;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.nativeclass.WhiteBoardImpl;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.view.FloatUserVideo;
import com.galratra.android.view.WhiteBoardToolbar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MeetingHomeBaseActivity extends MeetingBaseActivity implements RoomsCallback, FragmentActionListener, SelectRoomsDlgFragment.OnRoomSelectedListener, VerificationDlgFragment.VerificationCallback, RecordManager.ManagerEventListener, UserBindManager.UserBindListener, IMSocketHelper.TextListener, SocketHelper.NotifyListener, SocketHelper.ConnectionListener, WhiteBoardToolbar.ToolboxStateListener {
    public static LocalVideoView localVideoView = null;
    public static boolean cameraOn = false;
    public static boolean isBindToggled;
    public static int currentPermissionType = 0;
    public static boolean isInitialized = false;
    public static LinkedHashMap<String, String> pendingParams = new LinkedHashMap<>();
    public static LinkedHashMap<String, String> cachedParams = new LinkedHashMap<>();
    private static int a2Volume = -1;
    private static HashMap<Integer, ArrayList<Long>> userIdsByRoom;


    private ConfMainAction confAction;

    protected MyAction meetingAction;

    private Handler uiHandler = new MainHandler(this);

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            MeetingHomeBaseActivity.this.processPermissionQueue();
        }
    };

    protected RelativeLayout titleLayout;
    protected ImageButton menuButton;
    private ImageButton chatButton;
    private PopupWindow sharePopup;
    protected EZShareButton shareButton;
    private TextView durationText;
    protected WBContainerFragment whiteboardFragment;
    private RoomsControllerFragment roomsFragment;
    private ImageView logoView;
    private TextView offlineTipText;

    private ImageView mutedIcon;
    private ImageView recordIcon;

    private WhiteBoardToolbar floatingView;
    private ImageView moreIcon;
    private RelativeLayout controlLayout;
    private ToastReceiver networkReceiver;
    private boolean isLoading;
    private AudioManager audioManager;

    protected long localUserId;
    private long a2Id;
    private int callRoomId;
    private boolean isMuted;
    private boolean isCallInvite;
    protected ArrayList<Long> userIds;

    TimerTask pollTask;
    Timer pingTimer;

    private TimerTask countdownTimerTask;

    private Timer blinkTimer;
    private TimerTask blinkTask;

    private FloatUserVideo floatUserVideo;
    private View cameraPreviewLayout;
    private LocalVideoView selfVideoView;
    private TimerTask exitTimerTask;

    private Handler delayHandler = new Handler();
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            MeetingHomeBaseActivity.this.hideTitleAndBottom();
        }
    };

    private boolean barsLocked = false;

    private ResultCallback<List<MeetingVoteDetailInfo>> voteCallback;


    private static class ToastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A network toast is shown only when NetworkUtils decides this change should be
            // announced. Duration 1 is Toast.LENGTH_LONG.
            if (NetworkUtils.shouldNotify(context)) {
                Toast.makeText(context, R.string.EZ00263, 1).show();
            }
        }
    }

    private void applyA2Info(A2User.GetA2InfoRsp info) {
        if (DeviceUtils.shouldKeepVolume()) {
            // When the device keeps its own volume, the stored a2Volume replaces the volume in the
            // response. Otherwise the response's volume becomes the new stored value. Because
            // a2Volume is static, it outlives this activity, and it starts at -1 until a response
            // or setA2Volume sets it.
            AppState.setA2Info(info.toBuilder().setVolume(a2Volume).build());
        } else {
            a2Volume = info.getVolume();
            AppState.setA2Info(info);
        }
    }

    private void showRetryDialog(DialogInterface.OnClickListener listener) {
        // A dialog is built only while the activity is active, since showing one on a finishing
        // activity would fail.
        if (isActive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.EZ00252);
            builder.setPositiveButton(R.string.EZ00040, listener);
            builder.show();
        }
    }

    /**
     * confAction is created once and reused on later calls. Its notify handler is set before
     * native_execute so that early native events reach uiHandler.
     */
    protected void initMeetingHome() {
        if (confAction == null) {
            confAction = new ConfMainAction();
        }
        confAction.native_setNotify(this.uiHandler);
        confAction.native_execute();
        ConfDataContainer.getInstance().native_useDefaultVideoSettings();
        ConfDataContainer.getInstance().native_setVideoFrameRate(15);
        notifyMeetingState();
        refreshVoteList();
        final String path = getFilesDir().getAbsolutePath() + "/";
        WhiteBoardImpl.native_wbSetDefaultWBName(getResources().getString(R.string.EZ00171));
        // The whiteboard is initialised off the UI thread with the app files directory path, which
        // ends in "/". The default board name is set beforehand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WhiteBoardImpl.native_wbInit(path);
            }
        }).start();
        updateShareButtonVisibility();
        initVolumePopup();
        initNewFeatureView();
        updateMoreIcon();
        applyDeviceDefaults();
        refreshControls();
        this.isLoading = true;
        AudioEnergyManager.getInstance().addListener(this);
        onPreCreateHook();
        resetShareButton();
        // A positive callRoomId means the meeting was entered from a room call, so the room is
        // moved into the meeting once setup is done.
        if (this.callRoomId > 0) {
            callRoomToMeeting(this.callRoomId);
        }
    }

    protected void notifyMeetingState() {
        // Only the chair reports the meeting as started. Everyone else reports a join with their
        // account user id.
        if (this.localUserId == UserManager.native_getChiarUserId()) {
            MeetingManager.getInstance().notifyMeetingStarted(MeetingManager.getInstance().getCurrentRoomId(), null);
        } else {
            MeetingManager.getInstance().notifyJoinMeeting(MeetingManager.getInstance().getCurrentRoomId(), UserManager.native_getAccountUserId(), null);
        }
    }

    protected void closeMeeting() {
        MeetingManager.getInstance().notifyMeetingClosed(MeetingManager.getInstance().getCurrentRoomId(), new ResultCallback<Integer>() {
            @Override
            public void onResult(int code, Integer t1) {
                LogUtil.logDebug("MeetingHomeActivity ", "closeMeetingNotify - code =" + code);
            }
        });
    }

    private void refreshVoteList() {
        if (this.voteCallback == null) {
            // The callback is created once and reused by later refreshes. On success it only
            // refreshes the more icon, and only while the activity is active.
            this.voteCallback = new ResultCallback<List<MeetingVoteDetailInfo>>() {
                @Override
                public void onResult(int errcode, List<MeetingVoteDetailInfo> list) {
                    switch (errcode) {
                        case 0:
                            if (MeetingHomeBaseActivity.this.isActive()) {
                                MeetingHomeBaseActivity.this.updateMoreIcon();
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            };
        }
        // A connected account socket is taken to mean a guest, so the account user id is used
        // instead of the local meeting user id.
        boolean isGuest = UserAccountManager.getInstance().isSocketConnected();
        long currentUserId = isGuest ? UserManager.native_getAccountUserId() : UserManager.native_getLocalUserId();
        MeetingManager.getInstance().loadVoteList(MeetingManager.getInstance().getCurrentRoomId(), currentUserId, isGuest, this.voteCallback);
    }

    private void updateVoteBadge() {
        if (this.durationText != null) {
            int unvoted = MeetingManager.getInstance().countUnvotedTopics();
            // The count is capped for display: 100 or more shows "99+", 5 shows "5", and 0 or less
            // hides the badge.
            if (unvoted > 0) {
                if (unvoted >= 100) {
                    this.durationText.setText("99+");
                } else {
                    this.durationText.setText(unvoted + "");
                }
                this.durationText.setVisibility(View.VISIBLE);
            } else {
                this.durationText.setVisibility(View.GONE);
            }
        }
    }

    protected void updateRecordTip() {
        if (this.recordIcon != null) {
            int pType = ConfigManager.getInstance().getInt2("TYPE_MEETING_PONE_TIP");
            this.recordIcon.setVisibility(pType == 0 ? View.VISIBLE : View.GONE);
        }
    }

    protected void updateMoreIcon() {
        if (this.moreIcon != null) {
            int pType = ConfigManager.getInstance().getInt2("TYPE_MEETING_PONE_TIP");
            int uncheckedCnt = MeetingManager.getInstance().countUnvotedTopics();
            boolean hasEnteredBefore = getSharedPreferences("config", 0).getBoolean("hasJoinedBefore", false);
            List<String> settings = RoomManager.getInstance().getDeviceIds();
            // The icon is hidden only when nothing is unvoted, the tip type is non-zero, and
            // either the user has joined before or no device ids are known. Otherwise it stays
            // visible to draw attention.
            if (uncheckedCnt <= 0 && pType != 0 && (hasEnteredBefore || settings == null || settings.size() <= 0)) {
                this.moreIcon.setVisibility(View.GONE);
            } else {
                this.moreIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The share button is shown only to the main speaker. Other users also get it reset, so that a
     * share in progress does not linger.
     */
    protected void updateShareButtonVisibility() {
        if (RoomUserInfo.native_isMainSpeaker(UserManager.native_getLocalUserId())) {
            this.shareButton.setVisibility(View.VISIBLE);
        } else {
            this.shareButton.setVisibility(View.GONE);
            if (this.shareButton != null) {
                this.shareButton.reset();
            }
        }
    }

    protected void refreshControls() {
        refreshUnreadCount();
        updateCameraButton();
        refreshSpeakState();
        updateSpeakerButton();
    }

    protected void applyDeviceDefaults() {
        showConfirmDialog(cameraOn);
        boolean enabled = !isBindToggled;
        muteAudio(enabled);
    }

    private void checkDeviceCounts() {
        // This applies only while bound to an A2 (state 1). A null device list clears both camera
        // and microphone defaults.
        if (AppState.getState() == 1) {
            A2User.A2DeviceInfoList deviceList = RoomManager.getInstance().getDeviceInfoList();
            if (deviceList != null) {
                if (deviceList.getCameraCount() == 0) {
                    cameraOn = false;
                }
                if (deviceList.getMicrophoneCount() == 0) {
                    isBindToggled = false;
                }
                return;
            }
            cameraOn = false;
            isBindToggled = false;
        }
    }

    private void removePreviewSurface() {
        LogUtil.logDebug("MeetingHomeActivity ", "removePreviewSurface");
        if (this.cameraPreviewLayout != null && this.cameraPreviewLayout.getParent() != null) {
            ((ViewGroup) this.cameraPreviewLayout.getParent()).removeView(this.cameraPreviewLayout);
        }
    }

    public interface BoolCallback {
        void onBoolResult(boolean z);
    }

    public interface IntPairCallback {
        void onSizeChanged(int i, int i2);
    }

    public interface KeyEventListener {
        boolean onKeyDown2(int i, KeyEvent keyEvent);

        boolean onKeyLongPress2(int i, KeyEvent keyEvent);

        boolean onKeyUp2(int i, KeyEvent keyEvent);
    }

    public interface StringCallback {
        void onStringResult(String str);
    }

    public int getA2Volume() {
        return a2Volume;
    }

    public void setA2Volume(int vol) {
        a2Volume = vol;
    }

    public void finishMeeting() {
        // The room is exited before the finishing transition runs.
        exitRoom();
        AppUtils.finishWithTransition(this);
    }

    @Override
    public void onControlResponse(A2User.GetA2ControlRsp response) {
        LogUtil.logDebug("MeetingHomeActivity ", "======doClientHaveBeenKickedOut ===== : " + response.getState());
        if (response.getState() == A2Base.A2StateType.A2ST_OFFLINE && isActive()) {
            // Any pending offline or poll timer is cancelled first, so that only one 40-second
            // fallback is armed at a time.
            cancel();
            // Fall back to phone mode if the A2 stays offline for 40 seconds
            this.pingTimer = new Timer();
            this.pollTask = new TimerTask() {
                @Override
                public void run() {
                    if (MeetingHomeBaseActivity.this.uiHandler != null) {
                        MeetingHomeBaseActivity.this.uiHandler.sendEmptyMessage(-2);
                    }
                }
            };
            // Fires -2 on the UI handler after 40000 ms (40 s), unless cancel() below has dropped
            // it first because a new A2 event came in.
            this.pingTimer.schedule(this.pollTask, 40000);
        }
    }

    @Override
    public void onInviteControl(A2User.InviteA2ControlReq request) {
        LogUtil.logDebug("MeetingHomeActivity ", "doNotifyClientThenA2ReLoginWithError");
        if (!isActive()) {
            return;
        }
        cancel();
        if (AppState.getState() == 1) {
            LogUtil.logDebug("MeetingHomeActivity ", "doNotifyClientThenA2ReLoginWithError mA2Id = " + request.getA2Id());
            showVerificationDialog(request.getA2Id(), true);
        }
    }

    @Override
    public void onSyncA2State(A2Base.A2StateType stateType, long notifiedA2Id) {
        LogUtil.logDebug("MeetingHomeActivity ", "======doSyncA2AtateForClient ===== : " + stateType + ",a2id = " + notifiedA2Id + ",mA2Id = " + this.a2Id);
        // Only a state for the A2 this activity is bound to counts. A sync that arrives while the
        // verification dialog is open (isMuted true) is ignored, and so is an in-meeting state.
        // Anything else drops back to phone mode through message -2.
        if (notifiedA2Id != this.a2Id || this.isMuted || stateType == A2Base.A2StateType.A2ST_IN_MEETING) {
            return;
        }
        LogUtil.logDebug("MeetingHomeActivity ", "stateType != A2Base.A2StateType.A2ST_IN_MEETING ,back to phone ... ");
        if (this.uiHandler != null) {
            this.uiHandler.sendEmptyMessage(-2);
        }
    }

    @Override
    public void onA2Notify(long notifiedA2Id) {
        LogUtil.logDebug("MeetingHomeActivity ", "======doNotifyClientA2Online ===== : " + notifiedA2Id);
    }

    @Override
    public void onDeviceListSync(A2User.A2DeviceInfoList deviceList) {
    }

    @Override
    public void onConnected(SocketHelper socketHelper) {
        if (!isActive()) {
        }
    }

    @Override
    public void onDisconnected(SocketHelper socketHelper) {
        // A lost socket drops back to phone mode, but only while the activity is active.
        if (isActive() && this.uiHandler != null) {
            this.uiHandler.sendEmptyMessage(-2);
        }
    }

    @Override
    public void onSocketReady(SocketHelper socketHelper) {
    }

    @Override
    public void onFinished() {
        if (isActive()) {
            showLoadingDialog();
        }
    }

    @Override
    public void onRoomsLoaded(List<RoomsDetailRsp> list, boolean firstLoad) {
        if (isActive()) {
            hideLoadingDialog();
            if (firstLoad) {
                // Any dialog already open with the same tag, trailing space included, is dismissed
                // first, so that two room pickers never stack.
                Fragment selectDlg = getSupportFragmentManager().findFragmentByTag("SelectRoomsDlgFragment ");
                if (selectDlg != null) {
                    ((DialogFragment) selectDlg).dismiss();
                }
                SelectRoomsDlgFragment.newInstance(true, this).show(getSupportFragmentManager(), "SelectRoomsDlgFragment ");
                return;
            }
            DeviceUtils.showRoomsTip(this);
        }
    }

    @Override
    public void startRefresh() {
    }

    @Override
    public void onRoomSelected(RoomsDetailRsp room) {
        long selectedA2Id = room.getSystemId();
        showLoadingDialog();
        LogUtil.logDebug("MeetingHomeActivity ", "a2Id = " + selectedA2Id + ",localUserId = " + this.localUserId + ",RoomInfo.getCurrentMeetingRoomNumber()=" + MeetingManager.getInstance().getCurrentRoomNumber());
        // A system id of -1 is the "use this phone" entry. It needs no verification, and it
        // triggers the fallback only when an A2 is currently bound (state 1).
        if (selectedA2Id != -1) {
            showVerificationDialog(selectedA2Id, false);
            return;
        }
        LogUtil.logDebug("MeetingHomeActivity ", "onSelectDevice click  backToPhone ");
        this.a2Id = -1;
        hideLoadingDialog();
        if (AppState.getState() == 1) {
            this.uiHandler.sendEmptyMessage(-2);
        }
    }

    /**
     * A valid result means the user backed out to the phone, so the handler gets -2. An invalid
     * result means a device was picked: the activity leaves any previous A2 meeting, binds to
     * verifiedA2Id and joins the current room. It then pushes video info, audio excitation, volume
     * and resolution to the A2 in sequence. Any failure along the way falls back to phone mode
     * with -2.
     */
    @Override
    public void onVerifyResult(boolean valid, final long verifiedA2Id, String token, A2Base.A2StateType stateType) {
        if (valid) {
            if (this.uiHandler != null) {
                this.uiHandler.sendEmptyMessage(-2);
            }
            if (isActive()) {
                hideLoadingDialog();
            }
            this.isMuted = false;
            return;
        }
        SocketHelper.getInstance().setTimezoneId(TimeZone.getDefault().getID(), new SocketHelper.Callback2<Boolean>() {
            @Override
            public void onResult(int code, Boolean result) {
                LogUtil.logDebug("MeetingHomeActivity ", "toSetA2TimeZone status = " + code + ",aBoolean = " + result);
            }
        });
        // -1 means no A2 is bound, so there is no earlier meeting to leave.
        if (this.a2Id != -1) {
            SocketHelper.getInstance().leaveMeetingOf(0, this.a2Id, new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int statusCode, Boolean succeeded) {
                    LogUtil.logDebug("MeetingHomeActivity ", "status = " + statusCode + " aBoolean" + succeeded);
                }
            });
        }
        // a2Id is set before the join completes, so onSyncA2State already filters against the new
        // device while the join is in flight.
        this.a2Id = verifiedA2Id;
        this.isCallInvite = true;
        updateLoadingState();
        // The room number is narrowed to int. A value beyond int range would wrap.
        SocketHelper.getInstance().joinMeetingById((int) MeetingManager.getInstance().getCurrentRoomNumber(), this.localUserId, new SocketHelper.Callback2<Boolean>() {
            @Override
            public void onResult(final int status, Boolean result) {
                LogUtil.logDebug("MeetingHomeActivity ", "toJoinMeeting = " + status + ",aBoolean = " + result);
                if (MeetingHomeBaseActivity.this.isActive()) {
                    MeetingHomeBaseActivity.this.hideLoadingDialog();
                    if (status == 0) {
                        SocketHelper.getInstance().setVideoInfo(AppConstants.showVideoInfo, new SocketHelper.Callback2<Boolean>() {
                            @Override
                            public void onResult(int statusCode, Boolean succeeded) {
                                LogUtil.logDebug("MeetingHomeActivity ", "toSetShowVideoInfo status = " + statusCode + ",aBoolean = " + succeeded);
                            }
                        });
                        SocketHelper.getInstance().setAudioExcitation(AudioEnergyManager.getInstance().isEnabled(), new SocketHelper.Callback2<Boolean>() {
                            @Override
                            public void onResult(int statusCode, Boolean succeeded) {
                                LogUtil.logDebug("MeetingHomeActivity ", "toSetShowVideoInfo status = " + statusCode + ",aBoolean = " + succeeded);
                            }
                        });
                        MeetingHomeBaseActivity.this.syncA2Volume();
                        SocketHelper.getInstance().getA2Info(verifiedA2Id, new SocketHelper.Callback2<A2User.GetA2InfoRsp>() {
                            @Override
                            public void onResult(int sCode, final A2User.GetA2InfoRsp info) {
                                LogUtil.logDebug("MeetingHomeActivity ", "获取A2信息返回状态 status = " + sCode);
                                if (MeetingHomeBaseActivity.this.isActive()) {
                                    MeetingHomeBaseActivity.this.hideLoadingDialog();
                                    if (sCode == 0) {
                                        SocketHelper.getInstance().getDeviceList(new SocketHelper.Callback2<A2User.A2DeviceInfoList>() {
                                            @Override
                                            public void onResult(int status, A2User.A2DeviceInfoList l3) {
                                                // A failed or null device list is treated as a lost
                                                // A2, and the activity returns to phone mode.
                                                if (status != 0 || l3 == null) {
                                                    if (MeetingHomeBaseActivity.this.uiHandler != null) {
                                                        MeetingHomeBaseActivity.this.uiHandler.sendEmptyMessage(-2);
                                                        return;
                                                    }
                                                    return;
                                                }
                                                LogUtil.logDebug("MeetingHomeActivity ", "toJoinMeeting success  mA2Id  = " + MeetingHomeBaseActivity.this.a2Id);
                                                // The device counts must be checked before
                                                // applyDeviceDefaults. A missing camera or
                                                // microphone clears cameraOn or isBindToggled first,
                                                // so the defaults never enable hardware the A2
                                                // lacks.
                                                MeetingHomeBaseActivity.this.checkDeviceCounts();
                                                RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(), 0);
                                                MeetingHomeBaseActivity.this.applyDeviceDefaults();
                                                MeetingHomeBaseActivity.this.applyA2Info(info);
                                                // The preview sizes are parsed before
                                                // getSelectedSize(1) is read, so the saved size is
                                                // taken from this A2's list.
                                                ResolutionManager.getInstance().parsePreviewSizes(1, AppState.getA2Info().getResolutions());
                                                Pair savedRes = ResolutionManager.getInstance().getSelectedSize(1);
                                                Pair serverRes = ResolutionManager.getInstance().parseSize(AppState.getA2Info().getResolution());
                                                // The resolution is pushed to the A2 only when the
                                                // saved size differs from the one the A2 reports,
                                                // given as "width,height".
                                                if (!savedRes.equals(serverRes)) {
                                                    SocketHelper.getInstance().setResolution(savedRes.first + "," + savedRes.second, new SocketHelper.Callback2<A2User.SetA2ResolutionRsp>() {
                                                        @Override
                                                        public void onResult(int rspCode, A2User.SetA2ResolutionRsp rsp) {
                                                        }
                                                    });
                                                }
                                                LogUtil.logDebug("MeetingHomeActivity ", "获取A2设置的音量， a2Volume = " + MeetingHomeBaseActivity.a2Volume);
                                                if (MeetingHomeBaseActivity.this.isActive()) {
                                                    // State 0 is phone mode. The first successful bind
                                                    // switches to state 1 and swaps in the rooms
                                                    // controller, which is created once and then reused.
                                                    if (AppState.getState() == 0) {
                                                        AppState.setState(1);
                                                        if (MeetingHomeBaseActivity.this.roomsFragment == null) {
                                                            MeetingHomeBaseActivity.this.roomsFragment = RoomsControllerFragment.newInstance(verifiedA2Id);
                                                        }
                                                        MeetingHomeBaseActivity.this.swapContainer();
                                                    }
                                                    Fragment f = MeetingHomeBaseActivity.this.getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container);
                                                    if (f instanceof A2GuideContainerFragment) {
                                                        MeetingHomeBaseActivity.this.roomsFragment.refreshAll();
                                                    } else if (f instanceof WBContainerFragment) {
                                                        MeetingHomeBaseActivity.this.whiteboardFragment.replaceScroller();
                                                    }
                                                }
                                            }
                                        });
                                    } else if (MeetingHomeBaseActivity.this.uiHandler != null) {
                                        MeetingHomeBaseActivity.this.uiHandler.sendEmptyMessage(-2);
                                    }
                                }
                            }
                        });
                    } else if (status == 261) {
                        MeetingHomeBaseActivity.this.showRetryDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                if (MeetingHomeBaseActivity.this.uiHandler != null) {
                                    MeetingHomeBaseActivity.this.uiHandler.sendEmptyMessage(-2);
                                }
                            }
                        });
                    } else if (MeetingHomeBaseActivity.this.uiHandler != null) {
                        MeetingHomeBaseActivity.this.uiHandler.sendEmptyMessage(-2);
                    }
                    MeetingHomeBaseActivity.this.isMuted = false;
                }
            }
        });
    }

    @Override
    public void onVerifyCancelled() {
        if (isActive()) {
            hideLoadingDialog();
        }
        this.isMuted = false;
    }

    /**
     * isMuted is set while the dialog is open, so that A2 state syncs do not kick the activity
     * back to phone mode mid-verification. Both verification outcomes clear it. The progress is
     * reset only for a fresh selection, not for a mismatch re-login.
     */
    void showVerificationDialog(long deviceId, boolean mismatch) {
        cancel();
        this.isMuted = true;
        if (!mismatch) {
            AppState.resetProgress();
        }
        VerificationDlgFragment f = VerificationDlgFragment.newInstanceWithActivity(2, this, deviceId, this);
        f.show(getSupportFragmentManager(), "VerificationDlgFragment ");
    }

    @Override
    public void onToolboxStateChanged(boolean visible) {
        // The title and bottom bars are hidden while the floating toolbox is visible, so that the
        // two do not overlap.
        if (visible) {
            hideTitleAndBottom();
        } else {
            showTitleAndBottom();
        }
    }

    @Override
    public void onText(ImUser.IMMsgData imMsgData, String c) {
        // Only notify code 0 carries a record event. Record type 0 maps to state 1, -1 shows a
        // toast and maps to state -1, and 3 maps to state 2. Other types are ignored.
        if (BossNotifyManager.getInstance().parseNotifyCode(c) == 0) {
            int code = BossNotifyManager.getInstance().parseRecordType(c);
            if (code == 0) {
                RecordManager.getInstance().setRecordState(1);
            } else if (code == -1) {
                DeviceUtils.showToast(this, R.string.EZ01091);
                RecordManager.getInstance().setRecordState(-1);
            } else if (code == 3) {
                RecordManager.getInstance().setRecordState(2);
            }
        }
    }

    @Override
    public void onBarOffsetChanged(int type) {
        // The record indicator sits at offset 0 when the bars are hidden, and below the title bar
        // otherwise.
        updateRecordIndicator(isBottomBarHidden() ? 0 : this.titleLayout.getHeight());
        switch (type) {
        }
    }

    /**
     * The list is changed only for users whose video is on: a bound user is removed and an unbound
     * user is added. The excluded set for audio energy is then rebuilt from all bound users.
     */
    @Override
    public void onUserBoundChanged(long uid, boolean isBound) {
        if (RoomUserInfo.native_getUserVideoState(uid)) {
            if (isBound) {
                this.userIds.remove(Long.valueOf(uid));
            } else {
                this.userIds.add(Long.valueOf(uid));
            }
            AudioEnergyManager.getInstance().setExcludedUserIds(UserBindManager.getInstance().getBoundUserIds());
        }
    }
}
