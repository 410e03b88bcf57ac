package com.galratra.android.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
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
import com.galratra.android.bean.AVSwitchConfig;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.CameraControl;
import com.galratra.android.custom.EZShareButton;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.custom.MeetingMenuView;
import com.galratra.android.data.MeetingDataStore;
import com.galratra.android.fragments.BaseContainerFragment;
import com.galratra.android.fragments.HShareContainerFragment;
import com.galratra.android.fragments.RoomsControllerFragment;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.ShareContainerFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.fragments.VideoContainerFragment;
import com.galratra.android.fragments.WBContainerFragment;
import com.galratra.android.http.bean.MeetingVoteDetailInfo;
import com.galratra.android.e.FragmentActionListener;
import com.galratra.android.e.MessageCallback;
import com.galratra.android.manager.AudioEnergyManager;
import com.galratra.android.manager.EventBusManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.MessageToastManager;
import com.galratra.android.manager.PermissionManager;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.ConfMainAction;
import com.galratra.android.nativeclass.GetMeetingListAction;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.MyAction;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.ErrorCodeUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.UpdateUtils;
import com.galratra.android.view.FloatUserVideo;
import com.galratra.android.view.LoadingDialog;
import com.galratra.android.view.WhiteBoardToolbar;
import com.galratra.android.f.ScreenShareManager;
import com.google.firebase.perf.metrics.AppStartTrace;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeetingHomeBaseActivity extends MeetingBaseActivity implements
        RoomsCallback, FragmentActionListener,
        SelectRoomsDlgFragment.RoomsSelectListener,
        VerificationDlgFragment.VerificationCallback,
        RecordManager.ManagerEventListener, UserBindManager.UserBindListener,
        IMSocketHelper.TextListener, SocketHelper.NotifyListener, SocketHelper.ConnectionListener, WhiteBoardToolbar.ToolboxStateListener {

    public interface BoolCallback {
        void onBoolResult(boolean result);
    }

    public interface StringCallback {
        void onStringResult(String result);
    }

    public interface IntPairCallback {
        void onSizeChanged(int oldSize, int newSize);
    }

    public interface KeyEventListener {
        boolean onKeyDown2(int keyCode, KeyEvent event);

        boolean onKeyUp2(int keyCode, KeyEvent event);

        boolean onKeyLongPress2(int keyCode, KeyEvent event);
    }

    private static class ToastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The toast is only shown while a network is available.
            if (NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context,
                        R.string.EZ00263, Toast.LENGTH_LONG).show();
            }
        }
    }

    private static HashMap<Integer, ArrayList<Long>> roomIdsByKind;

    private static AppEntry appEntry;

    public static boolean cameraOn;

    public static boolean isBindToggled;

    public static boolean isBroSelfAudio;

    public static LocalVideoView localVideoView = null;

    public static long roomNumber = 0L;

    public static int activeUserCount = 0;

    public static ArrayList<MessageCallback> eventItems = new ArrayList<>();

    public static boolean isInitialized = false;

    public static LinkedHashMap<String, String> pendingParams = new LinkedHashMap<>();

    public static LinkedHashMap<String, String> cachedParams = new LinkedHashMap<>();

    /**
     * -1 means no A2 volume has been recorded yet.
     */
    private static int a2Volume = -1;

    public static int retryCount = 0;

    TimerTask pollTask;

    protected EZShareButton shareButton;

    protected HShareContainerFragment hShareFragment;

    protected MyAction meetingAction;

    protected TextView countdownView;

    protected ViewGroup contentContainer;

    boolean captureEnabled;

    private ConfMainAction confAction;

    private TextView offlineTipText;

    private View chatPopupView;

    private TextView chatPromptText;

    private ToastReceiver networkReceiver;

    private AudioManager audioManager;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private OrientationEventListener orientationListener;

    private View cameraPreviewLayout;

    private Dialog loadingDialog;

    private Timer enterTimer;

    private TimerTask enterTimerTask;

    private Timer loginTimer;

    private TimerTask loginTimerTask;

    private boolean exitRequested;

    private boolean isBindStateChanged;

    private boolean barsLocked;

    private ImageButton chatButton;

    private RelativeLayout controlLayout;

    private ImageView moreIcon;

    private Timer blinkTimer;

    private TimerTask blinkTask;

    private FrameLayout floatContainer;

    private ImageView avatarView;

    private LoadingDialog loadingTipDialog;

    private Thread workerThread;

    private ResultCallback<List<MeetingVoteDetailInfo>> voteCallback;

    private TextView hintText;

    private ImageView recordIcon;

    private boolean isMicOn;

    private ImageView mutedIcon;

    private RelativeLayout localVideoContainer;

    private LocalVideoView selfVideoView;

    private WhiteBoardToolbar whiteboardToolbar;

    private FloatUserVideo floatUserVideo;

    private boolean floatVideoHidden;

    private TextView durationLabel;

    private ImageButton speakerButton;

    private TextView titleText;

    private ImageView logoView;

    private RoomsControllerFragment roomsFragment;

    private int containerPageIndex;

    private View titleBar;

    private long a2Id;

    private ReLoginReceiver reLoginReceiver;

    private MeetingHomeBaseActivity.KeyEventListener keyListener;

    private PopupWindow popupWindow;

    private PopupWindow sharePopup;

    private MeetingMenuView menuView;

    private ScreenShareManager shareManager;

    private View bottomBar;

    private Configuration lastConfig;

    private boolean isStopped;

    private int layoutMode;

    private Timer countdownTimer;

    private TimerTask countdownTimerTask;

    private boolean isConnecting;

    private boolean isDialogShown;

    private boolean isCancelled;

    private boolean isBindByClient;

    private int lastState;

    private ShareButtonClickListener shareCallback;

    private boolean isCallInvite;

    private MeetingDataStore dataStore;

    private ArrayList<BoolCallback> boolCallbacks;

    private int callRoomId;

    protected long localUserId;

    protected VideoContainerFragment videoFragment;

    protected ShareContainerFragment shareFragment;

    protected WBContainerFragment whiteboardFragment;

    protected List<BaseContainerFragment> containerFragments;

    protected ArrayList<Long> userIds;

    protected ViewGroup subContainer;

    public ArrayList<Message> pendingMessages;

    public ArrayList<Message> deferredMessages;

    protected RelativeLayout titleLayout;

    protected HorizontalScrollView bottomScrollView;

    protected ImageButton micButton;

    protected ImageButton menuButton;

    protected ImageButton cameraButton;

    Timer pingTimer;

    protected int micState = 0;

    private Context appContext = this;

    private Handler uiHandler = new MeetingHomeBaseActivity.MainHandler(this);

    private int[] permissionTypes = {1, 2};

    /**
     * run() is synchronized, so overlapping posts of this runnable process the permission queue
     * one at a time.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            processPermissionQueue();
        }
    };

    private int pageState = 0;

    /**
     * -1 means no chair user is known.
     */
    private long chairUserId = -1L;

    private ArrayList<IntPairCallback> progressListeners = new ArrayList<>();

    private Runnable hideBarsRunnable = new Runnable() {
        @Override
        public void run() {
            hideTitleAndBottom();
        }
    };

    private boolean ignoreSeek = true;

    private Handler delayHandler = new Handler();

    private int defaultVolume = 100;

    /** Handles the results of the login and enter-room steps. */
    protected Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            LogUtil.logDebug("MeetingHomeActivity ", "loadingHandler-msg:" + message.what);
            if (isActive()) {
                switch (message.what) {
                    // -2 is the enter-room timeout. The enter timer and any queued -2 are cleared
                    // first so the dialog is shown only once. Dismissing the dialog, by button or
                    // otherwise, leaves the meeting screen.
                    case -2: {
                        cancelTimer(enterTimer, enterTimerTask, -2);
                        MeetingHomeBaseActivity.this.loadingHandler.removeMessages(-2);
                        loadingDialog.dismiss();
                        dismissLoadingViews();
                        AlertDialog.Builder builder = new AlertDialog.Builder(MeetingHomeBaseActivity.this);
                        builder.setMessage(R.string.EZ00064);
                        builder.setPositiveButton(R.string.EZ00040,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                });
                        Dialog dialog = builder.create();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                exitMeetingScreen();
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        break;
                    }
                    // -1 is the login timeout. It resets the native app step to 0 before leaving.
                    case -1:
                        cancelTimer(loginTimer, loginTimerTask, -1);
                        MeetingHomeBaseActivity.this.loadingHandler.removeMessages(-1);
                        ConfDataContainer.getInstance().native_setAppStep(0);
                        dismissLoadingViews();
                        Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00058, Toast.LENGTH_SHORT).show();
                        exitMeetingScreen();
                        break;
                    // Codes 52 and 55 share one handler. On success it requests the meeting list,
                    // moves the app step to 5 and enters the meeting.
                    case 52:
                    case 55:
                        if (message.arg1 == 0) {
                            GetMeetingListAction action = new GetMeetingListAction();
                            action.native_done();
                            action.native_execute();
                            AppConstants.meetingListRequested = true;
                            ConfDataContainer.getInstance().native_setAppStep(5);
                            enterMeeting();
                            break;
                        }
                        cancelJoinTimers();
                        Toast.makeText(MeetingHomeBaseActivity.this,
                                ErrorCodeUtils.getErrorString(MeetingHomeBaseActivity.this, message.arg1),
                                Toast.LENGTH_SHORT).show();
                        exitMeetingScreen();
                        break;
                    case 100:
                        // If the user asked to exit while entering, a late enter result only tells
                        // the native side to leave the room.
                        if (exitRequested) {
                            ConfDataContainer.getInstance().native_exitRoom();
                            break;
                        }
                        cancelJoinTimers();
                        dismissJoinDialog();
                        if (message.arg1 == 0) {
                            LogUtil.logWarn("MeetingHomeActivity ",
                                    "MeetingHomeActivity ACTIONRESULT == 0000000000000000000000000000000   ");
                            MeetingManager.getInstance().setCurrentRoomInfo(
                                    ConfDataContainer.getInstance().native_getCurrentRoomInfo());
                            MeetingManager.getInstance().setPlayUrlList(
                                    ConfDataContainer.getInstance().native_gePlayUrlList());
                            saveLastRoomId();
                            // On success all pending messages are dropped, including the -1/-2
                            // timeouts, before the step moves to 6.
                            MeetingHomeBaseActivity.this.loadingHandler.removeCallbacksAndMessages(null);
                            ConfDataContainer.getInstance().native_setAppStep(6);
                            onMeetingEntered();
                            meetingAction.native_done();
                            refreshMeetingState(false);
                            break;
                        }
                        // On failure the step goes back to 0 before the error is handled.
                        ConfDataContainer.getInstance().native_setAppStep(0);
                        handleEnterRoomError(message.arg1);
                        break;
                    case 101:
                        Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00059, Toast.LENGTH_SHORT).show();
                        cancelJoinTimers();
                        dismissJoinDialog();
                        exitMeetingScreen();
                        break;
                    case 102:
                        Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00059, Toast.LENGTH_SHORT).show();
                        cancelJoinTimers();
                        dismissJoinDialog();
                        exitMeetingScreen();
                        break;
                    case 105:
                        onMeetingInfoResult(message.arg1);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private boolean barsHidden = false;

    private boolean isHostOnline = false;

    private boolean isLoading = false;

    private int appStep = 0;

    private List<StringCallback> messageListeners = new ArrayList<>();

    protected String countdownText = "";

    private int[] coordinates = new int[2];

    private int lastX = 0;

    private int lastY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingHomeBaseActivity");
        super.onCreate(savedInstanceState);

        // When the activity is recreated from saved state it does not rebuild the meeting;
        // loadStatusIcons() restarts at the splash screen in a fresh task and finishes this one.
        if (savedInstanceState != null) {
            loadStatusIcons();
            return;
        }
        AVSwitchConfig config = (AVSwitchConfig) getIntent().getParcelableExtra("key_av_switch");
        // Values taken from the "key_av_switch" extra are overwritten right below by the device
        // check and the AppConstants defaults, so this block has no lasting effect on cameraOn,
        // isBroSelfAudio or isBindToggled.
        if (config != null) {
            cameraOn = config.isVideoEnabled();
            isBroSelfAudio = config.isAudioEnabled();
            isBindToggled = config.isShareEnabled();
        }

        if (!DeviceUtils.isMediaCapable()) {
            cameraOn = false;
        } else {
            cameraOn = AppConstants.defaultCameraOn;
        }

        isBindToggled = AppConstants.defaultBindToggled;
        isBroSelfAudio = AppConstants.defaultBroSelfAudio;
        a2Id = getIntent().getLongExtra("a2Id", -1L);
        callRoomId = getIntent().getIntExtra("key_call_room_id", -1);
        isCallInvite = (a2Id > 0L);
        // Runs after the AppConstants defaults, so a "start_meeting_type" extra of 0, 1 or 2
        // overrides the default camera and share flags.
        readStartMeetingType();

        // A call invite (a2Id > 0) skips this reset, but cameraOn was already forced to false
        // above on devices without media support.
        if (!isCallInvite && !DeviceUtils.isMediaCapable()) {
            cameraOn = false;
        }
        // Every branch of this request ends in initMeetingScreen(), either at once or from a
        // permission callback, so the layout is only set after permissions are settled.
        requestMediaPermissions();
        if (DeviceUtils.isA2Supported()) {
            SocketHelper.getInstance().syncA2State(
                    A2Base.A2StateType.A2ST_IN_MEETING,
                    new SocketHelper.Callback2<Boolean>() {

                        @Override
                        public void onResult(int status, Boolean result) {
                            LogUtil.logError("MeetingHomeActivity ",
                                    "toSyncA2State status = " + status);
                        }
                    });
        }
    }

    /**
     * CLEAR_TASK only takes effect together with NEW_TASK; the pair drops every activity in the
     * task before SplashActivity starts.
     */
    private void loadStatusIcons() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void resetShareButton() {
        if (lastState == 2
                && shareButton != null) {
            shareButton.reset();
        }
    }

    /**
     * lastState stays -1 when there is no intent or no "start_meeting_type" extra, and -1 leaves
     * the camera and share flags unchanged.
     */
    private void readStartMeetingType() {
        Intent intent = getIntent();
        lastState = -1;
        if (intent != null) {
            lastState = intent.getIntExtra("start_meeting_type", -1);
        }
        switch (lastState) {
            case 0:
                cameraOn = true;
                isBindToggled = true;
                break;
            case 1:
                cameraOn = false;
                isBindToggled = true;
                break;
            // Type 2 turns the camera off but leaves isBindToggled as it was; resetShareButton()
            // only acts when lastState is 2.
            case 2:
                cameraOn = false;
                break;
            default:
                break;
        }
    }

    /**
     * The room number is stored only when the local user is not the chair user.
     */
    protected void saveLastRoomId() {
        if (UserManager.native_getChiarUserId() != UserManager.native_getLocalUserId()) {
            SharedPreferences pref = getSharedPreferences("config",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("laststartroomid",
                    String.valueOf(LoginParam.native_getLoginRoomNumber()));
            editor.apply();
        }
    }

    /**
     * With both camera and audio wanted, all four permission combinations are handled. A denied
     * permission clears the matching flag so the meeting starts without that device.
     */
    private void requestMediaPermissions() {
        final PermissionManager permissionManager = PermissionManager.getInstance();
        if (cameraOn && isBroSelfAudio) {
            boolean hasCamera = permissionManager.hasPermission(this, "android.permission.CAMERA");
            boolean hasMic = permissionManager.hasPermission(this, "android.permission.RECORD_AUDIO");
            // Both permissions go in one batch request. The listener removes itself after the
            // result so later batch results do not start the screen a second time.
            if (!hasMic && !hasCamera) {
                String[] permissions = new String[]{
                        "android.permission.CAMERA",
                        "android.permission.RECORD_AUDIO"};
                permissionManager.addListener(new PermissionManager.PermissionResultListener() {
                    @Override
                    public void onPermissionResult(String permission, int result) {
                    }

                    @Override
                    public void onPermissionsResult(String[] permissions, int[] results) {
                        // The permission and result arrays are read by the same index, so they
                        // must line up and be the same length.
                        for (int i = 0; i < permissions.length; i++) {
                            if ("android.permission.CAMERA".equals(permissions[i])) {
                                cameraOn = results[i] == PackageManager.PERMISSION_GRANTED;
                            }

                            if ("android.permission.RECORD_AUDIO".equals(permissions[i])) {
                                isBroSelfAudio = results[i] == PackageManager.PERMISSION_GRANTED;
                            }
                        }
                        initMeetingScreen();
                        permissionManager.removeListener(this);
                    }
                });

                permissionManager.requestPermissions(MeetingHomeBaseActivity.this, permissions);
            } else if (!hasMic) {
                permissionManager.requestPermission(this, "android.permission.RECORD_AUDIO", new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        initMeetingScreen();
                    }

                    @Override
                    public void onDenied() {
                        isBroSelfAudio = false;
                        initMeetingScreen();
                    }
                });

            } else if (!hasCamera) {
                permissionManager.requestPermission(this, "android.permission.CAMERA", new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        initMeetingScreen();
                    }

                    @Override
                    public void onDenied() {
                        cameraOn = false;
                        initMeetingScreen();
                    }
                });
            } else {
                initMeetingScreen();
            }
        } else {
            if (cameraOn) {
                permissionManager.requestPermission(this, "android.permission.CAMERA", new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        initMeetingScreen();
                    }

                    @Override
                    public void onDenied() {
                        cameraOn = false;
                        initMeetingScreen();
                    }
                });
            } else if (isBroSelfAudio) {
                permissionManager.requestPermission(this, "android.permission.RECORD_AUDIO", new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        initMeetingScreen();
                    }

                    @Override
                    public void onDenied() {
                        isBroSelfAudio = false;
                        initMeetingScreen();
                    }
                });
            } else {
                initMeetingScreen();
            }
        }
    }

    /**
     * Permission callbacks can arrive after the activity has gone inactive, so in that case it
     * only finishes instead of inflating views.
     */
    private void initMeetingScreen() {
        if (!isActive()) {
            try {
                this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity onCreate");
            setContentView(R.layout.activity_meetinghomescreen);

            if (DeviceUtils.usesLightStatusBar() || DeviceUtils.isA2Supported()) {
                setStatusTextColor(getResources().getColor(R.color.whitetxt));
            }
            // The front camera is used when more than one camera exists, otherwise the back
            // camera, which is often the only one.
            if (Camera.getNumberOfCameras() > 1) {
                CameraControl.getInstance().setCurrentCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                CameraControl.getInstance().setCurrentCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
            }

            Intent intent = getIntent();
            // Without the "START_MEETING" extra this defaults to starting a meeting.
            boolean startMeeting = intent.getBooleanExtra("START_MEETING", true);
            joinMeeting(startMeeting);
            initData();
            stopRefresh();
            initReceiversAndListeners();
            showRoomsFragmentIfNeeded();
            checkStartMeeting();

            // The screen share manager is only built on Lollipop and later, so shareManager stays
            // null on older devices and callers must check for that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                shareManager = new ScreenShareManager(AppEntry.getInstance());

            RecordManager.getInstance().sendCommand("stop");
            MessageToastManager.getInstance().attach(this);
            UpdateUtils.cancelAutoCheck();
            // Registration is the last step, so EventBus events only reach onEvent once the screen
            // and fragments are set up.
            EventBusManager.getInstance().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusManager.EventInfo eventInfo) {
        LogUtil.logDebug("MeetingHomeActivity ", "onEvent eventInfo = " + eventInfo.toString());

        switch (eventInfo.getWhat()) {
            case 0:
                // The rooms fragment is only swapped in when AppState is 1. An existing fragment
                // instance is reused.
                if (AppState.getState() == 1) {
                    if (roomsFragment == null) {
                        roomsFragment = RoomsControllerFragment.newInstance(a2Id);
                    }
                    replaceFragment((Fragment) roomsFragment);
                }
                break;
            case 1:
                if (shareCallback != null) {
                    shareCallback.release();
                }
            // Case 1 has no break, so it releases the share callback and then also runs the case 2
            // whiteboard swap.
            case 2:
                if (AppState.getState() == 1) {
                    swapToWhiteboard();
                }
                break;
            case 3: {
                // A throwaway view with the whiteboard share id is passed in so shareButton
                // handles it as a tap on that button. shareButton must not be null by then.
                View view = new View(this);
                view.setId(R.id.btn_android_share_wb);
                shareButton.onClick(view);
                break;
            }
            default:
                break;
        }
    }

    private void showRoomsFragmentIfNeeded() {
        if (isMeetingLoaded()) {
            prepareRoomsView();
            if (roomsFragment == null) {
                roomsFragment = RoomsControllerFragment.newInstance(a2Id);
            }
            replaceFragment((Fragment) roomsFragment);
        }
    }

    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingHomeBaseActivity");
        LogUtil.logDebug("MeetingHomeActivity ", "-----MeetingHomeActivity  onStart-----");
        // audioManager may still be null when onStart runs before initialisation has finished.
        if (audioManager != null)
            audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (confAction != null) {
            releaseCallState();
            resetCallState();
            checkUserBindState(-1L);
        }
        // Unlike showRoomsFragmentIfNeeded(), this always builds a new fragment, and it does so
        // only when one already existed.
        if (isMeetingLoaded() && roomsFragment != null) {
            roomsFragment = RoomsControllerFragment.newInstance(a2Id);
            replaceFragment((Fragment) roomsFragment);
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingHomeBaseActivity");
        if (floatUserVideo != null && floatUserVideo.isViewAdded()) {
            floatUserVideo.updateVideoLayout(true, true);
        }

        registerReLoginReceiver();
        refreshUiState();
        if (confAction != null) {
            AudioEnergyManager.getInstance().addListener(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReLoginReceiver();
        super.onPause();
    }
}
