package com.galratra.android.activities;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galratra.android.AppEntry;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.bean.UserInfoBase;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.ActivityStack;
import com.galratra.android.custom.CameraControl;
import com.galratra.android.custom.EZShareButton;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.custom.RemoteVideoView;
import com.galratra.android.data.MeetingDataStore;
import com.galratra.android.fragments.HShareContainerFragment;
import com.galratra.android.fragments.RoomsControllerFragment;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.ShareDesktopFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.fragments.WBContainerFragment;
import com.galratra.android.http.bean.MeetingVoteDetailInfo;
import com.galratra.android.e.FragmentActionListener;
import com.galratra.android.e.Refreshable;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.MessageToastManager;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.ScreenShareImpl;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.ScreenUtils;
import com.galratra.android.view.FloatUserVideo;
import com.galratra.android.view.WhiteBoardToolbar;
import com.galratra.android.f.ScreenShareManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MeetingHomeBaseActivity extends MeetingBaseActivity implements RoomsCallback,
        FragmentActionListener, SelectRoomsDlgFragment.OnRoomSelectedListener, VerificationDlgFragment.VerificationCallback, RecordManager.ManagerEventListener, UserBindManager.UserBindListener,
        IMSocketHelper.TextListener, SocketHelper.NotifyListener,
        SocketHelper.ConnectionListener, WhiteBoardToolbar.ToolboxStateListener {

    private static HashMap<Integer, ArrayList<Long>> requestStates;
    private static AppEntry appEntry;
    public static boolean isOpened;
    public static LocalVideoView sharedLocalVideoView = null;
    public static long currentPermissionUserId = 0L;
    public static int currentPermissionType = 0;
    public static boolean isRunning = false;
    TimerTask timerTask;
    protected EZShareButton shareButton;
    protected HShareContainerFragment hShareFragment;
    private View bottomBar;
    private Timer hideTimer;
    private TimerTask hideTimerTask;
    private Timer exitTimer;
    private TimerTask exitTimerTask;
    private boolean exitRequested;
    private boolean isDialogShown;
    private ResultCallback<List<MeetingVoteDetailInfo>> voteCallback;
    private RelativeLayout localVideoContainer;
    private LocalVideoView selfVideoView;
    private WhiteBoardToolbar floatingView;
    private FloatUserVideo floatUserVideo;
    private boolean barsHidden;
    private TextView titleView;
    private ImageButton moreButton;
    private TextView countLabel;
    private ImageView iconView;
    private ScreenShareManager shareManager;
    private int retryCount;
    private Timer timer;
    private boolean isClosing;
    private boolean isReleased;
    private MeetingDataStore dataStore;
    protected long localUserId;
    protected ViewGroup contentContainer;
    protected RelativeLayout titleLayout;
    protected HorizontalScrollView bottomScrollView;
    protected int micState = 0;
    private Context appContext = this;
    private Handler uiHandler = new MeetingHomeBaseActivity.UiHandler(this);
    private long chairUserId = -1L;
    private ArrayList<IntPairCallback> progressListeners = new ArrayList<>();
    // hides the title and bottom bars
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            MeetingHomeBaseActivity.this.hideTitleAndBottom();
        }
    };
    private boolean barsLocked = false;
    private boolean isBindStateChanged = false;
    private int appStep = 0;
    protected String roomTitle = "";

    /**
     * Notified with the top and bottom heights when the bars are shown or hidden.
     */
    public interface IntPairCallback {
        void onSizeChanged(int top, int bottom);
    }

    public interface KeyEventListener {
        boolean onKeyDown2(int keyCode, KeyEvent event);

        boolean onKeyUp2(int keyCode, KeyEvent event);

        boolean onKeyLongPress2(int keyCode, KeyEvent event);
    }

    public interface BoolCallback {
        void onBoolResult(boolean bool);
    }

    public interface StringCallback {
        void onStringResult(String result);
    }

    /**
     * Shows a long toast when the network reports it is disconnected; reconnecting shows nothing.
     */
    private static class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isDisconnected(context)) {
                Toast.makeText(context, R.string.EZ00263, Toast.LENGTH_LONG).show();
            }
        }
    }

    public synchronized void setPrompt(View view) {
        LogUtil.logError("lcj", "----------------setPrompt currentQuestUserId = " + currentPermissionUserId);
        long bindUserId = UserManager.native_getUserBindIdById(currentPermissionUserId);
        String userName;
        // A positive bind id means the requester is bound to another user, and that user's name is
        // shown instead.
        if (bindUserId > 0) {
            userName = UserManager.native_getUserNameById(bindUserId);
        } else {
            userName = UserManager.native_getUserNameById(currentPermissionUserId);
        }

        // The name lookups above run before this check, so they are also called with id 0; no
        // prompt is shown without a requester or a usable name.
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
        // Keeps the name within 60% of the screen width minus the width of the suffix text, e.g.
        // 1080 px wide with a 200 px suffix gives 448 px. The 10 px floor keeps the width positive
        // on narrow screens.
        int maxWidth = (int) (screenPoint.x * 0.6 - with);
        if (maxWidth <= 10) {
            maxWidth = 10;
        }

        contentTv.setMaxWidth(maxWidth);
        toast.setView(toastRoot);
        toast.show();
        // Processes the permission queue again after five seconds, so the next request can be
        // shown once this prompt has had time to be seen.
        uiHandler.postDelayed(refreshRunnable, 5000);
    }

    /**
     * Does nothing once isMeetingLoaded() is true. Otherwise the bars are shown, hiding is
     * rescheduled for five seconds later, and listeners get the bar heights.
     */
    public void showTitleAndBottom() {
        if (isMeetingLoaded()) {
            return;
        }
        LogUtil.logDebug("MeetingHomeActivity ", "showTitleAndBottom floatUserVideo == null" + (floatUserVideo == null));
        uiHandler.removeCallbacks(dismissRunnable);
        titleLayout.setVisibility(View.VISIBLE);
        bottomScrollView.setVisibility(View.VISIBLE);
        updateCountdownDisplay(retryCount);
        if (floatUserVideo != null) {
            // The floating video is moved below the title bar unless the user has pinned its
            // position.
            floatUserVideo.setExtraTop(titleLayout.getHeight());
            if (floatUserVideo.isViewAdded() && !floatUserVideo.isKeepPosition()) {
                floatUserVideo.updateLayoutPosition(true, floatUserVideo.getPosition().x, true, titleLayout.getHeight());
            }
        }

        uiHandler.postDelayed(dismissRunnable, 5000);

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

    /**
     * Locked bars stay shown. When hidden, listeners get the height of the bottom bar if it is
     * visible, or 0, and the floating video moves to 5 dp from the top.
     */
    public void hideTitleAndBottom() {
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
        // Made INVISIBLE rather than GONE, so the bottom strip keeps its layout space.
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

    /**
     * Postpones auto-hide by a further five seconds, but only while the bars are showing.
     */
    private void resetHideTimer() {
        if (!barsHidden && uiHandler != null && dismissRunnable != null) {
            uiHandler.removeCallbacks(dismissRunnable);
            // 回调5s后自动隐藏
            uiHandler.postDelayed(dismissRunnable, 5000);
        }
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            processPermissionQueue();
        }
    };

    /**
     * Holds the current pending request for one type; runs and returns on the UI handler's thread.
     * State 2 is dropped, and so is any message from the local user or one that arrives while the
     * local user is not the chair.
     */
    private synchronized void handleRequestMessage(final Message msg, int type) {
        // Cancels the refresh that setPrompt scheduled, so a new request or withdrawal is not
        // followed by a stale one five seconds later.
        uiHandler.removeCallbacks(refreshRunnable);
        // arg1 is an int, so the user id here is only as wide as an int even though it is stored
        // as a long.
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
        if (requestStates.containsKey(type)) {
            integers = requestStates.get(type);
        } else {
            integers = new ArrayList<Long>();
        }
        // Written back every time so that a type seen for the first time gets its list stored in
        // the shared map.
        requestStates.put(type, integers);

        // State 0 means the request was withdrawn: the user is taken off the list, and if that
        // user is the one being prompted now, the queue is processed again at once instead of
        // waiting for the delayed refresh.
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
            // Any other state replaces the whole list, so each type holds at most one waiting
            // user, the most recent requester.
            integers.clear();
            if (!integers.contains(userId)) {
                integers.add(Long.valueOf(userId));
            }
        }

        // A withdrawal for a user who is not being prompted only updates the list and posts no
        // refresh.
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
        // Only counted and queued while the chat screen is not active; otherwise only the badge
        // refresh below runs.
        if (!MeetingChatActivity.isActive) {
            appEntry.pendingCount++;

            UserInfoBase userInfo = new UserInfoBase();
            userInfo.setUserId(MeetingChatActivity.updateNetworkStatus());
            // Sender type 7 carries its own display name in the bundle.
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
            // Destination 0 is a broadcast chat, so its unread count is kept under key 0; private
            // chats are counted under the sender's id.
            if (desUserId == 0) {//broadcast chat
                Integer count = appEntry.unreadCountByUser.get(0L);
                if (count == null) count = 0;

                appEntry.unreadCountByUser.put(0L, ++count);
            } else {//private chat
                Integer count = appEntry.unreadCountByUser.get(srcUserID);
                if (count == null) count = 0;

                appEntry.unreadCountByUser.put(srcUserID, ++count);
            }

            // Every tenth item, starting with the first (list sizes 0, 10, 20, ...), is marked
            // selected.
            if (appEntry.recentItems.size() % 10 == 0) {
                userInfo.setSelected(true);
            } else {
                userInfo.setSelected(false);
            }
            appEntry.recentItems.add(userInfo);

            MessageToastManager.getInstance().showMessage(userInfo.getUserName() + ":" + userInfo.getEmail());
            // Mirrors the message to the socket service only in app state 1; the result is
            // ignored.
            if (AppState.getState() == 1) {
                SocketHelper.getInstance().syncChatMessage(userInfo.getTimestamp(), userInfo.getEmail(), userInfo.getUserName(), userInfo.getDisplayName(), new SocketHelper.Callback2<Boolean>() {
                    @Override
                    public void onResult(int status, Boolean aBoolean) {

                    }
                });
            }

        }

        refreshUnreadCount();
    }


    public void refreshUnreadCount() {
        setUnreadCount(appEntry.pendingCount);
    }


    public void setUnreadCount(int count) {
        if (countLabel != null) {
            if (count <= 0) {
                countLabel.setVisibility(View.GONE);
            } else {
                countLabel.setVisibility(View.VISIBLE);
                // The badge shows at most two digits, so 100 shows as "99+"; zero or negative
                // hides it.
                if (count <= 99) {
                    countLabel.setText(count + "");
                } else {
                    countLabel.setText("99+");
                }

            }
        }
    }

    private void applyMicState(int state) {
        micState = state;
        refreshSpeakState();
        // Only mic states 0 and 2 are sent to the socket service, and only in app state 1; state 2
        // is sent as true and 0 as false. Other states only update the local view.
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
        // Outside app step 6 there is no room to leave with a prompt, so both timers and their
        // handler messages are cancelled before the native exit. The exit flag is set first so
        // that pending callbacks can see the activity is leaving.
        if (ConfDataContainer.getInstance().native_getAppStep() != 6) {
            exitRequested = true;
            cancelNativeTask();
            cancelTimer(hideTimer, hideTimerTask, -2);
            cancelTimer(exitTimer, exitTimerTask, -1);
            uiHandler.removeMessages(-2);
            uiHandler.removeMessages(-1);
            ConfDataContainer.getInstance().native_exitRoom();
            // Resets the app step to 0 here, while exitRoom sets 11 on a normal leave.
            ConfDataContainer.getInstance().native_setAppStep(0);
            finishMeeting();
            return;
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK carries the screen capture grant; a cancelled request does
        // nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            handleShareResult(resultCode, data);

        }
    }

    protected void handleShareResult(int resultCode, Intent data) {
        // If the whiteboard is on screen, its window state is written before capture starts and
        // the host share view takes its place.
        if (getSupportFragmentManager().a(R.id.meetinghome_fragment_container) instanceof WBContainerFragment) {
            writeWndState(0);
        }
        shareManager.startCapture(resultCode, data);
        swapToHostShareContainer();
        hShareFragment.showSharingStatus();
        shareButton.setShareState(2);
        Toast.makeText(this, getString(R.string.EZ00791), Toast.LENGTH_SHORT).show();

        joinMeeting(true);
        DeviceUtils.wakeScreen(this);
    }

    /**
     * A fragment that can refresh handles back itself; any other fragment leads to the exit
     * prompt.
     */
    private void handleBackFragment() {
        Fragment Fragment = getSupportFragmentManager().a(R.id.meetinghome_fragment_container);
        if (Fragment instanceof Refreshable) {
            ((Refreshable) Fragment).refresh();
        } else {
            showExitDialog();
        }
    }

    public void showExitDialog() {
        String summary;
        // Only the chair is shown how many others remain: fewer than 2 users, exactly 2, or the
        // count of others, which is never negative (a room of 5 gives 4).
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
                // Dismisses only while the activity is still active, so a dialog is not dismissed
                // on a window that is going away.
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
        boolean isConnect = UserAccountManager.getInstance().isSocketConnected();
        // With the socket connected, the app returns to the personal home and closes all meeting
        // screens; without it, only this screen is closed.
        if (isConnect) {
            Intent intent = new Intent(this, PersonalHomeActivity.class);
            startActivity(intent);
            ActivityStack.getInstance().finishMeetingActivities();
        } else {
            AppUtils.finishWithTransition(this);
        }
    }

    public void exitRoom() {
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity  exitRoom");
        releaseMeetingResources();
        ShareDesktopFragment.stopQos(false);

        MRMeeting meeting = MeetingManager.getInstance().getCurrentMeeting();
        // Only the chair closes the meeting for everyone: the real end time is recorded, the close
        // notice is sent, and the meeting is deleted.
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

        // Local video is marked off before the camera and video views are released.
        RoomUserInfo.setVideoState(UserManager.native_getLocalUserId(), 0);
        CameraControl.getInstance().stopCameraPreview();
        CameraControl.getInstance().closeCamera();
        RemoteVideoView.releaseAll();
        RemoteVideoView.resetState();
        LocalVideoView.releaseAll();
        AppConstants.meetingActive = false;
        // The chair clears the whiteboards, while other users only close their own.
        if (RoomUserInfo.native_isChairUser(UserManager
                .native_getLocalUserId())) {
            clearAllWhiteboards();
        } else {
            closeAllWhiteboards();
        }
        ScreenShareImpl.native_stopVncHost();
        ScreenShareImpl.native_stopVncView();
        ConfDataContainer.getInstance().native_exitRoom();
        // App step 11 marks a completed leave; onBackPressed treats any step other than 6 as not
        // in a room.
        ConfDataContainer.getInstance().native_setAppStep(11);

        AppConstants.exitedMeeting = true;

        // requestStates is only ever filled by handleRequestMessage and is not created here, hence
        // the null check.
        if (requestStates != null) {
            requestStates.clear();
        }

        if (appEntry != null) {
            appEntry.unreadCountByUser.clear();
            appEntry.pendingCount = 0;
            appEntry.recentItems.clear();
        }

        // A failure to send the leave is logged and does not stop the rest of the cleanup.
        try {
            SocketHelper.getInstance().leaveMeeting(0, new SocketHelper.Callback2<Boolean>() {
                @Override
                public void onResult(int status, Boolean aBoolean) {
                    LogUtil.logDebug("MeetingHomeActivity ", "toLeaveMeeting = " + status + ",aBoolean = " + aBoolean);
                    // After leaving, the heartbeat is slowed to 300000 ms (five minutes).
                    SocketHelper.getInstance().setHeartBeatInterval(300000L);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppState.getState() == 1) {
            AppState.setA2Info((A2User.GetA2InfoRsp) null);
        }

    }

    /**
     * Clears the per-user counts and the total, but keeps the recent chat items.
     */
    private void resetUnreadCount() {
        appEntry.unreadCountByUser.clear();
        appEntry.pendingCount = 0;
        refreshUnreadCount();
    }

    public void replaceFragment(Fragment fragment) {
        LogUtil.logDebug("MeetingHomeActivity ", "replaceFragment " + fragment.toString());
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .a();
        fragmentTransaction
                .b(R.id.meetinghome_fragment_container, fragment);
        // Each replacement is put on the back stack, and pending transactions are run at once so
        // that the background and record indicator updates see the new fragment.
        fragmentTransaction.a((String) null);
        fragmentTransaction.d();
        getSupportFragmentManager().b();
        updateBackground(fragment);
        postRecordIndicatorUpdate();
    }


    /**
     * The join screen gets its image background; every other fragment gets the dark color.
     */
    private void updateBackground(Fragment fragment) {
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
        // In app state 1 the local surface is neither added nor removed.
        if (AppState.getState() == 1) {
            return;
        }
        // Any existing surface is removed first, so there is only one local view in the container.
        if (selfVideoView != null) {
            removeLocalSurface();
        }
        LogUtil.logDebug("MeetingHomeActivity ", "MeetingHomeActivity  addlocalSurface");
        selfVideoView = new LocalVideoView(this);
        // A 1x1 view, so the local preview surface exists without taking up visible space.
        WindowManager.LayoutParams lpParams = new WindowManager.LayoutParams(
                1, 1);
        selfVideoView.setLayoutParams(lpParams);
        localVideoContainer.addView(selfVideoView);
    }

    public void removeLocalSurface() {
        if (AppState.getState() == 1) {
            return;
        }
        LogUtil.logDebug("MeetingHomeActivity ", "removelocalSurface");
        // If the floating tile shows the local user, it is dismissed before the camera preview
        // stops.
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
        return floatingView;
    }
}
