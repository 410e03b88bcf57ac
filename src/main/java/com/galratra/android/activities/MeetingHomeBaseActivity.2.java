package com.galratra.android.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galratra.android.AppEntry;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.CameraControl;
import com.galratra.android.custom.EZShareButton;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.custom.RemoteVideoView;
import com.galratra.android.fragments.BaseContainerFragment;
import com.galratra.android.fragments.HShareContainerFragment;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.ShareContainerFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.fragments.VideoContainerFragment;
import com.galratra.android.fragments.VideoDefaultFragment;
import com.galratra.android.fragments.WBContainerFragment;
import com.galratra.android.fragments.WhiteBoardFragment;
import com.galratra.android.http.bean.MeetingVoteDetailInfo;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.e.FragmentActionListener;
import com.galratra.android.e.MessageCallback;
import com.galratra.android.manager.AudioEnergyManager;
import com.galratra.android.manager.BossNotifyManager;
import com.galratra.android.manager.ConfigManager;
import com.galratra.android.manager.EventBusManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.MessageToastManager;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.manager.RemoteControlManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.AudioDevice;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.ConfMainAction;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.MyAction;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.StartupRoomAction;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.ErrorCodeUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.ScreenUtils;
import com.galratra.android.utils.TextUtil;
import com.galratra.android.utils.TimezoneUtils;
import com.galratra.android.view.FloatUserVideo;
import com.galratra.android.view.LoadingDialog;
import com.galratra.android.view.WhiteBoardToolbar;
import com.galratra.android.f.ScreenShareManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MeetingHomeBaseActivity extends MeetingBaseActivity
        implements RoomsCallback, FragmentActionListener,
        SelectRoomsDlgFragment.RoomsSelectListener,
        VerificationDlgFragment.VerificationCallback,
        RecordManager.ManagerEventListener,
        UserBindManager.UserBindListener, IMSocketHelper.TextListener,
        SocketHelper.NotifyListener, SocketHelper.ConnectionListener,
        WhiteBoardToolbar.ToolboxStateListener {
    public static LocalVideoView localVideoView = null;
    public static long currentPermissionUserId = 0L;
    public static int currentPermissionType = 0;
    public static ArrayList<MessageCallback> eventItems
            = new ArrayList<MessageCallback>();//事件列表
    public static boolean isInitialized = false;//是否已进行过初始化操作
    public static LinkedHashMap<String, String> pendingParams
            = new LinkedHashMap<String, String>();
    public static LinkedHashMap<String, String> cachedParams
            = new LinkedHashMap<String, String>();
    public static int activeUserCount = 0;
    public static boolean startupDone;
    public static boolean isBindToggled;
    public static boolean isBroSelfAudio;
    private static AppEntry appEntry;
    private static HashMap<Integer, ArrayList<Long>> userIdMap;
    protected MyAction meetingAction;
    protected HShareContainerFragment hShareFragment;
    protected VideoContainerFragment videoFragment;
    protected ShareContainerFragment shareFragment;
    protected WBContainerFragment whiteboardFragment;
    protected List<BaseContainerFragment> containerFragments;

    /**
     * 用户列表
     */
    protected ArrayList<Long> userIds;
    protected ImageButton cameraButton, menuButton, micButton;
    private ImageButton chatButton, speakerButton;
    protected TextView countdownView;
    /**
     * 未读消息数量
     */
    private TextView countLabel;
    protected EZShareButton shareButton;
    protected HorizontalScrollView bottomScrollView;
    protected ViewGroup contentContainer;
    protected RelativeLayout titleLayout;
    protected int micState = 0;
    /**
     * 存放消息队列
     */
    public ArrayList<Message> pendingMessages;
    public ArrayList<Message> deferredMessages;
    TimerTask pollTask;
    boolean captureEnabled;
    private ConfMainAction confAction;
    private Context appContext = this;
    private Handler uiHandler = new MainHandler(this);
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            hideTitleAndBottom();
        }
    };
    private FrameLayout fragmentContainer;
    private ImageView avatarView, mutedIcon, moreIcon;
    private View chatPopupView, cameraPreviewLayout;
    private TextView chatPromptText, offlineTipText, hintText;
    private int lastX = 0;
    private int lastY = 0;
    private PopupWindow popupWindow;
    private View bottomBar;
    private ToastReceiver networkReceiver;
    private Dialog loadingDialog;
    private OrientationEventListener orientationListener;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private ScreenShareManager shareManager;
    private RelativeLayout localVideoContainer; //摄像头预览区域容器
    private Configuration lastConfig;   //保存上次的Configuration
    private boolean barsLocked = false;   //会议界面标题栏与底部栏是否锁定
    private ReLoginReceiver reLoginReceiver;
    private ShareButtonClickListener shareCallback;
    private Timer timer;
    private TimerTask timerTask;
    private Timer extraTimer;
    private TimerTask extraTimerTask;
    private boolean exitRequested;
    private boolean floatVideoHidden;
    private boolean actionPending;
    private LoadingDialog keyHandler;
    private Thread workerThread;
    private ResultCallback<List<MeetingVoteDetailInfo>> voteCallback;
    private boolean isLoading;
    private LocalVideoView previewVideoView;
    private WhiteBoardToolbar floatingView;
    private FloatUserVideo floatUserVideo;
    private boolean isCallInvite;

    private Handler delayHandler = new Handler();
    private ArrayList<BoolCallback> boolCallbacks;

    /**
     * Shows a long toast on every connectivity change that leaves the device disconnected; a
     * reconnect shows nothing.
     */
    private static class ToastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isNetworkDisconnected(context)) {
                Toast.makeText(context, R.string.EZ00263, Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (floatingView != null) {
            floatingView.hide();
        }

        // Teardown order: UI and popups first, then the static meeting state is reset, then the
        // startup thread is stopped before the native action is released.
        cancelVideoRequest();
        dismissTileLayout();
        dismissMenu();

        activeUserCount = 0;
        isInitialized = false;

        eventItems.clear();
        currentPermissionUserId = 0L;

        if (boolCallbacks != null) {
            boolCallbacks.clear();
            boolCallbacks = null;
        }

        MeetingVideoRequestDialogActivity.setListener(null);
        // The startup thread is joined before native_release so a running startup is less likely
        // to touch a released native object; the join is limited to three seconds.
        stopStartupThread();
        LogUtil.logDebug("MeetingHomeActivity ",
                "-----MeetingHomeActivity  onDestroy-----");
        if (confAction != null) {
            // 手动释放native资源
            confAction.native_release();
            confAction = null;
        }

        LogUtil.logDebug("MeetingHomeActivity ",
                "onDestroy,  orientationEventListener disable");
        if (orientationListener != null) {
            orientationListener.disable();
        }

        if (audioManager != null) {
            // The same listener object passed when focus was requested must be given back here, so
            // it is cleared only after this call.
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        audioFocusListener = null;
        if (networkReceiver != null) {
            // Null-checked because initReceiversAndListeners may never have run; unregistering a
            // receiver that was not registered throws.
            unregisterReceiver(networkReceiver);
        }
        networkReceiver = null;
        if (uiHandler != null) {
            // A null token removes every pending message and callback, including the delayed
            // dismissRunnable, so none of them run after the activity is gone.
            uiHandler.removeCallbacksAndMessages(null);
        }
        //清空属性
        pendingParams.clear();
        cachedParams.clear();
        WhiteBoardFragment.wbAddCount = 0;
        AppState.setState(0);

        RemoteVideoView.setShowVideoParamInfo(false);
        LocalVideoView.setShowVideoParamInfo(false);

        SocketHelper.getInstance()
                .removeConnectionListener((SocketHelper.ConnectionListener) this);
        SocketHelper.getInstance()
                .removeNotifyListener((SocketHelper.NotifyListener) this);

        IMSocketHelper.getInstance()
                .setUserState("MeetingHomeActivity ", 1, null);

        MessageToastManager.getInstance().detach();
        if (shareManager != null) {
            shareManager.release();
        }

        shareManager = null; //释放

        voteCallback = null;

        // The rate prompt broadcast is sent at most once: the stored flag is set to 1 right after
        // the first send.
        if (isLoading) {
            if (ConfigManager.getInstance().getInt2("TYPE_RATE_TIP")
                    == 0) {
                sendBroadcast(new Intent("action.receiver.galratra.RateUsNotify"));
                ConfigManager.getInstance()
                        .putInt("TYPE_RATE_TIP", 1);
            }
        }
        AudioEnergyManager.getInstance().stop();

        stopCountdownTimer();

        BossNotifyManager.getInstance().removeListener(this);

        RecordManager.getInstance().removeListener(this);
        UserBindManager.getInstance().removeListener(this);

        EventBusManager.getInstance().unregister(this);

        hideLoadingDialog();

        //release remote control resource
        RemoteControlManager.getInstance().release();

        // A room system reports itself free to the server on exit; the result is only logged.
        if (DeviceUtils.isRoomSystem()) {
            SocketHelper.getInstance()
                    .syncA2State(A2Base.A2StateType.A2ST_FREE,
                            new SocketHelper.Callback2<Boolean>() {
                                @Override
                                public void onResult(int status, Boolean isTrue) {
                                    LogUtil.logError("MeetingHomeActivity ",
                                            "toSyncA2State status = "
                                                    + status);
                                }
                            });
        }

        // super.onDestroy is called last so the base class tears down after this class has removed
        // its listeners.
        super.onDestroy();
    }

    /**
     * 加入或开始会议
     */
    private void joinMeeting(boolean isStartMeeting) {
        IMSocketHelper.getInstance()
                .setUserState("MeetingHomeActivity ", 2, null);
        LogUtil.logDebug("MeetingHomeActivity ",
                "isStartMeeting = " + isStartMeeting);
        exitRequested = false;
        floatVideoHidden = false;
        // The login account is copied into the native user email only for a non-owner while the
        // socket is connected.
        if (!MeetingManager.getInstance().isCurrentUserOwner()
                && UserAccountManager.getInstance().isSocketConnected()) {
            String userAccount = LoginParam.native_getCurrentLoginAccount();
            LoginParam.native_setUserEmailFromUC(userAccount);
        }

        // Audio broadcast flags must reach the native layer before startup reads them.
        LoginParam.native_setEnterAutoBroAudio(AppConstants.enterAutoBroAudio);
        LoginParam.native_setEnableBrdAudio(AppConstants.enableBrdAudio);
        LoginParam.native_setBroSelfAudio(isBroSelfAudio);

        // Starting a meeting goes straight to native startup; joining first creates an instant
        // meeting on the server and only starts up after that call succeeds.
        if (isStartMeeting) {
            startStartupThread();
        } else {
            // The app step is set to 10 while the instant meeting request is pending;
            // startStartupThread later moves it to 5.
            ConfDataContainer.getInstance().native_setAppStep(10);

            String userName = TextUtil.getLoggedUserDisplayName(this);
            MeetingManager.getInstance().addInstantMeeting(userName,
                    TimezoneUtils.getCurrentTimezoneCode(this),
                    new ResultCallback<MRMeeting>() {

                        @Override
                        public void onResult(int status, MRMeeting result) {
                            switch (status) {
                                case 0:
                                    // The meeting must be stored as current before
                                    // updateRoomNumber, which reads the room number from it.
                                    AppConstants.isInstantMeeting = true;
                                    MeetingManager.getInstance()
                                            .setCurrentMeeting(result);
                                    updateRoomNumber();
                                    startStartupThread();
                                    break;
                                default:
                                    // On failure the timers are cancelled and no startup thread is
                                    // started; onJoinFailed handles leaving this state.
                                    cancelTimers();
                                    Toast.makeText(MeetingHomeBaseActivity.this,
                                            ErrorCodeUtils.getErrorMessage(
                                                    MeetingHomeBaseActivity.this,
                                                    status),
                                            Toast.LENGTH_SHORT).show();
                                    onJoinFailed();
                                    break;
                            }
                        }
                    });
        }
        // The poll timer starts right away in both branches, even while the instant meeting
        // request is still pending.
        startPollTimer();
    }

    /**
     * 更新会议号
     */
    private void updateRoomNumber() {
        // The room number view is bound in stopRefresh; before that runs this method does nothing,
        // and it is called again from there once the view exists.
        if (hintText != null) {
            // 每三位数字后插入“-”，并去掉末尾多余的“-”
            String str = String.valueOf(MeetingManager.getInstance()
                    .getCurrentRoomNumber())
                    .replaceAll("\\d{3}", "$0-");
            // replaceAll appends "-" after every full group of three digits, so a length divisible
            // by three ends in a stray "-" that is cut here; 12345678 becomes "123-456-78" and
            // 123456 becomes "123-456".
            if (str.lastIndexOf("-") == str.length() - 1) {
                str = str.substring(0, str.length() - 1);
            }
            hintText.setText(str);
        }
    }

    /**
     * Sets the app step to 5 before native startup, then runs startupRoom on a new thread so the
     * native execute call does not block the UI thread.
     */
    private void startStartupThread() {
        ConfDataContainer.getInstance().native_setAppStep(5);
        // Each call replaces workerThread, so stopStartupThread can only wait for the most
        // recently started thread.
        workerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                startupRoom();
            }
        });
        workerThread.start();
    }

    /**
     * Runs on the worker thread; native progress is posted to loadingHandler, not returned from
     * here.
     */
    protected void startupRoom() {
        ConfDataContainer.getInstance().native_useDefaultRoomNetSettings();
        if (DeviceUtils.isRoomSystem()) {
            RoomsDetailRsp room = RoomManager.getInstance().getCurrentRoom();
            // A room system with no current room falls back to system id -1.
            int systemId = room != null ? room.getSystemId() : -1;
            meetingAction = new StartupRoomAction(systemId);
        } else {
            meetingAction = new StartupRoomAction();
        }
        meetingAction.native_setNotify(loadingHandler);
        meetingAction.native_execute();
    }

    private void stopStartupThread() {
        if (workerThread != null) {
            // A thread that already finished is not joined, only released below.
            if (workerThread.isAlive()) {
                try {
                    // The startup thread is given up to three seconds to finish; if it is still
                    // alive after that, the reference is dropped anyway and the thread keeps
                    // running on its own.
                    workerThread.join(3000L);
                    if (workerThread.isAlive()) {
                        LogUtil.logInfo("MeetingHomeActivity ",
                                "closeStartUpRoomThread - FAIL");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            workerThread = null;
        }
    }

    public void testFeature(View view) {
        // Each call toggles native audio capture on or off.
        captureEnabled = !captureEnabled;
        AudioDevice.native_startCap(captureEnabled);
    }

    public FloatUserVideo getToolbar() {
        return floatUserVideo;
    }

    public void stopShare(View view) {
    }

    private void registerReLoginReceiver() {
        // The receiver object is reused, but each call registers it again.
        if (reLoginReceiver == null) {
            reLoginReceiver = new ReLoginReceiver();
        }

        IntentFilter intentFilter = new IntentFilter(
                "action.receiver.galratra.A2ServerLoginSuccess");
        registerReceiver(reLoginReceiver, intentFilter);
    }

    private void unregisterReLoginReceiver() {
        if (reLoginReceiver != null) {
            // Unregistering can throw if the receiver was never registered; that exception is
            // caught so teardown can go on.
            try {
                unregisterReceiver(reLoginReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            reLoginReceiver = null;
        }
    }

    /**
     * 初始化注册广播
     */
    private void initReceiversAndListeners() {
        networkReceiver = new ToastReceiver();
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener
                = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {
                // Every kind of focus loss, including duck-able loss, mutes output and pauses mic
                // capture.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        LogUtil.logInfo("MeetingHomeActivity ",
                                "audioManager.AudioManager.AUDIOFO"
                                        + " CUS_LOSS focusChange = "
                                        + focusChange);

                        setAudioMute(true, true);
                        setMicTempCapture(true);
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                        LogUtil.logInfo("MeetingHomeActivity ",
                                "audioManager.AudioManager.AUDIOFO"
                                        + " CUS_GAIN focusChange = "
                                        + focusChange);
                        // When focus returns, output is unmuted only if isBindToggled is false,
                        // and capture resumes only if micState is not 2, so states set by the user
                        // are kept.
                        setAudioMute(!isBindToggled, true);
                        setMicTempCapture(!(micState == 2));
                        break;
                    default:
                        break;
                }
            }
        };

        //注意屏幕方向变化的情况
        orientationListener = new VideoDefaultFragment.ScreenRotationListener(
                this, getWindowManager(), 2);
        if (orientationListener.canDetectOrientation()) {
            LogUtil.logDebug("MeetingHomeActivity ",
                    "oncreate, orientationEventListener enable");
            orientationListener.enable();
        } else {
            LogUtil.logDebug("MeetingHomeActivity ",
                    "oncreate,  orientationEventListener disable");
            orientationListener.disable();
        }

        SocketHelper.getInstance().addConnectionListener(
                (SocketHelper.ConnectionListener) this);
        SocketHelper.getInstance().addNotifyListener(
                (SocketHelper.NotifyListener) this);

        BossNotifyManager.getInstance().addListener(this);
        RecordManager.getInstance().addListener(this);
        // 重置绑定状态
        UserBindManager.getInstance().reset();
        UserBindManager.getInstance().addListener(this);
    }

    /**
     * 初始化参数
     */
    protected void initData() {
        // isInitialized and the static collections belong to the class, not the instance;
        // onDestroy sets isInitialized back to false.
        isInitialized = true;
        appEntry = (AppEntry) getApplication();
        // The pending count on the application is reset for each new meeting.
        appEntry.pendingCount = 0;
        userIdMap = new HashMap<Integer, ArrayList<Long>>();

        currentPermissionUserId = 0L;
        currentPermissionType = 0;
        ScreenUtils.initScreenSize(this, false);
        //初始化属性
        pendingParams.clear();
        cachedParams.clear();
        //初始化userId列表
        userIds = new ArrayList<Long>();
        pendingMessages = new ArrayList<Message>();
        deferredMessages = new ArrayList<Message>();
        //初始化时关闭显示视频Info的开关，默认隐藏
        AppConstants.showVideoParamInfo = false;
        RemoteVideoView.setShowVideoParamInfo(AppConstants.showVideoParamInfo);
        LocalVideoView.setShowVideoParamInfo(AppConstants.showVideoParamInfo);

        // -1 marks that there is no share user and no last main speaker yet.
        RoomUserInfo.setShareUserId(-1L);
        RoomUserInfo.setLastRealMainSpeaker(-1L);
        MeetingManager.getInstance().setPlayUrls((ArrayList) null);
    }

    protected void stopRefresh() {
        lastConfig = new Configuration(getResources().getConfiguration());
        contentContainer = (ViewGroup) findViewById(R.id.meetinghome_layout);
        offlineTipText = (TextView) findViewById(R.id.main_offline_tip);
        //加载popuwindow布局
        chatPopupView = LayoutInflater.from(appContext)
                .inflate(R.layout.chat_msg_popupwindow, null);
        chatPromptText = (TextView) chatPopupView
                .findViewById(R.id.show_msg_prompt);

        // The popup view has not been laid out yet, so the measured sizes read here are normally
        // 0.
        lastX = chatPopupView.getMeasuredWidth();
        lastY = chatPopupView.getMeasuredHeight();

        localVideoContainer
                = (RelativeLayout) findViewById(
                R.id.meetinghome_localvideo_container);

        containerFragments = new ArrayList<BaseContainerFragment>();

        videoFragment = new VideoContainerFragment();
        containerFragments.add(videoFragment);

        shareFragment = new ShareContainerFragment();
        containerFragments.add(shareFragment);

        whiteboardFragment = new WBContainerFragment();
        containerFragments.add(whiteboardFragment);

        hShareFragment = new HShareContainerFragment();
        containerFragments.add(hShareFragment);

        floatUserVideo = new FloatUserVideo(this);
        // Tablets reserve 70 extra at the bottom for the floating video.
        floatUserVideo.setExtraBottom(isTablet() ? 70 : 0);

        //控制区域
        titleLayout
                = (RelativeLayout) findViewById(R.id.meetingdefault_title);
        chatButton
                = (ImageButton) findViewById(R.id.meetingdefault_bottom_chat);
        if (chatButton != null) {
            chatButton.setOnClickListener(this);
        }
        //counttimer
        countdownView = (TextView) findViewById(R.id.remaintime_tv);
        // The countdown view is dereferenced without a null check, so the layout must contain it;
        // chatButton, cameraButton and similar views are checked because some layouts leave them
        // out.
        countdownView.setVisibility(View.GONE);
        //speaker
        speakerButton = (ImageButton) findViewById(
                R.id.meetingdefault_speaker);
        speakerButton.setOnClickListener(this);

        //back
        findViewById(R.id.meetingdefault_back).setOnClickListener(this);

        //more
        fragmentContainer = (FrameLayout) findViewById(
                R.id.meetingdefault_more_layout);
        fragmentContainer.setOnClickListener(this);

        hintText
                = (TextView) findViewById(R.id.meetingdefault_roomnumber);

        bottomScrollView
                = (HorizontalScrollView) findViewById(R.id.meetingdefault_bottom);
        avatarView = (ImageView) findViewById(R.id.iv_request_chair);
        avatarView.setVisibility(View.GONE);

        cameraButton = (ImageButton) bottomScrollView
                .findViewById(R.id.meetingdefault_camera);
        if (cameraButton != null) {
            cameraButton.setOnClickListener(this);
        }
        micButton = (ImageButton) bottomScrollView
                .findViewById(R.id.meetingdefault_micphone);
        if (micButton != null) {
            micButton.setOnClickListener(this);
        }
        mutedIcon = (ImageView) bottomScrollView
                .findViewById(R.id.iv_request);
        mutedIcon.setVisibility(View.GONE);

        countLabel = (TextView) bottomScrollView
                .findViewById(R.id.main_msg_count);
        if (countLabel != null) {
            countLabel.setVisibility(View.GONE);
            refreshUnreadCount();
        }

        menuButton = (ImageButton) bottomScrollView
                .findViewById(R.id.meetingdefault_userlist);
        if (menuButton != null) {
            menuButton.setOnClickListener(this);
        }
        shareButton = (EZShareButton) bottomScrollView
                .findViewById(R.id.meetingdefault_android_share);

        shareButton.setOnClickListener(this);
        shareCallback = new ShareButtonClickListener();
        shareButton.setOnShareButtonsClickedListener(shareCallback);
        shareButton.setOnPopupListener(
                new EZShareButton.PopupListener() {

                    @Override
                    public void onPopupShown() {
                        // While the share popup is open the bars stay locked and the pending
                        // auto-hide is cancelled; closing the popup restarts hiding.
                        barsLocked = true;
                        uiHandler.removeCallbacks(dismissRunnable);
                    }

                    @Override
                    public void onPopupHidden() {
                        barsLocked = false;
                        hideTitleAndBottom();
                    }
                });
        shareButton.setVisibility(View.GONE);

        floatingView = new WhiteBoardToolbar(this);
        floatingView.setToolboxStateListener(this);

        LocalVideoView preview = (LocalVideoView) findViewById(R.id.lvv_preview);
        preview.setVideoInfoLayoutType(2);
        // The preview layout follows the camera orientation: landscape parameters for a landscape
        // camera, otherwise the ratio parameters.
        if (CameraControl.getInstance().isCameraLandscape()) {
            preview.setLayoutParams(preview.getNormalLanscapeLayoutParam());
        } else {
            preview.setLayoutParams(preview.getNormalRotioLayoutParam());
        }

        cameraPreviewLayout = findViewById(R.id.home_camera_preview_layout);
        if (cameraPreviewLayout != null) {
            cameraPreviewLayout.setVisibility(View.VISIBLE);
        }

        moreIcon = (ImageView) findViewById(R.id.meetingdefault_new_feature);
        moreIcon.setVisibility(View.GONE);

        bottomBar = findViewById(R.id.meetingloading_title);
        ((ImageButton) findViewById(R.id.btn_meetingloading_back))
                .setOnClickListener(this);

        keyHandler = new LoadingDialog(this);
        keyHandler.setMessage("");

        updateRoomNumber();

        updateLoadingState();
    }

    /**
     * Before the meeting is loaded the title and bottom bars stay visible; once loaded, the
     * loading bar and both bars are hidden.
     */
    private void updateLoadingState() {
        if (!isMeetingLoaded()) {
            showTitleAndBottom();
        } else {
            bottomBar.setVisibility(View.GONE);
            hideTitleAndBottom();
        }
    }

    /**
     * 开始会议
     */
    private void checkStartMeeting() {
        if (!isMeetingLoaded()) {
            updateStepView();

            // Startup preparation and the first video fragment run only once; startupDone is
            // static, so it holds across instances.
            if (!startupDone) {
                prepareStartup();
                replaceFragment(videoFragment);
            }
        }
    }

    /**
     * Loaded state is taken from isCallInvite.
     */
    private boolean isMeetingLoaded() {
        return isCallInvite;
    }

    private void updateStepView() {
        // At step 6 the loading bar is hidden and the controls are shown; any other step shows the
        // loading bar.
        if (ConfDataContainer.getInstance().native_getAppStep() == 6) {
            bottomBar.setVisibility(View.GONE);
            showTitleAndBottom();
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            hideTitleAndBottom();
        }
    }

    public EZShareButton getShareButton() {
        return shareButton;
    }

    public void clearRoomState() {
        // userIdMap is static and created in initData, so calling this before initData throws a
        // NullPointerException.
        userIdMap.clear();

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        refreshUnreadCount();
    }

    public interface KeyEventListener {
        boolean onKeyDown2(int keyCode, KeyEvent event);

        boolean onKeyUp2(int keyCode, KeyEvent event);

        boolean onKeyLongPress2(int keyCode, KeyEvent event);
    }

    public interface BoolCallback {
        void onBoolResult(boolean result);
    }

    public static interface StringCallback {
        void onStringResult(String result);
    }

    public static interface IntPairCallback {
        void onSizeChanged(int w, int h);
    }

}
