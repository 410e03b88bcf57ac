package com.galratra.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.ActivityStack;
import com.galratra.android.custom.CameraControl;
import com.galratra.android.custom.EZShareButton;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.custom.RoomWndState;
import com.galratra.android.fragments.A2GuideContainerFragment;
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
import com.galratra.android.manager.AudioEnergyManager;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.manager.RemoteControlManager;
import com.galratra.android.manager.RotationManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.MyAction;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.view.FloatUserVideo;
import com.galratra.android.view.LoadingDialog;
import com.galratra.android.view.WhiteBoardToolbar;
import com.galratra.android.f.ScreenShareManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingHomeBaseActivity extends MeetingBaseActivity implements RoomsCallback ,FragmentActionListener , SelectRoomsDlgFragment.RoomsSelectListener , VerificationDlgFragment.VerificationCallback , RecordManager.ManagerEventListener , UserBindManager.UserBindListener , IMSocketHelper.TextListener , SocketHelper.NotifyListener,SocketHelper.ConnectionListener , WhiteBoardToolbar.ToolboxStateListener{
    private Context appContext = this;

    private Handler uiHandler = new MeetingHomeBaseActivity.MainHandler(this);

    public static LocalVideoView localVideoView = null;
    protected WBContainerFragment whiteboardFragment;
    private WhiteBoardToolbar floatingView;
    protected List<BaseContainerFragment> containerFragments;
    private FloatUserVideo floatUserVideo;
    private ScreenShareManager shareManager;
    protected HShareContainerFragment hShareFragment;
    protected ShareContainerFragment shareFragment;
    protected VideoContainerFragment videoFragment;
    private RoomsControllerFragment roomsFragment;
    protected MyAction meetingAction;
    public static int currentPermissionType = 0;
    private int containerPageIndex;
    private long chairUserId = -1L;
    private int defaultVolume = 100;
    private int savedVolume = 0;
    public static boolean cameraOn = false;
    public static boolean isInitialized = false;
    public static LinkedHashMap<String, String> pendingParams = new LinkedHashMap<>();
    protected long localUserId;
    private boolean barsLocked = false;
    private ImageButton chatButton;
    private ImageView recordIcon;
    protected ImageButton micButton;
    private ImageView moreIcon;
    private LoadingDialog loadingDialog;
    private static HashMap<Integer, ArrayList<Long>> userIdsByType;
    public static boolean isBindToggled;
    private boolean isBindStateChanged = false;
    public static int activeUserCount = 0;
    private boolean isHostOnline = false;
    boolean captureEnabled;
    private OrientationEventListener orientationListener;

    Timer pingTimer;
    TimerTask pollTask;
    private Timer countdownTimer;
    private TimerTask countdownTimerTask;
    private int retryCount;
    private boolean isConnecting;
    protected String countdownText = "";
    protected TextView countdownView;
    protected EZShareButton shareButton;
    private boolean isStopped;
    private boolean isDialogShown;
    private ToastReceiver networkReceiver;
    protected ArrayList<Long> userIds;
    private FrameLayout fragmentContainer;
    protected ViewGroup containerView2;
    private Thread workerThread;
    private ResultCallback<List<MeetingVoteDetailInfo>> voteDetailCallback;

    /**
     * Shows a long toast when a connectivity broadcast finds no network; other broadcasts are
     * ignored.
     */
    private static class ToastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isNetworkUnavailable(context)) {
                Toast.makeText(context, R.string.EZ00263, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Audio energy detection is turned off while bound to a user id above 0. It is restarted on
     * unbind only if it is enabled in AppConstants.
     */
    @Override
    public void onBindedUserChanged(long bindedUserId) {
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
        return showTileLayout();
    }
    /**
     * Codes not listed here are ignored.
     */
    private void processControlCmd(int controlCmd, long srcUserId, String controlCmdContent) {
        LogUtil.logDebug("MeetingHomeActivity ", "processControlCmd type = " + controlCmd + " srcUserId = " + srcUserId + " content = " + controlCmdContent);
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

    /**
     * Empty content is ignored. The orientation is applied only when "rotate" is 1, and unknown
     * orientation values are ignored.
     */
    private void handleRotationCmd(String jsonString) {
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

    /**
     * The confirm and cancel callbacks reply to the requesting user with control codes 10 and 11.
     * processControlCmd treats those same codes as a peer's reply.
     */
    private void showRotationRequest(final long dstUserId) {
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

    /**
     * arg1 carries the user id and arg2 the speak state, where 2 is the state that makes that user
     * main speaker.
     */
    protected void onMainSpeakerMessage(Message msg3) {
        // A local broadcast is sent only when the message concerns the local user.
        if (msg3.arg1 == localUserId) {
            Intent intent = new Intent();
            intent.setAction("com.galratra.customActionMainSpeaker");
            intent.putExtra("mainSpeakerState", msg3.arg2);
            LocalBroadcastManager.getInstance(this).a(intent);
        }

        if (msg3.arg2 == 2) {
            long curMainSpkId = msg3.arg1;
            // Moves the new main speaker to the position returned by getRemoteVideoCount. It is
            // removed first so the list never holds the id twice.
            if (userIds.contains(curMainSpkId)) {
                userIds.remove(Long.valueOf(curMainSpkId));
                int index = getRemoteVideoCount(curMainSpkId);
                userIds.add(index, curMainSpkId);
            }
            // Page state is reset unless the share manager is in state 2.
            if ((shareManager != null
                    && shareManager.getState() != 2)) {
                resetPageState();
            }

            if (!VideoContainerFragment.active) {
                swapToMainContainer();
                getToolbar().dismiss();
            }
            updateNetworkStatus();
            // The host gets no toast, while other users are told who became main speaker.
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

        // Runs only for the host, and only when another user is confirmed as main speaker in both
        // the message and the native state.
        if (UserManager.native_getChiarUserId() == localUserId
                && UserManager.native_getMainSpeakerUserId() == msg3.arg1
                && msg3.arg1 != localUserId
                && msg3.arg2 == 2) {
            clearRoomState();
        }

        updateMainSpeakerState((long) msg3.arg1, msg3.arg2);
        updateSpeakingIndicator();
        handleRequestMessage(msg3, 1);
        // Recorded last, after the UI has been updated for this message.
        if (msg3.arg2 == 2) {
            RoomUserInfo.setLastRealMainSpeaker(msg3.arg1);
        }
    }

    protected String getDefaultTitle() {
        return getResources().getString(R.string.EZ00087);
    }

    /**
     * Clamps the index to the list size, because List.add throws IndexOutOfBoundsException for an
     * index past the end.
     */
    protected void insertUserIntoOrder(long curMainSpkId) {
        int index = getRemoteVideoCount(curMainSpkId);
        if (index > userIds.size()) {
            index = userIds.size();
        }
        userIds.add(index,curMainSpkId);
    }

    private void resetShareState() {
        shareButton.setShareState(0);
        shareButton.refreshState();

        if ((shareManager != null
                && shareManager.getState() != 2)) {
            resetPageState();
        }
    }

    protected void onPreCreateHook() {}

    /**
     * Only the local user's state is tracked. The busy toast appears only on a change from state 1
     * to state 0.
     */
    private void updateMainSpeakerState(long userId, int speakState) {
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

    /**
     * Shows at most one toast per 200 ms; calls in that window are dropped until the delayed reset
     * clears the flag.
     */
    private void showBusyToast() {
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
        isConnecting = isConnectingNow;
    }

    protected boolean isCountdownActive() {
        return isConnecting;
    }

    /**
     * Starts, restarts or stops the countdown shown while connecting. -1 stops it and shows the
     * "expired" text; any other value restarts the count at minutes * 60 seconds, so 2 gives 120.
     */
    private void startCountdown(int minutes) {
        if (minutes == -1) {
            retryCount = -1;
            stopCountdownTimer();
            updateCountdownUi(-1);
        } else {
            retryCount = minutes * 60;
            // Only one timer ever runs. A second call while it is running only resets retryCount,
            // and the running task keeps counting down from the new value.
            if (countdownTimer == null) {
                countdownTimer = new Timer();
                countdownTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        retryCount--;
                        updateCountdownUi(retryCount);
                    }
                };
                // Ticks once a second after a one-second delay. The value keeps going below zero
                // until stopCountdownTimer runs, and the display treats every value of zero or
                // less the same way.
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

    /**
     * The timer task calls this from its own thread, so view updates are moved onto the main
     * thread. Calls already on the main thread update at once.
     */
    private void updateCountdownUi(final int countdown) {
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
        countdownText = "";
        if (isCountdownActive()) {
            countdownView.setVisibility(View.VISIBLE);
            // Zero or negative means the countdown has run out, so the fixed text is shown instead
            // of a time.
            if (countdown <= 0) {
                countdownText = getResources().getString(R.string.EZ00969);
                countdownView.setText(countdownText);
            } else {
                // Splits seconds into minutes and seconds, padded to two digits each: 125 gives
                // "02:05". Locale.ENGLISH keeps the digits Western whatever the device language.
                String timeStr = String.format(Locale.ENGLISH, "%1$02d:%2$02d",
                        countdown / 60, countdown % 60);
                countdownText = getResources().getString(R.string.EZ00970, timeStr);
                countdownView.setText(countdownText);
            }
        } else {
            countdownView.setVisibility(View.GONE);
        }
        // Listeners are notified even when the view is hidden, and they then receive the empty
        // text.
        notifyMessageListeners(countdownText);
    }

    public String getCountdownText() {
        return countdownText;
    }

    /**
     * Leaves the room first. The personal home is opened only with a live account socket;
     * otherwise this activity just finishes.
     */
    private void onPersonalHomeClicked() {
        exitRoom();
        if (UserAccountManager.getInstance().isSocketConnected()) {
            Intent intent = new Intent(this, PersonalHomeActivity.class);
            startActivity(intent);
            ActivityStack.getInstance().finishAll();
        } else {
            AppUtils.finishWithTransition(this);
        }
    }

    /**
     * Keeps the mic icon and the audio mute in step with whether the local user is bound to
     * another user. isHostOnline remembers that a binding was seen, so the unbind branch only
     * undoes a toggle this method made itself.
     */
    private void checkUserBindState(long userId) {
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
            // Flips the toggle only when the user named in the event is the bound agent. The audio
            // is then muted or unmuted to match the new toggle value.
            if (agentId == userId && isBindToggled) {
                isBindToggled = !isBindToggled;
                muteAudio(isBindToggled ? false : true);
                updateSpeakerButton();
                isBindStateChanged = true;
            }
        } else {
            // Restores the toggle once on unbind, and only if the bind branch changed it first.
            // isBindStateChanged is then cleared so a repeated unbind event does nothing.
            if (isHostOnline && isBindStateChanged) {
                isBindToggled = !isBindToggled;
                muteAudio(isBindToggled ? false : true);
                updateSpeakerButton();
                isBindStateChanged = false;
            }
            isHostOnline = false;
        }

        // When bound, the speak state is read from the agent rather than the local user.
        updateMicIcon(bindFlg, RoomUserInfo.native_getUserSpeakState(bindFlg ? agentId : localUserNativeId));
    }

    /**
     * Speak state 2 shows the open icon; every other state shows the closed one.
     */
    private void updateMicIcon(boolean isBinded, int speakState) {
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

    /**
     * Both fields are nulled after cancelling, so repeated calls are harmless and a Timer can be
     * recreated later; a cancelled Timer cannot be scheduled again.
     */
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

    /**
     * The tile layout is used only when at least one user id is known and the room has more than
     * one user.
     */
    @Override
    public boolean showTileLayout() {
        boolean result = false;
        ArrayList<Long> userIds = getAllUserIds();
        long roomUserCount = UserManager.native_getRoomUserCount();
        if (userIds != null && userIds.size() > 0 && roomUserCount > 1) {
            result = true;
        }
        LogUtil.logDebug("MeetingHomeActivity ", "showTileLayout " + result);
        return result;
    }

    /**
     * Only the local share user writes the window state. The type is passed as the data-active
     * mode, with 0, 1 and 10 used by the swap methods here.
     */
    protected static void writeWndState(int type) {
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

    /**
     * State 0 swaps fragments locally. In any other state, a window switch is sent over the socket
     * and the guide page is shown instead.
     */
    public void swapToHostShareContainer() {
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity swapHostShareContainerFragment");

        containerPageIndex = 3;

        if (floatingView != null) {
            floatingView.hide();
        }
        // Pagers are released before the replacement so no container keeps its pager after leaving
        // the screen.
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

        // Unlike swapToShareContainer, the window state is written only while the share manager is
        // in state 0.
        if (shareManager.getState() == 0) {
            writeWndState(1);
        }
    }

    public void swapToShareContainer() {
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity swapShareContainerFragment");

        containerPageIndex = 1;

        if (floatingView != null) {
            floatingView.hide();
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

    /**
     * Removes the old video fragment before replacing it, which makes the replace add it fresh.
     */
    public void swapToMainContainer() {
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity swapMainContainerFragment");

        containerPageIndex = 0;
        if (floatingView != null) {
            floatingView.hide();
        }
        if (AppState.getState() == 0) {
            for (BaseContainerFragment containerFragment :
                    containerFragments) {
                containerFragment.releasePager();
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
            if (fragmentTransaction != null && videoFragment != null) {
                fragmentTransaction.a(videoFragment).d();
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

    /**
     * Same as swapToMainContainer, except that the socket window switch is sent only when
     * isWindowSwitch is true.
     */
    public void swapToMainContainerWithWindow(boolean isWindowSwitch) {
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity swapMainContainerFragment");

        containerPageIndex = 0;
        if (floatingView != null) {
            floatingView.hide();
        }
        if (AppState.getState() == 0) {
            for (BaseContainerFragment containerFragment :
                    containerFragments) {
                containerFragment.releasePager();
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
            if (fragmentTransaction != null && videoFragment != null) {
                fragmentTransaction.a(videoFragment).d();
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

    /**
     * The camera is closed before the guide is shown. If the guide is already showing, it only
     * goes back to its first page.
     */
    public void swapToA2Guide() {
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity swapA2GuideFragment");

        CameraControl.getInstance().closeCamera();
        if (floatingView != null) {
            floatingView.hide();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container);
        if (fragment instanceof A2GuideContainerFragment) {
            ((A2GuideContainerFragment) fragment).showFirstPage();
        } else {
            if (whiteboardFragment != null) {
                whiteboardFragment.releasePager();
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
            if (fragmentTransaction != null && whiteboardFragment != null) {
                fragmentTransaction.a(whiteboardFragment).d();
            }
            replaceFragment((Fragment) roomsFragment);
        }
    }

    /**
     * When the whiteboard is already showing, it is removed and replaced by a new instance.
     * containerFragments is kept in step with that swap.
     */
    private void swapToWhiteboard() {
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity swapWBContainerFragment");

        containerPageIndex = 2;
        for (BaseContainerFragment containerFragment : containerFragments) {
            containerFragment.releasePager();
        }
        if (((getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container)) instanceof WBContainerFragment)) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().a();
            if (fragmentTransaction != null && whiteboardFragment != null) {
                fragmentTransaction.a(whiteboardFragment).d();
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
    private void dismissTileLayout() {
        if (floatUserVideo != null && floatUserVideo.isViewAdded()) {
            floatUserVideo.dismiss();
        }
    }

    public static interface StringCallback {
        public void onStringResult(String str);
    }
    public static interface BoolCallback {
        public void onBoolResult(boolean bool);
    }
    public static interface IntPairCallback {
        public void onSizeChanged(int a, int b);
    }
    public static interface KeyEventListener {
        public boolean onKeyDown2(int a, KeyEvent event);
        public boolean onKeyUp2(int a, KeyEvent event);
        public boolean onKeyLongPress2(int a, KeyEvent event);
    }

}
