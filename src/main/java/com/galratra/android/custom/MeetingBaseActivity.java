/*
 * Base activity for meeting screens that owns the behaviour shared across the app's lifecycle:
 * screen-on flag, a single background notification, listener registration and meeting-invite
 * responses. When the last activity stops or the app goes to the background, it releases the
 * camera, may change the local user's video state, and posts a notification that relaunches the
 * app, which onStart and onDestroy cancel. A confirm dialog gates the local user's speak state
 * while the device sound mode needs checking. After state is saved, it uses reflection to call
 * noteStateNotSaved on the framework's fragment holder, caching the field value and method after
 * the first lookup.
 */
package com.galratra.android.custom;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.activities.BaseActivity;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.RotationControlActivity;
import com.galratra.android.activities.SplashActivity;
import com.galratra.android.e.ActionGate;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.dialog.ConfirmDialog;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.DeviceSoundManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RemoteControlManager;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.StatusBarUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Implements several listener interfaces, most with empty bodies, so subclasses override only the
 * callbacks they need.
 */
public class MeetingBaseActivity extends BaseActivity implements View.OnClickListener,
        ActionGate, DeviceSoundManager.SoundModeListener, RemoteControlManager.StateListener,IMSocketHelper.ImListener {

    /**
     * Set in onDestroy and read by isActive; async callbacks check it before touching the UI.
     */
    private boolean destroyed2;

    /**
     * Posts and cancels the single notification with id 0.
     */
    private NotificationManager notificationManager;
    // 后台通知内容 1 使用 EZ00789 其他使用 EZ00256
    private int notifyMode = 0;
    // 反射查找 mFragments 时所需要的类名
    private String[] fragmentClassNames = {"Activity", "FragmentActivity"};
    /**
     * Cached value of the mFragments field and its noteStateNotSaved method; both are set on the
     * first successful lookup and reused later.
     */
    private Object fragmentsObject;
    private Method fragmentStateMethod;
    /**
     * Created lazily, reused while it exists, and dropped by updateNetworkStatus; the useState
     * passed at creation stays in force until then.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Copied from MeetingHomeActivity.cameraOn in onStop and read in onStart.
     */
    private boolean fromMeetingHome;
    /**
     * Window flags and the notification manager are set before super.onCreate, so subclass code
     * running inside super already has them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarColor(this, R.color.bg_dark);
        destroyed2 = false;
        getMobileIcon();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 提示栏管理
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // When returning with app state 0 and the home screen's camera flag set at the last stop,
        // sets the local user's video state to 2.
        if (AppState.getState() == 0 && fromMeetingHome){
            RoomUserInfo
                    .setVideoState(UserManager.native_getLocalUserId(), 2);

        }
        // Registered here and removed in onStop, so invite responses are handled only while the
        // activity is started.
        IMSocketHelper.getInstance().addImListener(this);
        cancelNotification();
        super.onStart();
    }

    /**
     * Removes the background notification posted by stopRefresh; both use id 0.
     */
    protected void cancelNotification() {
        notificationManager.cancel(0);
    }

    /**
     * The background check runs before super.onStop, and the camera flag is captured first so
     * onStart can read it back.
     */
    @Override
    protected void onStop() {
        LogUtil.logError("MeetingBaseActivity","BaseActivity onStop");
        fromMeetingHome = MeetingHomeActivity.cameraOn;
        ActivityStack stack = ActivityStack.getInstance();
        //所有的activity退出到后台才进行其他的操作
        if(stack.getActivityCount()<=1 || AppUtils.isAppInBackground(this)) {
            // The camera is released before the notification is posted.
            startRefresh();
            stopRefresh();
        }
        IMSocketHelper.getInstance().removeImListener(this);
        super.onStop();
    }

    /**
     * noteStateNotSaved is invoked after the superclass has saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        updateTimeZone();
    }

    /**
     * Back presses are ignored once the activity is finishing.
     */
    @Override
    public void onBackPressed() {
        if(!isFinishing()) {
            super.onBackPressed();
        }
    }

    // 通过反射调用 mFragments 的 noteStateNotSaved
    private void updateTimeZone()
    {
        // Walks up from the runtime class until a superclass's simple name is "Activity" or
        // "FragmentActivity"; if neither is found cls becomes null and the exception is swallowed
        // by the catch, like any other lookup or invoke failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {

                if (fragmentStateMethod == null ||fragmentsObject == null) {
                    Class cls = this.getClass();
                    do {
                        cls = cls.getSuperclass();
                    } while (!fragmentClassNames[0]
                            .equals(cls.getSimpleName())
                            && !fragmentClassNames[1].equals(cls.getSimpleName()));
                    Field fragmentField = findDeclaredField(cls, "mFragments");
                    if (fragmentField != null) {
                        fragmentsObject = fragmentField.get(this);
                        fragmentStateMethod = findDeclaredMethod(
                                fragmentsObject, "noteStateNotSaved",
                                new Class[0]);

                        // If the method is not found, fragmentStateMethod stays null, so the next
                        // call repeats the whole lookup.
                        if (fragmentStateMethod != null) {
                            fragmentStateMethod.invoke(fragmentsObject);
                        }
                    }
                }else{

                    // Later calls use the cached object and method without any reflection lookup.
                    fragmentStateMethod.invoke(fragmentsObject);
                }

            } catch (Exception e) {

            }
        }
    }
    /**
     * Looks only in the given class and makes the field accessible; a null class or a missing
     * field throws NoSuchFieldException.
     */
    private Field findDeclaredField(Class cls, String name)
            throws NoSuchFieldException {
        if (cls == null)
            throw new NoSuchFieldException();
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } finally {
            cls = cls.getSuperclass();
        }
    }
    /**
     * Searches the object's class and then each superclass below Object for a declared method of
     * that name and parameter types, returning the first match or null.
     */
    private Method findDeclaredMethod(Object object, String name,
                                      Class<?>... types) {
        Class cls = object.getClass();
        while (cls != Object.class) {
            try {
                return cls.getDeclaredMethod(name, types);
            } catch (Exception e) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    private void startRefresh() {
        //程序退到后台
        if(AppState.getState() == 0) {
            RoomUserInfo
                    .setVideoState(UserManager.native_getLocalUserId(), 0);
        }
        //检测本地是否有打开的摄像头
        if(CameraControl.getInstance().isOpenCamera())
        {
            //关闭本地摄像头
            CameraControl.getInstance().stopCameraPreview();
            CameraControl.getInstance().closeCamera();
        }

    }

    /**
     * Builds the background notification; tapping it starts SplashActivity as a launcher MAIN
     * intent in a new task, and auto-cancel removes it when tapped.
     */
    private void stopRefresh() {

        String content = "";
        if (notifyMode == 1) {
            content = getResources().getString(R.string.EZ00789);
        } else {
            content = getResources().getString(R.string.EZ00256);
        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(getResources().getString(R.string.EZ00001))
                        .setContentText(content);

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setClass(this, SplashActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 and no flags, so each call resolves to the same PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                i, 0);

        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        // Id 0 replaces any previous notification from this class instead of adding a second one.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Mirrors onResume so each listener is registered only while the activity is resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        RemoteControlManager.getInstance().removeListener(this);
        if (DeviceUtils.needsSoundModeCheck()){

            DeviceSoundManager.getInstance().removeListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RemoteControlManager.getInstance().addListener(this);
        if (DeviceUtils.needsSoundModeCheck()){

            DeviceSoundManager.getInstance().addListener((DeviceSoundManager.SoundModeListener) this);
        }
    }

    /**
     * Marks the activity inactive before cleanup, so pending callbacks that check isActive stop
     * showing dialogs.
     */
    @Override
    protected void onDestroy() {
        destroyed2= true;
        cancelNotification();
        updateNetworkStatus();
        super.onDestroy();
    }

    /**
     * Shows the confirm dialog only when sound mode checking is needed, the app state is not
     * active and the sound manager reports not I2S mode; otherwise it closes any dialog and turns
     * speaking on. Returns true only when the dialog was shown.
     */
    protected boolean tryShowConfirmDialog(boolean useState){
        boolean isShown = false;
        if (DeviceUtils.needsSoundModeCheck() && !AppState.isActiveState() && DeviceSoundManager.getInstance().isNotI2sMode()){
            showConfirmDialog(useState);
            isShown = true;
        } else {
            updateNetworkStatus();
            enableSpeaking();
        }
        return isShown;
    }

    private void showConfirmDialog(final boolean useState) {
       if (confirmDialog == null){
           confirmDialog = new ConfirmDialog(this,useState);
           confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
               @Override
               public void onConfirm() {
                   // Confirm runs the same check again, so the dialog stays until the conditions
                   // clear, and then speaking is enabled.
                   tryShowConfirmDialog(useState);
               }

               @Override
               public void onCancel() {
                   // Cancel closes the dialog but keeps the instance, so the next show reuses it.
                   confirmDialog.dismiss();
                   disableSpeaking();
               }
           });
       }

       if (!confirmDialog.isShowing()){
           confirmDialog.show();
       }
    }


    protected void enableSpeaking() {
        setSpeakState(true);
    }

    protected void disableSpeaking() {
        setSpeakState(false);
    }

    /**
     * Dismisses a showing dialog and drops the instance, so the next showConfirmDialog builds a
     * new one with a fresh useState.
     */
    private void updateNetworkStatus() {
        if (confirmDialog != null&&confirmDialog.isShowing()){
            confirmDialog.dismiss();
        }
        confirmDialog = null;
    }


    /**
     * Only logs when AppConstants.normalIn is false; nothing else happens.
     */
    private void getMobileIcon() {
        if (!AppConstants.normalIn) {
            LogUtil.logDebug("MeetingBaseActivity","checkIfNomalIn");
        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * True until onDestroy runs and while the activity is not finishing.
     */
    @Override
    public boolean isActive() {
        return !destroyed2 && !isFinishing();
    }

    public void setNotifyMode(int notifyMode) {
        this.notifyMode = notifyMode;
    }

    @Override
    public void onKicked(int reason, int state) {

    }

    @Override
    public void onUserStateSync(ImUser.UserStateInfos userStateInfos) {

    }

    @Override
    public void onMeetingInvite(ImUser.IMMsgData imMsgData, ImUser.MeetingInviteReq meetingInviteReq) {

    }

    /**
     * Handles only responses for the current meeting room addressed to the local or account user
     * id with device type 1. If the sender is not in the local contacts, the friend info is
     * fetched, each returned entry saved to the contact cache, and the result shown only if the
     * activity is still active.
     */
    @Override
    public void onMeetingInviteRsp(final ImUser.IMMsgData imMsgData, final ImUser.MeetingInviteRsp meetingInviteRsp) {
        if (imMsgData != null) {
            LogUtil.logDebug("MeetingBaseActivity","imMsgData.getMeetingid() = " + imMsgData.getMeetingid() + ",RoomInfo.getCurrentMeetingRoomNumber()= " + MeetingManager.getInstance().getCurrentRoomNumber());
            LogUtil.logDebug("MeetingBaseActivity","imMsgData.getToid() = " + imMsgData.getToid() + ", UserManager.native_getLocalUserId() = " + UserManager.native_getLocalUserId());
        }
        if (meetingInviteRsp != null) {
            LogUtil.logDebug("MeetingBaseActivity","meetingInviteRsp.getDevicetype() = " + meetingInviteRsp.getDevicetype() + ",ImBase.DeviceType.DT_ANDROID_VALUE = " + 1);
        }

        assert imMsgData != null;
        assert meetingInviteRsp != null;
        if (imMsgData.getMeetingid() == MeetingManager.getInstance().getCurrentRoomNumber() && (imMsgData.getToid() == UserManager.native_getLocalUserId() || imMsgData.getToid() == UserManager.native_getAccountUserId())) {
            if (meetingInviteRsp.getDevicetype() == 1) {

                Contacts contacts = DatabaseManager.getInstance().getContact(imMsgData.getFromid());
                if (contacts == null) {
                    LogUtil.logDebug("MeetingBaseActivity","contacts == null");

                    IMSocketHelper.getInstance().getFriendInfo("MeetingBaseActivity", new long[]{imMsgData.getFromid()}, new IMSocketHelper.ResultCallback<ImUser.FriendGetInfoRsp>() {
                        @Override
                        public void onResult(int code, ImUser.FriendGetInfoRsp friendGetInfoRsp) {
                            LogUtil.logInfo("MeetingBaseActivity","查询好友信息 status = " + code + (friendGetInfoRsp == null ? "friendGetInfoRsp == null !!!" : ""));
                            if (friendGetInfoRsp != null) {
                                for (int i = 0;i<friendGetInfoRsp.getInfoCount();i++) {
                                    ImUser.FriendInfo info = friendGetInfoRsp.getInfo(i);
                                    Contacts contacts = new Contacts(info.getUserid(), info.getEmail(),
                                            info.getFirstname(), info.getLastname(),
                                            info.getRemarkname(),
                                            info.getTimestamp(), info.getFstate(),
                                            info.getUstate(), "", 0, 0L, false, "", "", "",
                                            "", "", "", "");
                                    // Saved one entry at a time, so the contact is read again from
                                    // DatabaseManager before showing the result.
                                    DatabaseManager.getInstance().getContactCache().save(contacts);
                                }
                            }
                            if (isActive()) {
                                Contacts contacts = DatabaseManager.getInstance().getContact(imMsgData.getFromid());
                                showInviteResult(meetingInviteRsp, contacts);
                            }
                        }
                    });
                } else {
                    LogUtil.logDebug("MeetingBaseActivity","contacts != null");

                    showInviteResult(meetingInviteRsp, contacts);
                }
            }
        }
    }

    /**
     * Accept values 0 and 3 share one message, 2 uses another, and any other value shows nothing;
     * both messages are formatted with the contact's alias.
     */
    private void showInviteResult(ImUser.MeetingInviteRsp meetingInviteRsp, Contacts contacts) {
        if (meetingInviteRsp.getAccept() == 0
                || meetingInviteRsp.getAccept() == 3) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.EZ00497, contacts.getAlias()))
                    .setPositiveButton(R.string.EZ00040, null)
                    .show();

        } else if (meetingInviteRsp.getAccept() == 2) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.EZ00496, contacts.getAlias()))
                    .setPositiveButton(R.string.EZ00040, null)
                    .show();
        }
    }

    /**
     * Speak state 2 counts as speaking; any other value counts as not speaking.
     */
    protected boolean isSpeaking(){
        return RoomUserInfo.native_getUserSpeakState(UserManager.native_getLocalUserId()) == 2;
    }

    /**
     * Passes 1 to turn speaking on and 0 to turn it off for the local user.
     */
    protected void setSpeakState(boolean speaking){
        RoomUserInfo.native_doSwitchSpeakState(UserManager.native_getLocalUserId(),speaking?1:0);
    }

    @Override
    public void onSoundModeChanged(boolean isSilent) {
        if (isSilent){
            //这里只做声音控制 在弹出的 confirm 内只做 用户操作-根据用户操作选择是否点亮发言按钮
            if (isSpeaking() && tryShowConfirmDialog(true)){
                setSpeakState(false);
            }
        }
    }

    /**
     * Passes the user id under "key_user_id" and uses a slide-in enter and fade-out exit
     * animation.
     */
    protected void openRotationControl(long userId) {
        Intent intent = new Intent(this, RotationControlActivity.class);
        intent.putExtra("key_user_id", userId);
        startActivity(intent);
        overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
    }

    /**
     * Ids of 0 or below are ignored.
     */
    @Override
    public void onUserSelected(long uid) {
        if(uid>0) {
            openRotationControl(uid);
        }
    }

    /**
     * Shows a short toast with the named user's name formatted into the string resource.
     */
    @Override
    public void onUserNameNotify(long uid) {
        String format = getResources().getString(R.string.EZ00028, UserManager.native_getUserNameById(uid));
        Toast.makeText(this,format,Toast.LENGTH_SHORT).show();
    }
}
