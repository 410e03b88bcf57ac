/*
 * Shows an incoming direct-meeting invite as a full-screen dialog: it displays the inviter, plays
 * the ringtone, wakes the screen and sends the user's answer back over the IM socket. The invite
 * arrives as two serialized extras. The join and reject buttons, back, a 90 s timeout and socket
 * meeting events each set closeReason and then call updateNetworkStatus, which turns that reason
 * into a response status and sends it. The static fields visible, meetingId and inviterId are
 * shared with DirectMeetingReceiver, which reads them to choose between opening this screen and
 * answering a new invite itself. onCreate registers the socket meeting listener, and onDestroy
 * removes it.
 */
package com.galratra.android.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.custom.ActivityStack;
import com.galratra.android.custom.CameraControl;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImUser.FriendGetInfoRsp;
import com.galratra.android.socketclient.protocolbuffers.ImUser.FriendInfo;
import com.galratra.android.socketclient.protocolbuffers.ImUser.IMMsgData;
import com.galratra.android.socketclient.protocolbuffers.ImUser.MeetingCreateReq;
import com.galratra.android.socketclient.protocolbuffers.ImUser.MeetingDeleteReq;
import com.galratra.android.socketclient.protocolbuffers.ImUser.MeetingInfo;
import com.galratra.android.socketclient.protocolbuffers.ImUser.MeetingInviteReq;
import com.galratra.android.socketclient.protocolbuffers.ImUser.MeetingInviteRsp;
import com.galratra.android.socketclient.protocolbuffers.ImUser.MeetingModUserReq;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.EntityTools;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.view.OldColorCircleView;
import com.galratra.android.view.LoadingDialog;
import com.galratra.android.view.WaveAnimator;
import com.galratra.android.view.WaveView;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.IOException;
import java.util.List;

public class DirectMeetingDialogActivity extends EZLoginUserBaseActivity implements RoomsCallback, SelectRoomsDlgFragment.OnRoomSelectedListener, IMSocketHelper.MeetingListener {
    @BindView(R.id.direct_meeting_avatar)
    OldColorCircleView directMeetingAvatar;
    @BindView(R.id.direct_meeting_displayname)
    TextView directMeetingDisplayname;
    @BindView(R.id.wave)
    WaveView waveView;
    @BindView(R.id.direct_meeting_reject)
    Button directMeetingReject;
    @BindView(R.id.direct_meeting_join)
    Button directMeetingJoin;
    @BindView(R.id.direct_meeting_message_p1)
    TextView directMeetingMessageP1;
    @BindView(R.id.direct_meeting_message_p2)
    TextView directMeetingMessageP2;

    /**
     * Set true in onCreate and false in onDestroy. DirectMeetingReceiver and timeoutTask read it
     * to tell whether the dialog is up.
     */
    public static boolean visible;

    /**
     * Static so that DirectMeetingReceiver can compare incoming invites with the one on screen.
     * onMeetingInvite replaces meetingId when the same inviter invites again.
     */
    public static long meetingId;
    public static long inviterId;

    private MediaPlayer ringtonePlayer;
    private PowerManager.WakeLock wakeLock;
    private Handler handler = new Handler();

    private WaveAnimator waveController;
    private LoadingDialog loadingDialog;

    private IMMsgData imMsgData;
    private MeetingInviteReq meetingInviteReq;

    /**
     * Set to 1 by join, 2 by reject or back, and 3 by the timeout and by socket events. If it is
     * still 0 when updateNetworkStatus runs, status 2 is sent.
     */
    private int closeReason = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this activity's create time to the Firebase Performance start trace under its
        // class name.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.receiver.DirectMeetingDialogActivity");
        super.onCreate(savedInstanceState);
        // Lets the dialog appear over the lock screen and keeps the screen on while it is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_direct_meeting_dialog);
        ButterKnife.bind(this);
        visible = true;

        //获取数据
        imMsgData = (IMMsgData) getIntent().getExtras().getSerializable("imMsgData");
        // Both extras must be present, because updateNetworkStatus later reads imMsgData and
        // meetingInviteReq on every close path.
        meetingInviteReq = (MeetingInviteReq) getIntent().getExtras().getSerializable("meetingInviteReq");
        assert imMsgData != null;
        assert meetingInviteReq != null;
        String meetingSubject = meetingInviteReq.getName();

