package com.galratra.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.custom.RemoteVideoView;
import com.galratra.android.custom.RoomWndState;
import com.galratra.android.data.MeetingDataStore;
import com.galratra.android.e.FragmentActionListener;
import com.galratra.android.e.MessageCallback;
import com.galratra.android.fragments.BaseContainerFragment;
import com.galratra.android.fragments.HShareContainerFragment;
import com.galratra.android.fragments.RoomsControllerFragment;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.ShareDesktopFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.fragments.WBContainerFragment;
import com.galratra.android.fragments.WhiteBoardFragment;
import com.galratra.android.http.bean.DialogInfoRsp;
import com.galratra.android.http.bean.MeetingVoteDetailInfo;
import com.galratra.android.manager.AudioEnergyManager;
import com.galratra.android.manager.DeviceSoundManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.manager.UserToastManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.MyAction;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.nativeclass.WhiteBoardImpl;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.view.FloatUserVideo;
import com.galratra.android.view.LoadingDialog;
import com.galratra.android.view.WhiteBoardToolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

public class MeetingHomeBaseActivity extends MeetingBaseActivity implements RoomsCallback, FragmentActionListener,
        SelectRoomsDlgFragment.OnRoomSelectedListener, VerificationDlgFragment.VerificationCallback,
        RecordManager.ManagerEventListener, UserBindManager.UserBindListener, IMSocketHelper.TextListener,
        SocketHelper.NotifyListener, SocketHelper.ConnectionListener, WhiteBoardToolbar.ToolboxStateListener {
    public static LocalVideoView localVideoView = null;
    protected HShareContainerFragment hShareFragment;
    public static ArrayList<MessageCallback> eventItems = new ArrayList<>();
    public static boolean isInitialized = false;
    public static LinkedHashMap<String, String> pendingParams = new LinkedHashMap<>();
    public static int activeUserCount = 0;

    private WhiteBoardToolbar floatingView;
    protected ImageButton cameraButton;
    private FrameLayout fragmentContainer;

    protected WBContainerFragment whiteboardFragment;

    private OrientationEventListener orientationListener;
    private long a2Id;

    private boolean isMicOn = false;
    private Context appContext = this;

    boolean captureEnabled;
    private AudioManager audioManager;

    protected List<BaseContainerFragment> containerFragments;
    protected MyAction meetingAction;

    public static boolean cameraOn;
    private RoomsControllerFragment roomsFragment;

    private boolean isCancelled;
    private Timer countdownTimer;
    private boolean isCallInvite;
    protected long localUserId;
    protected ArrayList<Long> userIds;
    protected ImageButton menuButton;
    private LoadingDialog keyHandler;
    private MeetingDataStore meetingDataStore;

    private static class ToastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.shouldShowNetworkTip(context)) {
                Toast.makeText(context, R.string.EZ00263, Toast.LENGTH_LONG).show();
            }
        }
    }

    private Handler uiHandler = new MainHandler(this);

    private static HashMap<Integer, ArrayList<Long>> roomUserIdMap;

    // Copies of whiteboard and screen share messages that arrive while those views are not shown
    public ArrayList<Message> pendingMessages, deferredMessages;

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            processPermissionQueue();
        }
    };

    private Thread workerThread;

    private long chairUserId = -1L;

    private ArrayList<IntPairCallback> progressListeners = new ArrayList<>();

    private TextView offlineTipText;

    private int defaultVolume = 100;

    private boolean barsLocked = false;

    private int appStep = 0;

    private FloatUserVideo floatUserVideo;

    public interface StringCallback {
        void onStringResult(String s);
    }

    public interface BoolCallback {
        void onBoolResult(boolean b);
    }

    public interface KeyEventListener {
        boolean onKeyDown2(int keyCode, KeyEvent event);
        boolean onKeyUp2(int keyCode, KeyEvent event);
        boolean onKeyLongPress2(int keyCode, KeyEvent event);
    }

    public interface IntPairCallback {
        void onSizeChanged(int width, int height);
    }

    private final class MainHandler extends Handler {
        private final WeakReference<MeetingHomeBaseActivity> activityRef;
        private int lastVideoWidth;
        private int flags;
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
            // Messages are handled only while the activity is active and still reachable through
            // the weak reference, and only when UserBindManager did not already consume them;
            // otherwise every step below, including the fan-out to fragments and callbacks, is
            // skipped.
            if (isActive() && mainActivity != null && !UserBindManager.getInstance().handleMessage(msg)) {
                switch (msg.what) {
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

                        // The leave request above is sent even when this check returns early, so
                        // the heartbeat interval is still changed by its callback after the
                        // activity stops being active or when the state is already 0.
                        if (!isActive() || AppState.getState() == 0) {
                            return;
                        }

                        AppState.setA2Info((A2User.GetA2InfoRsp) null);
                        AppState.setState(0);
                        swapContainer();

                        RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(), 0);
                        // The camera flag is captured before the local video state is set to 0, so
                        // the delayed confirm dialog restores and shows the value the user had
                        // before leaving.
                        final boolean wasCameraOn = cameraOn;
                        // The one second delay lets swapContainer and resetAfterA2Exit finish
                        // before the dialog reads the camera flag.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cameraOn = wasCameraOn;
                                showConfirmDialog(cameraOn);
                            }
                        }, 1000L);

                        resetAfterA2Exit();
                        if (DeviceUtils.isHardwareTerminal() && DeviceSoundManager.getInstance().isNotI2sMode()) {
                            applyDeviceSoundMode();
                        }
                        break;
                    }
                    case 20:
                        mainActivity.setPrompt(menuButton);
                        break;
                    case 200: {
                        int userid = msg.arg1;
                        if (localUserId != userid) {
                            String userName = UserManager.native_getUserNameById(userid);

                            long binduserid = UserManager.native_getUserBindIdById(userid);
                            // A user with no bound id (zero or negative) and a non-empty name gets
                            // a join toast; a user bound to the local user instead gets the
                            // bound-device toast.
                            if (binduserid <= 0L && !TextUtils.isEmpty(userName)) {
                                // Webinar screens skip the join toast for unbound users.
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
                        long nUserid = msg.arg1;
                        if (nUserid == UserManager.native_getLocalUserId()) {
                            resetUnreadCount();
                        }
                        // userIds holds Long values, so the arg1 int is widened to long first;
                        // removing by Long.valueOf removes the element rather than an index.
                        if (userIds.contains(nUserid)) {
                            mainActivity.userIds.remove(Long.valueOf(nUserid));
                        }
                        refreshSpeakState();
                        checkUserBindState(nUserid);
                        updateSpeakingIndicator();
                        AudioEnergyManager.getInstance().onUserStateChanged(nUserid, true);
                        onPreCreateHook();

                        // When the departing user was sharing, the share owner is cleared with -1
                        // and the view returns to the main container.
                        if (RoomUserInfo.isShareUser(nUserid)) {
                            RoomUserInfo.setShareUserId(-1L);
                            swapToMainContainer();
                            getToolbar().refresh();
                        }
                        break;
                    }
                    case 204:
                        // Only the low byte of arg2 carries the speak state; the states tested
                        // here are 0, 1 and 2.
                        speakState = msg.arg2 & 0xff;
                        // A request to speak (state 1) reaches the chair, who either grants it at
                        // once with state 2 when autoAgreeSpeak is set or is shown a request
                        // prompt.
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

                        if (DeviceUtils.isHardwareTerminal() && localUserId == msg.arg1 && speakState == 2
                                && checkSpeakPermission(true)) {
                            setSpeakEnabled(false);
                        }

                        // onSpeakRevoked runs only when the mic was on and the state dropped to 0;
                        // it must run before isMicOn is cleared below, or the check would never
                        // pass.
                        if (isMicOn && speakState == 0) {
                            onSpeakRevoked();
                        }
                        if (speakState == 0 || speakState == 2) {
                            isMicOn = false;
                        }

                        updateSpeakingIndicator();

                        // The mic state is applied both for the local user and for the user bound
                        // to the local user, so a bound device follows the same speak state.
                        if ((msg.arg1 == mainActivity.localUserId)
                                || (msg.arg1 == UserManager.native_getUserBindedIdById(localUserId))) {
                            mainActivity.applyMicState(speakState);
                        }
                        break;
                    case 205:
                        appStep = 0;
                        onMainSpeakerMessage(msg);
                        break;
                    case 206: {
                        long usserid = msg.arg1;
                        // As with speak state, only the low byte of arg2 is the video state; 2
                        // means video on and 0 means off.
                        int videoState = msg.arg2 & 0xff;
                        // Bound users are not put into the video order, so a bound device does not
                        // show as a separate video.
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

                        // For the local user the static cameraOn flag follows the reported state,
                        // and the camera button is redrawn to match.
                        if (usserid == localUserId) {
                            cameraOn = (videoState == 2);
                            updateCameraButton();
                        }
                        LogUtil.logDebug("MeetingHomeActivity ", "USERVIDEOSTATE arg2 " + msg.arg2);
                        break;
                    }
                    case 207:
                        LogUtil.logDebug("dbg", "--screen share arg1 = " + msg.arg1);
                        // The toast is shown for any share state other than 2, unless the change
                        // came from the local user.
                        if (msg.arg2 != 2 && msg.arg1 != UserManager.native_getLocalUserId()) {
                            Toast.makeText(MeetingHomeBaseActivity.this, getString(R.string.EZ00176),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 213:
                        if (msg.arg1 == mainActivity.localUserId) {
                            // The alert is skipped when arg2 is 8478; unread counts are reset for
                            // the local user either way.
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
                        mainActivity.chairUserId = msg.arg1;
                        break;
                    case 220: {
                        String roomName = msg.getData().getString("MeetingSubject");
                        AppConstants.subjectChanged = true;
                        Intent intent = new Intent("com.galratra.customActionChangeSubject");
                        intent.putExtra("refreshMeetingName", roomName);
                        LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(intent);
                        MeetingManager.getInstance().setCurrentRoomName(roomName);
                        break;
                    }
                    case 221:
                        // isCancelled is recorded before the appStep check, so a later 254 message
                        // can still use it even when this message returns early.
                        isCancelled = msg.arg1 == 2;
                        // Mark permission changes matter only while appStep is 10, that is, while
                        // a whiteboard is active.
                        if (appStep != 10) {
                            return;
                        }
                        // In state 1, when marking is allowed (arg1 2) the whiteboard is brought
                        // to front if hidden; otherwise local marking is turned off unless local
                        // mark state is still set.
                        if (AppState.getState() == 1) {
                            if (msg.arg1 == 2) {
                                if (!WBContainerFragment.isShown) {
                                    swapToWhiteboard();
                                    getToolbar().refresh();
                                }
                            } else if (!WhiteBoardImpl.getLocalWBMarkState()) {
                                setMarkEnabled(false);
                            }
                        }
                        getMarkStateView().setMarkAllowed(msg.arg1 == 2);
                        break;
                    case 238: {
                        // All pending posts on this handler are dropped before the time limit
                        // alert, including the delayed confirm dialog from the leave path.
                        uiHandler.removeCallbacksAndMessages(null);
                        alertBundle = new Bundle();
                        LogUtil.logDebug("MeetingHomeActivity ",
                                "\u514d\u8d39\u65f6\u957f\u5230\u4e86\uff0c \u5f39\u6846\u5173\u95ed\u4f1a\u8bae\u5ba4 (msg.arg1 = "
                                        + msg.arg1);
                        // Only the chair with arg1 equal to 1 loads the time limit dialog; the
                        // room is closed whatever the result, and the popup broadcast is sent
                        // first when a pop_url is returned.
                        if (msg.arg1 == 1
                                && UserManager.native_getLocalUserId() == UserManager.native_getChiarUserId()) {
                            MeetingManager.getInstance().loadTimeLimitDialog(LoginParam.native_getKeyCode(), 0,
                                    new ResultCallback<DialogInfoRsp>() {
                                        @Override
                                        public void onResult(int result, DialogInfoRsp rsp) {
                                            if (result == 0) {
                                                if (rsp != null && !TextUtils.isEmpty(rsp.getPop_url())) {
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
                            // The chair path breaks here, so the generic alert below is sent only
                            // to other users or when arg1 is not 1.
                            break;
                        }
                        String alterbody = getTimeLimitMessage();
                        alertBundle.putInt("AlertUsertype", 1);
                        alertBundle.putString("AlertMessageBody", alterbody);
                        resetUnreadCount();
                        AppUtils.sendBroadcastWithExtras(mainActivity, alertBundle, "action.receiver.galratra.AlertUser");
                        break;
                    }
                    case 239:
                        if (msg.arg1 == 2
                                && UserManager.native_getLocalUserId() == UserManager.native_getChiarUserId()) {
                            String value = (String) msg.obj;
                            int remainingTime;
                            // obj must be a decimal string; a null or non-numeric value is logged
                            // and the message is dropped with return, which also skips the
                            // fragment and callback fan-out below.
                            try {
                                remainingTime = Integer.valueOf(value);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            showTimeLimitTip(remainingTime > 0);
                            setRemainingTime(remainingTime);
                            // A positive remaining time only loads a warning popup and then
                            // breaks; the time-up dialog is reached only when the value is exactly
                            // 0 in state 1.
                            if (remainingTime > 0) {
                                MeetingManager.getInstance().loadTimeLimitDialog(LoginParam.native_getKeyCode(),
                                        remainingTime, new ResultCallback<DialogInfoRsp>() {
                                            @Override
                                            public void onResult(int result, DialogInfoRsp rsp) {
                                                if (result == 0 && rsp != null && !TextUtils.isEmpty(rsp.getPop_url())) {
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
                        RoomWndState wndState = (RoomWndState) msg.obj;
                        // bDataActive sets appStep: 0 means no data view, 1 means screen share and
                        // values of 10 or more mean whiteboard.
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

                        if (appStep == 1) {
                            swapToShareContainer();
                            getToolbar().refresh();
                        } else if (appStep == 0) {
                            swapToMainContainer();
                            getToolbar().refresh();
                        } else if (appStep >= 10 && (AppState.getState() != 1 || isCancelled
                                || AppState.getState() == 1 && localUserId == UserManager.native_getChiarUserId())) {
                            swapToWhiteboard();
                            getToolbar().refresh();
                        }

                        // When the chair leaves whiteboard mode, marking is turned off for all
                        // users.
                        if ((appStep == 1 || appStep == 0) && UserManager.native_getChiarUserId() == localUserId) {
                            WhiteBoardImpl.native_wbAllowAllWBMarkState(0);
                        }

                        postRecordIndicatorUpdate();
                        break;
                    }
                    case 260:
                        handleChatMessage(msg);
                        break;
                    case 270: {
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
                        long iUserId = msg.arg1;
                        int iMediaID = msg.arg2;
                        Bundle bundle = RemoteVideoView.getVideoParam(iUserId);
                        if (bundle != null) {
                            int videoWidth = bundle.getInt("dwWidth");
                            int videoHeight = bundle.getInt("dwHeight");
                            // The last width and height are kept in lastVideoWidth and flags, so
                            // the size change is reported only when either differs from the
                            // previous message; with one field for all users, a message from
                            // another user with a different size also counts as a change.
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
                        RemoteVideoView.notifyVideoData(msg.arg1);
                        AudioEnergyManager.getInstance().markVideoReady(msg.arg1);
                        break;
                    case 275: {
                        int userSrcId = msg.arg1;
                        int voteId = msg.arg2;
                        if (voteId > 0 && userSrcId > 0) {
                            LogUtil.logInfo("MeetingHomeActivity ",
                                    "STARTVOTE - userSrcId = " + userSrcId + " voteId = " + voteId);
                            boolean running = UserAccountManager.getInstance().isSocketConnected();
                            // When the account socket is connected the account user id is used for
                            // the vote lookup; otherwise the meeting-local user id is used.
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
                                            // The vote result arrives later, so the activity is
                                            // checked again before touching the vote panel.
                                            if (isActive()) {
                                                switch (result) {
                                                    case 0:
                                                        if (info != null) {
                                                            dismissVotePanel();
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
                        int changeType = msg.arg1;
                        long arg2 = msg.arg2;
                        String cmds = (String) msg.obj;
                        processControlCmd(changeType, arg2, cmds);
                        break;
                    }
                    case 281:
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
                        long userId = msg.arg1;
                        int mute = msg.arg2;
                        // arg2 8473 on the local user with camera on turns the camera off through
                        // the same path as a tap on the camera button.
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
                        // activeUserCount is only ever set to 1 here; nothing in this handler
                        // resets it.
                        activeUserCount = 1;
                        break;
                    default:
                        break;
                }

                // In state 0 messages go to the container fragments, except that the local user's
                // video state is turned into a fragment action with its low byte; in other states
                // only the rooms and whiteboard fragments get the message.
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

                // Every message that gets this far is also passed to each registered
                // MessageCallback, in the order they were added.
                for (MessageCallback item : eventItems) {
                    item.handleMessage2(msg);
                }

                // Whiteboard messages 2010 to 2021 that arrive while the whiteboard view is not
                // live are kept as copies; Message.obtain is needed because the handler recycles
                // the original after handleMessage returns.
                if (msg.what >= 2010 && msg.what <= 2021 && !WhiteBoardFragment.isLive) {
                    Message m = Message.obtain(msg);
                    LogUtil.logDebug("MeetingHomeActivity ", "add wb message to temp msg what = " + m.what);
                    pendingMessages.add(m);
                }

                // Screen share messages 207 and 550 are copied in the same way while the share
                // desktop view is not active.
                if ((msg.what == 207 || msg.what == 550) && !ShareDesktopFragment.active) {
                    Message m = Message.obtain(msg);
                    LogUtil.logDebug("MeetingHomeActivity ", "add sharoscreen message to temp msg what = " + m.what);
                    deferredMessages.add(m);
                }

                // When message 2011 leaves no whiteboards open, the queued whiteboard messages and
                // pending parameters are dropped, so a later view does not replay them.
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
