/*
 * Runs the in-meeting screen. It turns intent extras and permission results into the starting
 * camera and audio switches, builds the views, and starts the room on a worker thread. That
 * thread's StartupRoomAction reports login and entry results to loadingHandler on the main thread.
 * A successful entry reaches onJoinSuccess, which either stays in phone mode (AppState 0) with the
 * video container or takes control of an A2 device through SocketHelper and shows the rooms
 * controller (AppState 1). After joining, ConfMainAction notifications reach MainHandler, which
 * updates local state and forwards each message to the containers, the rooms and whiteboard
 * fragments and the static eventItems. Many flags and maps are static and shared between
 * instances, so initData, exitRoom and onDestroy reset them.
 */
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
import com.galratra.android.dialog.MeetingDataStore;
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
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.bean.UserInfoBase;
import com.galratra.android.custom.ActivityStack;
import com.galratra.android.custom.RemoteVideoView;
import com.galratra.android.custom.RoomWndState;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.e.Refreshable;
import com.galratra.android.fragments.A2GuideContainerFragment;
import com.galratra.android.fragments.ShareDesktopFragment;
import com.galratra.android.fragments.VideoDefaultFragment;
import com.galratra.android.fragments.WhiteBoardFragment;
import com.galratra.android.http.bean.DialogInfoRsp;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.BossNotifyManager;
import com.galratra.android.manager.ConfigManager;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.DeviceSoundManager;
import com.galratra.android.manager.LiveSupportManager;
import com.galratra.android.manager.RemoteControlManager;
import com.galratra.android.manager.ResolutionManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.RotationManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.manager.UserToastManager;
import com.galratra.android.nativeclass.AudioDevice;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.ScreenShareImpl;
import com.galratra.android.nativeclass.StartupRoomAction;
import com.galratra.android.nativeclass.WhiteBoardImpl;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.AppPreferences;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.ScreenUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.utils.TextUtil;
import com.galratra.android.utils.TimezoneUtils;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself with SocketHelper, BossNotifyManager, RecordManager and
 * UserBindManager in initReceiversAndListeners, and with AudioEnergyManager once the meeting is
 * joined. onDestroy removes the first four and stops AudioEnergyManager. Subclasses adjust the
 * screen through the protected hooks near the end, such as isSharingEnabled, onRoomJoined,
 * loadWebinarInfo and initMeetingExtras.
 */