        // Stored before the contact lookup, because the receiver and the socket callbacks compare
        // incoming messages against these statics.
        meetingId = imMsgData.getMeetingid();
        inviterId = imMsgData.getFromid();

        //从联系人取邀请人对象，取不到用网络的
        Contacts inviter = DatabaseManager.getInstance().getContact(inviterId);
        // Uses the locally stored alias when it is non-blank. Otherwise it asks the IM server for
        // the inviter and fills in the name when the reply arrives.
        if (inviter != null && !StringUtils.isBlank(inviter.getAlias())) {
            bindContact(inviter.getAlias());
        } else {
            long[] imids = new long[1];
            imids[0] = inviterId;
            // Requests info for the inviter's id only, as a one-element array.
            IMSocketHelper.getInstance().getFriendInfo(
                    "DirectMeetingDialogActivity", imids, new IMSocketHelper.ResultCallback<FriendGetInfoRsp>() {
                        @Override
                        public void onResult(int code, FriendGetInfoRsp friendGetInfoRsp) {
                            // Only the first returned entry is used. A null reply or an empty list
                            // leaves the avatar and name unset. An empty alias falls back to the
                            // display name.
                            if (friendGetInfoRsp != null) {
                                List<FriendInfo> friendInfos = friendGetInfoRsp.getInfoList();
                                if (friendInfos != null && friendInfos.size() > 0) {
                                    Contacts contact = EntityTools.toContacts(friendInfos.get(0));
                                    contact.setContactTime(0L);
                                    if (StringUtils.isEmpty(contact.getAlias())) {
                                        contact.setAlias(contact.getDisplayName());
                                    }
                                    bindContact(contact.getAlias());
                                }
                            }
                        }
                    });
        }

        //头像
        directMeetingAvatar.setRadius(44);
        directMeetingAvatar.setTextSize(42);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("");
        String title;
        String message;
        // Picks the title and message pair from the native app step: step 6 gets one pair of
        // strings and any other step gets the other.
        if (ConfDataContainer.getInstance().native_getAppStep() != 6) {
            title = getString(R.string.EZ00490);
            message = getString(R.string.EZ00491);
        } else {
            title = getString(R.string.EZ00494);
            message = getString(R.string.EZ00495);
        }
        // Closes the dialog after 90 * 1000 = 90000 ms unless onMeetingInvite restarts the timer
        // or onDestroy removes it.
        handler.postDelayed(timeoutTask, 90 * 1000);
        directMeetingMessageP1.setText(title);
        directMeetingMessageP2.setText(message);

