package com.galratra.android.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.galratra.android.R;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.custom.EZShareButton;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.dialog.MeetingDataStore;
import com.galratra.android.e.FragmentActionListener;
import com.galratra.android.fragments.HShareContainerFragment;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.fragments.VideoContainerFragment;
import com.galratra.android.fragments.VideoDefaultFragment;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.MyAction;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.StartupRoomAction;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.nativeclass.WhiteBoardImpl;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.utils.AppPreferences;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.ErrorCodeUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.view.WhiteBoardToolbar;
import com.galratra.android.f.ScreenShareManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MeetingHomeBaseActivity extends MeetingBaseActivity implements RoomsCallback,
        FragmentActionListener,
        SelectRoomsDlgFragment.RoomsSelectListener,
        VerificationDlgFragment.VerificationCallback,
        RecordManager.ManagerEventListener, UserBindManager.UserBindListener, IMSocketHelper.TextListener,
        SocketHelper.NotifyListener, SocketHelper.ConnectionListener, WhiteBoardToolbar.ToolboxStateListener {

    public static LocalVideoView localVideoView = null; // 本地预览界面

    private LocalVideoView selfVideoView;
    private static HashMap<Integer, ArrayList<Long>> roomUserMap ;
    public static int currentPermissionType = 0;
    private int[] permissionTypes = {1, 2};
    public static boolean isInitialized = false;
    public static boolean cameraOn;


    private ArrayList<IntPairCallback> progressListeners = new ArrayList<>();


    private Handler delayHandler = new Handler();

    private int defaultVolume = 100;

    private boolean isHostOnline = false;
    public static int activeUserCount = 0;

    private ImageView switchCameraButton;


    private boolean isCallInvite;
    private int callRoomId;

    private ArrayList<BoolCallback> boolCallbacks;
    private MeetingDataStore bottomBarController;

    private Handler uiHandler = new MainHandler(this);
    private List<StringCallback> mMessageListeners = new ArrayList<>();

    protected EZShareButton shareButton;
    protected HShareContainerFragment hShareFragment;
    protected MyAction roomAction;
    protected long localUserId;
    protected VideoContainerFragment videoFragment;
    protected ViewGroup contentContainer;
    protected RelativeLayout titleLayout;
    protected ImageButton cameraButton;

    private Dialog loadingDialog;
    private ImageButton toolButton;
    private View maskView;
    private long mA2Id;
    private ReLoginReceiver reLoginReceiver;
    private ScreenShareManager shareManager;
    private boolean isMicOn;
    private int currentMode;
    private ShareButtonClickListener shareButtonListener;
    private boolean pendingExit;
    private int layoutMode;
    private int appStep = 0;
    private int[] viewLocation = new int[2];
    private int lastX = 0;
    private int lastY = 0;




    public void addProgressListener(IntPairCallback callback) {
        progressListeners.add(callback);
    }

    public void removeProgressListener(IntPairCallback callback) {
        progressListeners.remove(callback);
    }

    public interface KeyEventListener {
        boolean onKeyDown2(int keyCode, KeyEvent event);
        boolean onKeyUp2(int keyCode, KeyEvent event);
        boolean onKeyLongPress2(int keyCode, KeyEvent event);
    }

    public interface IntPairCallback {
        void onSizeChanged(int oldSize, int newSize);
    }

    public class ReLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The value -1 means there is no A2 to pull back into the room, so the broadcast is
            // only logged.
            if (mA2Id != -1) {
                int preServer = SocketHelper.getInstance().getPreviousServerId();
                int preSession = SocketHelper.getInstance().getPreviousSessionId();

                LogUtil.logDebug("MeetingHomeActivity ", "再次拉取A2进会议室，mA2Id = " + mA2Id + ",server = " + preServer + ",session = " + preSession);

                IMSocketHelper.getInstance().setUserState("MeetingHomeActivity ", 2, null);

                SocketHelper.getInstance().requestControlDetailed(mA2Id, preSession, preServer,
                        new AppPreferences(MeetingHomeBaseActivity.this).getDeviceIdentifier(),"", new SocketHelper
                                .Callback2<A2User.GetA2ControlRsp>() {
                            @Override
                            public void onResult(int errcode, A2User.GetA2ControlRsp getA2ControlRsp) {
                                // When the response is null the owner state stays 0; the value is
                                // not used further in this callback.
                                int a2OwnerState = 0;
                                if (getA2ControlRsp != null) {
                                    a2OwnerState = getA2ControlRsp.getState();
                                }
                                LogUtil.logError("MeetingHomeActivity ", "邀请A2加入会议 letA2Rejoin " + mA2Id + ",status = " + errcode);
                                // The 30000 ms heartbeat is applied whatever the error code,
                                // before the result is checked.
                                SocketHelper.getInstance().setHeartBeatInterval
                                        (30000L);

                                if (errcode == 0) {
                                    SocketHelper.getInstance().setTimezoneId(TimeZone.getDefault().getID(), new SocketHelper.Callback2<Boolean>() {
                                        @Override
                                        public void onResult(int errorCode, Boolean aBoolean) {
                                            LogUtil.logDebug("MeetingHomeActivity ", "toSetA2TimeZone status = " + errorCode + ",aBoolean = " + aBoolean);
                                        }
                                    });

                                    setMainSpeaker(mA2Id, false);

                                } else {
                                    // Message -2 is the same code the hide timer posts, so a
                                    // failed re-control request goes through the same UI path.
                                    if (uiHandler != null) {
                                        uiHandler.sendEmptyMessage(-2);
                                    }
                                }
                            }
                        });

            } else {
                LogUtil.logDebug("MeetingHomeActivity ", "收到登录拉取A2通知，但是 mA2Id = " + mA2Id);
            }
        }
    }

    /**
     * softClose only deactivates the dialog and leaves it on screen. The return value is true only
     * if a dialog was showing, which lets the caller tell whether anything was closed.
     */
    private boolean closeVideoRequestDialog(boolean softClose) {
        boolean closed = true;
        if (bottomBarController != null && bottomBarController.isShowing()) {
            if (softClose) {
                bottomBarController.setActive(false);
            } else {
                bottomBarController.dismiss();
            }
        } else {
            closed = false;
        }
        return closed;
    }

    /**
     * Step 5 is recorded natively before the thread starts. A running worker is only interrupted,
     * not joined, so for a short time the old and new startup can overlap and both write
     * roomAction.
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

    /**
     * Runs on the worker thread. When the system id is used and no room detail is cached, -1 is
     * passed as the system id. loadingHandler is registered before native_execute so that no
     * startup notification is posted before a receiver exists.
     */
    private void startupRoom(String roomKey) {
        ConfDataContainer.getInstance().native_useDefaultRoomNetSettings();
        if (DeviceUtils.useSystemId()) {
            RoomsDetailRsp rsp = RoomManager.getInstance().getRoomsDetail();
            int systemId = rsp != null ? rsp.getSystemId() : -1;
            roomAction = new StartupRoomAction(systemId, roomKey);
        } else {
            roomAction = new StartupRoomAction(roomKey);
        }
        roomAction.native_setNotify(loadingHandler);
        roomAction.native_execute();
    }

    /**
     * Both the timers and any messages they already posted are cleared, so a timeout that fired
     * just before this call still cannot reach loadingHandler.
     */
    private void cancelTimers() {
        cancelTimer(hideTimer, hideTimerTask, -2);
        cancelTimer(exitTimer, exitTimerTask, -1);
        loadingHandler.removeMessages(-2);
        loadingHandler.removeMessages(-1);
    }

    /**
     * The what argument is not read here; queued Handler messages are removed separately in
     * cancelTimers. Once cancelled, a java.util.Timer cannot take new tasks, so callers that reuse
     * the field must build a new Timer.
     */
    private void cancelTimer(Timer timer, TimerTask task, int what) {
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
    }

    private void startExitTimer() {
        if (exitTimer == null) {
            exitTimer = new Timer();
        }
        if (exitTimerTask == null) {
            exitTimerTask = new TimerTask() {
                @Override
                public void run() {
                    loadingHandler.sendEmptyMessage(-1);
                    cancelTimer(exitTimer, exitTimerTask, -1);
                }
            };
            // The task is armed only when exitTimerTask is null and the run body only cancels it,
            // never nulls it, so a second call after firing schedules nothing: the 90-second exit
            // fallback fires at most once per field lifetime.
            exitTimer.schedule(exitTimerTask, 90000L, 90000L);
        }
    }

    private void startHideTimer() {
        if (hideTimer == null) {
            hideTimer = new Timer();
        }
        if (hideTimerTask == null) {
            hideTimerTask = new TimerTask() {
                @Override
                public void run() {
                    loadingHandler.sendEmptyMessage(-2);
                    cancelTimer(hideTimer, hideTimerTask, -2);
                }
            };
        }
        // Unlike startExitTimer, this schedule runs on every call. After the first run the timer
        // or task is cancelled but the fields keep their old objects, so a later call hands
        // schedule a cancelled Timer or an already scheduled task, and java.util.Timer throws
        // IllegalStateException.
        hideTimer.schedule(hideTimerTask, 90000L, 90000L);
    }

    /**
     * 通知error提示
     *
     * @param errorCode
     */
    protected void showErrorDialog(int errorCode) {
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
            // Leaving is tied to dismissal, not to the button, so a back-key dismissal also leaves
            // the room.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    exitMeetingRoom();
                }
            });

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
                    exitMeetingRoom();
                }
            });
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
                    exitMeetingRoom();
                }
            });
            AlertDialog dlg = builder.create();
            dlg.setCanceledOnTouchOutside(false);

            dlg.show();
        } else if (errorCode == 8474) {
            Toast.makeText(MeetingHomeBaseActivity.this, R.string.EZ00056, Toast.LENGTH_SHORT).show();
            exitMeetingRoom();
        } else if (errorCode == 8457) {
            // If a video request dialog was showing, it is soft-closed and only exitRoom runs; the
            // toast and the full exitMeetingRoom happen only when no such dialog was open.
            if (!(closeVideoRequestDialog(true))) {
                Toast.makeText(this, ErrorCodeUtils.getMessageDefResId(errorCode), Toast.LENGTH_SHORT).show();
                exitMeetingRoom();
            } else {
                exitRoom();
            }
        } else {
            Toast.makeText(MeetingHomeBaseActivity.this, ErrorCodeUtils.getMessageDefResId(errorCode), Toast.LENGTH_SHORT).show();
            exitMeetingRoom();
        }
    }

    private RelativeLayout controlLayout;
    private ImageView logoView;

    /**
     * Only the chair user gets the indicator. States 0, 1 and 2 show it and any other state
     * removes it. The top margin is the larger of the caller's value and the visual title height,
     * plus 20 dp, plus the switch button height and another 20 dp when that button is visible. For
     * example, a 100 px title, 40 px per 20 dp and an 80 px button give a margin of 260 px.
     */
    private void updateRecordIndicator(int marginTop) {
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
                // State 0 rotates the logo, state 1 blinks the whole indicator, and state 2 leaves
                // it solid. Each case also stops the other state's animation.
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
                marginTop1 += AppUtils.dipToPx(this, 20.0F);
                if (videoFragment != null) {
                    VideoDefaultFragment defaultFragment = videoFragment.getDefaultFragment();
                    if (defaultFragment != null && defaultFragment.isResumed() && defaultFragment.isSelected()) {
                        ImageButton switchRender2Button = videoFragment.getDefaultFragment().getSwitchButton();

                        if (switchRender2Button != null
                                && switchRender2Button.getParent() != null
                                && switchRender2Button.getVisibility() == View.VISIBLE) {
                            // defaultVolume is reused here to hold a pixel offset, so its initial
                            // 100 is overwritten whenever the button is visible.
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
                // The view is added only when it was just created; an existing indicator only gets
                // new layout params, so it is never added twice.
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

    /**
     * The update is delayed by 500 ms so the title layout has a measured height. The active check
     * runs again when the update fires, because the activity may be gone by then.
     */
    private void postRecordIndicatorUpdate() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive()) {
                    int marginTop1 = isTitleHidden() ? 0 : titleLayout.getHeight();
                    updateRecordIndicator(marginTop1);
                }
            }
        }, 500);
    }

    /**
     * Each share transition updates the share user id, the window state and the button state
     * together; keep these in step. Pausing and stopping clear the share user id to -1 and reset
     * appStep to 0.
     */
    protected class ShareButtonClickListener implements EZShareButton.ShareStateListener {
        @Override
        public void onStartShare() {
            RoomUserInfo.setShareUserId(localUserId);
            Intent captureIntent = shareManager.createCaptureIntent();
            // The request code is 1; the capture result comes back through onActivityResult under
            // that code.
            startActivityForResult(captureIntent, 1);
        }

        @Override
        public void onPauseShare() {
            shareManager.pause();
            hShareFragment.showStoppedStatus();
            Toast.makeText(MeetingHomeBaseActivity.this, getString(R.string.EZ00792), Toast.LENGTH_SHORT).show();
            writeWndState(0);
            shareButton.setShareState(3);
            RoomUserInfo.setShareUserId(-1);
            appStep = 0;
        }

        @Override
        public void onResumeShare() {
            RoomUserInfo.setShareUserId(localUserId);
            shareManager.resume();
            hShareFragment.refreshSharingStatus();
            Toast.makeText(MeetingHomeBaseActivity.this, getString(R.string.EZ00791), Toast.LENGTH_SHORT).show();
            writeWndState(1);
            shareButton.setShareState(2);
        }

        @Override
        public void onStopShare() {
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
        public void onShowWhiteboard() {
            RoomUserInfo.setShareUserId(localUserId);
            WhiteBoardImpl.native_wbAllowAllWBMarkState(0);
            showWhiteBoard();
            shareButton.setShareState(1);
        }

        @Override
        public void onLeaveRequested() {
            showLeaveConfirmDialog();
        }
    }


    private Timer hideTimer, exitTimer, blinkTimer;
    private TimerTask hideTimerTask, exitTimerTask, blinkTask;

    /**
     * blinkTask is cancelled together with blinkTimer because both are always created as a pair in
     * startRecordBlink. The alpha is restored to 1 so the indicator is not left dimmed halfway
     * through a blink.
     */
    private void stopRecordBlink() {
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
        if (logoView != null) {
            logoView.clearAnimation();
        }
        if (controlLayout != null) {
            if (blinkTimer != null) {
                blinkTimer.cancel();
                blinkTask.cancel();
            }
            // A new Timer is needed each time because a cancelled one cannot be rescheduled. The
            // task fires every 800 ms and marshals the alpha change to delayHandler, since views
            // may only be touched on the UI thread.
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
                                    // The alpha alternates 1 then 0.3 on odd and even ticks: tick
                                    // 1 gives 1f and tick 2 gives 0.3f.
                                    controlLayout.setAlpha(tick % 2 == 0 ? 0.3f : 1f);
                                }
                            }
                        };
                    }
                    // One Runnable is reused and any pending copy is removed first, so a busy UI
                    // thread never has more than one alpha change queued.
                    delayHandler.removeCallbacks(runnable);
                    delayHandler.post(runnable);
                }
            };
            blinkTimer.schedule(blinkTask, 0, 800);
        }
    }
    TimerTask pollTask;
    private Thread workerThread;

    private void dismissPendingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public int getShareSource() {
        return appStep;
    }

    /**
     * The listener is static on the dialog activity, so each handler clears it after use.
     * Accepting turns the camera on only if it is off, then sends command 2 to the chair;
     * rejecting sends command 3.
     */
    private void showVideoRequestDialog() {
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

    public boolean isEZShareEnable() {
        return false;
    }

    public interface StringCallback {
        void onStringResult(String string);
    }

    /**
     * Null entries are skipped here, although the add methods below do not reject null.
     */
    public void notifyMessageListeners(String message) {
            if (mMessageListeners != null) {
                for (StringCallback callback : mMessageListeners) {
                    if (callback != null) {
                        callback.onStringResult(message);
                    }
                }
            }
    }

    /**
     * Duplicates are ignored, so a listener is called only once per message.
     */
    public void addMessageListener(StringCallback callback) {
        if (!mMessageListeners.contains(callback)) {
            mMessageListeners.add(callback);
        }
    }

    public void removeMessageListener(StringCallback callback) {
        if (mMessageListeners.contains(callback)) {
            mMessageListeners.remove(callback);
        }
    }


    /**
     * The list is created lazily. Null and duplicate callbacks are dropped, which is why
     * notifyStateListeners needs no null check per entry.
     */
    public void addStateListener(BoolCallback callback) {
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

    /**
     * Nothing happens if no listener was ever added.
     */
    public void notifyStateListeners(boolean result) {
        if (boolCallbacks != null) {
            for (BoolCallback callback : boolCallbacks) {
                callback.onBoolResult(result);
            }
        }
    }

    public interface BoolCallback {
        void onBoolResult(boolean result);
    }




    private static class ToastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isNetworkDisconnected(context)) {
                Toast.makeText(context, R.string
                        .EZ00263, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The activity is held through a WeakReference so that queued messages do not keep a finished
     * activity alive.
     */
    private final class MainHandler extends Handler {

        private final WeakReference<MeetingHomeBaseActivity> activityRef;
        private int lastVideoWidth;
        private int flags;

        public MainHandler(MeetingHomeBaseActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        Bundle alertBundle;

        int speakState;
    }
}
