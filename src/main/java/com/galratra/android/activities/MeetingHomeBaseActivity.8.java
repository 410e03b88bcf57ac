package com.galratra.android.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.custom.CameraControl;
import com.galratra.android.custom.EZShareButton;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.custom.MeetingMenuView;
import com.galratra.android.dialog.MeetingDataStore;
import com.galratra.android.e.FragmentActionListener;
import com.galratra.android.fragments.RoomsControllerFragment;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.manager.LiveSupportManager;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.UserBindManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.ConfMainAction;
import com.galratra.android.nativeclass.MyAction;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.WhiteBoardImpl;
import com.galratra.android.socketclient.SocketClient;
import com.galratra.android.socketclient.TextSocketClient;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.view.FloatUserVideo;
import com.galratra.android.view.WhiteBoardToolbar;
import com.galratra.android.f.ScreenShareManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MeetingHomeBaseActivity extends MeetingBaseActivity
        implements RoomsCallback, FragmentActionListener, SelectRoomsDlgFragment.OnRoomSelectedListener,
        VerificationDlgFragment.VerificationCallback, RecordManager.ManagerEventListener,
        UserBindManager.UserBindListener, TextSocketClient.TextListener, SocketClient.NotifyListener,
        SocketClient.ConnectionListener, WhiteBoardToolbar.ToolboxStateListener {

    private static HashMap<Integer, ArrayList<Long>> idListMap;
    public static boolean cameraOn;
    public static boolean isBindToggled;
    public static LocalVideoView localVideoView = null;
    public static boolean isInitialized = false;
    public static LinkedHashMap<String, String> pendingParams = new LinkedHashMap<>();
    public static LinkedHashMap<String, String> cachedParams = new LinkedHashMap<>();

    // a2的音量，0~100
    private static int a2Volume = -1;
    public static int activeUserCount = 0;
    TimerTask pollTask;
    protected EZShareButton shareButton;
    protected MyAction meetingAction;
    protected ViewGroup containerView2;
    private ConfMainAction confAction;
    private View chatPopupView;
    private ToastReceiver networkReceiver;
    private Dialog loadingDialog;
    private Timer hideTimer;
    private TimerTask hideTimerTask;
    private Timer exitTimer;
    private TimerTask exitTimerTask;
    private ImageButton speakerButton;
    private Thread workerThread;
    private TextView durationText;
    private ImageView recordIcon;
    private FloatUserVideo floatUserVideo;
    private ImageButton menuButton;
    private RoomsControllerFragment roomsFragment;
    private long a2Id;
    private KeyEventListener keyListener;
    private PopupWindow sharePopup;
    private MeetingMenuView menuView;
    private ScreenShareManager shareManager;
    private View titleBar;

    /**
     * 先前的配置
     */
    private Configuration lastConfig;
    private TimerTask countdownTimerTask;
    private boolean isStopped;
    private boolean isConnecting;
    private boolean isDialogShown;
    private boolean isCancelled;
    private int lastState;
    private ShareButtonClickListener shareCallback;
    private MeetingDataStore bottomBarController;
    private Handler uiHandler = new MainHandler(this);
    private ArrayList<IntPairCallback> progressListeners = new ArrayList<>();
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            hideTitleAndBottom();
        }
    };

    // 跳过一次seekbar的onProgressChanged回调，防止被当作人为改变
    private boolean ignoreSeek = true;
    private boolean barsLocked = false;
    private boolean isBindStateChanged = false;
    private boolean isNotHost = false;
    private int appStep = 0;
    private List<StringCallback> messageListeners = new ArrayList<>();

    public static interface BoolCallback {
        public void onBoolResult(boolean result);
    }

    public static interface StringCallback {
        public void onStringResult(String result);
    }

    public static interface IntPairCallback {
        public void onSizeChanged(int oldHeight, int newHeight);
    }

    public static interface KeyEventListener {
        boolean onKeyUp2(int keyCode, KeyEvent event);

        boolean onKeyDown2(int keyCode, KeyEvent event);

        boolean onKeyLongPress2(int keyCode, KeyEvent event);
    }

    private static class ToastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (NetworkUtils.isNetworkConnected(context)) {
                Toast.makeText(
                        context,
                        R.string.EZ00263,
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    protected void initNewFeatureView() {
        containerView2 = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.layout_meeting_newfeature, null);
        Button voteButton = (Button) containerView2.findViewById(R.id.btn_vote);
        durationText = (TextView) containerView2.findViewById(R.id.tv_vote_num);

        Button a2Button = (Button) containerView2.findViewById(R.id.id_home_newfeature_a2);

        View dml = containerView2.findViewById(R.id.id_home_newfeature_line);

        Button peopleButton = (Button) containerView2.findViewById(R.id.btn_set);
        Button chatButton = (Button) containerView2.findViewById(R.id.btn_live_support);
        recordIcon = (ImageView) containerView2.findViewById(R.id.iv_hot_red);

        voteButton.setOnClickListener(this);

        // The a2 button and its divider line are shown only when the room manager reports at least
        // one device id.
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
        menuView.setDismissListener(new MeetingMenuView.MenuDismissListener() {
            @Override
            public void onDismiss() {
                // When the menu closes, the bars unlock and are hidden again after 5000 ms.
                barsLocked = false;
                uiHandler.postDelayed(dismissRunnable, 5000L);
            }
        });
    }

    /**
     * 创建a2音量调节层
     */
    private void initVolumePopup() {
        titleBar = getLayoutInflater().inflate(R.layout.layout_a2volume, null);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; a transparent background lets
        // outside touches dismiss the popup.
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
            @Override
            public void onClick(View v) {
                // The mute button toggles isBindToggled and passes its inverse to enableBindAudio,
                // so selected means bound audio enabled.
                isBindToggled = !isBindToggled;
                MeetingHomeBaseActivity.enableBindAudio(!isBindToggled);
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
                if (!ignoreSeek) {
                    // Moving the slider while the bound audio is off turns it on first, so a
                    // volume change is never sent for muted audio without also unmuting it; the
                    // mute button, seek bar and speaker button are kept in the same selected
                    // state.
                    if (!isBindToggled) {
                        isBindToggled = true;
                        MeetingHomeBaseActivity.enableBindAudio(!isBindToggled);
                        muteView.setSelected(isBindToggled);
                        volumeBar.setSelected(isBindToggled);
                        updateSpeakerButton();
                    }
                    SocketClient.getInstance()
                            .setBindVolume(a2Volume = progress, new SocketClient.ResultCallback<Boolean>() {
                                @Override
                                public void onResult(int code, Boolean result) {
                                }
                            });
                }
                // The first onProgressChanged after the popup opens or is re-shown is skipped
                // because ignoreSeek starts true and toggleVolumePopup sets it back to true on
                // dismiss; setProgress(a2Volume) in toggleVolumePopup would otherwise be treated
                // as a user change and push a volume to the socket. After any callback the flag is
                // cleared, so later programmatic setProgress calls from the volume keys are sent
                // like a drag.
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
        // No whiteboard is opened while activeUserCount is 0; only a toast is shown.
        if (MeetingHomeBaseActivity.activeUserCount == 0) {
            Toast.makeText(this, getString(R.string.EZ00062), Toast.LENGTH_SHORT).show();
            return;
        }

        // A share in any state other than 2 is reset with a notice before switching to the
        // whiteboard, so both views are never active together.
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
            // The message is handled synchronously on the current thread rather than queued, so
            // the handler sees arg1 before native_wbSelectWB runs.
            uiHandler.handleMessage(msg);
            WhiteBoardImpl.native_wbSelectWB(msg.arg1);
        } else {
            WhiteBoardImpl.native_wbOpenNew();
        }

        getFloatingView().selectTool(0);
        getFloatingView().setSelectedColor(WhiteBoardToolbar.COLOR_BLACK);
        getFloatingView().expandToolbox();
    }

    private void showLeaveConfirmDialog() {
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
        swapToMainContainer();
        // Leaving a screen share returns to the main container, sets share state 0, clears the
        // share user id to -1 and resets appStep to 0.
        shareButton.setShareState(0);
        RoomUserInfo.setShareUserId(-1L);
        appStep = 0;
    }

    /**
     * 关闭这个用户的所有当前在操作的白板
     */
    private static void closeAllWhiteboards() {
        cachedParams.remove(pendingParams);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The close loop and the clear run on a background thread, so pendingParams is
                // iterated and emptied off the UI thread; callers must not expect it to be empty
                // on return.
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
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The map is cleared before native_clearWB runs on the worker thread, while
                // cachedParams is cleared immediately on the calling thread.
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
                // The content is measured with unspecified specs before showing so the popup has a
                // size at its first placement.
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
        // On phones volume key-ups are swallowed during a meeting (state 1) with no other effect;
        // on tablets a registered key listener gets first chance, then the inc and dec icons are
        // reset to their idle images.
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
        // A registered KeyEventListener always runs before the meeting volume handling, and any
        // key not consumed falls through to the superclass.
        if ((keyListener != null) && keyListener.onKeyDown2(keyCode, event)) {
            ret = true;
        } else if (AppState.getState() == 1) {
            // intercept volume up and down keys when in meeting
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // The popup is opened before the seek bar is touched so that the following
                // setProgress lands on a visible bar; sharePopup must already exist here, since
                // only speakerButton is null-checked.
                if (speakerButton != null && !sharePopup.isShowing()) {
                    toggleVolumePopup(speakerButton);
                }
                SeekBar seekbar = (SeekBar) titleBar.
                        findViewById(R.id.meetingdefault_a2volume_seekbar);

                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // Each volume-key press moves the volume by 10, clamped to 0..100; for example
                    // 95 + 10 gives 100 and 5 - 10 gives 0. With a2Volume still at its initial -1,
                    // a down press gives 0 and an up press gives 9.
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

        // lastConfig is seeded from the current resources on the first change; each call then
        // diffs against the previous configuration and stores the new one, so only real
        // orientation changes trigger the relayout below.
        if (lastConfig == null) {
            lastConfig = new Configuration(getResources().getConfiguration());
        }
        int diff = newConfig.diff(lastConfig);
        lastConfig.setTo(newConfig);

        LogUtil.logVerbose("MeetingHomeActivity ", "onConfigurationChanged diff = " + diff);

        if ((diff & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION) {
            if (floatUserVideo != null) {
                LogUtil.logVerbose("MeetingHomeActivity ", "onConfigurationChanged," +
                        " isWindowShowing: " + floatUserVideo.isViewAdded() +
                        ", isVideoShowing: " + floatUserVideo.isLoadingShown());
            } else {
                LogUtil.logVerbose("MeetingHomeActivity ", "onConfigurationChanged floatUserVideo == null");
            }
            // The volume popup is dismissed on rotation because its drop-down anchor position no
            // longer matches the new layout.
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

            // The rooms fragment is recreated with the same a2Id only when it is currently
            // resumed, so a hidden fragment is not brought back by rotation.
            if (a2Id > 0L && roomsFragment != null && roomsFragment.isResumed()) {
                roomsFragment = RoomsControllerFragment.newInstance(a2Id);
                replaceFragment(roomsFragment);
            }
        }

        // The menu is dismissed on every configuration change, not only on orientation changes.
        dismissMenu();
    }

    public void setKeyListener(KeyEventListener listener) {
        keyListener = listener;
    }

    private void cancelNativeTask() {
        if (meetingAction != null) {
            meetingAction.native_cancel();
        }
    }

    public void onStartupState(int state) {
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
                // State 4 replaces the exit timer with a dialog and a timeout timer; cancelling
                // the dialog, by its button or back, cancels the native task and exits the
                // meeting, and any dismissal stops the hide timer and its pending -2 messages.
                cancelTimer(exitTimer, exitTimerTask, -1);
                uiHandler.removeMessages(-1);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.EZ00068);
                builder.setMessage(R.string.EZ00069);
                builder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelNativeTask();

                        dialog.cancel();
                    }
                });
                loadingDialog = builder.create();
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelNativeTask();
                        exitMeeting();
                    }
                });
                loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelTimer(hideTimer, hideTimerTask, -2);
                        uiHandler.removeMessages(-2);
                    }
                });
                // Touches outside do not cancel the dialog, so leaving the meeting takes an
                // explicit choice.
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();

                startTimeoutTimer();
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
                // State 8 ends the startup wait: the pending dialog is closed and all timers
                // stopped.
                dismissPendingDialog();
                cancelTimers();
                LogUtil.logInfo("MeetingHomeActivity ", "MeetingHomeActivity STARTUPSTATE_INITIALIZINGROOM");
                break;
            // State 11 stops the native task and timers, shows the connect dialog and leaves the
            // room.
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
        // The data store dialog is built once and reused; text entered restarts the room thread,
        // and closing sets the app step to 0 before exiting.
        if (bottomBarController == null) {
            bottomBarController = new MeetingDataStore(this);
            bottomBarController.setListener(new MeetingDataStore.StoreListener() {
                @Override
                public void onTextChanged(String text) {
                    startRoomThread(text);
                }

                @Override
                public void onClosed() {
                    // 调接口，将appstate置为0
                    ConfDataContainer.getInstance().native_setAppStep(0);
                    exitMeeting();
                }
            });
        }
        // show is skipped when already visible, so repeated state 11 events do not stack dialogs.
        if (!bottomBarController.isShowing()) {
            bottomBarController.show();
        }
        exitRoom();
    }
}