        // Registered here and removed in onDestroy, so meeting events reach this dialog only while
        // it exists.
        IMSocketHelper.getInstance().addMeetingListener(this);
        stopRefresh();
    }

    private void bindContact(String inviterDisplayName) {
        directMeetingAvatar.setCircleBackgroundColor(inviterDisplayName);
        directMeetingAvatar.setText(inviterDisplayName);
        directMeetingDisplayname.setText(inviterDisplayName);
    }

    /**
     * Stops the camera preview and closes the camera, whatever value AppState reports.
     */
    private void stopRefresh() {

        if (AppState.getState() == 0) {

        }

        CameraControl.getInstance().stopCameraPreview();
        CameraControl.getInstance().closeCamera();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.receiver.DirectMeetingDialogActivity");
        super.onResume();
        // A fresh animator is built on every resume, because onPause stops the old one and drops
        // it.
        waveController = new WaveAnimator(this, waveView);
        waveController.startWave();
        if (wakeLock == null) {
            PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
            // This lock is acquired on the first onResume only and released once in onDestroy.
            wakeLock = manager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_DIM_WAKE_LOCK, "DirectMeetingDialogActivity");
            // ACQUIRE_CAUSES_WAKEUP makes this acquire turn the screen on, so an invite that
            // arrives while the screen is off lights it up.
            wakeLock.acquire();
        }
        // The ringtone starts on every resume and is released in onPause, so ringing stops
        // whenever the dialog leaves the foreground.
        loadStatusIcons();
    }

    @Override
    protected void onPause() {
        super.onPause();
        waveController.stopWave();
        waveController = null;
        stopRingtone();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        DirectMeetingDialogActivity.visible = false;
        // Pairs with the single acquire in the first onResume.
        wakeLock.release();
        IMSocketHelper.getInstance().removeMeetingListener(this);
        // Removes the pending timeout so that timeoutTask cannot send a response after the
        // activity is gone.
        handler.removeCallbacks(timeoutTask);
    }

    @OnClick({R.id.direct_meeting_reject, R.id.direct_meeting_join})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.direct_meeting_reject:
                // Reject goes through onBackPressed, which sets reason 2 again and sends the
                // response before closing.
                closeReason = 2;
                onBackPressed();
                break;
            case R.id.direct_meeting_join:
                // With no network the dialog stays open and no response is sent, so the user can
                // retry or reject.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    DeviceUtils.showNoNetworkTip(this);
                    return;
                }
                // The status 1 response goes out before the activity stack is cleared and the
                // meeting screen starts.
                closeReason = 1;
                updateNetworkStatus();
                ActivityStack.getInstance().finishAllActivities();
                LoginParam.native_setLoginRoomNumber(meetingId);
                // Slashes in the logged-in name become spaces, so "a/b" is stored as "a b" both as
                // the nickname and as lastjoinname.
                LoginParam.native_setUserNickName(LoginParam.native_getLoggedUserName().replace("/", " "));

                SharedPreferences pre = getSharedPreferences("config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pre.edit();
                editor.putString("lastjoinname", LoginParam.native_getLoggedUserName().replace("/", " "));
                editor.apply();
                MeetingManager.getInstance().setCurrentRoomByNumber(meetingId);
                AppUtils.startActivityWithTransition(this, MeetingHomeActivity.class);
                // Finishing runs onDestroy, which clears visible, releases the wake lock and
                // cancels the timeout.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press, including the system back key, counts as a reject and sends status 0
        // before the activity closes.
        closeReason = 2;
        updateNetworkStatus();
        super.onBackPressed();
    }

    @Override
    public void onFinished() {
        // Shows the loading dialog once. The check stops a second show while it is already on
        // screen.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void startRefresh() {
    }

    @Override
    public void onRoomSelected(RoomsDetailRsp roomsDetailRsp) {
        long systemId = roomsDetailRsp.getSystemId();
        if (systemId > 0L) {

            Fragment prev = getSupportFragmentManager().findFragmentByTag("VerificationDlgFragment ");
            if (prev != null) {
                DialogFragment df = (DialogFragment) prev;
                df.dismiss();
            }
            // Create and show the dialog.
            DialogFragment newFragment = null;
            newFragment = VerificationDlgFragment.newInstance(1, systemId, null);
            newFragment.show(getSupportFragmentManager(), "VerificationDlgFragment ");

        } else {
            LogUtil.logError("DirectMeetingDialogActivity", "TODO: 选择了本机哦");
            AppUtils.startActivityWithTransition(this, MeetingHomeActivity.class);
        }
    }

    @Override
    public void onRoomsLoaded(List<RoomsDetailRsp> rooms, boolean isUnInUseA2s) {
        LogUtil.logDebug("DirectMeetingDialogActivity", "onUpdateA2InfosFinished existFreeA2 = " + isUnInUseA2s);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (isUnInUseA2s) {
            Fragment prev = getSupportFragmentManager().findFragmentByTag("SelectRoomsDlgFragment ");
            if (prev != null) {
                DialogFragment df = (DialogFragment) prev;
                df.dismiss();
            }
            SelectRoomsDlgFragment selectRoomFragment = SelectRoomsDlgFragment.newInstance(true, this);
            selectRoomFragment.show(getSupportFragmentManager(), "SelectRoomsDlgFragment ");
        } else {
            AppUtils.startActivityWithTransition(this, MeetingHomeActivity.class);
        }
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Does nothing once the dialog is no longer visible. Otherwise it sends status 3 and
            // closes.
            if (DirectMeetingDialogActivity.visible) {
                closeReason = 3;
                updateNetworkStatus();
                DirectMeetingDialogActivity.this.finish();
            }
        }
    };

    /**
     * Maps closeReason to status: 1 to 1, 3 to 3, 2 to 0, and anything else to 2. A timeout, for
     * example, sets 3 and sends status 3. The call-log record gets the invite's start, end and
     * subject, and hostid comes from its meeting info. Without meeting info the record is empty
     * and hostid is 0. The reply is addressed using the source, sender, group, meeting and device
     * fields of the stored imMsgData.
     */
    private void updateNetworkStatus() {
        int status = 2;
        if (closeReason == 1) {
            status = 1;
        } else if (closeReason == 3) {
            status = 3;
        } else if (closeReason == 2) {
            status = 0;
        }
        MeetingInfo minfo = meetingInviteReq.getMinfo();
        MRMeeting callLogMeeting = new MRMeeting();
        long hostid = 0;
        if (minfo != null) {
            callLogMeeting.setRealEndTime(minfo.getEndtime());
            callLogMeeting.setRealStartTime(minfo.getStarttime());
            callLogMeeting.setRoomName(minfo.getSubject());
            hostid = minfo.getHostid();
        }

        // The result callback is empty, so a failed send is not retried or reported.
        IMSocketHelper.getInstance().sendMeetingInviteRsp("Direct", imMsgData.getSource(),
                imMsgData.getFromid(), imMsgData.getGroupid(), status,
                imMsgData.getMeetingid(), imMsgData.getDevicetype(), callLogMeeting, hostid,
                new IMSocketHelper.ResultCallback<IMMsgData>() {
                    @Override
                    public void onResult(int resultCode, IMMsgData object) {
                    }
                });
    }

    @Override
    public void onMeetingInvite(IMMsgData imMsgData, MeetingInviteReq meetingInviteReq) {
        // Invites from other senders are ignored here. For the same inviter, the stored invite and
        // meetingId are replaced, the 90 s timer restarts, and the new invite is answered at once
        // with status 3 while the dialog stays open.
        boolean beDirectInvited = DirectMeetingDialogActivity.inviterId == imMsgData.getFromid();
        LogUtil.logDebug("DirectMeetingDialogActivity", "beDirectInvited " + beDirectInvited);
        if (beDirectInvited) {
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, 90 * 1000);
            this.imMsgData = imMsgData;
            this.meetingInviteReq = meetingInviteReq;
            DirectMeetingDialogActivity.meetingId = imMsgData.getMeetingid();
            closeReason = 3;
            updateNetworkStatus();
        }
    }

    @Override
    public void onMeetingCreate(IMMsgData imMsgData, MeetingCreateReq meetingCreateReq) {

    }

    @Override
    public void onMeetingDelete(IMMsgData imMsgData, MeetingDeleteReq meetingDeleteReq) {
        // Closes without sending any response when the deleted meeting is the one shown.
        boolean isDismissed = meetingId == imMsgData.getMeetingid();
        if (isDismissed) {
            finish();
        }
    }

    @Override
    public void onMeetingModUser(IMMsgData imMsgData, MeetingModUserReq meetingModUserReq) {

    }

    @Override
    public void onMeetingInfo(IMMsgData imMsgData, MeetingInfo meetingInfo) {

    }

    @Override
    public void onMeetingInfoUpdate(IMMsgData imMsgData, MeetingInfo meetingInfo) {
        // Any info update for the shown meeting sends status 3 and closes. The timer is removed
        // here only when the update comes from the inviter; in every case onDestroy removes it.
        boolean isDismissed = meetingId == imMsgData.getMeetingid();
        if (isDismissed) {
            if (inviterId == imMsgData.getFromid()) {
                handler.removeCallbacks(timeoutTask);
            }
            closeReason = 3;
            updateNetworkStatus();
            finish();
        }
    }

    @Override
    public void onMeetingInviteRsp(IMMsgData imMsgData, MeetingInviteRsp meetingInviteRsp) {

    }

    /**
     * Loops the default ringtone. It returns without sound when no default is set or the player
     * cannot be created. Exceptions from prepare are printed and playback is started anyway.
     */
    private void loadStatusIcons() {
        Uri incomingSound = selectStatusIcons();
        if (incomingSound == null) {
            return;
        }
        ringtonePlayer = MediaPlayer.create(this, incomingSound);
        if (ringtonePlayer == null) {
            return;
        }
        ringtonePlayer.setLooping(true);
        try {
            ringtonePlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ringtonePlayer.start();
    }

    private Uri selectStatusIcons() {
        // Returns the device's default ringtone URI, which may be null.
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
    }


    /**
     * stop ringtone
     */
    private void stopRingtone() {
        // Does nothing when no player exists, as after loadStatusIcons returned early. Nulling the
        // field makes a repeat call a no-op.
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.receiver.DirectMeetingDialogActivity");
        super.onStart();
    }
}