public class MeetingHomeBaseActivity extends MeetingBaseActivity implements
        RoomsCallback, FragmentActionListener,
        SelectRoomsDlgFragment.OnRoomSelectedListener,
        VerificationDlgFragment.VerificationCallback,
        RecordManager.ManagerEventListener, UserBindManager.UserBindListener,
        IMSocketHelper.TextListener, SocketHelper.NotifyListener, SocketHelper.ConnectionListener, WhiteBoardToolbar.ToolboxStateListener,
        AudioEnergyManager.AudioEnergyListener {

    /**
     * Receives the playback mute flag. In phone mode the speaker button calls notifyStateListeners
     * with true when playback has just been turned off and with false when it was turned back on.
     */
    public interface BoolCallback {
        void onBoolResult(boolean result);
    }

    /**
     * Receives the countdown text on each updateCountdownDisplay call. The text is an empty string
     * while no countdown is active, so listeners can clear their own copy.
     */
    public interface StringCallback {
        void onStringResult(String result);
    }

    /**
     * The shown callers use the two arguments as top and bottom insets, not as an old and a new
     * size. showTitleAndBottom passes the title height and the bottom bar height.
     * hideTitleAndBottom passes the loading bar height, or 0 when that bar is hidden, and then 0.
     */
    public interface IntPairCallback {
        void onSizeChanged(int oldSize, int newSize);
    }

    /**
     * Installed through setKeyListener. onKeyDown2 and onKeyLongPress2 are asked first on every
     * device, onKeyUp2 only on tablets. Returning true consumes the key and skips the activity's
     * own volume handling and the super call.
     */
    public interface KeyEventListener {
        boolean onKeyDown2(int keyCode, KeyEvent event);

        boolean onKeyUp2(int keyCode, KeyEvent event);

        boolean onKeyLongPress2(int keyCode, KeyEvent event);
    }

    /**
     * Registered for CONNECTIVITY_ACTION in initReceiversAndListeners and unregistered in
     * onDestroy. On each connectivity broadcast it shows a long toast, but only when NetworkUtils
     * reports a usable network at that moment, so a lost connection produces no toast here.
     */
    private static class ToastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Toast.makeText(context,
                        R.string.EZ00263, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Chair-side request queues keyed by request type. handleRequestMessage files type 1 from
     * main-speaker messages (205) and type 2 from speak-state messages (204), and
     * processPermissionQueue pops them one at a time. The map is created in initData; exitRoom
     * empties it but keeps the object.
     */
    private static HashMap<Integer, ArrayList<Long>> roomIdsByKind;

    /**
     * Set from getApplication in initData. Its pendingCount, unreadCountByUser and recentItems
     * hold the unread chat state: handleChatMessage fills it, and resetUnreadCount and exitRoom
     * clear it.
     */
    private static AppEntry appEntry;

    /**
     * Wanted state of the local camera. onCreate derives it from the intent and the defaults, and
     * the camera button toggles it. A denied permission, no camera (DeviceUtils.hasCamera) or an
     * A2 without cameras forces it false. Message 206 for the local user overwrites it with the
     * reported video state.
     */
    public static boolean cameraOn;

    /**
     * Despite the name, this is the speaker playback switch: true means remote audio plays.
     * Callers mute with muteAudio(!isBindToggled), and updateSpeakerButton shows the normal icon
     * when it is true. checkDeviceCounts clears it when the A2 reports no microphone, and
     * checkUserBindState may flip it while a bound user is present.
     */
    public static boolean isBindToggled;

    /**
     * Whether the local user starts out sending audio. joinMeeting hands it to
     * LoginParam.native_setBroSelfAudio, and a denied RECORD_AUDIO permission clears it before
     * that happens.
     */
    public static boolean isBroSelfAudio;

    public static LocalVideoView localVideoView = null;

    public static long roomNumber = 0L;

    /**
     * Set to 1 by message 2020 and back to 0 in onDestroy. While it is 0, showWhiteBoard refuses
     * with a toast instead of opening a whiteboard.
     */
    public static int activeUserCount = 0;

    /**
     * Each message that MainHandler processes to the end of its switch is passed to every item
     * here, after the fragments have seen it. onDestroy clears the list so items do not outlive
     * the screen.
     */
    public static ArrayList<MessageCallback> eventItems = new ArrayList<>();

    /**
     * True from initData until onDestroy, so other code can tell whether a meeting screen has been
     * set up.
     */
    public static boolean isInitialized = false;

    /**
     * Whiteboard ids as decimal strings, in insertion order. showWhiteBoard parses the keys with
     * Integer.valueOf and closeAllWhiteboards with Long.valueOf, so keys must be numeric. The map
     * is cleared in initData and onDestroy, when whiteboards are closed or cleared, and on message
     * 2011 when no board is left.
     */
    public static LinkedHashMap<String, String> pendingParams = new LinkedHashMap<>();

    /**
     * Cleared together with pendingParams in initData and onDestroy, and by clearAllWhiteboards.
     */
    public static LinkedHashMap<String, String> cachedParams = new LinkedHashMap<>();

    /**
     * A2 volume as a percentage, -1 until syncA2Volume, applyA2Info, the volume seek bar or
     * updateVolume sets it. onKeyDown moves it in steps of 10 and clamps the result to 0..100.
     */
    private static int a2Volume = -1;

    /**
     * Despite the name, the remaining seconds of the chair's time countdown. startCountdown sets
     * it to minutes * 60, or to -1 to stop, and the countdown task decrements it once per second
     * on its timer thread.
     */
    public static int retryCount = 0;

    /**
     * Paired with pingTimer: a 40-second task armed by onControlResponse that sends -2 to
     * uiHandler. cancelPollTimers cancels both and nulls them, so a new state can arm a fresh
     * timer.
     */
    TimerTask pollTask;

    protected EZShareButton shareButton;

    protected HShareContainerFragment hShareFragment;

    /**
     * The StartupRoomAction of the current startup attempt. It is assigned on the worker thread in
     * startupRoom, cancelled by cancelNativeTask and marked done after a successful entry in
     * loadingHandler.
     */
    protected MyAction meetingAction;

    protected TextView countdownView;

    protected ViewGroup contentContainer;

    /**
     * Flipped by testFeature and passed to AudioDevice.native_startCap on each call.
     */
    boolean captureEnabled;

    /**
     * Created once in initMeetingHome after joining and released in onDestroy. onStart and
     * onResume treat a non-null value as the sign that the meeting has been joined.
     */
    private ConfMainAction confAction;

    /**
     * Shown by messages 281 and 283 and hidden by 282.
     */
    private TextView offlineTipText;

    private View chatPopupView;

    private TextView chatPromptText;

    private ToastReceiver networkReceiver;

    private AudioManager audioManager;

    /**
     * Created in initReceiversAndListeners. onStart requests audio focus with it, and onDestroy
     * abandons focus before nulling it.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * A VideoDefaultFragment.ScreenRotationListener built in initReceiversAndListeners. It is
     * enabled only when the device can detect orientation and disabled in onDestroy.
     */
    private OrientationEventListener orientationListener;

    /**
     * Preview layout made visible in stopRefresh; removePreviewSurface detaches it from its
     * parent.
     */
    private View cameraPreviewLayout;

    /**
     * The dialog built in onStartupState for state 4. dismissPendingDialog closes it, and its
     * dismiss listener cancels the enter timer.
     */
    private Dialog loadingDialog;

    /**
     * Started by startHideTimer when startup reaches state 4. If nothing cancels it first, after
     * 90 seconds it sends -2 to loadingHandler, which ends the attempt with an alert.
     */
    private Timer enterTimer;

    private TimerTask enterTimerTask;

    /**
     * Started by startExitTimer from joinMeeting. If no result cancels it, after 90 seconds it
     * sends -1 to loadingHandler, which resets the step and finishes the screen.
     */
    private Timer loginTimer;

    private TimerTask loginTimerTask;

    /**
     * Set by onBackPressed before entry completes. If the startup result 100 still arrives
     * afterwards, loadingHandler only exits the room natively instead of setting up the meeting.
     */
    private boolean exitRequested;

    /**
     * True while checkUserBindState has turned playback off because the user bound to the local
     * user showed up; the next check without a binding then turns playback back on. A manual
     * speaker or mute toggle clears it, so the user's own choice is not reverted later.
     */
    private boolean isBindStateChanged;

    /**
     * While true, hideTitleAndBottom does nothing. The share popup and the menu set it when they
     * open and clear it when they close.
     */
    private boolean barsLocked;

    private ImageButton chatButton;

    private RelativeLayout controlLayout;

    /**
     * The new-feature marker next to the more button. updateMoreIcon decides its visibility, and
     * the first menu opening while it shows hides it.
     */
    private ImageView moreIcon;

    private Timer blinkTimer;

    private TimerTask blinkTask;

    /**
     * The more button area. Its click opens menuView, which is also shown anchored to this view.
     */
    private FrameLayout floatContainer;

    /**
     * Despite the name, the chair's request indicator (iv_request_chair).
     * setSpeakingIndicatorVisible shows it while a member has speak or data state 1, or while a
     * request prompt is up.
     */
    private ImageView avatarView;

    /**
     * Spinner used during A2 room loading and verification. It is created in stopRefresh and again
     * lazily by showLoadingDialog if it is missing.
     */
    private LoadingDialog loadingTipDialog;

    /**
     * Thread running startupRoom. stopStartupThread waits up to 3 seconds for it in onDestroy, and
     * startRoomInBackground interrupts a running one before replacing it.
     */
    private Thread workerThread;

    /**
     * Created on the first refreshVoteList call and reused for later loads; nulled in onDestroy.
     */
    private ResultCallback<List<MeetingVoteDetailInfo>> voteCallback;

    private TextView hintText;

    /**
     * Red tip dot in the menu, shown by updateRecordTip while TYPE_MEETING_PONE_TIP is 0.
     */
    private ImageView recordIcon;

    /**
     * Set by enableSpeaking. It is cleared when the local mic is switched off or its permission is
     * denied, and when message 204 reports speak state 0 or 2.
     */
    private boolean isMicOn;

    /**
     * Shown by refreshSpeakState while the relevant speak state is 1.
     */
    private ImageView mutedIcon;

    /**
     * Holds the 1x1 LocalVideoView that addLocalSurface adds in phone mode.
     */
    private RelativeLayout localVideoContainer;

    private LocalVideoView selfVideoView;

    /**
     * Floating whiteboard toolbox. Its visibility changes come back through onToolboxStateChanged,
     * which hides or shows the bars.
     */
    private WhiteBoardToolbar whiteboardToolbar;

    /**
     * Floating video tile. Bar changes and configuration changes move or relayout it, and
     * dismissTileLayout removes it when it is attached.
     */
    private FloatUserVideo floatUserVideo;

    private boolean floatVideoHidden;

    /**
     * Despite the name, the unvoted-topic badge inside the menu, found in initNewFeatureView and
     * filled by updateVoteBadge.
     */
    private TextView durationLabel;

    private ImageButton speakerButton;

    private TextView titleText;

    private ImageView logoView;

    /**
     * Rooms controller shown in A2 mode. Several paths recreate it with
     * RoomsControllerFragment.newInstance(a2Id) and replace the old one to refresh it.
     */
    private RoomsControllerFragment roomsFragment;

    /**
     * Which page swapContainer rebuilds: 0 video, 1 share, 2 whiteboard, 3 host screen share, as
     * set by the swapTo methods.
     */
    private int containerPageIndex;

    /**
     * Despite the name, the content of the A2 volume popup inflated in initVolumePopup. The key
     * handlers and toggleVolumePopup look up its seek bar and buttons.
     */
    private View titleBar;

    /**
     * Id of the controlled A2 device, -1 in phone mode. It comes from the "a2Id" extra, is
     * replaced by onVerified and is reset to -1 when the user goes back to the phone.
     */
    private long a2Id;

    /**
     * Registered in onResume and unregistered in onPause, so A2 re-login broadcasts are handled
     * only while the activity is in the foreground.
     */
    private ReLoginReceiver reLoginReceiver;

    private MeetingHomeBaseActivity.KeyEventListener keyListener;

    private PopupWindow popupWindow;

    /**
     * Despite the name, the A2 volume popup built in initVolumePopup. It is opened and closed by
     * toggleVolumePopup and closed on orientation changes.
     */
    private PopupWindow sharePopup;

    /**
     * In-meeting menu built in initNewFeatureView. Its dismiss listener unlocks the bars and
     * schedules their hiding.
     */
    private MeetingMenuView menuView;

    /**
     * Screen capture manager, created only on API 21 and later and released and nulled in
     * onDestroy.
     */
    private ScreenShareManager shareManager;

    /**
     * Despite the name, the loading title bar (meetingloading_title). updateStepView hides it once
     * the step is 6, and updateLoadingState hides it in A2 mode.
     */
    private View bottomBar;

    /**
     * Snapshot of the last configuration, so onConfigurationChanged can compute which fields
     * changed.
     */
    private Configuration lastConfig;

    /**
     * Set when message 205 reports speak state 1 for the local user. A later state 0 shows the
     * busy toast once and clears it.
     */
    private boolean isStopped;

    private int layoutMode;

    private Timer countdownTimer;

    private TimerTask countdownTimerTask;

    /**
     * Despite the name, whether the countdown view is shown. updateCountdownDisplay reads it
     * through isCountdownActive.
     */
    private boolean isConnecting;

    /**
     * Debounce for showBusyToast: true while a busy toast was shown within the last 200 ms.
     */
    private boolean isDialogShown;

    /**
     * True when the last message 221 carried arg1 2. swapContainer and message 254 read it to
     * decide whether to show the whiteboard in A2 mode.
     */
    private boolean isCancelled;

    private boolean isBindByClient;

    /**
     * Start type from the "start_meeting_type" extra, -1 when it is missing. resetShareButton acts
     * only for type 2.
     */
    private int lastState;

    private ShareButtonClickListener shareCallback;

    /**
     * Despite the name, the A2 mode flag that isMeetingLoaded returns. It is true when the
     * activity started with a positive a2Id or a device was verified, and false again after
     * message -2.
     */
    private boolean isCallInvite;

    /**
     * Text entry dialog shown by showConnectDialog at startup state 11. Text entered there
     * restarts the startup with that key.
     */
    private MeetingDataStore dataStore;

    /**
     * Created on the first addStateListener call and cleared and nulled in onDestroy.
     */
    private ArrayList<BoolCallback> boolCallbacks;

    /**
     * From "key_call_room_id", -1 when absent. initMeetingHome calls that room into the meeting
     * when the value is positive.
     */
    private int callRoomId;

    /**
     * Native id of the local user, set in onJoinSuccess. It is 0 before entry, so comparisons
     * against it only mean something after joining.
     */
    protected long localUserId;

    protected VideoContainerFragment videoFragment;

    protected ShareContainerFragment shareFragment;

    protected WBContainerFragment whiteboardFragment;

    /**
     * The four containers created in stopRefresh: video, share, whiteboard and host share. In
     * phone mode each of them receives every message MainHandler finishes processing.
     */
    protected List<BaseContainerFragment> containerFragments;

    /**
     * Ids of remote users whose video is on, in display order. Message 206 adds and removes
     * entries, and binding changes move them. A new main speaker is moved to the position
     * getRemoteVideoCount gives.
     */
    protected ArrayList<Long> userIds;

    protected ViewGroup subContainer;

    /**
     * Whiteboard messages 2010 to 2021 that arrived while WhiteBoardFragment was not live.
     * MainHandler stores copies made with Message.obtain, since the Looper recycles the original
     * once it has been dispatched.
     */
    public ArrayList<Message> pendingMessages;

    /**
     * Copies of messages 207 and 550 that arrived while ShareDesktopFragment was not active.
     */
    public ArrayList<Message> deferredMessages;

    protected RelativeLayout titleLayout;

    protected HorizontalScrollView bottomScrollView;

    protected ImageButton micButton;

    protected ImageButton menuButton;

    protected ImageButton cameraButton;

    Timer pingTimer;

    /**
     * Last speak state passed to applyMicState. With 1 or 2 the mic button switches speaking off;
     * with any other value it first requests the microphone permission.
     */
    protected int micState = 0;

    /**
     * The activity itself, used for toasts, inflating, the chat popup and the exit dialog.
     */
    private Context appContext = this;

    /**
     * A MainHandler, the target of ConfMainAction notifications and of the internal -2 and 20
     * messages.
     */
    private Handler uiHandler = new MeetingHomeBaseActivity.MainHandler(this);

    /**
     * Order in which processPermissionQueue scans the queues: type 1 before type 2.
     */
    private int[] permissionTypes = {1, 2};

    /**
     * Re-runs processPermissionQueue. It is posted to show the next queued request, among other
     * times 5 seconds after each prompt.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            processPermissionQueue();
        }
    };

    private int pageState = 0;

    /**
     * Chair id from message 219, -1 before that message arrives.
     */
    private long chairUserId = -1L;

    private ArrayList<IntPairCallback> progressListeners = new ArrayList<>();

    /**
     * Posted 5 seconds after the bars are shown or after a tap, so the bars hide by themselves.
     */
    private Runnable hideBarsRunnable = new Runnable() {
        @Override
        public void run() {
            hideTitleAndBottom();
        }
    };

    /**
     * While true, the next onProgressChanged of the volume seek bar is not sent to the A2, and
     * each call then clears the flag. It starts true, and toggleVolumePopup sets it again when it
     * closes the popup, so the setProgress made when the popup reopens is not echoed back as a new
     * volume.
     */
    private boolean ignoreSeek = true;

    /**
     * Kept separate from uiHandler, so removeCallbacksAndMessages(null) on uiHandler in message
     * 238 and in onDestroy leaves the record indicator and blink updates posted here alone.
     */
    private Handler delayHandler = new Handler();

    /**
     * Despite the name, stores the extra top offset that updateRecordIndicator adds for the switch
     * render button: its measured height plus 20 dp.
     */
    private int defaultVolume = 100;

    /** Handles the results of the login and enter-room steps. */
    protected Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            LogUtil.logDebug("MeetingHomeActivity ", "loadingHandler-msg:" + message.what);
            // Messages are handled only while isActive reports true; otherwise they are ignored
            // and any timers keep running.
            if (isActive()) {
                switch (message.what) {
                    // Sent by the enter timer 90 seconds after startup state 4. The timer and the
                    // state-4 dialog are closed and an alert is shown. Closing that alert, by its
                    // button or by back, runs the dismiss listener and finishes the meeting.
                    case -2: {
                        cancelTimer(enterTimer, enterTimerTask, -2);
                        // Drops a second -2 already queued, so the alert appears once.
                        MeetingHomeBaseActivity.this.loadingHandler.removeMessages(-2);
                        loadingDialog.dismiss();
                        hideLoadingDialog();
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
                                finishMeeting();
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        break;
                    }
                    // Sent by the login timer 90 seconds after joinMeeting when no result
                    // cancelled it. The step goes back to 0, a short toast shows and the meeting
                    // screen closes.
                    case -1:
                        cancelTimer(loginTimer, loginTimerTask, -1);
                        MeetingHomeBaseActivity.this.loadingHandler.removeMessages(-1);
                        ConfDataContainer.getInstance().native_setAppStep(0);
                        hideLoadingDialog();
                        Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00058, Toast.LENGTH_SHORT).show();
                        finishMeeting();
                        break;
                    // arg1 0 means success here: the meeting list is requested, then a new startup
                    // thread runs at step 5. Any other arg1 is shown as an ErrorCodeUtils message
                    // and the screen closes.
                    case 52:
                    case 55:
                        if (message.arg1 == 0) {
                            GetMeetingListAction action = new GetMeetingListAction();
                            action.native_done();
                            action.native_execute();
                            AppConstants.meetingListRequested = true;
                            ConfDataContainer.getInstance().native_setAppStep(5);
                            startStartupThread();
                            break;
                        }
                        cancelTimers();
                        Toast.makeText(MeetingHomeBaseActivity.this,
                                ErrorCodeUtils.getErrorMessage(MeetingHomeBaseActivity.this, message.arg1),
                                Toast.LENGTH_SHORT).show();
                        finishMeeting();
                        break;
                    // Result of the startup action. With exitRequested set by onBackPressed, the
                    // room is only left natively. Otherwise arg1 0 is a successful entry; any
                    // other value resets the step to 0 and goes to showErrorDialog.
                    case 100:
                        if (exitRequested) {
                            ConfDataContainer.getInstance().native_exitRoom();
                            break;
                        }
                        cancelTimers();
                        dismissPendingDialog();
                        if (message.arg1 == 0) {
                            LogUtil.logWarn("MeetingHomeActivity ",
                                    "MeetingHomeActivity ACTIONRESULT == 0000000000000000000000000000000   ");
                            // Meeting info and play URLs are stored before onJoinSuccess, which
                            // reads the current meeting from MeetingManager.
                            MeetingManager.getInstance().setCurrentMeeting(
                                    ConfDataContainer.getInstance().native_getCurrentRoomInfo());
                            MeetingManager.getInstance().setPlayUrls(
                                    ConfDataContainer.getInstance().native_gePlayUrlList());
                            saveLastRoomId();
                            // Drops every queued message on loadingHandler, including pending -1
                            // and -2 timeouts, before switching to step 6.
                            MeetingHomeBaseActivity.this.loadingHandler.removeCallbacksAndMessages(null);
                            // Step 6 is the joined step that onBackPressed and updateStepView test
                            // for.
                            ConfDataContainer.getInstance().native_setAppStep(6);
                            onJoinSuccess();
                            meetingAction.native_done();
                            // The countdown stays hidden until message 239 turns it on.
                            setCountdownActive(false);
                            break;
                        }
                        ConfDataContainer.getInstance().native_setAppStep(0);
                        showErrorDialog(message.arg1);
                        break;
                    // 101 and 102 are handled alike: a toast, timers and the pending dialog
                    // cleared, and the screen closed.
                    case 101:
                        Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00059, Toast.LENGTH_SHORT).show();
                        cancelTimers();
                        dismissPendingDialog();
                        finishMeeting();
                        break;
                    case 102:
                        Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00059, Toast.LENGTH_SHORT).show();
                        cancelTimers();
                        dismissPendingDialog();
                        finishMeeting();
                        break;
                    // Startup progress; arg1 carries the state that onStartupState handles.
                    case 105:
                        onStartupState(message.arg1);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * True after hideTitleAndBottom and false after showTitleAndBottom; onPageClicked toggles the
     * bars based on it.
     */
    private boolean barsHidden = false;

    /**
     * Despite the name, whether the local user had a bound user at the last checkUserBindState
     * call.
     */
    private boolean isHostOnline = false;

    /**
     * Set once initMeetingHome has run; onDestroy then may send the rating broadcast.
     */
    private boolean isLoading = false;

    /**
     * Despite the name, the data-active value of the last window state (message 254): 0 video, 1
     * screen share, 10 and above whiteboard. Message 205 and the share stop paths reset it to 0,
     * and getShareSource returns it.
     */
    private int appStep = 0;

    private List<StringCallback> messageListeners = new ArrayList<>();

    /**
     * Last text built by updateCountdownDisplay; empty while no countdown is shown.
     */
    protected String countdownText = "";

    private int[] coordinates = new int[2];

    private int lastX = 0;

    private int lastY = 0;

    /**
     * Unread chat badge on the chat button.
     */
    private TextView countLabel;

    /**
     * The speak or video request shown to the chair now; type 1 is speaking, 2 is video.
     */
    public static long currentPermissionUserId = 0L;

    /**
     * 0 while no request is being prompted. processPermissionQueue sets it together with
     * currentPermissionUserId, and setPrompt picks its suffix text from it.
     */
    public static int currentPermissionType = 0;

    /**
     * Static, so it survives from one instance to the next in the same process. Once
     * prepareStartup has set it, checkStartMeeting no longer replaces the container with the video
     * fragment.
     */
    public static boolean startupDone;

    /**
     * The in-meeting "more" menu content, inflated by initNewFeatureView.
     */
    protected ViewGroup containerView2;

    /**
     * Set while the A2 verification dialog is open.
     */
    private boolean isVerifying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the onCreate time for the launch performance trace under this class name;
        // onStart and onResume record their phases the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingHomeBaseActivity");
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system is recreating the activity. The meeting is not
        // resumed; loadStatusIcons restarts the app from SplashActivity in a new task instead.
        if (savedInstanceState != null) {
            loadStatusIcons();
            return;
        }
        // The assignments below run in order and later ones win: the AV switch extra, then the
        // media check and AppConstants defaults, then readStartMeetingType, then the call-invite
        // check. For example, start type 1 ends with the camera off and the speaker on.
        AVSwitchConfig config = (AVSwitchConfig) getIntent().getParcelableExtra("key_av_switch");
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
        // A positive a2Id makes this an A2 start (isCallInvite); -1 is the default when the extra
        // is missing.
        a2Id = getIntent().getLongExtra("a2Id", -1L);
        callRoomId = getIntent().getIntExtra("key_call_room_id", -1);
        isCallInvite = (a2Id > 0L);
        readStartMeetingType();

        // Without an A2 and without media capability the camera stays off, even when start type 0
        // turned it on.
        if (!isCallInvite && !DeviceUtils.isMediaCapable()) {
            cameraOn = false;
        }
        // Each branch of requestMediaPermissions ends in initMeetingScreen, possibly after an
        // asynchronous permission result, so the screen is built only at that point.
        requestMediaPermissions();
        // Tells the A2 service that this device is in a meeting. onDestroy reports A2ST_FREE
        // again, but only on room systems.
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
     * Despite the name, restarts the app: SplashActivity opens in a new task with
     * FLAG_ACTIVITY_CLEAR_TASK, which removes the existing task, and this activity finishes.
     */
    private void loadStatusIcons() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Only a start of type 2 resets the share button, and only once the button exists.
     */
    private void resetShareButton() {
        if (lastState == 2
                && shareButton != null) {
            shareButton.reset();
        }
    }

    /**
     * Maps the start type to the initial switches: 0 turns camera and speaker on, 1 turns the
     * camera off and the speaker on, 2 turns the camera off. Any other value, including -1 for a
     * missing extra, leaves them as they were.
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
            case 2:
                cameraOn = false;
                break;
            default:
                break;
        }
    }

    /**
     * Only a non-chair user stores the login room number, under "laststartroomid" in the private
     * "config" preferences.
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
     * Asks only for the permissions the wanted media need. With camera and own audio both wanted
     * and both missing, one batch request is made; with one missing, a single request. A denied
     * permission turns the matching switch off, and every path then calls initMeetingScreen once.
     */
    private void requestMediaPermissions() {
        final PermissionManager permissionManager = PermissionManager.getInstance();
        if (cameraOn && isBroSelfAudio) {
            boolean hasCamera = permissionManager.hasPermission(this, "android.permission.CAMERA");
            boolean hasMic = permissionManager.hasPermission(this, "android.permission.RECORD_AUDIO");
            // Both missing: one batch request whose listener reads each result by permission name.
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
                        for (int i = 0; i < permissions.length; i++) {
                            if ("android.permission.CAMERA".equals(permissions[i])) {
                                // A switch stays on only if its result is PERMISSION_GRANTED. For
                                // example, camera granted and audio denied gives cameraOn true and
                                // isBroSelfAudio false.
                                cameraOn = results[i] == PackageManager.PERMISSION_GRANTED;
                            }

                            if ("android.permission.RECORD_AUDIO".equals(permissions[i])) {
                                isBroSelfAudio = results[i] == PackageManager.PERMISSION_GRANTED;
                            }
                        }
                        initMeetingScreen();
                        // The listener removes itself after the first batch result, so later
                        // permission results do not run initMeetingScreen again.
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
            // When the two are not both wanted, at most one permission is requested: the camera if
            // it is wanted, else the microphone if own audio is wanted.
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

    private void initMeetingScreen() {
        // If isActive reports false, the screen is not built and the activity finishes.
        if (!isActive()) {
            try {
                this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity onCreate");
            setContentView(R.layout.activity_meetinghomescreen);

            // Devices with a light status bar and A2-capable devices get white status bar text.
            if (DeviceUtils.usesLightStatusBar() || DeviceUtils.isA2Supported()) {
                setStatusTextColor(getResources().getColor(R.color.whitetxt));
            }
            // The front camera is chosen when there is more than one camera, the back camera
            // otherwise.
            if (Camera.getNumberOfCameras() > 1) {
                CameraControl.getInstance().setCurrentCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                CameraControl.getInstance().setCurrentCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
            }

            Intent intent = getIntent();
            // START_MEETING true, the default, starts the room directly; false first creates an
            // instant meeting.
            boolean startMeeting = intent.getBooleanExtra("START_MEETING", true);
            // Startup results come back on loadingHandler on the main thread, so they are handled
            // only after this method returns, when the lists and views set up below exist.
            joinMeeting(startMeeting);
            initData();
            // Despite its name, stopRefresh binds the views and creates the container fragments.
            // It runs after setContentView and before showRoomsFragmentIfNeeded and
            // checkStartMeeting, which use them.
            stopRefresh();
            initReceiversAndListeners();
            showRoomsFragmentIfNeeded();
            checkStartMeeting();

            // ScreenShareManager is created only on API 21 and later; on older devices
            // shareManager stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                shareManager = new ScreenShareManager(AppEntry.getInstance());

            RecordManager.getInstance().sendCommand("stop");
            MessageToastManager.getInstance().attach(this);
            UpdateUtils.cancelAutoCheck();
            // Registers for EventBusManager events, which onEvent handles on the main thread;
            // onDestroy unregisters.
            EventBusManager.getInstance().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusManager.EventInfo eventInfo) {
        LogUtil.logDebug("MeetingHomeActivity ", "onEvent eventInfo = " + eventInfo.toString());

        // Event 0 shows the rooms controller in A2 mode. Event 1 releases a running local screen
        // share and, having no break, falls through to event 2, which switches to the whiteboard
        // in A2 mode. Event 3 passes a throwaway View carrying the id btn_android_share_wb to
        // shareButton.onClick, as if that view had been tapped.
        switch (eventInfo.getWhat()) {
            case 0:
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
            case 2:
                if (AppState.getState() == 1) {
                    swapToWhiteboard();
                }
                break;
            case 3: {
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
        // In A2 mode the local camera is closed and the rooms controller is shown right away,
        // reusing an existing instance.
        if (isMeetingLoaded()) {
            CameraControl.getInstance().closeCamera();
            if (roomsFragment == null) {
                roomsFragment = RoomsControllerFragment.newInstance(a2Id);
            }
            replaceFragment((Fragment) roomsFragment);
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingHomeBaseActivity");
        LogUtil.logDebug("MeetingHomeActivity ", "-----MeetingHomeActivity  onStart-----");
        // Audio focus is requested on every start and abandoned only in onDestroy.
        if (audioManager != null)
            audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // After joining (confAction set) the controls, the share button and the binding state are
        // refreshed; checkUserBindState(-1) rechecks the binding without matching a particular
        // user.
        if (confAction != null) {
            updateControlsVisibility();
            updateShareButtonVisibility();
            checkUserBindState(-1L);
        }
        // In A2 mode an existing rooms controller is replaced by a fresh instance, which reloads
        // it.
        if (isMeetingLoaded() && roomsFragment != null) {
            roomsFragment = RoomsControllerFragment.newInstance(a2Id);
            replaceFragment((Fragment) roomsFragment);
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingHomeBaseActivity");
        // The floating video is laid out again when it is attached.
        if (floatUserVideo != null && floatUserVideo.isViewAdded()) {
            floatUserVideo.updateVideoLayout(true, true);
        }

        // Paired with unregisterReLoginReceiver in onPause.
        registerReLoginReceiver();
        refreshMeetingExtras();
        if (confAction != null) {
            // AudioEnergyManager listens again only after joining.
            AudioEnergyManager.getInstance().addListener(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReLoginReceiver();
        super.onPause();
    }



    @Override
    protected void onDestroy() {
        if (whiteboardToolbar != null) {
            whiteboardToolbar.hide();
        }

        // Tells the video request dialog to close through its broadcast.
        cancelVideoRequest();
        dismissTileLayout();
        dismissMenu();

        // These statics outlive the instance, so they are reset here for the next meeting screen.
        activeUserCount = 0;
        isInitialized = false;

        eventItems.clear();
        currentPermissionUserId = 0L;

        if (boolCallbacks != null) {
            boolCallbacks.clear();
            boolCallbacks = null;
        }

        // Drops the static listener so the request dialog cannot call into this destroyed
        // activity.
        MeetingVideoRequestDialogActivity.setListener(null);
        // Waits up to 3 seconds for the startup thread before native resources are released below.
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
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        audioFocusListener = null;
        // networkReceiver is null when initMeetingScreen never built the screen, for example after
        // a recreate.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        networkReceiver = null;
        if (uiHandler != null) {
            // A null token removes every pending message and callback, including the delayed
            // hideBarsRunnable, so none of them run after the activity is gone.
            uiHandler.removeCallbacksAndMessages(null);
        }
        //清空属性
        pendingParams.clear();
        cachedParams.clear();
        WhiteBoardFragment.wbAddCount = 0;
        // The app goes back to phone mode for the next screen.
        AppState.setState(0);

        RemoteVideoView.setShowVideoParamInfo(false);
        LocalVideoView.setShowVideoParamInfo(false);

        SocketHelper.getInstance()
                .removeConnectionListener((SocketHelper.ConnectionListener) this);
        SocketHelper.getInstance()
                .removeNotifyListener((SocketHelper.NotifyListener) this);

        // Sets the IM user state back to 1; joinMeeting and ReLoginReceiver set it to 2.
        IMSocketHelper.getInstance()
                .setUserState("MeetingHomeActivity ", 1, null);

        MessageToastManager.getInstance().detach();
        if (shareManager != null) {
            shareManager.release();
        }

        shareManager = null; //释放

        voteCallback = null;

        // The rating broadcast goes out only if the meeting home was set up, and at most once per
        // stored TYPE_RATE_TIP value, which is flipped from 0 to 1.
        if (isLoading) {
            if (ConfigManager.getInstance().getInt("TYPE_RATE_TIP")
                    == 0) {
                sendBroadcast(new Intent("action.receiver.galratra.RateUsNotify"));
                ConfigManager.getInstance()
                        .putInt("TYPE_RATE_TIP", 1);
            }
        }
        AudioEnergyManager.getInstance().stop();

        stopCountdownTimer();
        stopRecordBlink();

        // These removals pair with the registrations made in initReceiversAndListeners.
        BossNotifyManager.getInstance().removeListener(this);

        RecordManager.getInstance().removeListener(this);
        UserBindManager.getInstance().removeListener(this);

        EventBusManager.getInstance().unregister(this);

        hideLoadingDialog();

        //release remote control resource
        RemoteControlManager.getInstance().release();

        // Room systems report the A2 as free again.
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

        super.onDestroy();
    }

    /**
     * 加入或开始会议
     */
    private void joinMeeting(boolean isStartMeeting) {
        // Marks the IM user state as 2 for the meeting; onDestroy resets it to 1.
        IMSocketHelper.getInstance()
                .setUserState("MeetingHomeActivity ", 2, null);
        LogUtil.logDebug("MeetingHomeActivity ",
                "isStartMeeting = " + isStartMeeting);
        // A fresh attempt starts without a pending exit request.
        exitRequested = false;
        floatVideoHidden = false;
        // An owner with a connected account socket copies the login account into the native user
        // email before startup.
        if (!MeetingManager.getInstance().isCurrentUserNotOwner()
                && UserAccountManager.getInstance().isSocketConnected()) {
            String userAccount = LoginParam.native_getCurrentLoginAccount();
            LoginParam.native_setUserEmailFromUC(userAccount);
        }

        // These native login flags are set before any startup action is created, both for a direct
        // start and after the instant meeting is created.
        LoginParam.native_setEnterAutoBroAudio(AppConstants.enterAutoBroAudio);
        LoginParam.native_setEnableBrdAudio(AppConstants.enableBrdAudio);
        LoginParam.native_setBroSelfAudio(isBroSelfAudio);

        // A direct start runs the startup thread now. Otherwise step 10 marks the instant meeting
        // creation, during which onPageClicked ignores taps.
        if (isStartMeeting) {
            startStartupThread();
        } else {
            ConfDataContainer.getInstance().native_setAppStep(10);

            String userName = TextUtil.getLoggedUserDisplayName(this);
            MeetingManager.getInstance().addInstantMeeting(userName,
                    TimezoneUtils.getCurrentTimezoneCode(this),
                    new ResultCallback<MRMeeting>() {

                        @Override
                        public void onResult(int status, MRMeeting result) {
                            switch (status) {
                                case 0:
                                    AppConstants.isInstantMeeting = true;
                                    MeetingManager.getInstance()
                                            .setCurrentMeeting(result);
                                    // The new meeting's room number is shown before the startup
                                    // thread starts.
                                    updateRoomNumber();
                                    startStartupThread();
                                    break;
                                default:
                                    // A failed instant meeting shows its ErrorCodeUtils message
                                    // and closes the screen.
                                    cancelTimers();
                                    Toast.makeText(MeetingHomeBaseActivity.this,
                                            ErrorCodeUtils.getErrorMessage(
                                                    MeetingHomeBaseActivity.this,
                                                    status),
                                            Toast.LENGTH_SHORT).show();
                                    finishMeeting();
                                    break;
                            }
                        }
                    });
        }
        // Arms the 90-second login timeout for either path; cancelTimers disarms it once a result
        // arrives.
        startExitTimer();
    }

    /**
     * 更新会议号
     */
    private void updateRoomNumber() {
        // Example: 123456789 becomes "123-456-789-" and then "123-456-789"; 12345678 becomes
        // "123-456-78", which has no trailing dash to remove.
        if (hintText != null) {
            // 每三位数字后插入“-”，并去掉末尾多余的“-”
            String str = String.valueOf(MeetingManager.getInstance()
                    .getCurrentRoomNumber())
                    .replaceAll("\\d{3}", "$0-");
            if (str.lastIndexOf("-") == str.length() - 1) {
                str = str.substring(0, str.length() - 1);
            }
            hintText.setText(str);
        }
    }

    private void startStartupThread() {
        // Step 5 is recorded before the thread starts. Called from joinMeeting, the
        // instant-meeting callback and loadingHandler on 52 or 55; workerThread then refers to the
        // newest thread.
        ConfDataContainer.getInstance().native_setAppStep(5);
        workerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                startupRoom();
            }
        });
        workerThread.start();
    }

    protected void startupRoom() {
        // Runs on the worker thread. Room systems pass the current room's system id, or -1 when no
        // room is selected; results reach loadingHandler through native_setNotify.
        ConfDataContainer.getInstance().native_useDefaultRoomNetSettings();
        if (DeviceUtils.isRoomSystem()) {
            RoomsDetailRsp room = RoomManager.getInstance().getCurrentRoom();
            int systemId = room != null ? room.getSystemId() : -1;
            meetingAction = new StartupRoomAction(systemId);
        } else {
            meetingAction = new StartupRoomAction();
        }
        meetingAction.native_setNotify(loadingHandler);
        meetingAction.native_execute();
    }

    private void stopStartupThread() {
        // Waits at most 3 seconds and logs when the thread is still alive; the reference is
        // dropped either way.
        if (workerThread != null) {
            if (workerThread.isAlive()) {
                try {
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
        // Each call toggles native audio capture.
        captureEnabled = !captureEnabled;
        AudioDevice.native_startCap(captureEnabled);
    }

    public FloatUserVideo getToolbar() {
        return floatUserVideo;
    }

    public void stopShare(View view) {
    }

    private void registerReLoginReceiver() {
        // A new receiver is created after each onPause, since unregisterReLoginReceiver nulls the
        // field.
        if (reLoginReceiver == null) {
            reLoginReceiver = new ReLoginReceiver();
        }

        IntentFilter intentFilter = new IntentFilter(
                "action.receiver.galratra.A2ServerLoginSuccess");
        registerReceiver(reLoginReceiver, intentFilter);
    }

    private void unregisterReLoginReceiver() {
        if (reLoginReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, hence the catch.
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
        // Runs once per screen, from initMeetingScreen.
        networkReceiver = new ToastReceiver();
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener
                = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {
                // Any focus loss mutes local playback without sending a volume to the A2 and sets
                // the mic temporary capture flag. Any gain restores playback from the speaker
                // switch and passes false to setMicTempCapture only while micState is 2.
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
        // The rotation listener is enabled only when the device can detect orientation; onDestroy
        // disables it again.
        if (orientationListener.canDetectOrientation()) {
            LogUtil.logDebug("MeetingHomeActivity ",
                    "oncreate, orientationEventListener enable");
            orientationListener.enable();
        } else {
            LogUtil.logDebug("MeetingHomeActivity ",
                    "oncreate,  orientationEventListener disable");
            orientationListener.disable();
        }

        // Both socket listeners are removed again in onDestroy.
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
        // Marks the screen as set up until onDestroy.
        isInitialized = true;
        appEntry = (AppEntry) getApplication();
        appEntry.pendingCount = 0;
        // roomIdsByKind is created here, so handleRequestMessage and processPermissionQueue rely
        // on initData having run first.
        roomIdsByKind = new HashMap<Integer, ArrayList<Long>>();

        currentPermissionUserId = 0L;
        currentPermissionType = 0;
        // Stores the current screen size in ScreenUtils.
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

        // -1 means nobody is sharing and there is no previous main speaker.
        RoomUserInfo.setShareUserId(-1L);
        RoomUserInfo.setLastRealMainSpeaker(-1L);
        // Play URLs are filled again when entry succeeds.
        MeetingManager.getInstance().setPlayUrls((ArrayList) null);
    }

    protected void stopRefresh() {
        // Despite the name, this method binds the views and builds the page containers. The
        // configuration snapshot lets onConfigurationChanged compute a diff later.
        lastConfig = new Configuration(getResources().getConfiguration());
        contentContainer = (ViewGroup) findViewById(R.id.meetinghome_layout);
        offlineTipText = (TextView) findViewById(R.id.main_offline_tip);
        //加载popuwindow布局
        chatPopupView = LayoutInflater.from(appContext)
                .inflate(R.layout.chat_msg_popupwindow, null);
        chatPromptText = (TextView) chatPopupView
                .findViewById(R.id.show_msg_prompt);

        lastX = chatPopupView.getMeasuredWidth();
        lastY = chatPopupView.getMeasuredHeight();

        localVideoContainer
                = (RelativeLayout) findViewById(
                R.id.meetinghome_localvideo_container);

        // The four containers are added in a fixed order: video, share, whiteboard, host share.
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
        // Tablets reserve 70 extra at the bottom edge of the floating video.
        floatUserVideo.setExtraBottom(DeviceUtils.isTablet() ? 70 : 0);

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
        // Hidden until message 239 starts a countdown.
        countdownView.setVisibility(View.GONE);
        //speaker
        speakerButton = (ImageButton) findViewById(
                R.id.meetingdefault_speaker);
        speakerButton.setOnClickListener(this);

        //back
        findViewById(R.id.meetingdefault_back).setOnClickListener(this);

        //more
        floatContainer = (FrameLayout) findViewById(
                R.id.meetingdefault_more_layout);
        floatContainer.setOnClickListener(this);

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

        // The share button stays hidden until the local user becomes main speaker, and
        // showShareButton also needs isSharingEnabled.
        shareButton.setOnClickListener(this);
        shareCallback = new ShareButtonClickListener();
        shareButton.setOnShareButtonsClickedListener(shareCallback);
        // While the share popup is open, the bars are locked and the pending auto-hide is
        // cancelled; closing the popup unlocks and hides them.
        shareButton.setOnPopupListener(
                new EZShareButton.PopupListener() {

                    @Override
                    public void onPopupShown() {
                        barsLocked = true;
                        uiHandler.removeCallbacks(hideBarsRunnable);
                    }

                    @Override
                    public void onPopupHidden() {
                        barsLocked = false;
                        hideTitleAndBottom();
                    }
                });
        shareButton.setVisibility(View.GONE);

        whiteboardToolbar = new WhiteBoardToolbar(this);
        whiteboardToolbar.setToolboxStateListener(this);

        LocalVideoView preview = (LocalVideoView) findViewById(R.id.lvv_preview);
        preview.setVideoInfoLayoutType(2);
        // Preview layout size follows the camera orientation.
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

        // Loading title bar with its own back button, which leads to onBackPressed.
        bottomBar = findViewById(R.id.meetingloading_title);
        ((ImageButton) findViewById(R.id.btn_meetingloading_back))
                .setOnClickListener(this);

        // Spinner built with an empty message; showLoadingDialog reuses it.
        loadingTipDialog = new LoadingDialog(this);
        loadingTipDialog.setMessage("");

        // updateRoomNumber and updateLoadingState need the views bound above.
        updateRoomNumber();

        updateLoadingState();
    }

    private void updateLoadingState() {
        // In phone mode the bars are shown; in A2 mode the loading bar and the bars are hidden.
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
        // Only phone mode prepares the video container here, and the replace with videoFragment
        // happens once per process (startupDone).
        if (!isMeetingLoaded()) {
            updateStepView();

            if (!startupDone) {
                prepareStartup();
                replaceFragment(videoFragment);
            }
        }
    }

    private boolean isMeetingLoaded() {
        // A2 mode check; see isCallInvite.
        return isCallInvite;
    }

    private void updateStepView() {
        // Step 6 is the joined step: the loading bar goes away and the bars appear. Before it, the
        // loading bar stays and the bars are hidden.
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

    /**
     * Empties the request queues, closes the prompt popup and refreshes the unread badge. Called
     * for share and user list clicks, and when the chair sees another user become main speaker.
     */
    public void clearRoomState() {
        // roomIdsByKind is static and created in initData, so calling this before initData throws a
        // NullPointerException.
        roomIdsByKind.clear();

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        refreshUnreadCount();
    }


    protected void showConfirmDialog(boolean state) {
        // Despite the name, no dialog is shown: the local video state becomes 2 (on) or 0 (off).
        // In A2 mode the zoom from AppState's progress values is then sent, followed by the A2
        // video on or off.
        if (state) {
            RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(), 2);
        } else {
            RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(), 0);
        }


        if (AppState.getState() == 1) {
            final SocketHelper.Callback2<Boolean> callback2 = new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int rspCode, Boolean aBoolean) {

                }
            };
            SocketHelper.getInstance().setZoomCamera(AppState.maxProgress, AppState.progress, AppState.minProgress, 0, 0, callback2);

            final SocketHelper.Callback2<Boolean> callback = new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int rspCode, Boolean aBoolean) {
                    LogUtil.logDebug("MeetingHomeActivity ", "toControlA2SoundVideo 　A2MT_VIDEO" + "　status = " + rspCode + "," + "aBoolean = " + aBoolean);
                }
            };
            SocketHelper.getInstance().controlSoundVideo(state, A2Base.A2MediaType.A2MT_VIDEO, callback);
        }
    }

    /**
     * 静音、开启播放；isA2 为 false 时在A2模式下同步音量到A2
     */
    public static void setAudioMute(boolean mute, boolean isA2) {
        // Phone mode mutes or unmutes local playback directly. In A2 mode local playback is muted
        // whatever the argument. Example: muteAudio(false) in A2 mode mutes local playback and
        // sends volume 101; muteAudio(true) sends -1; setAudioMute(false, true) sends nothing.
        if (AppState.getState() == 0) {
            AudioDevice.native_setAudioPlayMute(mute);
        } else {
            AudioDevice.native_setAudioPlayMute(true);
            if (!isA2) {
                int volume = mute ? -1 : 101;
                final SocketHelper.Callback2<Boolean> callback2 = new SocketHelper.Callback2<Boolean>() {
                    @Override
                    public void onResult(int rspCode, Boolean aBoolean) {
                        LogUtil.logDebug("MeetingHomeActivity ", "toSetVolume 　A2MT_SOUND" + "　status = " + rspCode + "," + "aBoolean = " + aBoolean);
                    }
                };
                SocketHelper.getInstance().setVolume(volume, callback2);
            }
        }

    }

    public static void muteAudio(boolean mute) {
        // The phone-side mute; in A2 mode it also sends the volume to the A2.
        setAudioMute(mute, false);
    }

    public static void setMicTempCapture(boolean mute) {
        // Passes the flag straight to the native temporary mic capture state.
        AudioDevice.native_setMicTmpCapState(mute);
    }

    private void addFriendContact(long userId, String emails, String subject, String information) {
        // Fetches the friend's info. When at least one record comes back, the contact is added to
        // the local cache if unknown and the meeting message is sent to userId; an empty reply
        // does nothing.
        final IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp> responseCallback = new IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp>() {
            @Override
            public void onResult(int code, final ImUser.FriendGetInfoRsp friendInfoRsps) {
                if (friendInfoRsps != null && friendInfoRsps.getInfoCount() > 0) {
                    ImUser.FriendInfo friendInfo = friendInfoRsps.getInfo(0);
                    Contacts contact = DatabaseManager.getInstance().getContact(friendInfo.getUserid());
                    if (contact == null) {
                        Contacts contacts = new Contacts(friendInfo.getUserid(), friendInfo.getEmail(), friendInfo.getFirstname(), friendInfo.getLastname(), friendInfo.getRemarkname(), friendInfo.getTimestamp(), friendInfo.getFstate(), friendInfo.getUstate(), "", 0, 0L, false, "", "", "", "", "", "", "");
                        DatabaseManager.getInstance().getContactCache().insert(contacts);
                    }
                    IMSocketHelper.ResultCallback<ImUser.IMMsgData> resultCallback = new IMSocketHelper.ResultCallback<ImUser.IMMsgData>() {
                        @Override
                        public void onResult(int code, ImUser.IMMsgData imMsgData) {

                        }
                    };
                    IMSocketHelper.getInstance().sendMessageToUser("MeetingHomeActivity ", userId, LoginParam.native_getLoggedUserName().replace("/", " "), LoginParam.native_getCurrentLoginAccount(), MeetingManager.getInstance().getCurrentMeeting(), UserManager.native_getChiarUserId(), resultCallback);
                }
            }
        };
        IMSocketHelper.getInstance().getFriendInfo("MeetingHomeActivity ", new long[]{userId}, responseCallback);

    }

    private void sendInviteEmails() {
        // Relies on the "inviteMsg" bundle, which both callers check for first. It sends the batch
        // invitation, then either a direct user invite (source 0) or a group message (source 1).
        LogUtil.logError("MeetingHomeActivity ", "会议已经开始，发送邀请邮件...");
        Bundle inviteMsgBundle = getIntent().getBundleExtra("inviteMsg");
        long sendToUserId = inviteMsgBundle.getLong("meeting_send_to_user_id", -1L);
        String sendToEmails = inviteMsgBundle.getString("meeting_send_to_emails");
        String meetingInformation = inviteMsgBundle.getString("meeting_information");
        String meetingSubject = inviteMsgBundle.getString("meeting_subject");
        boolean needQueryUserId = inviteMsgBundle.getBoolean("need_query_user_id", false);
        int meetingSource = inviteMsgBundle.getInt("meeting_source");
        inviteToMeeting(sendToUserId, sendToEmails, meetingSource);
        if (meetingSource == 0) {
            // For source 0 with need_query_user_id, the email is first resolved to a user id; only
            // the first match is used.
            if (needQueryUserId) {
                String[] searchId = new String[]{sendToEmails};
                final IMSocketHelper.ResultCallback<ImUser.UserQueryIdRsp> resultCallback = new IMSocketHelper.ResultCallback<ImUser.UserQueryIdRsp>() {
                    @Override
                    public void onResult(int code, final ImUser.UserQueryIdRsp userQueryIdRsp) {
                        LogUtil.logDebug("MeetingHomeActivity ", "查询id返回: status = " + code + " ,userQueryIdRsp = " + (userQueryIdRsp == null));
                        if (code == 0 && userQueryIdRsp != null) {
                            if (userQueryIdRsp.getInfoCount() > 0) {
                                ImUser.UserQueryIdRspInfo infoList = userQueryIdRsp.getInfo(0);
                                long userid = infoList.getUserid();
                                LogUtil.logDebug("MeetingHomeActivity ", "getEmail = " + infoList.getEmail() + ", getUserid = " + userid + ", getActived = " + infoList.getActived());
                                addFriendContact(userid, sendToEmails, meetingSubject, meetingInformation);
                            }
                        }
                    }
                };
                IMSocketHelper.getInstance().queryUserIds("MeetingHomeActivity ", searchId, resultCallback);
            } else {
                addFriendContact(sendToUserId, sendToEmails, meetingSubject, meetingInformation);
            }
        } else if (meetingSource == 1) {
            LogUtil.logDefault("toInviteJoinMeetingV2  ");
            IMSocketHelper.ResultCallback<ImUser.IMMsgData> resultCallback = new IMSocketHelper.ResultCallback<ImUser.IMMsgData>() {
                @Override
                public void onResult(int code, ImUser.IMMsgData imMsgData) {
                    LogUtil.logDefault("toInviteJoinMeetingV2 imMsgData status = " + code);
                }
            };
            IMSocketHelper.getInstance().sendMessageToGroup("MeetingHomeActivity ", sendToUserId, LoginParam.native_getLoggedUserName().replace("/", " "), LoginParam.native_getCurrentLoginAccount(), MeetingManager.getInstance().getCurrentMeeting(), UserManager.native_getChiarUserId(), resultCallback);
        }
    }

    private void inviteToMeeting(long inviteGroupId, String friendEmail, int meetingSource) {
        // Builds the email list: the group members for source 1, the single email for source 0.
        // Nothing is sent for an empty list.
        List<String> friendsToInvite = new ArrayList<>();
        if (meetingSource == 1) {
            List<Group> groupList = DatabaseManager.getInstance().getGroupCache().findById(inviteGroupId);
            if (groupList != null && !groupList.isEmpty()) {
                Group group = groupList.get(0);
                List<Contacts> friends = group.getMembers();
                for (Contacts friend : friends) {
                    friendsToInvite.add(friend.getEmail());
                }
            }
        } else if (meetingSource == 0) {
            friendsToInvite.add(friendEmail);
        }
        if (!friendsToInvite.isEmpty()) {
            MRMeeting mrMeeting = MeetingManager.getInstance().getCurrentMeeting();
            // The real start time wins when set, otherwise the hoped-for start. The timezone is
            // looked up by code with Locale.US and falls back to the default one.
            long startTime = mrMeeting.getRealStartTime() != 0 ? mrMeeting.getRealStartTime() : mrMeeting.getHopeStartTime();
            HashMap<String, Object> timezoneHashMap = TimezoneUtils.findTimezoneByCode(this, mrMeeting.getTimeZoneCode(), Locale.US);
            if (timezoneHashMap == null) {
                timezoneHashMap = TimezoneUtils.getDefaultTimezone(this);
            }
            String timeZoneId = (String) timezoneHashMap.get("timezone_id");
            long roomNum = MeetingManager.getInstance().getCurrentRoomId();
            MeetingManager.getInstance().inviteFriendsInBatches(roomNum, startTime, timeZoneId, friendsToInvite, new ResultCallback<Integer>() {
                @Override
                public void onResult(int code, Integer result) {
                    LogUtil.logDebug("MeetingHomeActivity ", "inviteFriend2Meeting - code" + code);
                }
            });
        }
    }


    public void onJoinSuccess() {
        // Runs on the main thread from loadingHandler after a successful entry.
        checkStartMeeting();
        onRoomJoined();
        // localUserId becomes valid only here; initMeetingHome and notifyMeetingState depend on
        // it.
        localUserId = UserManager.native_getLocalUserId();
        a2Id = getIntent().getLongExtra("a2Id", -1L);
        LogUtil.logDebug("MeetingHomeActivity ", "onJoinSuccessed  , mA2Id = " + a2Id);
        MRMeeting mrMeeting = MeetingManager.getInstance().getCurrentMeeting();
        long chairManId = UserManager.native_getChiarUserId();
        // Without an invite bundle, a chair announces the meeting start over IM with message type
        // 263.
        if (!getIntent().hasExtra("inviteMsg")) {
            if (chairManId == UserManager.native_getLocalUserId()) {
                IMSocketHelper.ResultCallback<ImUser.IMMsgData> msgDataResultCallback = new IMSocketHelper.ResultCallback<ImUser.IMMsgData>() {
                    @Override
                    public void onResult(int code, ImUser.IMMsgData imMsgData) {
                        LogUtil.logDebug("MeetingHomeActivity ", "toNotifyMeetingState Start status = " + code);
                    }
                };
                int msgType = 263;
                IMSocketHelper.getInstance().sendMeetingInfoMsg("MeetingHomeActivity ", mrMeeting, chairManId, msgType, msgDataResultCallback);
            }

        }


        // Phone mode: the video container is shown, and pending invitations go out after it.
        if (a2Id == -1L) {
            //普通模式
            AppState.setState(0);
            initMeetingHome();
            updateLoadingState();
            replaceFragment(videoFragment);
            videoFragment.refreshDefaultVideo();
            // Send invite emails if need.
            Bundle inviteMsgBundle = getIntent().getBundleExtra("inviteMsg");
            if (inviteMsgBundle != null) {
                sendInviteEmails();
            }
        } else {
            //进入A2会议
            AppState.resetProgress();

            // A2 mode is a callback chain: request control; then push video info, audio
            // excitation, timezone and volume; join the meeting; read the A2 info and its device
            // list; and only then switch to AppState 1 and the rooms controller. A failure at any
            // step leaves the room and closes the screen, except that status 261 on join first
            // shows the retry dialog.
            SocketHelper.Callback2<A2User.GetA2ControlRsp> callback = new SocketHelper.Callback2<A2User.GetA2ControlRsp>() {
                @Override
                public void onResult(int status, final A2User.GetA2ControlRsp getA2ControlRsp) {

                    A2Base.A2StateType a2StateType = null;
                    if (getA2ControlRsp != null) {
                        a2StateType = getA2ControlRsp.getState();
                    }
                    LogUtil.logDebug("MeetingHomeActivity ", "toGetA2Control = " + status + "," + "mA2Id = " + a2Id + ",stateType = " + a2StateType + ",RoomInfo.getCurrentMeetingRoomNumber()=" + MeetingManager.getInstance().getCurrentRoomNumber());
                    // A 30-second heartbeat while an A2 is controlled; leaving restores 300
                    // seconds.
                    SocketHelper.getInstance().setHeartBeatInterval(30 * 1000L);

                    if (status == 0) {

                        final SocketHelper.Callback2<Boolean> callback2 = new SocketHelper.Callback2<Boolean>() {
                            @Override
                            public void onResult(int status, Boolean aBoolean) {
                                LogUtil.logDebug("MeetingHomeActivity ", "toSetShowVideoInfo status = " + status + "," + "aBoolean = " + aBoolean);
                            }
                        };
                        //不显示A2的视频信息
                        final boolean showVideoInfo = false;
                        // The A2 is told not to show video info here, unlike onVerified, which
                        // uses AppConstants.showVideoInfo.
                        SocketHelper.getInstance().setVideoInfo(showVideoInfo, callback2);

                        final SocketHelper.Callback2<Boolean> callback3 = new SocketHelper.Callback2<Boolean>() {
                            @Override
                            public void onResult(int status, Boolean aBoolean) {
                                LogUtil.logDebug("MeetingHomeActivity ", "toSetShowVideoInfo status = " + status + "," + "aBoolean = " + aBoolean);
                            }
                        };
                        final boolean audioEnabled = AudioEnergyManager.getInstance().isEnabled();
                        SocketHelper.getInstance().setAudioExcitation(audioEnabled, callback3);
                        final SocketHelper.Callback2<Boolean> callback4 = new SocketHelper.Callback2<Boolean>() {
                            @Override
                            public void onResult(int status, Boolean aBoolean) {
                                LogUtil.logDebug("MeetingHomeActivity ", "toSetA2TimeZone status = " + status + "," + "aBoolean = " + aBoolean);
                            }
                        };
                        SocketHelper.getInstance().setTimezoneId(TimeZone.getDefault().getID(), callback4);

                        syncA2Volume();

                        final SocketHelper.Callback2<Boolean> joinMeetingCallBack = new SocketHelper.Callback2<Boolean>() {
                            @Override
                            public void onResult(int status, Boolean aBoolean) {
                                LogUtil.logDebug("MeetingHomeActivity ", "toJoinMeeting = " + status + "," + "aBoolean = " + aBoolean);
                                if (status == 0) {
                                    // The chain continues only while the activity is active. The
                                    // invite is sent right after the info request is made, not
                                    // after it returns.
                                    if (isActive()) {
                                        SocketHelper.Callback2<A2User.GetA2InfoRsp> a2InfoRspCallback2 = new SocketHelper.Callback2<A2User.GetA2InfoRsp>() {
                                            @Override
                                            public void onResult(int rspCode, final A2User.GetA2InfoRsp getA2InfoRsp) {
                                                LogUtil.logDebug("MeetingHomeActivity ", "获取A2信息返回状态 status = " + rspCode);
                                                if (rspCode == 0 && getA2InfoRsp != null) {
                                                    final SocketHelper.Callback2<A2User.A2DeviceInfoList> deviceListRspCallback = new SocketHelper.Callback2<A2User.A2DeviceInfoList>() {
                                                        @Override
                                                        public void onResult(int status, A2User.A2DeviceInfoList a2DeviceInfoList) {
                                                            if (status == 0 && a2DeviceInfoList != null) {
                                                                applyA2Info(getA2InfoRsp);
                                                                // AppState 1 is set before initMeetingHome, so
                                                                // applyDeviceDefaults inside it also talks to the
                                                                // A2.
                                                                AppState.setState(1);
                                                                checkDeviceCounts();
                                                                initMeetingHome();
                                                                updateLoadingState();
                                                                if (roomsFragment == null) {
                                                                    roomsFragment = RoomsControllerFragment.newInstance(a2Id);
                                                                }


                                                                replaceFragment(roomsFragment);
                                                                // The A2's resolutions become the choice list. The
                                                                // saved choice is sent as "first,second" only when
                                                                // it differs from the A2's current resolution.
                                                                ResolutionManager.getInstance().parsePreviewSizes(1, AppState.getA2Info().getResolutions());
                                                                Pair pair = ResolutionManager.getInstance().getSelectedSize(1);
                                                                if (!pair.equals(ResolutionManager.getInstance().parseSize(AppState.getA2Info().getResolution()))) {
                                                                    SocketHelper.getInstance().setResolution(pair.first + "," + pair.second, new SocketHelper.Callback2<A2User.SetA2ResolutionRsp>() {
                                                                        @Override
                                                                        public void onResult(int rspCode, A2User.SetA2ResolutionRsp setA2ResolutionRsp) {
                                                                        }
                                                                    });
                                                                }
                                                                if (roomsFragment != null) {
                                                                    roomsFragment.refreshAll();
                                                                }
                                                                LogUtil.logDebug("MeetingHomeActivity ", "获取A2设置的音量， a2Volume = " + a2Volume);
                                                            } else {
                                                                //列表获取失败
                                                                AppState.setState(0);
                                                                // A failed device list read ends the meeting screen
                                                                // rather than falling back to phone mode.
                                                                exitRoom();
                                                                if (isActive()) {
                                                                    Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00513, Toast.LENGTH_SHORT).show();
                                                                    AppUtils.finishWithTransition(MeetingHomeBaseActivity.this);
                                                                    overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                                                                }
                                                            }
                                                        }
                                                    };
                                                    SocketHelper.getInstance().getDeviceList(deviceListRspCallback);

                                                } else {
                                                    AppState.setState(0);
                                                    exitRoom();
                                                    if (isActive()) {
                                                        Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00513, Toast.LENGTH_SHORT).show();
                                                        AppUtils.finishWithTransition(MeetingHomeBaseActivity.this);
                                                        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                                                    }
                                                }
                                            }
                                        };
                                        SocketHelper.getInstance().getA2Info(a2Id, a2InfoRspCallback2);
                                        Bundle inviteMsgBundle = getIntent().getBundleExtra("inviteMsg");
                                        if (inviteMsgBundle != null) {
                                            sendInviteEmails();
                                        }
                                    }

                                } else if (status == 261) {
                                    showRetryDialog(
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AppState.setState(0);
                                                    exitRoom();
                                                    if (isActive()) {
                                                        AppUtils.finishWithTransition(MeetingHomeBaseActivity.this);
                                                        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                                                    }
                                                }
                                            }
                                    );
                                } else {
                                    AppState.setState(0);
                                    exitRoom();
                                    if (isActive()) {
                                        Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00513, Toast.LENGTH_SHORT).show();
                                        AppUtils.finishWithTransition(MeetingHomeBaseActivity.this);
                                        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                                    }
                                }
                            }
                        };
                        // The room number is narrowed to int for the A2 join.
                        SocketHelper.getInstance().joinMeetingById((int) MeetingManager.getInstance().getCurrentRoomNumber(), localUserId, joinMeetingCallBack);

                    } else {
                        AppState.setState(0);
                        exitRoom();
                        if (isActive()) {
                            Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00513, Toast.LENGTH_SHORT).show();
                            AppUtils.finishWithTransition(MeetingHomeBaseActivity.this);
                            overridePendingTransition(android.R.anim.fade_in, R.anim.tran_bt_in);
                        }
                    }
                }
            };
            SocketHelper.getInstance().requestControlSimple(a2Id, new AppPreferences(this).getDeviceIdentifier(), "", callback);
        }
    }


    private void callRoomToMeeting(final int roomId) {
        // Requests control of the device with id roomId, then on status 0 asks it to join the
        // current meeting under the local user's name.
        final SocketHelper.Callback2<A2User.GetA2ControlRsp> callback =
                new SocketHelper.Callback2<A2User.GetA2ControlRsp>() {
                    @Override
                    public void onResult(int status, final A2User.GetA2ControlRsp getA2ControlRsp) {
                        LogUtil.logDebug("MeetingHomeActivity ", "callRoomToMeeting- toGetA2Control status = " + status);
                        if (status == 0) {
                            final SocketHelper.Callback2<Boolean> finalCallback =
                                    new SocketHelper.Callback2<Boolean>() {
                                        @Override
                                        public void onResult(int status, Boolean aBoolean) {
                                            LogUtil.logDebug("MeetingHomeActivity ", "callRoomToMeeting- toJoinMeeting status = " + status);
                                        }
                                    };
                            SocketHelper.getInstance().joinMeeting(roomId, (int) MeetingManager.getInstance().getCurrentRoomNumber(), localUserId, UserManager.native_getUserNameById(localUserId), finalCallback);
                        }
                    }
                };

        SocketHelper.getInstance().requestControl((long) roomId, callback);
    }

    private void syncA2Volume() {
        // Tablets only: sends the tablet's music volume to the A2 as a percentage. Example: 7 of
        // 15 gives 7 * 100 / 15 = 46 with integer division.
        if (DeviceUtils.isTablet()) {
            //平板，同步一次pad 的音量
            AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            a2Volume = (current * 100 / max);
            LogUtil.logDebug("MeetingHomeActivity ", "设置A2设置的音量， a2Volume = " + a2Volume);
            SocketHelper.getInstance().setVolume(a2Volume, new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int status, Boolean aBoolean) {
                }
            });
        }
    }


    private void applyA2Info(A2User.GetA2InfoRsp info) {
        // On devices that keep their volume, the stored A2 info carries the local a2Volume;
        // otherwise the A2's own volume is adopted.
        if (DeviceUtils.shouldKeepVolume()) {
            AppState.setA2Info(info.toBuilder().setVolume(a2Volume).build());
        } else {
            a2Volume = info.getVolume();
            AppState.setA2Info(info);
        }
    }

    private void showRetryDialog(DialogInterface.OnClickListener listener) {
        // Shown only while active; the listener decides what happens next.
        if (isActive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.EZ00252);
            builder.setPositiveButton(R.string.EZ00040, listener);
            builder.show();
        }
    }

    protected void initMeetingHome() {
        // Runs after entry in both modes. From here on ConfMainAction notifications go to
        // uiHandler; the whiteboard is initialised on its own thread with the app's files
        // directory, and the callRoomId invitation is sent last.
        if (confAction == null) {
            confAction = new ConfMainAction();
        }
        confAction.native_setNotify(this.uiHandler);
        confAction.native_execute();
        ConfDataContainer.getInstance().native_useDefaultVideoSettings();
        ConfDataContainer.getInstance().native_setVideoFrameRate(15);
        notifyMeetingState();
        initMeetingExtras();
        final String path = getFilesDir().getAbsolutePath() + "/";
        WhiteBoardImpl.native_wbSetDefaultWBName(getResources().getString(R.string.EZ00171));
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
        loadWebinarInfo();
        applyDeviceDefaults();
        updateControlsVisibility();
        this.isLoading = true;
        AudioEnergyManager.getInstance().addListener(this);
        onPreCreateHook();
        resetShareButton();
        if (this.callRoomId > 0) {
            callRoomToMeeting(this.callRoomId);
        }
    }

    protected void notifyMeetingState() {
        // Depends on localUserId, set in onJoinSuccess before this runs: the chair reports a
        // started meeting, others report a join with their account id.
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
        // Loads the vote list with the account user id when the account socket is connected, else
        // with the native local id. A successful reply refreshes the more icon while active.
        if (this.voteCallback == null) {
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
        boolean isGuest = UserAccountManager.getInstance().isSocketConnected();
        long currentUserId = isGuest ? UserManager.native_getAccountUserId() : UserManager.native_getLocalUserId();
        MeetingManager.getInstance().loadVoteList(MeetingManager.getInstance().getCurrentRoomId(), currentUserId, isGuest, this.voteCallback);
    }

    private void updateVoteBadge() {
        // Example: 5 unvoted topics show "5", 100 or more show "99+", 0 hides the badge.
        if (this.durationLabel != null) {
            int unvoted = MeetingManager.getInstance().countUnvotedTopics();
            if (unvoted > 0) {
                if (unvoted >= 100) {
                    this.durationLabel.setText("99+");
                } else {
                    this.durationLabel.setText(unvoted + "");
                }
                this.durationLabel.setVisibility(View.VISIBLE);
            } else {
                this.durationLabel.setVisibility(View.GONE);
            }
        }
    }

    protected void updateRecordTip() {
        // The red dot stays until TYPE_MEETING_PONE_TIP changes from 0.
        if (this.recordIcon != null) {
            int pType = ConfigManager.getInstance().getInt("TYPE_MEETING_PONE_TIP");
            this.recordIcon.setVisibility(pType == 0 ? View.VISIBLE : View.GONE);
        }
    }

    protected void updateMoreIcon() {
        // The icon is hidden only with no unvoted topics, the tip already seen
        // (TYPE_MEETING_PONE_TIP not 0), and either an earlier menu opening or no devices.
        // Example: 0 unvoted, tip seen, menu never opened and two devices keeps it visible.
        if (this.moreIcon != null) {
            int pType = ConfigManager.getInstance().getInt("TYPE_MEETING_PONE_TIP");
            int uncheckedCnt = MeetingManager.getInstance().countUnvotedTopics();
            boolean hasEnteredBefore = getSharedPreferences("config", 0).getBoolean("hasJoinedBefore", false);
            List<String> settings = RoomManager.getInstance().getDeviceIds();
            if (uncheckedCnt <= 0 && pType != 0 && (hasEnteredBefore || settings == null || settings.size() <= 0)) {
                this.moreIcon.setVisibility(View.GONE);
            } else {
                this.moreIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void updateShareButtonVisibility() {
        // Non-speakers lose the share button and its state; the main speaker goes through
        // showShareButton.
        if (RoomUserInfo.native_isMainSpeaker(UserManager.native_getLocalUserId())) {
            showShareButton();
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
        // Sends the starting camera and speaker states, to the A2 as well in A2 mode.
        showConfirmDialog(cameraOn);
        boolean enabled = !isBindToggled;
        muteAudio(enabled);
    }

    private void checkDeviceCounts() {
        // In A2 mode a device list without cameras or microphones turns the matching switch off,
        // and no list at all turns both off. Phone mode is left untouched.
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

    public int getVolume() {
        return a2Volume;
    }

    public void updateVolume(int vol) {
        a2Volume = vol;
    }

    public void finishMeeting() {
        // Leaves the room first, then closes with the app's transition.
        exitRoom();
        AppUtils.finishWithTransition(this);
    }

    @Override
    public void onControlResponse(A2User.GetA2ControlRsp response) {
        LogUtil.logDebug("MeetingHomeActivity ", "======doClientHaveBeenKickedOut ===== : " + response.getState());
        // Only an offline state arms the timer, and an earlier timer is cancelled first, so at
        // most one is pending. The TimerTask runs on the timer thread and only posts -2 to
        // uiHandler.
        if (response.getState() == A2Base.A2StateType.A2ST_OFFLINE && isActive()) {
            cancelPollTimers();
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
            this.pingTimer.schedule(this.pollTask, 40000);
        }
    }

    @Override
    public void onInviteControl(A2User.InviteA2ControlReq request) {
        LogUtil.logDebug("MeetingHomeActivity ", "doNotifyClientThenA2ReLoginWithError");
        // Only in A2 mode does the verification dialog open, for the device named in the request,
        // with mismatch true so AppState progress is kept.
        if (!isActive()) {
            return;
        }
        cancelPollTimers();
        if (AppState.getState() == 1) {
            LogUtil.logDebug("MeetingHomeActivity ", "doNotifyClientThenA2ReLoginWithError mA2Id = " + request.getA2Id());
            showVerificationDialog(request.getA2Id(), true);
        }
    }

    @Override
    public void onSyncA2State(A2Base.A2StateType stateType, long notifiedA2Id) {
        LogUtil.logDebug("MeetingHomeActivity ", "======doSyncA2AtateForClient ===== : " + stateType + ",a2id = " + notifiedA2Id + ",mA2Id = " + this.a2Id);
        // Only a state for the A2 this activity is bound to counts. A sync that arrives while the
        // verification dialog is open (isVerifying true) is ignored, and so is an in-meeting state.
        // Anything else drops back to phone mode through message -2.
        if (notifiedA2Id != this.a2Id || this.isVerifying || stateType == A2Base.A2StateType.A2ST_IN_MEETING) {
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
        // A lost A2 socket connection drops back to phone mode.
        if (isActive() && this.uiHandler != null) {
            this.uiHandler.sendEmptyMessage(-2);
        }
    }

    @Override
    public void onSocketReady(SocketHelper socketHelper) {
    }

    @Override
    public void onFinished() {
        // Shows the spinner that onRoomsLoaded hides.
        if (isActive()) {
            showLoadingDialog();
        }
    }

    @Override
    public void onRoomsLoaded(List<RoomsDetailRsp> list, boolean firstLoad) {
        // The first load opens the room selection dialog, replacing one still showing under the
        // same tag; later loads only show a tip.
        if (isActive()) {
            hideLoadingDialog();
            if (firstLoad) {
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
        // A system id of -1 means the phone itself was picked: a2Id is cleared and, in A2 mode, -2
        // switches back. Any other id goes through verification first.
        long selectedA2Id = room.getSystemId();
        showLoadingDialog();
        LogUtil.logDebug("MeetingHomeActivity ", "a2Id = " + selectedA2Id + ",localUserId = " + this.localUserId + ",RoomInfo.getCurrentMeetingRoomNumber()=" + MeetingManager.getInstance().getCurrentRoomNumber());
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
     * A cancelled result means the user backed out to the phone, so the handler gets -2. Otherwise
     * a device was verified: the activity leaves any previous A2 meeting, binds to
     * verifiedA2Id and joins the current room. It then pushes video info, audio excitation, volume
     * and resolution to the A2 in sequence. Any failure along the way falls back to phone mode
     * with -2.
     */
    @Override
    public void onVerified(boolean cancelled, final long verifiedA2Id, String token, A2Base.A2StateType stateType) {
        if (cancelled) {
            if (this.uiHandler != null) {
                this.uiHandler.sendEmptyMessage(-2);
            }
            if (isActive()) {
                hideLoadingDialog();
            }
            this.isVerifying = false;
            return;
        }
        SocketHelper.getInstance().setTimezoneId(TimeZone.getDefault().getID(), new SocketHelper.Callback2<Boolean>() {
            @Override
            public void onResult(int code, Boolean result) {
                LogUtil.logDebug("MeetingHomeActivity ", "toSetA2TimeZone status = " + code + ",aBoolean = " + result);
            }
        });
        // A previously controlled A2 leaves the meeting before the new one is bound.
        if (this.a2Id != -1) {
            SocketHelper.getInstance().leaveMeetingOf(0, this.a2Id, new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int statusCode, Boolean succeeded) {
                    LogUtil.logDebug("MeetingHomeActivity ", "status = " + statusCode + " aBoolean" + succeeded);
                }
            });
        }
        this.a2Id = verifiedA2Id;
        // With isCallInvite true, isMeetingLoaded reports A2 mode, so updateLoadingState hides the
        // bars.
        this.isCallInvite = true;
        updateLoadingState();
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
                                                if (status != 0 || l3 == null) {
                                                    if (MeetingHomeBaseActivity.this.uiHandler != null) {
                                                        MeetingHomeBaseActivity.this.uiHandler.sendEmptyMessage(-2);
                                                        return;
                                                    }
                                                    return;
                                                }
                                                LogUtil.logDebug("MeetingHomeActivity ", "toJoinMeeting success  mA2Id  = " + MeetingHomeBaseActivity.this.a2Id);
                                                MeetingHomeBaseActivity.this.checkDeviceCounts();
                                                // Local video state is reset to 0 before
                                                // applyDeviceDefaults sets it again from cameraOn.
                                                RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(), 0);
                                                MeetingHomeBaseActivity.this.applyDeviceDefaults();
                                                MeetingHomeBaseActivity.this.applyA2Info(info);
                                                ResolutionManager.getInstance().parsePreviewSizes(1, AppState.getA2Info().getResolutions());
                                                Pair savedRes = ResolutionManager.getInstance().getSelectedSize(1);
                                                Pair serverRes = ResolutionManager.getInstance().parseSize(AppState.getA2Info().getResolution());
                                                if (!savedRes.equals(serverRes)) {
                                                    SocketHelper.getInstance().setResolution(savedRes.first + "," + savedRes.second, new SocketHelper.Callback2<A2User.SetA2ResolutionRsp>() {
                                                        @Override
                                                        public void onResult(int rspCode, A2User.SetA2ResolutionRsp rsp) {
                                                        }
                                                    });
                                                }
                                                LogUtil.logDebug("MeetingHomeActivity ", "获取A2设置的音量， a2Volume = " + MeetingHomeBaseActivity.a2Volume);
                                                if (MeetingHomeBaseActivity.this.isActive()) {
                                                    // Only a switch from phone mode changes AppState and
                                                    // rebuilds the container; when A2 mode is already
                                                    // on, only the current page is refreshed.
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
                    // Cleared in all three outcomes once the join reply arrives while active.
                    MeetingHomeBaseActivity.this.isVerifying = false;
                }
            }
        });
    }

    @Override
    public void onCancel() {
        // Closing the dialog without a result only hides the spinner and ends the verification
        // state.
        if (isActive()) {
            hideLoadingDialog();
        }
        this.isVerifying = false;
    }

    /**
     * isVerifying is set while the dialog is open, so that A2 state syncs do not kick the activity
     * back to phone mode mid-verification. Both verification outcomes clear it. The progress is
     * reset only for a fresh selection, not for a mismatch re-login.
     */
    void showVerificationDialog(long deviceId, boolean mismatch) {
        cancelPollTimers();
        this.isVerifying = true;
        if (!mismatch) {
            AppState.resetProgress();
        }
        VerificationDlgFragment f = VerificationDlgFragment.newInstance(2, deviceId, this);
        f.show(getSupportFragmentManager(), "VerificationDlgFragment ");
    }

    @Override
    public void onToolboxStateChanged(boolean visible) {
        // The toolbox and the bars are never shown together: an open toolbox hides the bars, a
        // closed one shows them.
        if (visible) {
            hideTitleAndBottom();
        } else {
            showTitleAndBottom();
        }
    }

    @Override
    public void onText(ImUser.IMMsgData imMsgData, String c) {
        // Only notify code 0 counts. Record type 0 sets record state 1; -1 shows a toast and sets
        // -1; 3 sets 2; other types are ignored.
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
    public void onCloudRecordChanged(int type) {
        // Repositions the record indicator below the title, or at the top when the bars are
        // hidden.
        updateRecordIndicator(isBarsHidden() ? 0 : this.titleLayout.getHeight());
        switch (type) {
        }
    }

    @Override
    public void onUserBoundChanged(long uid, boolean isBound) {
        // Only users with video on are affected: binding removes them from the video order,
        // unbinding appends them. The audio energy manager then ignores every bound user.
        if (RoomUserInfo.native_getUserVideoState(uid)) {
            if (isBound) {
                this.userIds.remove(Long.valueOf(uid));
            } else {
                this.userIds.add(Long.valueOf(uid));
            }
            AudioEnergyManager.getInstance().setExcludedUserIds(UserBindManager.getInstance().getBoundUserIds());
        }
    }


    @Override
    public void onActiveUserChanged(long bindedUserId) {
        // A selected bound user turns audio energy off; without one it is turned back on only when
        // the setting allows.
        if (bindedUserId > 0) {
            AudioEnergyManager.getInstance().setEnabled(false);
        } else {
            if (AppConstants.audioEnergyEnabled) {
                AudioEnergyManager.getInstance().setEnabled(AppConstants.audioEnergyEnabled);
                AudioEnergyManager.getInstance().start(this);
            }
        }
    }
    public boolean canShowTileLayout() {
        // The tile layout is offered only in a multi view.
        return isMultiView();
    }
    private void processControlCmd(int controlCmd, long srcUserId, String controlCmdContent) {
        LogUtil.logDebug("MeetingHomeActivity ", "processControlCmd type = " + controlCmd + " srcUserId = " + srcUserId + " content = " + controlCmdContent);
        // Commands from other users: 1 opens the video request, 2 and 3 show the sender's name
        // with a message, 4 turns the local video state off and tells who did it, 9 asks about
        // rotation, 10 and 11 are rotation replies, 12 carries rotation JSON.
        switch (controlCmd) {
            case 1:
                showVideoRequestDialog();
                break;
            case 2:
                DeviceUtils.showToast(this,UserManager.native_getUserNameById(srcUserId) + " " + getResources().getString(R.string.EZ01245));
                break;
            case 3:
                DeviceUtils.showToast(this,UserManager.native_getUserNameById(srcUserId) + " " + getResources().getString(R.string.EZ01246));
                break;
            case 4:
                RoomUserInfo.setVideoState(localUserId, 0);
                DeviceUtils.showToast(this, UserManager.native_getUserNameById(srcUserId) + " " + getResources().getString(R.string.EZ01249));
                break;
            case 9:
                showRotationRequest(srcUserId);
                break;
            case 10:
                RemoteControlManager.getInstance().onRotationReply(srcUserId, true);
                break;
            case 11:
                RemoteControlManager.getInstance().onRotationReply(srcUserId, false);
                break;
            case 12:
                handleRotationCmd(controlCmdContent);
                break;
        }
    }

    private void handleRotationCmd(String jsonString) {
        // Reads {"rotate": p, "orientation": v}. Example: {"rotate":1,"orientation":1} sets
        // progress 100 and {"rotate":1,"orientation":0} sets 0; any other orientation is ignored,
        // and empty input does nothing.
        if (!StringUtils.isEmpty((CharSequence) jsonString)) {
            int protocol = -1;
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                protocol = jsonObject.getInt("rotate");
                int value = jsonObject.getInt("orientation");

                if (protocol == 1) {
                    switch (value) {
                        case 0:
                            RotationManager.getInstance().setProgress(0L);
                            break;
                        case 1:
                            RotationManager.getInstance().setProgress(100L);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // "rotate" 0 stops the rotation, also when parsing failed after it was read
                if (protocol == 0) {
                    RotationManager.getInstance().stopRotation();
                }
            }
        }
    }

    private void showRotationRequest(final long dstUserId) {
        // Asks the local user about rotation through a broadcast that carries the requester's
        // name; the answer goes back to dstUserId as command 10 (confirm) or 11 (cancel).
        RotationDialogActivity.setListener(new RotationDialogActivity.RotationDialogListener() {
            @Override
            public void onConfirm() {
                MeetingVideoRequestDialogActivity.setListener(null);
                RoomUserInfo.native_sendControlCmd(10, dstUserId, "");
            }

            @Override
            public void onCancel() {
                MeetingVideoRequestDialogActivity.setListener(null);
                RoomUserInfo.native_sendControlCmd(11, dstUserId, "");
            }
        });
        Intent intent = new Intent("action.receiver.galratra.RotationRequest");
        intent.putExtra("key_user_name", UserManager.native_getUserNameById(dstUserId));
        sendBroadcast(intent);
    }

    protected void onMainSpeakerMessage(Message msg3) {
        // arg1 is the user id and arg2 the new main speaker state; the local user's own change is
        // also broadcast locally.
        if (msg3.arg1 == localUserId) {
            Intent intent = new Intent();
            intent.setAction("com.galratra.customActionMainSpeaker");
            intent.putExtra("mainSpeakerState", msg3.arg2);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // State 2: the new main speaker moves to the position getRemoteVideoCount gives, clamped
        // to the list size. Example: with [5, 7, 9], 9 reported as main speaker and local video
        // on, 9 is removed and reinserted at index 1, giving [5, 9, 7].
        if (msg3.arg2 == 2) {
            long curMainSpkId = msg3.arg1;
            if (userIds.contains(curMainSpkId)) {
                userIds.remove(Long.valueOf(curMainSpkId));
                int index = getRemoteVideoCount(curMainSpkId);
                index = Math.min(index, userIds.size());
                userIds.add(index, curMainSpkId);
            }
            // Local screen capture stops unless shareManager reports state 2.
            if ((shareManager != null
                    && shareManager.getState() != 2)) {
                resetPageState();
            }

            // Without an active video container, the screen returns to it and the floating video
            // closes.
            if (!VideoContainerFragment.active) {
                swapToMainContainer();
                getToolbar().dismiss();
            }
            updateShareButtonVisibility();
            // Users other than the chair see a toast about who became main speaker.
            if (localUserId != chairUserId) {
                if (msg3.arg1 ==  localUserId) {
                    final Toast toast = Toast.makeText(this, R.string.EZ00205, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    String name = UserManager.native_getUserNameById(msg3.arg1);
                    String str = getResources().getString(R.string.EZ00204, name);
                    if (AppState.locale.getLanguage().equals("zh")) {
                        final Toast toast = Toast.makeText(this,str, Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        final Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        }

        // The chair drops all queued requests once another user has become main speaker.
        if (UserManager.native_getChiarUserId() == localUserId
                && UserManager.native_getMainSpeakerUserId() == msg3.arg1
                && msg3.arg1 != localUserId
                && msg3.arg2 == 2) {
            clearRoomState();
        }

        updateMainSpeakerState((long) msg3.arg1, msg3.arg2);
        updateSpeakingIndicator();
        // Any state other than 2 is then filed as a type 1 request.
        handleRequestMessage(msg3, 1);
        if (msg3.arg2 == 2) {
            RoomUserInfo.setLastRealMainSpeaker(msg3.arg1);
        }
    }

    protected String getDefaultTitle() {
        return getResources().getString(R.string.EZ00087);
    }

    protected void insertUserIntoOrder(long curMainSpkId) {
        // Inserts without removing an existing entry; the index is the one onMainSpeakerMessage
        // uses, capped at the list size.
        int index = getRemoteVideoCount(curMainSpkId);
        if (index > userIds.size()) {
            index = userIds.size();
        }
        userIds.add(index,curMainSpkId);
    }

    private void resetShareState() {
        // Another user took over sharing: the local share button is reset, and local capture stops
        // unless shareManager reports state 2.
        shareButton.setShareState(0);
        shareButton.refreshState();

        if ((shareManager != null
                && shareManager.getState() != 2)) {
            resetPageState();
        }
    }

    /**
     * Hook for subclasses, called from initMeetingHome and for messages 200, 202, 213 and 552.
     */
    protected void onPreCreateHook() {}

    private void updateMainSpeakerState(long userId, int speakState) {
        // Only the local user's state is tracked: 1 marks speaking as stopped, and a following 0
        // shows the busy toast once.
        if (userId == UserManager.native_getLocalUserId()) {
            switch (speakState) {
                case 0:
                    if (isStopped) {
                        showBusyToast();
                    }
                    isStopped = false;
                    break;
                case 1:
                    isStopped = true;
                    break;
                case 2:
                    isStopped = false;
                    break;
            }
        }
    }

    private void showBusyToast() {
        // Shows at most one toast per 200 ms.
        if (!isDialogShown) {
            isDialogShown = true;
            Toast.makeText(appContext, R.string.EZ00621, Toast.LENGTH_SHORT).show();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDialogShown = false;
                }
            }, 200l);
        }
    }

    private void setCountdownActive(boolean isConnectingNow) {
        // Only changes whether the countdown view is shown; the timer itself keeps running.
        isConnecting = isConnectingNow;
    }

    protected boolean isCountdownActive() {
        return isConnecting;
    }

    private void startCountdown(int minutes) {
        // The argument is minutes; -1 stops the timer and shows -1. The timer is created once, so
        // later calls only reset the seconds. Example: 5 sets 300, and the first tick a second
        // later shows 04:59.
        if (minutes == -1) {
            retryCount = -1;
            stopCountdownTimer();
            updateCountdownUi(-1);
        } else {
            retryCount = minutes * 60;
            if (countdownTimer == null) {
                countdownTimer = new Timer();
                countdownTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        retryCount--;
                        updateCountdownUi(retryCount);
                    }
                };
                countdownTimer.schedule(countdownTimerTask, 1000, 1000);
            }
        }
    }

    private void stopCountdownTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimerTask.cancel();

            countdownTimer = null;
            countdownTimerTask = null;
        }
    }

    private void updateCountdownUi(final int countdown) {
        // The countdown timer thread calls this, so the view update is moved to the UI thread when
        // needed.
        if (Thread.currentThread() == getMainLooper().getThread()) {
            updateCountdownDisplay(countdown);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCountdownDisplay(countdown);
                }
            });
        }
    }

    protected void updateCountdownDisplay(int countdown) {
        // Example: 299 seconds give "04:59" inside EZ00970, and 0 or less shows EZ00969. Listeners
        // get the text, which is empty while the view is hidden.
        countdownText = "";
        if (isCountdownActive()) {
            countdownView.setVisibility(View.VISIBLE);
            if (countdown <= 0) {
                countdownText = getResources().getString(R.string.EZ00969);
                countdownView.setText(countdownText);
            } else {
                String timeStr = String.format(Locale.ENGLISH, "%1$02d:%2$02d",
                        countdown / 60, countdown % 60);
                countdownText = getResources().getString(R.string.EZ00970, timeStr);
                countdownView.setText(countdownText);
            }
        } else {
            countdownView.setVisibility(View.GONE);
        }
        notifyMessageListeners(countdownText);
    }

    public String getCountdownText() {
        return countdownText;
    }

    private void onPersonalHomeClicked() {
        // Like openPersonalHome, but it leaves the room first.
        exitRoom();
        if (UserAccountManager.getInstance().isSocketConnected()) {
            Intent intent = new Intent(this, PersonalHomeActivity.class);
            startActivity(intent);
            ActivityStack.getInstance().finishNonHomeActivities();
        } else {
            AppUtils.finishWithTransition(this);
        }
    }

    private void checkUserBindState(long userId) {
        // agentId is the user bound to the local user. When that bound user's message arrives
        // while playback is on, playback is turned off and remembered; when the binding ends, a
        // remembered change is undone. Example: local bound to 42, message for 42 turns the
        // speaker off, a later check without a binding turns it back on.
        boolean bindFlg = false;
        long localUserNativeId = UserManager.native_getLocalUserId();
        long agentId = UserManager.native_getUserBindedIdById(localUserNativeId);
        if (agentId > 0) {
            bindFlg = true;
        } else {
            bindFlg = false;
        }
        LogUtil.logDebug("MeetingHomeActivity ","checkUserBindState - isBinded = " + bindFlg);

        if (bindFlg) {
            isHostOnline = true;
            if (agentId == userId && isBindToggled) {
                isBindToggled = !isBindToggled;
                muteAudio(isBindToggled ? false : true);
                updateSpeakerButton();
                isBindStateChanged = true;
            }
        } else {
            if (isHostOnline && isBindStateChanged) {
                isBindToggled = !isBindToggled;
                muteAudio(isBindToggled ? false : true);
                updateSpeakerButton();
                isBindStateChanged = false;
            }
            isHostOnline = false;
        }

        // The mic icon follows the bound user's speak state when bound, the local user's
        // otherwise.
        updateMicIcon(bindFlg, RoomUserInfo.native_getUserSpeakState(bindFlg ? agentId : localUserNativeId));
    }

    private void updateMicIcon(boolean isBinded, int speakState) {
        // Bound users get the phone-style icons; speak state 2 shows the open icon, any other
        // state the closed one.
        if (isBinded) {
            micButton.setImageResource((speakState == 2
                    ?  R.drawable.btn_selector_mic_phone
                    :  R.drawable.btn_selector_mic_phone_close));
        } else {
            micButton.setImageResource( (speakState == 2
                    ? R.drawable.btn_selector_mic
                    : R.drawable.btn_selector_mic_close));
        }
    }

    private void cancelPollTimers() {
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    @Override
    public boolean isMultiView() {
        boolean result = false;
        ArrayList<Long> userIds = getAllUserIds();
        long roomUserCount = UserManager.native_getRoomUserCount();
        if (userIds != null && userIds.size() > 0 && roomUserCount > 1) {
            result = true;
        }
        LogUtil.logDebug("MeetingHomeActivity ", "isMultiView " + result);
        return result;
    }

    protected static void writeWndState(int type) {
        // Written only by the local sharing user; bDataActive carries the page as the callers pass
        // it: 0 video, 1 share, 10 whiteboard.
        if (RoomUserInfo.isLocalShareUser()) {
            RoomWndState wndState = new RoomWndState();
            wndState.bMode = 1;
            wndState.bFull = 0;
            wndState.bDataActive = type;
            wndState.bVideoRelayID = 0;
            wndState.dwUserID = 0;
            wndState.bMediaID = 0;
            ConfDataContainer.getInstance().native_WriteWndStateChange(wndState);
        }
    }

    public void swapToHostShareContainer() {
        // Phone mode releases the pagers and shows the host share container; A2 mode switches the
        // A2 window to desktop sharing and returns to the A2 guide. Window state 1 goes out only
        // while shareManager reports state 0.
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity swapHostShareContainerFragment");

        containerPageIndex = 3;

        if (whiteboardToolbar != null) {
            whiteboardToolbar.hide();
        }
        if (AppState.getState() == 0) {
            for (BaseContainerFragment containerFragment :
                    containerFragments) {
                containerFragment.releasePager();
            }
            replaceFragment(hShareFragment);
        } else {
            SocketHelper.getInstance().switchWindow(A2Base.WindowType.WT_DESKTOP_SHARING, new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int status, Boolean aBoolean) {
                    LogUtil.logDebug("MeetingHomeActivity ", "toSwitchWindow WT_DESKTOP_SHARING\u3000status = " +
                            ",aBoolean = " + aBoolean);
                }
            });
            MeetingHomeBaseActivity.this.swapToA2Guide();
        }

        if (shareManager.getState() == 0) {
            writeWndState(1);
        }
    }

    public void swapToShareContainer() {
        // Same as swapToHostShareContainer, except that window state 1 is always written.
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity swapShareContainerFragment");

        containerPageIndex = 1;

        if (whiteboardToolbar != null) {
            whiteboardToolbar.hide();
        }

        if (AppState.getState() == 0) {
            for (BaseContainerFragment containerFragment :
                    containerFragments) {
                containerFragment.releasePager();
            }
            replaceFragment(shareFragment);
        } else {
            SocketHelper.getInstance().switchWindow(A2Base.WindowType.WT_DESKTOP_SHARING, new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int status, Boolean aBoolean) {
                    LogUtil.logDebug("MeetingHomeActivity ", "toSwitchWindow WT_DESKTOP_SHARING\u3000status = " +
                            ",aBoolean = " + aBoolean);
                }
            });
            MeetingHomeBaseActivity.this.swapToA2Guide();
        }

        writeWndState(1);
    }

    public void swapToMainContainer() {
        // Phone mode releases the pagers; A2 mode switches the A2 window to video. Window state 0
        // and share state 0 are then written.
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity swapMainContainerFragment");

        containerPageIndex = 0;
        if (whiteboardToolbar != null) {
            whiteboardToolbar.hide();
        }
        if (AppState.getState() == 0) {
            for (BaseContainerFragment containerFragment :
                    containerFragments) {
                containerFragment.releasePager();
            }

            // Removing videoFragment first makes the replace below add it again, so the video page
            // is rebuilt.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (fragmentTransaction != null && videoFragment != null) {
                fragmentTransaction.remove(videoFragment).commitAllowingStateLoss();
            }
            replaceFragment(videoFragment);
        } else {
            SocketHelper.getInstance().switchWindow(A2Base.WindowType.WT_VIDEO, new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int status, Boolean aBoolean) {
                    LogUtil.logDebug("MeetingHomeActivity ", "toSwitchWindow \u3000WT_VIDEO\u3000status = " +
                            ",aBoolean = " + aBoolean);
                }
            });
            swapToA2Guide();
        }
        writeWndState(0);
        shareButton.setShareState(0);
    }

    public void swapToMainContainerWithWindow(boolean isWindowSwitch) {
        // Same as swapToMainContainer, except that the A2 window is switched only when
        // isWindowSwitch is true.
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity swapMainContainerFragment");

        containerPageIndex = 0;
        if (whiteboardToolbar != null) {
            whiteboardToolbar.hide();
        }
        if (AppState.getState() == 0) {
            for (BaseContainerFragment containerFragment :
                    containerFragments) {
                containerFragment.releasePager();
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (fragmentTransaction != null && videoFragment != null) {
                fragmentTransaction.remove(videoFragment).commitAllowingStateLoss();
            }
            replaceFragment(videoFragment);
        } else {
            if (isWindowSwitch) {
                SocketHelper.getInstance().switchWindow(A2Base.WindowType.WT_VIDEO, new SocketHelper.Callback2<Boolean>() {
                    @Override
                    public void onResult(int status, Boolean aBoolean) {
                        LogUtil.logDebug("MeetingHomeActivity ", "toSwitchWindow \u3000WT_VIDEO\u3000status = " +
                                ",aBoolean = " + aBoolean);
                    }
                });
            }
            MeetingHomeBaseActivity.this.swapToA2Guide();
        }

        writeWndState(0);
        shareButton.setShareState(0);
    }

    public void swapToA2Guide() {
        // The local camera is closed. If the A2 guide already shows, it returns to its first page;
        // otherwise the whiteboard container is removed and the rooms controller is shown.
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity swapA2GuideFragment");

        CameraControl.getInstance().closeCamera();
        if (whiteboardToolbar != null) {
            whiteboardToolbar.hide();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container);
        if (fragment instanceof A2GuideContainerFragment) {
            ((A2GuideContainerFragment) fragment).showFirstPage();
        } else {
            if (whiteboardFragment != null) {
                whiteboardFragment.releasePager();
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (fragmentTransaction != null && whiteboardFragment != null) {
                fragmentTransaction.remove(whiteboardFragment).commitAllowingStateLoss();
            }
            replaceFragment((Fragment) roomsFragment);
        }
    }

    private void swapToWhiteboard() {
        // If the whiteboard container already shows, it is removed and a new instance takes its
        // place in containerFragments, so the page is rebuilt. pendingLayout is set after the
        // replace, window state 10 is written and the floating video closes.
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity swapWBContainerFragment");

        containerPageIndex = 2;
        for (BaseContainerFragment containerFragment : containerFragments) {
            containerFragment.releasePager();
        }
        if (((getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container)) instanceof WBContainerFragment)) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (fragmentTransaction != null && whiteboardFragment != null) {
                fragmentTransaction.remove(whiteboardFragment).commitAllowingStateLoss();
            }
            containerFragments.remove(whiteboardFragment);

            whiteboardFragment = new WBContainerFragment();
            containerFragments.add(whiteboardFragment);
        }
        replaceFragment(whiteboardFragment);
        ((WBContainerFragment) whiteboardFragment).pendingLayout = true;
        writeWndState(10);
        dismissTileLayout();
    }
    /**
     * Closes the floating video only when it is attached.
     */
    private void dismissTileLayout() {
        if (floatUserVideo != null && floatUserVideo.isViewAdded()) {
            floatUserVideo.dismiss();
        }
    }


	@Override
	public void onClick(View v)
	{
		// Any click restarts the 5-second hide timer while the bars are visible.
		resetHideTimer();
		switch(v.getId())
		{

			// 返回
			case R.id.meetingdefault_back:
				this.handleBackFragment();
				break;

			// 弹出会中功能菜单

			case R.id.meetingdefault_more_layout:
				// The first menu opening while the marker shows hides it and stores
				// hasJoinedBefore, which updateMoreIcon checks.
				if(menuView != null && (!menuView.isShowing()) && moreIcon.getVisibility() == View.VISIBLE)
				{
					moreIcon.setVisibility(View.GONE);
					SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("hasJoinedBefore", true);
					editor.apply();
				}
				showMenu();
				break;

			case R.id.meetingdefault_speaker:
				// In A2 mode the speaker button opens or closes the A2 volume popup instead of
				// muting.
				if(AppState.getState() == 1)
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

				isBindToggled = !isBindToggled;
				muteAudio(!isBindToggled);
				updateSpeakerButton();

				// A manual toggle clears the remembered binding change, so checkUserBindState will
				// not undo the user's choice.
				isBindStateChanged = false;
				// Listeners get true when playback is now muted.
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
				// Status 0 or 1 sends "pause", 2 sends "continue", anything else "start". A reply
				// code 2 while active is broadcast as record_status 3.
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
				// The switch flips first. Turning on waits for the camera permission, and a denial
				// flips it back; turning off applies at once.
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
				// Speak state 1 or 2 switches speaking off; otherwise the microphone permission is
				// requested, and a grant leads to tryShowConfirmDialog(false).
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
							tryShowConfirmDialog(false);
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
				// Starting a share also empties the request queues.
				clearRoomState();
				break;

			case R.id.meetingdefault_bottom_chat:
				Intent intent = new Intent(MeetingHomeBaseActivity.this, MeetingChatActivity.class);
				intent.putExtra("userId", 0L);
				// Unread counts are cleared before the chat screen opens.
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
	 * Opening the menu locks the bars and cancels the pending auto-hide, so the bars stay visible
	 * while the menu is open.
	 */
	protected void showMenu()
	{
		if(menuView != null && (!menuView.isShowing()))
		{
			menuView.show(floatContainer);
			barsLocked = true;
			uiHandler.removeCallbacks(hideBarsRunnable);
			// The room number and the record controls are refreshed on each opening.
			updateRoomNumber();
			updateRecordButton();
		}
	}

	/**
	 * 更新录制按钮显示/状态
	 */
	private void updateRecordButton()
	{
		// Only the chair sees the record controls. Status 0 disables the button on a grey row; 1,
		// 2 and other values pick its label. The stop row is hidden once RecordManager reports
		// stopped, and both buttons route to onClick.
		View controlView = containerView2.findViewById(R.id.layout_record);
		if(controlView != null)
		{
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
		if(menuView != null && menuView.isShowing())
		{
			menuView.dismiss();
		}
	}

	public void refreshSpeakState()
	{
		// Uses the bound user's speak state when a binding exists; the muted marker shows for
		// state 1.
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
		// The normal icon means remote audio plays.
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
		// The button is disabled when DeviceUtils reports no camera.
		boolean hasCameraDevice = DeviceUtils.hasCamera();
		cameraButton.setEnabled(hasCameraDevice);
	}

	/**
	 * 处理权限申请队列
	 */
	public void processPermissionQueue()
	{
		// Takes the first type in permissionTypes that has a queue. The last id of a non-empty
		// list becomes the current request and leaves the list, and message 20 shows it; an empty
		// list is removed and the scan is reposted. With no queues the current request is cleared
		// and the popup closed. Example: {1: [8]} gives request 8 of type 1, an empty map and
		// message 20.
		if(!roomIdsByKind.isEmpty())
		{
			LogUtil.logError("perm", "-------!msgApplyPermissonDataMap.isEmpty()-----------");
			for(int type : permissionTypes)
			{

				if(roomIdsByKind.containsKey(type))
				{
					ArrayList<Long> msgApplyPermissonDataArrayList = roomIdsByKind.get(type);
					if(msgApplyPermissonDataArrayList != null && msgApplyPermissonDataArrayList.size() > 0)
					{
						// 弹出下一条
						currentPermissionUserId = msgApplyPermissonDataArrayList.get(msgApplyPermissonDataArrayList.size() - 1);
						currentPermissionType = type;
						msgApplyPermissonDataArrayList.remove(Long.valueOf(currentPermissionUserId));
						if(msgApplyPermissonDataArrayList.size() <= 0)
						{
							roomIdsByKind.remove(type);
						}
						uiHandler.sendEmptyMessage(20);
						return;
					}
					else
					{
						roomIdsByKind.remove(type);// 队列为空移除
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
		// Stops screen capture and resets the page state.
		if(shareManager != null)
		{
			shareManager.stopCapture();
		}
		pageState = 0;
		cancelNotification();
	}

	private void showLoadingDialog()
	{
		// Reuses the spinner, creating it when missing, and never shows it twice.
		if(loadingTipDialog == null)
		{
			loadingTipDialog = new LoadingDialog(this);
		}
		if(!loadingTipDialog.isShowing())
		{
			loadingTipDialog.show();
		}
	}

	private void hideLoadingDialog()
	{
		if(loadingTipDialog != null && loadingTipDialog.isShowing())
		{
			loadingTipDialog.dismiss();
		}
	}

	@Override
	public void onPageClicked()
	{
		LogUtil.logInfo("MeetingHomeActivity ", "onPagerViewClicked: ");
		// During steps 5 and 10 (startup and instant meeting creation) taps are ignored; otherwise
		// each tap cancels the pending hide and toggles the bars.
		if(ConfDataContainer.getInstance().native_getAppStep() != 5 && ConfDataContainer.getInstance().native_getAppStep() != 10)
		{
			uiHandler.removeCallbacks(hideBarsRunnable);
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
		// Rebuilds the current page for the mode. With appStep 10, A2 mode returns to video
		// without a window switch unless isCancelled, and phone mode goes to the whiteboard.
		// Otherwise containerPageIndex picks the page; camera and controls are refreshed last.
		LogUtil.logDebug("MeetingHomeActivity ", "a2SwapContainer containerPageIndex = " + containerPageIndex + ",GalraTraRuntimeData.getAppRunMode()= " + AppState.getState());
		LogUtil.logDebug("MeetingHomeActivity ", "PublicValues.IS_VIDEO_OPEN:" + cameraOn);
		if(AppState.getState() == 1 && appStep == 10)
		{
			if(!isCancelled)
			{
				swapToMainContainerWithWindow(false);
			}
		}
		else if(AppState.getState() != 1 && appStep == 10)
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
			// For the whiteboard page, message 2012 with the active whiteboard id is handled at
			// once through handleMessage, not queued.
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
		updateCameraAfterNetwork();
		refreshControls();
	}

	private void updateCameraAfterNetwork()
	{
		// Turns the camera switch off when DeviceUtils reports no camera, then redraws the button.
		if(!DeviceUtils.hasCamera())
		{
			cameraOn = false;
		}
		updateCameraButton();
	}

	public void registerListener()
	{
		// Despite the name, loads the rooms and passes this activity as the RoomsCallback.
		RoomManager.getInstance().loadRoomsDefault(this);
	}

	@Override
	public void onBackToPhoneClicked()
	{
		LogUtil.logDebug("MeetingHomeActivity ", "fragment click  backToPhone ");
		// The fragment's back-to-phone button clears a2Id and switches back through -2.
		a2Id = -1L;
		if(uiHandler != null)
		{
			uiHandler.sendEmptyMessage(-2);
		}
	}

	public boolean isBarsHidden()
	{
		return this.barsHidden;
	}

	public int getTitleBarHeight()
	{
		// 0 before the title layout exists.
		return this.titleLayout == null ? 0 : this.titleLayout.getHeight();
	}

	public int getVisualTitleHeight()
	{
		// Returns the larger of the visible title height and the visible loading bar height; 0
		// here equals View.VISIBLE.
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
		// Only the chair checks. A user counts when its speak state (through its bound user, if
		// any) or its data state is 1; the first match ends the loop.
		if(UserManager.native_getChiarUserId() == UserManager.native_getLocalUserId())
		{
			boolean someoneActive = false;
			Iterator<Long> iterator = UserManager.native_getRoomUserList().iterator();
			while(iterator.hasNext())
			{
				long roomUserId = iterator.next().longValue();
				long bindedId = UserManager.native_getUserBindedIdById(roomUserId);
				int speakState = bindedId > 0 ? RoomUserInfo.native_getUserSpeakState(bindedId) : RoomUserInfo.native_getUserSpeakState(roomUserId);
				int dataState = RoomUserInfo.native_getUserDataState(roomUserId);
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

	public void handleFragmentAction(int index)
	{
		// Skipped while CameraSetActivity is visible. The current container gets the value first
		// and dispatchAction runs only if it returns false; the cast requires the current fragment
		// to be a BaseContainerFragment.
		if(!CameraSetActivity.isVisible && !((BaseContainerFragment) getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container)).dispatchKeyCode(index))
		{
			dispatchAction(index);
		}
	}

	private void dispatchAction(int index)
	{
		// 2 shows the whiteboard toolbox, any other value hides it. In phone mode MainHandler
		// calls this with the local video state from message 206.
		if(index == 2)
		{
			whiteboardToolbar.show();
		}
		else
		{
			whiteboardToolbar.hide();
		}
	}

	public long getMobileIcon()
	{
		// Despite the name, returns a remote user id to show: the active bound selection when set;
		// else a remote main speaker with video on who is not bound; else the first room user who
		// is not local, not main speaker and not bound; else -1.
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
		// Despite the name, the insertion index into userIds: 0 for the local user, 1 or 0 for the
		// main speaker depending on local video, and the end of the list for everyone else.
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

	public ArrayList<Long> getRoomUserIds()
	{
		// Both getters return the live userIds list itself.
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


    public synchronized void setPrompt(View view) {
        // Shows the current request as a custom toast and does nothing without a request or with
        // an empty name. The name is capped at 60% of the screen width minus the suffix width, at
        // least 10. Example: 1080 wide with a 200 wide suffix gives 448. The next queued request
        // is checked 5 seconds later.
        LogUtil.logError("lcj", "----------------setPrompt currentQuestUserId = " + currentPermissionUserId);
        long bindUserId = UserManager.native_getUserBindIdById(currentPermissionUserId);
        String userName;
        if (bindUserId > 0) {
            userName = UserManager.native_getUserNameById(bindUserId);
        } else {
            userName = UserManager.native_getUserNameById(currentPermissionUserId);
        }

        if (currentPermissionUserId == 0 || userName == null || userName.length() < 1)
            return;
        LogUtil.logError("jin", "----------------setPrompt userName = " + userName);
        setSpeakingIndicatorVisible(true);
        Toast toast = new Toast(this);
        LinearLayout toastRoot = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.toast_custom, null);
        TextView contentTv = (TextView) toastRoot.findViewById(R.id.custom_toast_text);
        TextView text2 = (TextView) toastRoot.findViewById(R.id.custom_toast_text2);
        if (currentPermissionType == 1) {
            text2.setText(getString(R.string.EZ00159, ""));
        } else if (currentPermissionType == 2) {
            text2.setText(" " + getString(R.string.EZ00961));
        }
        contentTv.setText(userName);
        Point screenPoint = ScreenUtils.getScreenSize(this);
        float with = Layout.getDesiredWidth(text2.getText(), text2.getPaint());
        int maxWidth = (int) (screenPoint.x * 0.6 - with);
        if (maxWidth <= 10) {
            maxWidth = 10;
        }

        contentTv.setMaxWidth(maxWidth);
        toast.setView(toastRoot);
        toast.show();
        uiHandler.postDelayed(refreshRunnable, 5000);
    }

    public void showTitleAndBottom() {
        // A2 mode never shows the bars. Each call restarts the 5-second auto-hide, tells
        // progressListeners the title and bottom heights and moves the message toasts above the
        // bottom bar.
        if (isMeetingLoaded()) {
            return;
        }
        LogUtil.logDebug("MeetingHomeActivity ", "showTitleAndBottom floatUserVideo == null" + (floatUserVideo == null));
        uiHandler.removeCallbacks(hideBarsRunnable);
        titleLayout.setVisibility(View.VISIBLE);
        bottomScrollView.setVisibility(View.VISIBLE);
        updateCountdownDisplay(retryCount);
        if (floatUserVideo != null) {
            floatUserVideo.setExtraTop(titleLayout.getHeight());
            if (floatUserVideo.isViewAdded() && !floatUserVideo.isKeepPosition()) {
                floatUserVideo.updateLayoutPosition(true, floatUserVideo.getPosition().x, true, titleLayout.getHeight());
            }
        }

        uiHandler.postDelayed(hideBarsRunnable, 5000);

        barsHidden = false;
        setBarsVisible(true);

        int top = titleLayout.getHeight();
        int bottom = bottomScrollView.getHeight();
        for (IntPairCallback callback : progressListeners) {
            callback.onSizeChanged(top, bottom);
        }

        updateRecordIndicator(titleLayout.getHeight());
        MessageToastManager.getInstance().setOffsetY(bottomScrollView.getHeight());
    }

    public void hideTitleAndBottom() {
        // Locked bars stay. The title becomes GONE and the bottom bar INVISIBLE; the floating
        // video moves up to 5 dp from the top, and listeners get the loading bar height (or 0) and
        // 0.
        if (barsLocked) {
            return;
        }
        int extra;
        if (bottomBar.getVisibility() == View.VISIBLE) {
            extra = bottomBar.getHeight();
        } else {
            extra = 0;
        }

        titleLayout.setVisibility(View.GONE);
        bottomScrollView.setVisibility(View.INVISIBLE);

        if (floatUserVideo != null) {
            floatUserVideo.setExtraTop(extra);
            if (floatUserVideo.isViewAdded() && !floatUserVideo.isKeepPosition()) {
                floatUserVideo.updateLayoutPosition(true, floatUserVideo.getPosition().x, true, AppUtils.dipToPx(this, 5));
            }
        }

        barsHidden = true;
        setBarsVisible(false);

        for (IntPairCallback callback : progressListeners) {
            callback.onSizeChanged(extra, 0);
        }

        updateRecordIndicator(0);
    }

    private void setBarsVisible(boolean visible) {
    }

    private void resetHideTimer() {
        // Only visible bars restart the timer.
        if (!barsHidden && uiHandler != null && hideBarsRunnable != null) {
            uiHandler.removeCallbacks(hideBarsRunnable);
            // 回调5s后自动隐藏
            uiHandler.postDelayed(hideBarsRunnable, 5000);
        }
    }

    private synchronized void handleRequestMessage(final Message msg, int type) {
        // Only the chair queues requests from other users, and state 2 needs no queueing. State 0
        // withdraws the user; if that user was being prompted, the queue moves on. Any other state
        // replaces the type's list with just this user, so each type holds at most one id.
        // Example: user 12, type 2, state 1 gives {2: [12]}, then the queue runs.
        uiHandler.removeCallbacks(refreshRunnable);
        long userId = msg.arg1;
        int state = msg.arg2;

        if (state == 2) {
            return;
        }
        if (userId == localUserId
                || localUserId != UserManager.native_getChiarUserId()) {
            return;
        }
        ArrayList<Long> integers;
        boolean isUpdate = false;
        if (roomIdsByKind.containsKey(type)) {
            integers = roomIdsByKind.get(type);
        } else {
            integers = new ArrayList<Long>();
        }
        // An absent type gets an empty list even for a withdrawal; processPermissionQueue removes
        // empty lists later.
        roomIdsByKind.put(type, integers);

        if (state == 0) {
            LogUtil.logError("lcj", "-----------type = " + type + "-------requestState == ConfProtol.STATE_NONE-------");
            if (integers.contains(userId)) {//remove old data
                integers.remove(Long.valueOf(userId));
            }
            if (userId == currentPermissionUserId
                    && type == currentPermissionType) {
                if (integers.contains(userId)) {//remove old data
                    integers.remove(Long.valueOf(userId));
                }
                uiHandler.removeCallbacks(refreshRunnable);
                uiHandler.post(refreshRunnable);
                return;
            }
        } else {
            LogUtil.logError("lcj", "-----------type = " + type + "-------requestState != ConfProtol.STATE_NONE-------");
            isUpdate = true;
            integers.clear();
            if (!integers.contains(userId)) {
                integers.add(Long.valueOf(userId));
            }
        }

        if (!isUpdate) {
            return;
        }
        LogUtil.logError("lcj", "-------------add userId----------");
        uiHandler.removeCallbacks(refreshRunnable);
        uiHandler.post(refreshRunnable);
    }

    /**
     * filter the chat msg
     */
    private synchronized void handleChatMessage(Message msg) {
        Bundle b = msg.getData();
        // Messages without data are ignored.
        if (b == null) {
            return;
        }
        long srcUserID = b.getLong("srcUserId");
        long srcUserType = b.getLong("srcUserType");
        long srcLiveUserId = b.getLong("srcLiveUserId");
        String srcLiveUserName = b.getString("srcLiveUserName", "");

        long desUserId = b.getLong("dstUserId");
        long dstUserType = b.getLong("dstUserType");
        long dstLiveUserId = b.getLong("dstLiveUserId");

        long dwColor = b.getLong("dwColor");
        String chatMessage = b.getString("chatMsg");

        LogUtil.logDebug("MeetingHomeActivity ", "filterMsg-- srcUserId = " + srcUserID + " srcUserType = " + srcUserType
                + " srcLiveUserId = " + srcLiveUserId + " srcLiveUserName =" + srcLiveUserName);
        LogUtil.logDebug("MeetingHomeActivity ", "filterMsg-- desUserId = " + desUserId + " dstUserType = " + dstUserType
                + " dstLiveUserId = " + dstLiveUserId);
        // Counted only while the chat screen is closed: the total and per-sender counts grow, with
        // key 0 for broadcast chat, and the item is stored and shown as a toast. In A2 mode it is
        // also sent to the A2.
        if (!MeetingChatActivity.isActive) {
            appEntry.pendingCount++;

            UserInfoBase userInfo = new UserInfoBase();
            userInfo.setAvatarUrl(MeetingChatActivity.updateNetworkStatus());
            if (srcUserType == 7L) {
                userInfo.setUserIdWithName(srcUserID, srcLiveUserName);
            } else {
                userInfo.setUserId(srcUserID);
            }
            userInfo.setParentId(srcUserType);
            userInfo.setLastSeenTime(srcLiveUserId);
            userInfo.setJoinTime(dstUserType);
            userInfo.setLeaveTime(dstLiveUserId);
            userInfo.setLoginIdWithName(desUserId, getString(R.string.EZ00800));
            userInfo.setEnabled(true);
            userInfo.setEmail(chatMessage);
            userInfo.setTimestamp(System.currentTimeMillis());
            if (desUserId == 0) {//broadcast chat
                Integer count = appEntry.unreadCountByUser.get(0L);
                if (count == null) count = 0;

                appEntry.unreadCountByUser.put(0L, ++count);
            } else {//private chat
                Integer count = appEntry.unreadCountByUser.get(srcUserID);
                if (count == null) count = 0;

                appEntry.unreadCountByUser.put(srcUserID, ++count);
            }

            // The list size before adding decides the mark: sizes 0, 10, 20 and so on, so the 1st,
            // 11th and 21st items are selected.
            if (appEntry.recentItems.size() % 10 == 0) {
                userInfo.setSelected(true);
            } else {
                userInfo.setSelected(false);
            }
            appEntry.recentItems.add(userInfo);

            MessageToastManager.getInstance().showMessage(userInfo.getUserName() + ":" + userInfo.getEmail());
            if (AppState.getState() == 1) {
                SocketHelper.getInstance().syncChatMessage(userInfo.getTimestamp(), userInfo.getEmail(), userInfo.getUserName(), userInfo.getDisplayName(), new SocketHelper.Callback2<Boolean>() {
                    @Override
                    public void onResult(int status, Boolean aBoolean) {

                    }
                });
            }

        }

        // The badge is refreshed whether or not the message was counted.
        refreshUnreadCount();
    }


    public void refreshUnreadCount() {
        setUnreadCount(appEntry.pendingCount);
    }


    public void setUnreadCount(int count) {
        // 0 or less hides the badge, 1 to 99 shows the number, 100 or more shows "99+".
        if (countLabel != null) {
            if (count <= 0) {
                countLabel.setVisibility(View.GONE);
            } else {
                countLabel.setVisibility(View.VISIBLE);
                if (count <= 99) {
                    countLabel.setText(count + "");
                } else {
                    countLabel.setText("99+");
                }

            }
        }
    }

    private void applyMicState(int state) {
        // In A2 mode, states 0 and 2 switch the A2 sound off and on; state 1 is not sent.
        micState = state;
        refreshSpeakState();
        if (AppState.getState() == 1 && (state == 0 || state == 2)) {
            SocketHelper.getInstance().controlSoundVideo(state == 2 ? true : false, A2Base.A2MediaType.A2MT_SOUND, new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int status, Boolean aBoolean) {
                    LogUtil.logDebug("MeetingHomeActivity ", "toControlA2SoundVideo \u3000setMicCapState\u3000status = " + status + ",aBoolean = " + aBoolean);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Before step 6 the startup is abandoned: exitRequested stops a late result from
        // proceeding, the native task and timers are cancelled, the room is left and the screen
        // closed. After entry the exit dialog asks first.
        if (ConfDataContainer.getInstance().native_getAppStep() != 6) {
            exitRequested = true;
            cancelNativeTask();
            cancelTimer(enterTimer, enterTimerTask, -2);
            cancelTimer(loginTimer, loginTimerTask, -1);
            uiHandler.removeMessages(-2);
            uiHandler.removeMessages(-1);
            ConfDataContainer.getInstance().native_exitRoom();
            ConfDataContainer.getInstance().native_setAppStep(0);
            finishMeeting();
            return;
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the screen capture consent from onStartShareClicked; only RESULT_OK starts
        // sharing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            handleShareResult(resultCode, data);

        }
    }

    protected void handleShareResult(int resultCode, Intent data) {
        // When the whiteboard shows, window state 0 is written before capture starts; then the
        // host share page appears and the share state becomes 2.
        if (getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container) instanceof WBContainerFragment) {
            writeWndState(0);
        }
        shareManager.startCapture(resultCode, data);
        swapToHostShareContainer();
        hShareFragment.showSharingStatus();
        shareButton.setShareState(2);
        Toast.makeText(this, getString(R.string.EZ00791), Toast.LENGTH_SHORT).show();

        DeviceUtils.wakeScreen(this);
    }

    private void handleBackFragment() {
        Fragment Fragment = getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container);
        // A Refreshable container handles back itself by refreshing; otherwise the exit dialog
        // opens.
        if (Fragment instanceof Refreshable) {
            ((Refreshable) Fragment).refresh();
        } else {
            showExitDialog();
        }
    }

    public void showExitDialog() {
        String summary;
        // The chair's message depends on room size: fewer than 2 users, exactly 2, or more, with
        // the count of the others. Example: 5 users give 4.
        if (localUserId == chairUserId) {
            int roomUserCount = UserManager.native_getRoomUserCount() - 1 > 0
                    ? UserManager.native_getRoomUserCount() - 1 : 0;
            summary = UserManager.native_getRoomUserCount() < 2 ? getResources().getString(
                    R.string.EZ00089) : UserManager.native_getRoomUserCount() == 2 ? getResources()
                    .getString(R.string.EZ00090) : getResources().getString(R.string.EZ00092, roomUserCount);
        } else {
            summary = getResources().getString(R.string.EZ00088);
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(appContext);
        builder.setMessage(summary);
        builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isActive()) {
                    dialog.dismiss();
                }
                exitRoom();
                openPersonalHome();
            }
        });
        builder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isActive()) {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }


    protected void openPersonalHome() {
        // With a connected account socket the personal home opens and other activities finish;
        // otherwise only this screen closes.
        boolean isConnect = UserAccountManager.getInstance().isSocketConnected();
        if (isConnect) {
            Intent intent = new Intent(this, PersonalHomeActivity.class);
            startActivity(intent);
            ActivityStack.getInstance().finishNonHomeActivities();
        } else {
            AppUtils.finishWithTransition(this);
        }
    }

    public void exitRoom() {
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity  exitRoom");
        // Teardown order: timers; chair notifications (close message 264 and meeting deletion);
        // camera and video views; whiteboards (the chair clears all, others close their own);
        // native exit at step 11; chat counters; A2 leave with a 300-second heartbeat; A2 info.
        // AppState itself is not changed here.
        cancelTimers();
        cancelPollTimers();
        stopCountdownTimer();
        ShareDesktopFragment.setVncRunning(false);

        MRMeeting meeting = MeetingManager.getInstance().getCurrentMeeting();
        if (UserManager.native_getChiarUserId() == UserManager.native_getLocalUserId()) {
            meeting.setRealEndTime(System.currentTimeMillis());
            IMSocketHelper.getInstance().sendMeetingInfoMsg("MeetingHomeActivity ", meeting, UserManager.native_getChiarUserId(), 264, new IMSocketHelper.ResultCallback<ImUser.IMMsgData>() {
                @Override
                public void onResult(int status, ImUser.IMMsgData param) {
                    LogUtil.logDebug("MeetingHomeActivity ", "toNotifyMeetingState MT_MEETING_CLOSE_VALUE");
                }
            });
            IMSocketHelper.getInstance().deleteMeeting("MeetingHomeActivity ", MeetingManager.getInstance().getCurrentRoomNumber(), new IMSocketHelper.ResultCallback<Boolean>() {
                @Override
                public void onResult(int status, Boolean param) {
                    LogUtil.logDebug("MeetingHomeActivity ", "toClearMeetingNotifyUsers status = " + status);
                }
            });

        }

        RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(), 0);
        CameraControl.getInstance().stopCameraPreview();
        CameraControl.getInstance().closeCamera();
        RemoteVideoView.releaseAllVideos();
        RemoteVideoView.releasePreviewListeners();
        LocalVideoView.resetSurfaces();
        AppConstants.meetingActive = false;
        if (RoomUserInfo.native_isChairUser(UserManager
                .native_getLocalUserId())) {
            clearAllWhiteboards();
        } else {
            closeAllWhiteboards();
        }
        ScreenShareImpl.native_stopVncHost();
        ScreenShareImpl.native_stopVncView();
        ConfDataContainer.getInstance().native_exitRoom();
        ConfDataContainer.getInstance().native_setAppStep(11);

        AppConstants.exitedMeeting = true;

        // roomIdsByKind is only ever filled by handleRequestMessage and is not created here, hence
        // the null check.
        if (roomIdsByKind != null) {
            roomIdsByKind.clear();
        }

        if (appEntry != null) {
            appEntry.unreadCountByUser.clear();
            appEntry.pendingCount = 0;
            appEntry.recentItems.clear();
        }

        // A failing leave call is logged so the rest of the teardown still runs.
        try {
            SocketHelper.getInstance().leaveMeeting(0, new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int status, Boolean aBoolean) {
                    LogUtil.logDebug("MeetingHomeActivity ", "toLeaveMeeting = " + status + ",aBoolean = " + aBoolean);
                    SocketHelper.getInstance().setHeartBeatInterval(300000L);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppState.getState() == 1) {
            AppState.setA2Info((A2User.GetA2InfoRsp) null);
        }
        onRoomExited();
    }

    private void resetUnreadCount() {
        // Clears both unread counters and redraws the badge.
        appEntry.unreadCountByUser.clear();
        appEntry.pendingCount = 0;
        refreshUnreadCount();
    }

    public void replaceFragment(Fragment fragment) {
        // Each replace goes on the back stack and runs at once through executePendingTransactions,
        // so findFragmentById sees the new fragment right after. commitAllowingStateLoss lets it
        // run after onSaveInstanceState as well.
        LogUtil.logDebug("MeetingHomeActivity ", "replaceFragment " + fragment.toString());
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction
                .replace(R.id.meetinghome_fragment_container, fragment);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        updateBackground(fragment);
        postRecordIndicatorUpdate();
    }


    private void updateBackground(Fragment fragment) {
        // The rooms controller gets the join background, every other page the dark color.
        if (contentContainer == null || fragment == null) {
            return;
        }

        if (fragment instanceof RoomsControllerFragment) {
            contentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_meeting_join));
        } else {
            contentContainer.setBackgroundColor(getResources().getColor(R.color.bg_dark));
        }
    }

    public void addLocalSurface() {
        // Phone mode only; an existing view is replaced by a new 1x1 LocalVideoView.
        if (AppState.getState() == 1) {
            return;
        }
        if (selfVideoView != null) {
            removeLocalSurface();
        }
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity  addlocalSurface");
        selfVideoView = new LocalVideoView(this);
        WindowManager.LayoutParams lpParams = new WindowManager.LayoutParams(
                1, 1);
        selfVideoView.setLayoutParams(lpParams);
        localVideoContainer.addView(selfVideoView);
    }

    public void removeLocalSurface() {
        // Phone mode only: the floating video closes if it shows the local user, then the preview
        // stops and the container is emptied.
        if (AppState.getState() == 1) {
            return;
        }
        LogUtil.logDebug("MeetingHomeActivity ", "removelocalSurface");
        if (floatUserVideo.getUserId() == UserManager.native_getLocalUserId()) {
            dismissTileLayout();
        }
        CameraControl.getInstance().stopCameraPreview();
        localVideoContainer.removeAllViews();
        selfVideoView = null;
    }


    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // / Fragments Accessor

    public WhiteBoardToolbar getFloatingView() {
        // The floating whiteboard toolbox.
        return whiteboardToolbar;
    }


    protected void initNewFeatureView() {
        // The A2 button is hidden when RoomManager has no device ids, live support is hidden in
        // the China region, and closing the menu unlocks the bars and schedules the hide 5 seconds
        // later.
        containerView2 = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.layout_meeting_newfeature, null);
        Button voteButton = (Button) containerView2.findViewById(R.id.btn_vote);
        durationLabel = (TextView) containerView2.findViewById(R.id.tv_vote_num);

        Button a2Button = (Button) containerView2.findViewById(R.id.id_home_newfeature_a2);

        View dml = containerView2.findViewById(R.id.id_home_newfeature_line);

        Button peopleButton = (Button) containerView2.findViewById(R.id.btn_set);
        Button chatButton = (Button) containerView2.findViewById(R.id.btn_live_support);
        recordIcon = (ImageView) containerView2.findViewById(R.id.iv_hot_red);

        voteButton.setOnClickListener(this);

        if (RoomManager.getInstance().getDeviceIds().size() == 0) {
            a2Button.setVisibility(View.GONE);
            dml.setVisibility(View.GONE);
        } else {
            a2Button.setVisibility(View.VISIBLE);
            dml.setVisibility(View.VISIBLE);
        }

        peopleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenu();
                Intent intent = new Intent(MeetingHomeBaseActivity.this, MeetingControlActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
            }
        });
        a2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenu();
                registerListener();
            }
        });
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenu();
                LiveSupportManager.getInstance()
                        .showConversations();
            }
        });
        if (DeviceUtils.isChinaRegion()) {
            ((ViewGroup) chatButton.getParent()).setVisibility(View.GONE);
        }
        menuView = new MeetingMenuView(this, containerView2);
        // 菜单隐藏消失监听
        menuView.setDismissListener(new MeetingMenuView.DismissListener() {
            @Override
            public void onDismiss() {
                barsLocked = false;
                uiHandler.postDelayed(hideBarsRunnable, 5000L);
            }
        });
    }

    /**
     * 创建a2音量调节层
     */
    private void initVolumePopup() {
        // Full width, wrap height, transparent background; the inc and dec buttons stay disabled
        // and only change their images.
        titleBar = getLayoutInflater().inflate(R.layout.layout_a2volume, null);
        sharePopup = new PopupWindow(titleBar, -1, -2);
        sharePopup.setTouchable(true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setBackgroundDrawable(new ColorDrawable(0));
        sharePopup.setAnimationStyle(R.style.AnimTop3);
        final ImageButton incView = (ImageButton) titleBar.findViewById(R.id.meetingdefault_a2volume_inc);
        final ImageButton decView = (ImageButton) titleBar.findViewById(R.id.meetingdefault_a2volume_dec);
        final ImageButton muteView = (ImageButton) titleBar.findViewById(R.id.meetingdefault_a2volume_mute);
        final SeekBar volumeBar = (SeekBar) titleBar.findViewById(R.id.meetingdefault_a2volume_seekbar);
        titleBar.findViewById(R.id.meetingdefault_a2volume_space)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharePopup.dismiss();
                    }
                });
        incView.setEnabled(false);
        decView.setEnabled(false);
        muteView.setSelected(isBindToggled);
        muteView.setOnClickListener(new View.OnClickListener() {
            // The mute button flips playback like the speaker button and also clears the
            // remembered binding change.
            @Override
            public void onClick(View v) {
                isBindToggled = !isBindToggled;
                muteAudio(!isBindToggled);
                muteView.setSelected(isBindToggled);
                volumeBar.setSelected(isBindToggled);
                updateSpeakerButton();
                isBindStateChanged = false;
            }
        });
        volumeBar.setSelected(isBindToggled);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A forwarded change first turns playback on if it was off, then stores the
                // progress in a2Volume and sends it.
                if (!ignoreSeek) {
                    if (!isBindToggled) {
                        isBindToggled = true;
                        muteAudio(!isBindToggled);
                        muteView.setSelected(isBindToggled);
                        volumeBar.setSelected(isBindToggled);
                        updateSpeakerButton();
                    }
                    SocketHelper.getInstance()
                            .setVolume(a2Volume = progress, new SocketHelper.Callback2<Boolean>() {
                                @Override
                                public void onResult(int code, Boolean result) {
                                }
                            });
                }
                ignoreSeek = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                decView.setImageResource(R.drawable.a2volume_dec_active);
                incView.setImageResource(R.drawable.a2volume_inc_active);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                decView.setImageResource(R.drawable.a2volume_dec);
                incView.setImageResource(R.drawable.a2volume_inc);
            }
        });
    }

    private void showWhiteBoard() {
        // Needs message 2020 first, and a running screen share is stopped with a toast. The active
        // whiteboard is selected if its id is among pendingParams' keys, else the first key in
        // insertion order, and message 2012 is handled at once; an empty map opens a new
        // whiteboard. Example: keys "3" and "7": active 7 picks 7, active 9 picks 3.
        if (MeetingHomeBaseActivity.activeUserCount == 0) {
            Toast.makeText(this, getString(R.string.EZ00062), Toast.LENGTH_SHORT).show();
            return;
        }

        if (shareManager != null && shareManager.getState() != 2) {
            resetPageState();
            Toast.makeText(this, getString(R.string.EZ00793), Toast.LENGTH_SHORT).show();
        }

        swapToWhiteboard();
        LogUtil.logDebug("MeetingHomeActivity ", "native_getActiveWbId long = " + WhiteBoardImpl.native_getActiveWbId());
        LogUtil.logDebug("MeetingHomeActivity ", "native_getActiveWbId int = " +
                ((int) WhiteBoardImpl.native_getActiveWbId()));
        LogUtil.logDebug("MeetingHomeActivity ", "ownWBmap = " + pendingParams.toString());

        // 集合不为空时选中当前活动白板，没有则选第一个；集合为空时新开白板
        if (pendingParams == null || !pendingParams.isEmpty()) {
            Message msg = Message.obtain();
            msg.what = 2012;

            boolean isAssigned = false;
            for (Map.Entry<String, String> entry : pendingParams.entrySet()) {
                int destWBId = (int) WhiteBoardImpl.native_getActiveWbId();
                int deleKey = Integer.valueOf(entry.getKey());
                if (deleKey == destWBId) {
                    isAssigned = true;
                    msg.arg1 = destWBId;
                    break;
                }
            }
            if (!isAssigned) {
                for (Map.Entry<String, String> entry : pendingParams.entrySet()) {
                    msg.arg1 = Integer.parseInt(entry.getKey());
                    break;
                }
            }
            uiHandler.handleMessage(msg);
            WhiteBoardImpl.native_wbSelectWB(msg.arg1);
        } else {
            WhiteBoardImpl.native_wbOpenNew();
        }

        // Each opening starts with tool 0, black and the toolbox expanded.
        getFloatingView().selectTool(0);
        getFloatingView().setSelectedColor(WhiteBoardToolbar.COLOR_BLACK);
        getFloatingView().expandToolbox();
    }

    private void showLeaveConfirmDialog() {
        // Confirming leaves the whiteboard share through selectStatusIcons; cancelling does
        // nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.EZ00162))
                .setPositiveButton(getString(R.string.EZ00040),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                selectStatusIcons();
                            }
                        })
                .setNegativeButton(getString(R.string.EZ00041),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                            }
                        });
        AlertDialog d = builder.create();
        d.show();
    }

    /**
     * 退屏幕共享 状态切换
     */
    protected void selectStatusIcons() {
        // Back to video, share state 0, no share user and appStep 0.
        swapToMainContainer();
        shareButton.setShareState(0);
        RoomUserInfo.setShareUserId(-1L);
        appStep = 0;
    }

    /**
     * 关闭这个用户的所有当前在操作的白板
     */
    private static void closeAllWhiteboards() {
        cachedParams.remove(pendingParams);

        // The boards in pendingParams are closed on a new thread, which then empties the map.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, String> entry : pendingParams.entrySet()) {
                    WhiteBoardImpl.native_wbCloseWB(Long.valueOf(entry.getKey()));
                }
                pendingParams.clear();
            }
        }).start();
    }

    /**
     * 清除所有白板
     */
    private static void clearAllWhiteboards() {
        // pendingParams and the native boards are cleared on a new thread, cachedParams right
        // away.
        new Thread(new Runnable() {
            @Override
            public void run() {
                pendingParams.clear();
                WhiteBoardImpl.native_clearWB();
            }
        }).start();

        cachedParams.clear();
    }

    /**
     * 显示音量调节层
     *
     * @param v
     */
    private void toggleVolumePopup(View v) {
        if (sharePopup != null) {
            // Closing sets ignoreSeek first. Opening resyncs the mute state and sets the seek bar
            // to a2Volume before showing the popup below the anchor.
            if (sharePopup.isShowing()) {
                ignoreSeek = true;
                sharePopup.dismiss();
            } else {
                ImageButton incView = (ImageButton) titleBar.findViewById(R.id.meetingdefault_a2volume_inc);
                ImageButton decView = (ImageButton) titleBar.findViewById(R.id.meetingdefault_a2volume_dec);
                ImageButton muteView = (ImageButton) titleBar.findViewById(R.id.meetingdefault_a2volume_mute);
                SeekBar volumeBar = (SeekBar) titleBar.findViewById(R.id.meetingdefault_a2volume_seekbar);

                muteView.setSelected(isBindToggled);
                incView.setEnabled(false);
                decView.setEnabled(false);
                volumeBar.setSelected(isBindToggled);
                volumeBar.setProgress(a2Volume);
                titleBar.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                sharePopup.showAsDropDown(v);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        // On phones in A2 mode, volume key releases are swallowed. Tablets ask keyListener first
        // and, in A2 mode, reset the inc and dec images on release.
        if (!DeviceUtils.isTablet()) {
            if (AppState.getState() == 1) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    ret = true;
                }
            }
            if (!ret) {
                ret = super.onKeyUp(keyCode, event);
            }
        } else {
            if ((keyListener != null) && keyListener.onKeyUp2(keyCode, event)) {
                ret = true;
            } else if (AppState.getState() == 1
                    && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                ImageView decView = (ImageView) titleBar.findViewById(R.id.meetingdefault_a2volume_dec);
                decView.setImageResource(R.drawable.a2volume_dec);
                ImageView incView = (ImageView) titleBar.findViewById(R.id.meetingdefault_a2volume_inc);
                incView.setImageResource(R.drawable.a2volume_inc);

                ret = true;
            }

            if (!ret) {
                ret = super.onKeyUp(keyCode, event);
            }
        }
        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // keyListener comes first. In A2 mode the volume keys open the popup if it is closed and
        // move the seek bar by 10 within 0..100. Example: 95 up gives 100, 5 down gives 0, and -1
        // up gives 9. The seek bar listener then sends and stores the value unless ignoreSeek is
        // set.
        if ((keyListener != null) && keyListener.onKeyDown2(keyCode, event)) {
            ret = true;
        } else if (AppState.getState() == 1) {
            // intercept volume up and down keys when in meeting
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (speakerButton != null && !sharePopup.isShowing()) {
                    toggleVolumePopup(speakerButton);
                }
                SeekBar seekbar = (SeekBar) titleBar.
                        findViewById(R.id.meetingdefault_a2volume_seekbar);

                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    int vol = Math.max(0, Math.min(100, a2Volume - 10));
                    seekbar.setProgress(vol);

                    // change image to dec_active when ACTION_DOWN
                    ImageView decView = (ImageView) titleBar.findViewById(R.id.meetingdefault_a2volume_dec);
                    decView.setImageResource(R.drawable.a2volume_dec_active);

                    ret = true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    int vol = Math.max(0, Math.min(100, a2Volume + 10));
                    seekbar.setProgress(vol);

                    // change image to inc_active when ACTION_DOWN
                    ImageView incView = (ImageView) titleBar.findViewById(R.id.meetingdefault_a2volume_inc);
                    incView.setImageResource(R.drawable.a2volume_inc_active);

                    ret = true;
                }
            }
        }

        if (!ret) {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Long presses are only logged here; keyListener can still consume them.
        if (keyListener != null && keyListener.onKeyLongPress2(keyCode, event)) {
            ret = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                LogUtil.logDebug("MeetingHomeActivity ", "长按音量键 ");
            }
            ret = super.onKeyLongPress(keyCode, event);
        }
        return ret;
    }

    public ScreenShareManager getMeetingControl() {
        return shareManager;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (lastConfig == null) {
            lastConfig = new Configuration(getResources().getConfiguration());
        }
        // Only orientation changes, found by diffing against lastConfig, trigger the relayout: the
        // volume popup closes, the preview angle and floating video update, and in A2 mode a
        // resumed rooms controller is recreated. The menu closes on any change.
        int diff = newConfig.diff(lastConfig);
        lastConfig.setTo(newConfig);

        LogUtil.logVerbose("MeetingHomeActivity ", "onConfigurationChanged diff = " + diff);

        if ((diff & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION) {
            if (floatUserVideo != null) {
                LogUtil.logVerbose("MeetingHomeActivity ", "onConfigurationChanged," +
                        " isWindowShowing: " + floatUserVideo.isViewAdded() +
                        ", isVideoShowing: " + floatUserVideo.isLoadingHidden());
            } else {
                LogUtil.logVerbose("MeetingHomeActivity ", "onConfigurationChanged floatUserVideo == null");
            }
            if (sharePopup != null && sharePopup.isShowing()) {
                sharePopup.dismiss();
                LogUtil.logDebug("MeetingHomeActivity ", "a2音量条，消失");
            }

            CameraControl.getInstance().setPreviewDegree();
            if (floatUserVideo != null && floatUserVideo.isViewAdded()) {
                floatUserVideo.updateVideoLayout(true, true);
            }

            if (shareButton != null) {
                shareButton.updateLayout();
            }

            if (a2Id > 0L && roomsFragment != null && roomsFragment.isResumed()) {
                roomsFragment = RoomsControllerFragment.newInstance(a2Id);
                replaceFragment(roomsFragment);
            }
        }

        dismissMenu();
    }

    public void setKeyListener(KeyEventListener listener) {
        // Replaces any earlier listener.
        keyListener = listener;
    }

    /** Clears the key listener only if it is still the given one. */
    public void removeKeyListener(KeyEventListener listener) {
        if (keyListener == listener) {
            keyListener = null;
        }
    }

    private void cancelNativeTask() {
        // Cancels only the current startup action.
        if (meetingAction != null) {
            meetingAction.native_cancel();
        }
    }

    public void onStartupState(int state) {
        // States 1 to 3 and 5 to 7 are only logged. State 4 swaps the login timeout for the enter
        // timeout and shows a cancellable dialog; 8 closes it and cancels the timers; 11 cancels
        // the startup and opens the connect dialog.
        switch (state) {
            case 1:
                LogUtil.logInfo("MeetingHomeActivity ", "MeetingHomeActivity STARTUPSTATE_GETTINGVERSION");
                break;
            case 2:
                LogUtil.logInfo("MeetingHomeActivity ", "MeetingHomeActivity STARTUPSTATE_CONNECTINGSERVER");
                break;
            case 3:
                LogUtil.logInfo("MeetingHomeActivity ", "MeetingHomeActivity STARTUPSTATE_LOGININGROOM");
                break;
            case 4:
                cancelTimer(loginTimer, loginTimerTask, -1);
                uiHandler.removeMessages(-1);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.EZ00068);
                builder.setMessage(R.string.EZ00069);
                builder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelNativeTask();

                        // cancel() runs the cancel listener, which finishes the meeting, and then
                        // the dismiss listener cancels the enter timer.
                        dialog.cancel();
                    }
                });
                loadingDialog = builder.create();
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelNativeTask();
                        finishMeeting();
                    }
                });
                loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelTimer(enterTimer, enterTimerTask, -2);
                        uiHandler.removeMessages(-2);
                    }
                });
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();

                startHideTimer();
                break;
            case 5:
                LogUtil.logInfo("MeetingHomeActivity ", "MeetingHomeActivity STARTUPSTATE_INITIALIZINGCOMPONENT");
                break;
            case 6:
                LogUtil.logInfo("MeetingHomeActivity ", "MeetingHomeActivity STARTUPSTATE_INITIALIZINGAUDIODEVICE");
                break;
            case 7:
                LogUtil.logInfo("MeetingHomeActivity ", "MeetingHomeActivity STARTUPSTATE_INITIALIZINGVIDEODEVICE");
                break;
            case 8:
                dismissPendingDialog();
                cancelTimers();
                LogUtil.logInfo("MeetingHomeActivity ", "MeetingHomeActivity STARTUPSTATE_INITIALIZINGROOM");
                break;
            case 11:
                cancelNativeTask();
                cancelTimers();
                showConnectDialog();
                break;
            default:
                break;
        }
    }

    private void showConnectDialog() {
        // The dialog is built once: entered text restarts the startup with that key, and closing
        // it resets the step to 0 and finishes. exitRoom runs right after the dialog is shown.
        if (dataStore == null) {
            dataStore = new MeetingDataStore(this);
            dataStore.setListener(new MeetingDataStore.StoreListener() {
                @Override
                public void onTextChanged(String text) {
                    startRoomInBackground(text);
                }

                @Override
                public void onClosed() {
                    // 调接口，将appstate置为0
                    ConfDataContainer.getInstance().native_setAppStep(0);
                    finishMeeting();
                }
            });
        }
        if (!dataStore.isShowing()) {
            dataStore.show();
        }
        exitRoom();
    }





    public void addCallback(IntPairCallback callback) {
        progressListeners.add(callback);
    }

    public void removeCallback(IntPairCallback callback) {
        progressListeners.remove(callback);
    }

    /**
     * Registered for the A2 server login broadcast while resumed. With an A2 bound, control is
     * requested again with the previous session and server; status 0 sets the timezone and calls
     * the A2 back into the meeting by its id, any other status drops to phone mode. Without an A2
     * it only logs.
     */
    public class ReLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (a2Id != -1) {
                int preServer = SocketHelper.getInstance().getPreviousServerId();
                int preSession = SocketHelper.getInstance().getPreviousSessionId();

                LogUtil.logDebug("MeetingHomeActivity ", "再次拉取A2进会议室，mA2Id = " + a2Id + ",server = " + preServer + ",session = " + preSession);

                IMSocketHelper.getInstance().setUserState("MeetingHomeActivity ", 2, null);

                SocketHelper.getInstance().requestControlDetailed(a2Id, preSession, preServer,
                        new AppPreferences(MeetingHomeBaseActivity.this).getDeviceIdentifier(),"", new SocketHelper
                                .Callback2<A2User.GetA2ControlRsp>() {
                            @Override
                            public void onResult(int errcode, A2User.GetA2ControlRsp getA2ControlRsp) {
                                // When the response is null the owner state stays null; the value is
                                // not used further in this callback.
                                A2Base.A2StateType a2OwnerState = null;
                                if (getA2ControlRsp != null) {
                                    a2OwnerState = getA2ControlRsp.getState();
                                }
                                LogUtil.logError("MeetingHomeActivity ", "邀请A2加入会议 letA2Rejoin " + a2Id + ",status = " + errcode);
                                SocketHelper.getInstance().setHeartBeatInterval
                                        (30000L);

                                if (errcode == 0) {
                                    SocketHelper.getInstance().setTimezoneId(TimeZone.getDefault().getID(), new SocketHelper.Callback2<Boolean>() {
                                        @Override
                                        public void onResult(int errorCode, Boolean aBoolean) {
                                            LogUtil.logDebug("MeetingHomeActivity ", "toSetA2TimeZone status = " + errorCode + ",aBoolean = " + aBoolean);
                                        }
                                    });

                                    callRoomToMeeting((int) a2Id);

                                } else {
                                    if (uiHandler != null) {
                                        uiHandler.sendEmptyMessage(-2);
                                    }
                                }
                            }
                        });

            } else {
                LogUtil.logDebug("MeetingHomeActivity ", "收到登录拉取A2通知，但是 mA2Id = " + a2Id);
            }
        }
    }

    private boolean closeVideoRequestDialog(boolean softClose) {
        // Despite the name, acts on dataStore: a soft close deactivates it, a hard close dismisses
        // it. Returns false when it was not showing.
        boolean closed = true;
        if (dataStore != null && dataStore.isShowing()) {
            if (softClose) {
                dataStore.setActive(false);
            } else {
                dataStore.dismiss();
            }
        } else {
            closed = false;
        }
        return closed;
    }

    /**
     * Step 5 is recorded natively before the thread starts. A running worker is only interrupted,
     * not joined, so for a short time the old and new startup can overlap and both write
     * meetingAction.
     */
    private void startRoomInBackground(final String roomKey) {
        ConfDataContainer.getInstance().native_setAppStep(5);
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
        }
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                startupRoom(roomKey);
            }
        });
        workerThread.start();
    }

    private void startupRoom(String roomKey) {
        // Variant with a room key; it uses the system id variant when DeviceUtils.useSystemId is
        // true.
        ConfDataContainer.getInstance().native_useDefaultRoomNetSettings();
        if (DeviceUtils.useSystemId()) {
            RoomsDetailRsp rsp = RoomManager.getInstance().getCurrentRoom();
            int systemId = rsp != null ? rsp.getSystemId() : -1;
            meetingAction = new StartupRoomAction(systemId, roomKey);
        } else {
            meetingAction = new StartupRoomAction(roomKey);
        }
        meetingAction.native_setNotify(loadingHandler);
        meetingAction.native_execute();
    }

    private void cancelTimers() {
        // Cancels both timeouts and removes any -1 or -2 already queued on loadingHandler; the
        // fields keep the cancelled objects.
        cancelTimer(enterTimer, enterTimerTask, -2);
        cancelTimer(loginTimer, loginTimerTask, -1);
        loadingHandler.removeMessages(-2);
        loadingHandler.removeMessages(-1);
    }

    private void cancelTimer(Timer timer, TimerTask task, int what) {
        // Cancels whichever of the timer and task exist.
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
    }

    private void startExitTimer() {
        // Called from joinMeeting. The task runs on the timer thread, sends -1 to loadingHandler
        // and cancels both objects.
        if (loginTimer == null) {
            loginTimer = new Timer();
        }
        if (loginTimerTask == null) {
            loginTimerTask = new TimerTask() {
                @Override
                public void run() {
                    loadingHandler.sendEmptyMessage(-1);
                    cancelTimer(loginTimer, loginTimerTask, -1);
                }
            };
            // The task is armed only when loginTimerTask is null and the run body only cancels it,
            // never nulls it, so a second call after firing schedules nothing: the 90-second exit
            // fallback fires at most once per field lifetime.
            loginTimer.schedule(loginTimerTask, 90000L, 90000L);
        }
    }

    private void startHideTimer() {
        // Called for startup state 4; the task sends -2 to loadingHandler from the timer thread
        // and cancels both objects.
        cancelTimer(enterTimer, enterTimerTask, -2);
        enterTimer = null;
        enterTimerTask = null;
        if (enterTimer == null) {
            enterTimer = new Timer();
        }
        if (enterTimerTask == null) {
            enterTimerTask = new TimerTask() {
                @Override
                public void run() {
                    loadingHandler.sendEmptyMessage(-2);
                    cancelTimer(enterTimer, enterTimerTask, -2);
                }
            };
        }
        // Unlike startExitTimer, this schedule runs on every call, so any earlier timer and task
        // are cancelled and replaced with new objects first; java.util.Timer cannot schedule a
        // cancelled Timer or an already scheduled task.
        enterTimer.schedule(enterTimerTask, 90000L, 90000L);
    }

    /**
     * 通知error提示
     *
     * @param errorCode
     */
    protected void showErrorDialog(int errorCode) {
        // Nothing is shown while inactive. Codes 8461, 8450 and 8472 show dialogs that finish
        // through onErrorDismissed when closed by the button or by back; 8474 and any unlisted
        // code show a toast and finish at once.
        if (!isActive()) {
            return;
        }
        if (errorCode == 8461) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MeetingHomeBaseActivity.this);
            builder.setMessage(R.string.EZ00246);
            builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dlg = builder.create();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onErrorDismissed();
                }
            });

            // The dialog is centered.
            dlg.getWindow().setGravity(Gravity.CENTER);
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
        } else if (errorCode == 8450) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MeetingHomeBaseActivity.this);
            builder.setTitle(R.string.EZ00513);
            builder.setMessage(R.string.EZ00235);
            builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onErrorDismissed();
                }
            });
            builder.setOnCancelListener(leaveOnErrorCancel);
            AlertDialog dlg = builder.create();
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
        } else if (errorCode == 8472) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MeetingHomeBaseActivity.this);
            builder.setTitle(R.string.EZ00513);
            builder.setMessage(R.string.EZ00254);
            builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onErrorDismissed();
                }
            });
            builder.setOnCancelListener(leaveOnErrorCancel);
            AlertDialog dlg = builder.create();
            dlg.setCanceledOnTouchOutside(false);

            dlg.show();
        } else if (errorCode == 8474) {
            Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00056, Toast.LENGTH_SHORT).show();
            onErrorDismissed();
        } else if (errorCode == 8457) {
            // If a video request dialog was showing, it is soft-closed and only exitRoom runs; the
            // toast and onErrorDismissed happen only when no such dialog was open.
            if (!(closeVideoRequestDialog(true))) {
                Toast.makeText(this, ErrorCodeUtils.getMessageDefResId(errorCode), Toast.LENGTH_SHORT).show();
                onErrorDismissed();
            } else {
                exitRoom();
            }
        } else {
            Toast.makeText(MeetingHomeBaseActivity.this, ErrorCodeUtils.getMessageDefResId(errorCode), Toast.LENGTH_SHORT).show();
            onErrorDismissed();
        }
    }

    private void updateRecordIndicator(int marginTop) {
        // Chair only. Record states 0, 1 and 2 show the indicator, created once and attached to
        // contentContainer: 0 with a rotating loader, 1 blinking, 2 still. Other states remove it.
        // The top margin is the larger of the argument and the visible title height, plus 20 dp,
        // plus the switch button height and 20 dp when the default video page shows it.
        if (!isActive()) {
            return;
        }
        if (RoomUserInfo.native_isChairUser(localUserId)) {

            int state = RecordManager.getInstance().getState();

            if (state == 1
                    || state == 2
                    || state == 0) {
                int marginTop1 = Math.max(marginTop, getVisualTitleHeight());
                boolean exist = true;
                if (controlLayout == null) {
                    exist = false;
                    logoView = new ImageView(this);
                    logoView.setClickable(false);
                    logoView.setBackgroundResource(R.drawable.record_loading);

                    controlLayout = new RelativeLayout(this);
                    controlLayout.setPadding(0, 0, 0, 0);
                    RelativeLayout.LayoutParams logoViewLp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    logoViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    controlLayout.addView(logoView, logoViewLp);
                }
                switch (state) {
                    case 0: {
                        controlLayout.setBackgroundResource(R.drawable.record_bg);
                        logoView.setVisibility(View.VISIBLE);
                        startRecordRotation();
                    }
                    break;
                    case 1: {
                        controlLayout.setBackgroundResource(R.drawable.record_ing);
                        logoView.setVisibility(View.GONE);
                        startRecordBlink();
                    }
                    break;
                    case 2: {
                        controlLayout.setBackgroundResource(R.drawable.record_pause);
                        logoView.setVisibility(View.GONE);
                        stopRecordBlink();
                    }
                    break;
                    default:
                        break;
                }
                // Example at density 3 with a 120 px title: 120 + 60 = 180 px, plus 90 + 60 more
                // when a 90 px switch button shows.
                marginTop1 += AppUtils.dipToPx(this, 20.0F);
                if (videoFragment != null) {
                    VideoDefaultFragment defaultFragment = videoFragment.getDefaultFragment();
                    if (defaultFragment != null && defaultFragment.isResumed() && defaultFragment.isSelected()) {
                        ImageButton switchRender2Button = videoFragment.getDefaultFragment().getSwitchButton();

                        if (switchRender2Button != null
                                && switchRender2Button.getParent() != null
                                && switchRender2Button.getVisibility() == View.VISIBLE) {
                            defaultVolume = switchRender2Button.getMeasuredHeight()
                                    + AppUtils.dipToPx(this, 20.0F);
                            marginTop1 += (defaultVolume);
                        }
                    }
                }

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.setMargins(AppUtils.dipToPx(this, 20.0F), marginTop1, 0, 0);
                controlLayout.setLayoutParams(lp);
                if (!exist) {
                    contentContainer.addView(controlLayout);
                    controlLayout.bringToFront();
                }
            } else {
                if (controlLayout != null) {
                    ViewGroup vg = (ViewGroup) controlLayout.getParent();
                    vg.removeView(controlLayout);
                    stopRecordBlink();
                    controlLayout = null;
                    logoView = null;
                }
            }
        }
    }

    private void postRecordIndicatorUpdate() {
        // Runs 500 ms later on delayHandler and checks isActive again when it runs.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive()) {
                    int marginTop1 = isBarsHidden() ? 0 : titleLayout.getHeight();
                    updateRecordIndicator(marginTop1);
                }
            }
        }, 500);
    }

    /**
     * Screen share callbacks call shareManager directly, and that object exists only on API 21 and
     * later.
     */
    protected class ShareButtonClickListener implements EZShareButton.ShareStateListener {
        @Override
        public void onStartShareClicked() {
            // The share user is set before the consent screen; the result comes to
            // onActivityResult with request 1.
            RoomUserInfo.setShareUserId(localUserId);
            Intent captureIntent = shareManager.createCaptureIntent();
            startActivityForResult(captureIntent, 1);
        }

        @Override
        public void onStopHShareClicked() {
            // Pausing writes window state 0, sets share state 3 and clears the share user and
            // appStep.
            shareManager.pause();
            hShareFragment.showStoppedStatus();
            Toast.makeText(MeetingHomeBaseActivity.this, getString(R.string.EZ00792), Toast.LENGTH_SHORT).show();
            writeWndState(0);
            shareButton.setShareState(3);
            RoomUserInfo.setShareUserId(-1);
            appStep = 0;
        }

        @Override
        public void onStartHShareClicked() {
            // Resuming writes window state 1 and sets share state 2.
            RoomUserInfo.setShareUserId(localUserId);
            shareManager.resume();
            hShareFragment.refreshSharingStatus();
            Toast.makeText(MeetingHomeBaseActivity.this, getString(R.string.EZ00791), Toast.LENGTH_SHORT).show();
            writeWndState(1);
            shareButton.setShareState(2);
        }

        @Override
        public void onStopShareClicked() {
            // A full stop: capture and page state reset, video page, share state 0, no share user.
            resetPageState();
            hShareFragment.resetShareView();
            writeWndState(0);
            swapToMainContainer();
            Toast.makeText(MeetingHomeBaseActivity.this, getString(R.string.EZ00793), Toast.LENGTH_SHORT).show();
            shareButton.setShareState(0);
            RoomUserInfo.setShareUserId(-1);
            appStep = 0;
        }

        @Override
        public void onStartWhiteboardClicked() {
            // Marking is reset for all boards before the whiteboard opens, and the share state
            // becomes 1.
            RoomUserInfo.setShareUserId(localUserId);
            WhiteBoardImpl.native_wbAllowAllWBMarkState(0);
            showWhiteBoard();
            shareButton.setShareState(1);
        }

        @Override
        public void onStopWhiteboardClicked() {
            // Asks before leaving the whiteboard share.
            showLeaveConfirmDialog();
        }

        /**
         * Stops a running local screen share, for example before the whiteboard takes over.
         */
        public void release() {
            if (shareManager != null && shareManager.getState() != 2) {
                onStopShareClicked();
            }
        }
    }

    private void stopRecordBlink() {
        // Stops the rotation and cancels the blink; alpha returns to 1 only when a blink timer
        // existed.
        if (logoView != null) {
            logoView.clearAnimation();
        }
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTask.cancel();
            if (controlLayout != null) {
                controlLayout.setAlpha(1);
            }
        }
    }

    private void startRecordRotation() {
        // One turn every 2 seconds around the center, repeated without end; a running blink is
        // cancelled.
        if (logoView != null) {
            RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                    .RELATIVE_TO_SELF, 0.5f);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setFillAfter(true);
            rotate.setStartOffset(0);
            rotate.setDuration(2000);
            logoView.clearAnimation();
            logoView.setAnimation(rotate);
            logoView.startAnimation(rotate);
        }
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTask.cancel();
        }
    }

    /**
     * 刷新录屏状态
     */
    private void startRecordBlink() {
        // A new timer ticks every 800 ms from time 0 on its own thread. Each tick posts one
        // runnable to delayHandler, replacing a queued one, and it sets alpha 1 for odd ticks and
        // 0.3 for even ones. Example: tick 1 gives 1, tick 2 gives 0.3.
        if (logoView != null) {
            logoView.clearAnimation();
        }
        if (controlLayout != null) {
            if (blinkTimer != null) {
                blinkTimer.cancel();
                blinkTask.cancel();
            }
            blinkTimer = new Timer();
            blinkTask = new TimerTask() {
                int tick;
                Runnable runnable;

                @Override
                public void run() {
                    tick++;
                    if (runnable == null) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (controlLayout != null) {
                                    controlLayout.setAlpha(tick % 2 == 0 ? 0.3f : 1f);
                                }
                            }
                        };
                    }
                    delayHandler.removeCallbacks(runnable);
                    delayHandler.post(runnable);
                }
            };
            blinkTimer.schedule(blinkTask, 0, 800);
        }
    }

    private void dismissPendingDialog() {
        // Closes the startup-state-4 dialog when it is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public int getShareSource() {
        // Returns appStep, the last data-active window state.
        return appStep;
    }

    private void showVideoRequestDialog() {
        // Accept turns the camera on by clicking the camera button when it is off, then answers
        // the chair with command 2; reject answers 3. The dialog opens through a broadcast with
        // key_video_request true.
        MeetingVideoRequestDialogActivity.setListener(new MeetingVideoRequestDialogActivity.VideoRequestListener() {
            @Override
            public void accept() {
                if (isActive() && !cameraOn && cameraButton != null) {
                    cameraButton.callOnClick();
                }
                RoomUserInfo.native_sendControlCmd(2,
                        UserManager.native_getChiarUserId(), "");
                MeetingVideoRequestDialogActivity.setListener(null);
            }

            @Override
            public void reject() {
                RoomUserInfo.native_sendControlCmd(3,
                        UserManager.native_getChiarUserId(), "");
                MeetingVideoRequestDialogActivity.setListener(null);
            }
        });
        Intent intent = new Intent("action.receiver.galratra.VideoRequest");
        intent.putExtra("key_video_request", true);
        sendBroadcast(intent);
    }

    private void cancelVideoRequest() {
        // The same broadcast with false closes the request dialog.
        Intent intent = new Intent("action.receiver.galratra.VideoRequest");
        intent.putExtra("key_video_request", false);
        sendBroadcast(intent);
    }

    @Override
    protected void enableSpeaking() {
        setSpeakState(true);
        isMicOn = true;
        showTitleAndBottom();
    }

    @Override
    protected void disableSpeaking() {
        setSpeakState(false);
        showTitleAndBottom();
    }

    public boolean isSharingEnabled() {
        // Sharing is off in this class; showShareButton shows the button only when a subclass
        // returns true.
        return false;
    }

    public void notifyMessageListeners(String message) {
            // Listeners get the text in registration order; null entries are skipped.
            if (messageListeners != null) {
                for (StringCallback callback : messageListeners) {
                    if (callback != null) {
                        callback.onStringResult(message);
                    }
                }
            }
    }

    public void addMessageListener(StringCallback callback) {
        // A listener already present is not added twice.
        if (!messageListeners.contains(callback)) {
            messageListeners.add(callback);
        }
    }

    public void removeMessageListener(StringCallback callback) {
        if (messageListeners.contains(callback)) {
            messageListeners.remove(callback);
        }
    }


    public void addStateListener(BoolCallback callback) {
        // A null callback or a repeat is ignored.
        if (boolCallbacks == null) {
            boolCallbacks = new ArrayList<>();
        }
        if (callback != null && !boolCallbacks.contains(callback)) {
            boolCallbacks.add(callback);
        }
    }

    public void removeStateListener(BoolCallback callback) {
        if (boolCallbacks != null && callback != null && boolCallbacks.contains(callback)) {
            boolCallbacks.remove(callback);
        }
    }

    public void notifyStateListeners(boolean result) {
        // Listeners get the flag in registration order.
        if (boolCallbacks != null) {
            for (BoolCallback callback : boolCallbacks) {
                callback.onBoolResult(result);
            }
        }
    }
    /**
     * Startup preparation runs once per process, before the first video container is shown.
     */
    private void prepareStartup() {
        // Set once and never reset in this class.
        startupDone = true;
    }

    /**
     * Back in phone mode after the A2 left: local playback follows the speaker toggle again and
     * the bars and controls are rebuilt.
     */
    private void resetAfterA2Exit() {
        // Playback follows the speaker switch again.
        muteAudio(!isBindToggled);
        updateLoadingState();
        refreshControls();
    }

    /**
     * The chair's free time ran out: the meeting is closed on the server and the room left.
     */
    private void closeRoomForTimeLimit() {
        // The server is told first, then the room is left and the screen closed.
        closeMeeting();
        finishMeeting();
    }

    private void showTimeUpDialog(DialogInterface.OnClickListener listener) {
        // Not cancelable, so the listener's button is the only way out.
        if (isActive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.EZ01071);
            builder.setPositiveButton(R.string.EZ00040, listener);
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Called by updateShareButtonVisibility for the main speaker.
     */
    protected void showShareButton() {
        // Shown only when a subclass enables sharing.
        if (isSharingEnabled()) {
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hooks for the room types: a meeting has votes, a webinar has attendee rights.
     */
    protected void onRoomJoined() {
    }

    protected void onRoomExited() {
    }

    protected void loadWebinarInfo() {
    }

    protected void initMeetingExtras() {
        // Meetings load their votes after entry.
        refreshVoteList();
    }

    protected void refreshMeetingExtras() {
        // Runs on each resume to refresh the badges.
        updateVoteBadge();
        updateRecordTip();
        updateMoreIcon();
    }

    public void updateControlsVisibility() {
        // Same as refreshControls in this class.
        refreshControls();
    }

    /** An error dialog closed with back leaves the meeting screen, as its button does. */
    protected final DialogInterface.OnCancelListener leaveOnErrorCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Back on an error dialog leaves the meeting screen.
            onErrorDismissed();
        }
    };

    /**
     * An error dialog was closed: the meeting screen is left.
     */
    protected void onErrorDismissed() {
        // Every error path ends here.
        finishMeeting();
    }

    /**
     * Rebuilds the current container, for example after the local user's rights changed.
     */
    protected void refreshLayout() {
        // Uses containerPageIndex and the current mode.
        swapContainer();
    }

    public int getShareStatus() {
        // 0 when the button does not exist.
        return shareButton == null ? 0 : shareButton.getState();
    }

    public boolean isWebinarMeeting() {
        // True only for the webinar subclass.
        return this instanceof WebinarHomeAcitivty;
    }

    public void onBackClick() {
        onBackPressed();
    }

    /**
     * Changing the video layout only makes sense with more than one user.
     */
    public boolean canChangeView() {
        // Same rule as isMultiView.
        return isMultiView();
    }

    public boolean isVideoPageNeeded() {
        return isMultiView();
    }

    /**
     * The video mask and the speaker name follow the bars: shown with them, faded without.
     */
    public boolean isMaskOpaque() {
        // Opaque while the bars are visible.
        return !barsHidden;
    }

    public boolean shouldShowRemoteVideoText() {
        return !barsHidden;
    }



    /**
     * Reads the activity through a weak reference. A message is processed only while isActive
     * reports true, the activity is still referenced and UserBindManager did not consume it.
     * Several cases return early, which also skips the forwarding at the end.
     */
    private final class MainHandler extends Handler {
        private final WeakReference<MeetingHomeBaseActivity> activityRef;
        /**
         * Despite their names, lastVideoWidth and flags hold the last width and height seen by
         * message 273, shared by all users.
         */
        private int lastVideoWidth;
        private int flags;
        /**
         * Low byte of arg2 in message 204.
         */
        int speakState;
        Bundle alertBundle;

        MainHandler(MeetingHomeBaseActivity mainactivity) {
            activityRef = new WeakReference<>(mainactivity);
        }

        @Override
        public void handleMessage(Message msg) {
            MeetingHomeBaseActivity mainActivity = activityRef.get();
            LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity ====== msg what = " + msg.what + " arg1 = "
                    + msg.arg1 + ",arg2 = " + msg.arg2 + "process start ====");
            if (isActive() && mainActivity != null && !UserBindManager.getInstance().handleMessage(msg)) {
                switch (msg.what) {
                    // Back to phone mode: isCallInvite is cleared, the A2 leaves the meeting and
                    // the heartbeat returns to 300 seconds. Already in phone mode, nothing else
                    // happens; otherwise AppState 0, the page is rebuilt, and the local video
                    // state is reset and then, a second later, restored from the camera switch.
                    case -2: {
                        isCallInvite = false;
                        cancelPollTimers();
                        SocketHelper.getInstance().leaveMeeting(0, new SocketHelper.Callback2<Boolean>() {
                            @Override
                            public void onResult(int ret, Boolean aBoolean) {
                                LogUtil.logDebug("MeetingHomeActivity ", "toLeaveMeeting = " + ret + ",aBoolean = " + aBoolean);
                                SocketHelper.getInstance().setHeartBeatInterval(300000L);
                            }
                        });

                        if (!isActive() || AppState.getState() == 0) {
                            return;
                        }

                        AppState.setA2Info((A2User.GetA2InfoRsp) null);
                        AppState.setState(0);
                        swapContainer();

                        RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(), 0);
                        // Captured now because swapContainer and the refreshes can turn cameraOn
                        // off before the delayed run.
                        final boolean wasCameraOn = cameraOn;
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cameraOn = wasCameraOn;
                                showConfirmDialog(cameraOn);
                            }
                        }, 1000L);

                        resetAfterA2Exit();
                        // Hardware terminals outside I2S mode switch the sound mode.
                        if (DeviceUtils.isHardwareTerminal() && DeviceSoundManager.getInstance().isNotI2sMode()) {
                            onSoundModeChanged(true);
                        }
                        break;
                    }
                    case 20:
                        // Shows the prompt for the request processPermissionQueue just picked.
                        mainActivity.setPrompt(menuButton);
                        break;
                    case 200: {
                        // arg1 is a user id. Another user gets a name toast unless bound or in a
                        // webinar, and a user bound to the local user gets a toast. Binding, the
                        // indicator and the hook follow for every user.
                        int userid = msg.arg1;
                        if (localUserId != userid) {
                            String userName = UserManager.native_getUserNameById(userid);

                            long binduserid = UserManager.native_getUserBindIdById(userid);
                            if (binduserid <= 0L && !TextUtils.isEmpty(userName)) {
                                if (!(MeetingHomeBaseActivity.this instanceof WebinarHomeAcitivty)) {
                                    UserToastManager.getInstance().show(getString(R.string.EZ00765, userName),
                                            getString(R.string.EZ00765, ""));
                                }
                            } else if (binduserid == localUserId) {
                                Toast.makeText(appContext, getString(R.string.EZ00959), Toast.LENGTH_SHORT).show();
                            }
                        }
                        checkUserBindState((long) userid);
                        updateSpeakingIndicator();
                        onPreCreateHook();
                        break;
                    }
                    case 202: {
                        // The user in arg1 leaves the video order; the local user's unread counts
                        // are reset; a sharing user ends the share and the video page returns.
                        long nUserid = msg.arg1;
                        if (nUserid == UserManager.native_getLocalUserId()) {
                            resetUnreadCount();
                        }
                        if (userIds.contains(nUserid)) {
                            mainActivity.userIds.remove(Long.valueOf(nUserid));
                        }
                        refreshSpeakState();
                        checkUserBindState(nUserid);
                        updateSpeakingIndicator();
                        AudioEnergyManager.getInstance().onUserStateChanged(nUserid, true);
                        onPreCreateHook();

                        if (RoomUserInfo.isShareUser(nUserid)) {
                            RoomUserInfo.setShareUserId(-1L);
                            swapToMainContainer();
                            getToolbar().dismiss();
                        }
                        break;
                    }
                    case 204:
                        // The low byte of arg2 is the speak state. For the chair, state 1 is
                        // either granted at once or queued as type 2, depending on autoAgreeSpeak.
                        // State 1 for the local user shows a toast.
                        speakState = msg.arg2 & 0xff;
                        if (mainActivity.localUserId == chairUserId && speakState == 1) {
                            if (AppConstants.autoAgreeSpeak) {
                                RoomUserInfo.native_doSwitchSpeakState(msg.arg1, 2);
                            } else {
                                handleRequestMessage(msg, 2);
                            }
                        }
                        if (localUserId == msg.arg1 && speakState == 1) {
                            Toast.makeText(appContext, R.string.EZ00960, Toast.LENGTH_SHORT).show();
                        }

                        // On hardware terminals a granted state is turned back off when
                        // tryShowConfirmDialog(true) returns true.
                        if (DeviceUtils.isHardwareTerminal() && localUserId == msg.arg1 && speakState == 2
                                && tryShowConfirmDialog(true)) {
                            setSpeakState(false);
                        }

                        // showTitleAndBottom runs only when the mic was on and the state dropped to 0;
                        // it must run before isMicOn is cleared below, or the check would never
                        // pass.
                        if (isMicOn && speakState == 0) {
                            showTitleAndBottom();
                        }
                        // States 0 and 2 mean the mic is no longer on.
                        if (speakState == 0 || speakState == 2) {
                            isMicOn = false;
                        }

                        updateSpeakingIndicator();

                        // The mic button follows the local user or the user bound to it.
                        if ((msg.arg1 == mainActivity.localUserId)
                                || (msg.arg1 == UserManager.native_getUserBindedIdById(localUserId))) {
                            mainActivity.applyMicState(speakState);
                        }
                        break;
                    case 205:
                        // appStep is reset to 0 before the main speaker change is handled.
                        appStep = 0;
                        onMainSpeakerMessage(msg);
                        break;
                    case 206: {
                        // The low byte of arg2 is the video state: 2 adds a non-bound user to the
                        // order, 0 removes it. A change for the local user updates cameraOn and
                        // the button.
                        long usserid = msg.arg1;
                        int videoState = msg.arg2 & 0xff;
                        if (videoState == 2 && !UserBindManager.getInstance().isUserBound(usserid)) {
                            insertUserIntoOrder(usserid);
                        }
                        if (videoState == 0) {
                            mainActivity.userIds.remove(Long.valueOf(usserid));
                        }

                        for (Long id : userIds) {
                            LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity  userId = " + id.longValue());
                        }

                        RemoteVideoView.removeVideoViewsByUser(usserid, videoState == 2);
                        AudioEnergyManager.getInstance().onVideoStateChanged(usserid, videoState == 2);
                        postRecordIndicatorUpdate();

                        if (usserid == localUserId) {
                            cameraOn = (videoState == 2);
                            updateCameraButton();
                        }
                        LogUtil.logDebug("MeetingHomeActivity ", "USERVIDEOSTATE arg2 " + msg.arg2);
                        break;
                    }
                    case 207:
                        LogUtil.logDebug("dbg", "--screen share arg1 = " + msg.arg1);
                        // A toast for other users when arg2 is not 2.
                        if (msg.arg2 != 2 && msg.arg1 != UserManager.native_getLocalUserId()) {
                            Toast.makeText(MeetingHomeBaseActivity.this, getString(R.string.EZ00176),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 213:
                        // For the local user an alert broadcast goes out unless arg2 is 8478, and
                        // unread counts are reset.
                        if (msg.arg1 == mainActivity.localUserId) {
                            if (msg.arg2 != 8478) {
                                String alterbody = mainActivity.getResources().getString(R.string.EZ00086);
                                Bundle bundle = new Bundle();
                                bundle.putInt("AlertUsertype", 1);
                                bundle.putString("AlertMessageBody", alterbody);
                                AppUtils.sendBroadcastWithExtras(mainActivity, bundle, "action.receiver.galratra.AlertUser");
                            }
                            resetUnreadCount();
                        }
                        onPreCreateHook();
                        break;
                    case 219:
                        // Later chair checks in this class use this id.
                        mainActivity.chairUserId = msg.arg1;
                        break;
                    case 220: {
                        // The new subject is broadcast locally and stored in MeetingManager.
                        String roomName = msg.getData().getString("MeetingSubject");
                        AppConstants.subjectChanged = true;
                        Intent intent = new Intent("com.galratra.customActionChangeSubject");
                        intent.putExtra("refreshMeetingName", roomName);
                        LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(intent);
                        MeetingManager.getInstance().setCurrentRoomName(roomName);
                        break;
                    }
                    case 221:
                        // isCancelled records arg1 == 2 even when appStep is not 10, but then the
                        // message stops here without forwarding. In A2 mode, arg1 2 shows the
                        // whiteboard unless already shown; otherwise the toolbox hides when local
                        // marking is off.
                        isCancelled = msg.arg1 == 2;
                        if (appStep != 10) {
                            return;
                        }
                        if (AppState.getState() == 1) {
                            if (msg.arg1 == 2) {
                                if (!WBContainerFragment.isShown) {
                                    swapToWhiteboard();
                                    getToolbar().dismiss();
                                }
                            } else if (!WhiteBoardImpl.getLocalWBMarkState()) {
                                getFloatingView().hide();
                            }
                        }
                        getFloatingView().setMarkSelected(msg.arg1 == 2);
                        break;
                    case 238: {
                        // Drops every pending uiHandler message and callback, including the
                        // auto-hide and request runnables. A chair with arg1 1 closes the room
                        // after the dialog info request whatever its outcome, broadcasting the
                        // info first when it has a pop_url. Everyone else gets an alert broadcast.
                        uiHandler.removeCallbacksAndMessages(null);
                        alertBundle = new Bundle();
                        LogUtil.logDebug("MeetingHomeActivity ",
                                "\u514d\u8d39\u65f6\u957f\u5230\u4e86\uff0c \u5f39\u6846\u5173\u95ed\u4f1a\u8bae\u5ba4 (msg.arg1 = "
                                        + msg.arg1);
                        if (msg.arg1 == 1
                                && UserManager.native_getLocalUserId() == UserManager.native_getChiarUserId()) {
                            MeetingManager.getInstance().loadTimeDialogInfo(LoginParam.native_getKeyCode(), 0,
                                    new ResultCallback<DialogInfoRsp>() {
                                        @Override
                                        public void onResult(int result, DialogInfoRsp rsp) {
                                            if (result == 0) {
                                                if (rsp != null && !TextUtils.isEmpty(rsp.pop_url)) {
                                                    Intent intent = new Intent("action.receiver.galratra.MeetingTime");
                                                    intent.putExtra("MeetingTimeDialogInfo", rsp);
                                                    sendBroadcast(intent);
                                                    closeRoomForTimeLimit();
                                                } else {
                                                    closeRoomForTimeLimit();
                                                }
                                            } else {
                                                closeRoomForTimeLimit();
                                            }
                                        }
                                    });
                            break;
                        }
                        String alterbody = getString(R.string.EZ01071);
                        alertBundle.putInt("AlertUsertype", 1);
                        alertBundle.putString("AlertMessageBody", alterbody);
                        resetUnreadCount();
                        AppUtils.sendBroadcastWithExtras(mainActivity, alertBundle, "action.receiver.galratra.AlertUser");
                        break;
                    }
                    case 239:
                        // Chair only, arg1 2: obj is the remaining minutes as text, and a parse
                        // failure stops the message here. A positive value shows the countdown and
                        // loads the dialog info; 0 in A2 mode shows the time-up dialog; -1 stops
                        // the countdown. Example: "5" starts 300 seconds.
                        if (msg.arg1 == 2
                                && UserManager.native_getLocalUserId() == UserManager.native_getChiarUserId()) {
                            String value = (String) msg.obj;
                            int remainingTime;
                            try {
                                remainingTime = Integer.valueOf(value);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            setCountdownActive(remainingTime > 0);
                            startCountdown(remainingTime);
                            if (remainingTime > 0) {
                                MeetingManager.getInstance().loadTimeDialogInfo(LoginParam.native_getKeyCode(),
                                        remainingTime, new ResultCallback<DialogInfoRsp>() {
                                            @Override
                                            public void onResult(int result, DialogInfoRsp rsp) {
                                                if (result == 0 && rsp != null && !TextUtils.isEmpty(rsp.pop_url)) {
                                                    Intent intent = new Intent("action.receiver.galratra.MeetingTime");
                                                    intent.putExtra("MeetingTimeDialogInfo", rsp);
                                                    sendBroadcast(intent);
                                                }
                                            }
                                        });
                                break;
                            }
                            if (remainingTime == 0 && AppState.getState() == 1) {
                                showTimeUpDialog(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                            }
                        }
                        break;
                    case 254: {
                        // Window state: appStep takes bDataActive. 0 clears the share user;
                        // otherwise a positive arg2 becomes the share user, and a remote one
                        // resets the local share.
                        RoomWndState wndState = (RoomWndState) msg.obj;
                        appStep = wndState.bDataActive;

                        if (appStep == 0) {
                            RoomUserInfo.setShareUserId(-1L);
                        } else if (msg.arg2 > 0) {
                            if (msg.arg2 != localUserId) {
                                resetShareState();
                            }
                            RoomUserInfo.setShareUserId(msg.arg2);
                        }

                        LogUtil.logDebug("MeetingHomeActivity ", "mainactivity 254 msg what = " + msg.what + "  bmode = "
                                + wndState.bMode + "  bDataActive = " + wndState.bDataActive + " bfull = "
                                + wndState.bFull + "  dwUserID = " + wndState.dwUserID);

                        // 1 shows the share page and 0 the video page. 10 and above show the
                        // whiteboard only in phone mode, when isCancelled, or for the chair in A2
                        // mode. For 0 and 1 the chair resets marking.
                        if (appStep == 1) {
                            swapToShareContainer();
                            getToolbar().dismiss();
                        } else if (appStep == 0) {
                            swapToMainContainer();
                            getToolbar().dismiss();
                        } else if (appStep >= 10 && (AppState.getState() != 1 || isCancelled
                                || AppState.getState() == 1 && localUserId == UserManager.native_getChiarUserId())) {
                            swapToWhiteboard();
                            getToolbar().dismiss();
                        }

                        if ((appStep == 1 || appStep == 0) && UserManager.native_getChiarUserId() == localUserId) {
                            WhiteBoardImpl.native_wbAllowAllWBMarkState(0);
                        }

                        postRecordIndicatorUpdate();
                        break;
                    }
                    case 260:
                        // Chat goes through handleChatMessage.
                        handleChatMessage(msg);
                        break;
                    case 270: {
                        // Video parameters of user arg1 go to the floating video when it is
                        // attached.
                        long iUserId1 = msg.arg1;
                        Bundle bundle1 = RemoteVideoView.getVideoParam(iUserId1);
                        if (bundle1 != null) {
                            if (floatUserVideo != null && floatUserVideo.isViewAdded()) {
                                floatUserVideo.updateRemoteVideoInfo(msg.arg1, bundle1);
                            }
                            LogUtil.logDebug("MeetingHomeActivity ", "user = " + UserManager.native_getUserNameById(iUserId1)
                                    + ",nFrameRate =" + bundle1.getInt("nFrameRate") + ",nBitrate ="
                                    + bundle1.getInt("nBitrate") + ",nEncoderID =" + bundle1.getInt("nEncoderID")
                                    + ",dwWidth =" + bundle1.getInt("dwWidth") + ",dwHeight =" + bundle1.getInt("dwHeight"));
                        }
                        break;
                    }
                    case 273: {
                        // A size change is checked against the last size seen from any user.
                        // Example: last 640x360, now 1280x720, so onVideoSizeChanged runs. The
                        // sizes are stored either way.
                        long iUserId = msg.arg1;
                        int iMediaID = msg.arg2;
                        Bundle bundle = RemoteVideoView.getVideoParam(iUserId);
                        if (bundle != null) {
                            int videoWidth = bundle.getInt("dwWidth");
                            int videoHeight = bundle.getInt("dwHeight");
                            boolean isChange = lastVideoWidth != videoWidth || flags != videoHeight;
                            if (isChange) {
                                if (floatUserVideo != null && floatUserVideo.isViewAdded()) {
                                    floatUserVideo.onVideoSizeChanged(iUserId, videoWidth, videoHeight);
                                }
                                LogUtil.logDebug("MeetingHomeActivity ", String.format(AppState.locale,
                                        "REMOTEVIDEORESCHANGED userId = %d, mediaId = %d, width = %d, height = %d",
                                        iUserId, iMediaID, videoWidth, videoHeight));
                            }
                            lastVideoWidth = videoWidth;
                            flags = videoHeight;
                        }
                        break;
                    }
                    case 274:
                        // Marks first video data for the user in the views and the audio energy
                        // manager.
                        RemoteVideoView.notifyVideoData(msg.arg1);
                        AudioEnergyManager.getInstance().markVideoReady(msg.arg1);
                        break;
                    case 275: {
                        // arg1 is the source user and arg2 the vote id; both must be positive. The
                        // detail is loaded with the account id when its socket is connected, else
                        // the local id; result 0 with data closes the menu and broadcasts
                        // vote_info.
                        int userSrcId = msg.arg1;
                        int voteId = msg.arg2;
                        if (voteId > 0 && userSrcId > 0) {
                            LogUtil.logInfo("MeetingHomeActivity ",
                                    "STARTVOTE - userSrcId = " + userSrcId + " voteId = " + voteId);
                            boolean running = UserAccountManager.getInstance().isSocketConnected();
                            final long userId = running ?
                                    UserManager.native_getAccountUserId() : UserManager.native_getLocalUserId();
                            MeetingManager.getInstance().loadVoteDetail(voteId,
                                    userId,
                                    running,
                                    new ResultCallback<MeetingVoteDetailInfo>() {
                                        @Override
                                        public void onResult(int result, MeetingVoteDetailInfo info) {
                                            LogUtil.logInfo("MeetingHomeActivity ",
                                                    "getMeetingVoteDetail - code = " + result + " data = "
                                                            + (info == null ? null : info.toString()));
                                            if (isActive()) {
                                                switch (result) {
                                                    case 0:
                                                        if (info != null) {
                                                            dismissMenu();
                                                            Intent intent = new Intent("action.receiver.galratra.VoteNotify");
                                                            intent.putExtra("vote_info", info);
                                                            getApplication().sendBroadcast(intent);
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    });
                        }
                        break;
                    }
                    case 276: {
                        // arg1 is the command, arg2 the sender and obj the text content.
                        int changeType = msg.arg1;
                        long arg2 = msg.arg2;
                        String cmds = (String) msg.obj;
                        processControlCmd(changeType, arg2, cmds);
                        break;
                    }
                    case 281:
                        // The offline tip follows the reconnect state; 283 also broadcasts an
                        // alert.
                        mainActivity.offlineTipText.setVisibility(View.VISIBLE);
                        LogUtil.logInfo("MeetingHomeActivity ", "MessageDef.MAINSESSION_RECONNECTING");
                        break;
                    case 282:
                        mainActivity.offlineTipText.setVisibility(View.INVISIBLE);
                        LogUtil.logInfo("MeetingHomeActivity ", "MessageDef.MAINSESSION_RECONNECTED");
                        break;
                    case 283: {
                        LogUtil.logInfo("MeetingHomeActivity ", "MessageDef.MAINSESSION_CLOSED");
                        mainActivity.offlineTipText.setVisibility(View.VISIBLE);
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("AlertUsertype", 1);
                        bundle1.putString("AlertMessageBody",
                                mainActivity.getResources().getString(R.string.EZ00078));
                        AppUtils.sendBroadcastWithExtras(mainActivity, bundle1, "action.receiver.galratra.AlertUser");
                        break;
                    }
                    case 551: {
                        // When the local user gets arg2 8473 while the camera is on, the camera
                        // button is clicked to turn it off and a toast shows.
                        long userId = msg.arg1;
                        int mute = msg.arg2;
                        if (userId == localUserId && mute == 8473 && cameraOn) {
                            if (cameraButton != null) {
                                cameraButton.callOnClick();
                            }
                            UserToastManager.getInstance().show(getString(R.string.EZ00766));
                        }
                        break;
                    }
                    case 552:
                        onPreCreateHook();
                        break;
                    case 2020:
                        activeUserCount = 1;
                        break;
                    default:
                        break;
                }

                if (AppState.getState() == 0) {
                    if (msg.what == 206 && msg.arg1 == localUserId) {
                        handleFragmentAction(msg.arg2 & 0xff);
                    } else {
                        for (BaseContainerFragment containerFragment : mainActivity.containerFragments) {
                            containerFragment.handleMessage2(msg);
                        }
                    }
                } else {
                    if (roomsFragment != null) {
                        roomsFragment.handleMessage2(msg);
                    }

                    if (whiteboardFragment != null) {
                        whiteboardFragment.handleMessage2(msg);
                    }
                }

                for (MessageCallback item : eventItems) {
                    item.handleMessage2(msg);
                }

                if (msg.what >= 2010 && msg.what <= 2021 && !WhiteBoardFragment.isLive) {
                    Message m = Message.obtain(msg);
                    LogUtil.logDebug("MeetingHomeActivity ", "add wb message to temp msg what = " + m.what);
                    pendingMessages.add(m);
                }

                if ((msg.what == 207 || msg.what == 550) && !ShareDesktopFragment.active) {
                    Message m = Message.obtain(msg);
                    LogUtil.logDebug("MeetingHomeActivity ", "add sharoscreen message to temp msg what = " + m.what);
                    deferredMessages.add(m);
                }

                if (msg.what == 2011 && WhiteBoardImpl.native_getWBCount() == 0) {
                    Toast.makeText(mainActivity, R.string.EZ00166, Toast.LENGTH_SHORT).show();
                    pendingMessages.clear();
                    pendingParams.clear();
                }

                LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity ======msg what = " + msg.what + " arg1 = "
                        + msg.arg1 + ",arg2 = " + msg.arg2 + " process finished=======");
            }
        }
    }
}
