/*
 * Shows a bottom popup of actions for one contact and routes each button tap to editing, chatting,
 * deleting, inviting or starting a meeting with that contact. The constructor inflates the layout
 * and wires every button to onClick, which dispatches by view id and then always dismisses the
 * popup; showing dims the host activity window and dismissing restores it. The invite button opens
 * a second popup whose buttons either fetch invite text from the web service or send mail
 * directly, then hand the result to email, SMS, Twitter or the clipboard inside async callbacks
 * guarded by isActivityAlive. Meeting buttons store meetingType and load rooms with this object as
 * the RoomsCallback, so onRoomsLoaded and onRoomSelected read meetingType back to launch
 * MeetingHomeActivity or a verification dialog. Friend relation changes go through IMSocketHelper
 * and are mirrored into the local contact cache.
 */
package com.galratra.android.custom;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galratra.android.AppEntry;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.activities.BaseActivity;
import com.galratra.android.activities.ContactsInfoEditActivity;
import com.galratra.android.activities.DeleteFriendsActicity;
import com.galratra.android.activities.IMChatActivity;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.tools.ContactTools;
import com.galratra.android.fragments.SelectRoomsDlgFragment;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.update.ServiceClient;
import com.galratra.android.update.model.InviteContentRequest;
import com.galratra.android.update.model.InviteContentResponse;
import com.galratra.android.update.model.SendMailResponse;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.TwitterUtils;

import java.util.List;
import java.util.Locale;

/**
 * 联系人操作 popupWindow 处理类
 *
 */
public class ContactOperationPopup extends PopupWindow implements View.OnClickListener,RoomsCallback,SelectRoomsDlgFragment.OnRoomSelectedListener {
    /**
     * Cast from the Context given to the constructor, so constructing with a context that is not a
     * BaseActivity fails with ClassCastException; every action uses it to start activities, show
     * dialogs and change the window alpha.
     */
    private BaseActivity activity;
    private ViewGroup contentView;

    /**
     * The contact every action targets; openChat and deleteFriendRelation change its friend status
     * in place and write it to the contact cache.
     */
    private Contacts contact;
    /**
     * Rebuilt on each showInviteMenu call; every invite button listener dismisses it first, which
     * triggers its dismiss listener and restores the window alpha.
     */
    private PopupWindow inviteWindow;
    /**
     * Epoch millis of the last mail invite that came back with code 0. It starts at zero, so the
     * first tap always passes the 60-second check; e.g. a success at time t blocks a tap at
     * t+30000 but allows one at t+61000. It lives on this popup instance, so a new popup starts
     * again at zero.
     */
    private long lastInviteTime;

    /**
     * Written by startMeetingType before rooms are loaded and read later in onRoomsLoaded and
     * onRoomSelected: 0 for the video button, 1 for voice, 2 for share screen. A second tap before
     * the callbacks arrive overwrites it.
     */
    private int meetingType;

      public ContactOperationPopup(Context activity, Contacts user) {
        // No content view yet (it is set at the end of the constructor); full width, height
        // wrapping the content, and focusable.
        super(null, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        this.activity = (BaseActivity) activity;
        this.contact = user;

        setTouchable(true);

        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // Inflated without a parent; all eight buttons looked up below are dereferenced without
        // null checks, so the layout must contain every one of these ids.
        contentView = (ViewGroup) inflater.inflate(R.layout.layout_contact_operate, null);
        Button buttonEdit = (Button) contentView.findViewById(R.id.btn_edit);
        Button buttonInvite = (Button) contentView.findViewById(R.id.btn_invite);
        Button buttonChat = (Button) contentView.findViewById(R.id.btn_chat);
        Button buttonVideoMeeting = (Button) contentView.findViewById(R.id.btn_video_meeting);
        Button buttonVoiceMeeting = (Button) contentView.findViewById(R.id.btn_voice_meeting);
        Button buttonShare = (Button) contentView.findViewById(R.id.btn_share_screen);
        Button buttonDelete = (Button) contentView.findViewById(R.id.btn_delete);
          Button buttonDeleteBulk = (Button) contentView.findViewById(R.id.btn_delete_bulk);
        // Every button shares this object as listener, so onClick tells them apart only by view
        // id.
        buttonEdit.setOnClickListener(this);
        buttonInvite.setOnClickListener(this);
        buttonChat.setOnClickListener(this);
        buttonVideoMeeting.setOnClickListener(this);
        buttonVoiceMeeting.setOnClickListener(this);
        buttonShare.setOnClickListener(this);
        buttonDelete.setOnClickListener(this);
          buttonDeleteBulk.setOnClickListener(this);

        // On tablets the video meeting and share screen buttons are hidden, leaving voice meeting
        // as the only meeting option.
        if(DeviceUtils.isTablet()){
            buttonVideoMeeting.setVisibility(View.GONE);
            buttonShare.setVisibility(View.GONE);
        }


        //用户状态为 -1 时显示邀请按钮，否则隐藏
        if(user.getUserState() == -1){
            buttonInvite.setVisibility(View.VISIBLE);
        } else {
            buttonInvite.setVisibility(View.GONE);
        }

        // Content is attached only after the buttons are configured, so the popup never shows the
        // tablet-hidden or state-hidden buttons.
        this.setContentView(contentView);
        this.setAnimationStyle(R.style.PopupWindowAnimation3);
    }

    /**
     * 设置窗口的透明度
     *
     * @param alpha 透明度
     */
    public void setWindowAlpha(float alpha) {
        // Alpha applies to the whole activity window behind the popup, giving the dim effect; 1.0
        // is fully opaque. With no activity the call does nothing.
        if (activity != null) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = alpha;
            activity.getWindow().setAttributes(params);
        }
    }

    @Override
    public void dismiss() {
        // onClick calls this after every case, so each button tap closes the popup and resets the
        // alpha to 1.0 after the window is gone.
        super.dismiss();

        setWindowAlpha(1.0f);
    }

    @Override
    public void onClick(View v) {
        // Each case only starts an action; the dismiss after the switch runs for every id,
        // including unknown ones.
        switch (v.getId()){
            case R.id.btn_edit:
                openContactEdit();
                break;
            case R.id.btn_delete:
                //删除用户好友关系确认对话框，确认后向IM服务器发送删除好友关系请求
                confirmDelete();
                break;
            case R.id.btn_chat:
                //开启和好友的聊天（IM对话）
                openChat();
                break;
            case R.id.btn_invite:
                showInviteMenu();
                break;
            case R.id.btn_video_meeting:
                // The meeting buttons differ only in the type number stored for the later room
                // callbacks.
                startMeetingType(0);
                break;
            case R.id.btn_voice_meeting:
                startMeetingType(1);
                break;
            case R.id.btn_share_screen:
                startMeetingType(2);
                break;
            case R.id.btn_delete_bulk:
                openDeleteFriends();
                break;
            default:
                break;
        }
        // Runs after showInviteMenu too, so this popup closes while the invite popup stays open.
        dismiss();
    }
      //Activity状态检查
      private boolean isActivityAlive() {
          // A null activity counts as not alive; async callbacks check this to drop results that
          // arrive after the activity is no longer active.
          return (activity != null) ? activity.isActive() : false;
      }
    private void showInviteMenu() {
        View inviteLayout;
        // Tablet and phone use different layouts with the same ids; any invite button may be
        // absent from a layout, which is why each listener below is attached only when
        // findViewById returns non-null.
        if (DeviceUtils.isTablet()) {
            inviteLayout = View.inflate(activity, R.layout.popmenu_invite_join_us_t2, null);
        } else {
            inviteLayout = View.inflate(activity, R.layout.popmenu_invite_join_us, null);
        }
        Button emailInvite = (Button) inviteLayout.findViewById(R.id.contests_invite_by_email);
        Button msmInvite = (Button) inviteLayout.findViewById(R.id.contests_invite_by_msm);
        Button twitterInvite = (Button) inviteLayout.findViewById(R.id.contests_invite_by_twitter);
        Button galratraInvite = (Button) inviteLayout.findViewById(R.id.contests_invite_by_galratra);
        Button copyInvite = (Button) inviteLayout.findViewById(R.id.contests_invite_by_copy);

        // Focusable, full width and wrapping height, with a half-transparent background, shown
        // from the bottom of the activity's decor view.
        inviteWindow = new PopupWindow(inviteLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        inviteWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(activity.getResources().getColor(R.color.halftransparent));
        inviteWindow.setBackgroundDrawable(dw);
        inviteWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        inviteWindow.setAnimationStyle(R.style.PopupWindowAnimation3);
        inviteWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Dims the activity window to 0.8 directly rather than through setWindowAlpha.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.8f;
        activity.getWindow().setAttributes(params);

        // update() is called on every API level except Build.VERSION_CODES.N.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            inviteWindow.update();
        }
        // Whenever the invite popup closes, by an invite button or by touch, the activity window
        // goes back to full opacity.
        inviteWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
            }
        });
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (emailInvite != null) {
            emailInvite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Closes the menu first; requestInviteContent then shows the loading
                    // indicator, which each result callback hides.
                    inviteWindow.dismiss();
                    // Picks the request type by language only: any locale whose language equals
                    // Locale.CHINESE's language, such as a Chinese locale for Taiwan or China,
                    // gets the Zh variant; every other language gets the default type.
                    String type = AppState.locale.getLanguage().equals(Locale.CHINESE.getLanguage())? InviteContentRequest.emailInviteZh : InviteContentRequest.emailInvite;
                    requestInviteContent(type, new SocketHelper.Callback2<InviteContentResponse>() {
                        @Override
                        public void onResult(int status, InviteContentResponse userInviteContentReturn) {
                            LogUtil.logError("ContactOperationPop","status = " + status + ",(userInviteContentReturn == null ) : " + (userInviteContentReturn == null));
                            // When the activity is gone the callback returns before hiding the
                            // loading indicator or touching the UI.
                            if (!isActivityAlive()) {
                                return;
                            }
                            DeviceUtils.hideLoading();
                            // Subject is a string resource filled with the logged-in user name,
                            // with slashes turned into spaces; e.g. "ann/lee" becomes "ann lee".
                            String subject = activity.getString(R.string.EZ00425, LoginParam.native_getLoggedUserName().replace("/", " "));
                            // Success requires a non-null response, a code of 0 and non-null
                            // content; anything else falls to the network error branch.
                            if (userInviteContentReturn != null && Integer.valueOf(userInviteContentReturn.getCode()) == 0 && userInviteContentReturn.getContent() != null) {
                                // HTML line breaks are turned into the platform line separator so
                                // the plain-text body keeps its lines; e.g. "Hi<br/>Join" becomes
                                // two lines.
                                String content = userInviteContentReturn.getContent().replace("<br/>", System.getProperty("line.separator"));
                                Intent data = new Intent(Intent.ACTION_SEND);
                                data.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.getEmail()});
                                data.putExtra(Intent.EXTRA_TEXT, content);
                                data.putExtra(Intent.EXTRA_SUBJECT, subject);
                                // The message/rfc822 type limits the chooser to apps that handle
                                // email, and the contact's email is prefilled as the only
                                // recipient.
                                data.setType("message/rfc822");
                                Intent chooser = Intent.createChooser(data, "Choose Email Client");
                                activity.startActivity(chooser);
                            } else {
                                String msg = userInviteContentReturn == null ? "userInviteContentReturn == null" : Integer.valueOf(userInviteContentReturn.getCode()).toString();
                                LogUtil.logError("ContactOperationPop", "code = " + msg);
                                // The error dialog is posted to the UI thread because the callback
                                // thread is not tied to the main looper here.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceUtils.showNetworkError(activity);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
        if (msmInvite != null) {
            msmInvite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    inviteWindow.dismiss();
                    String type = AppState.locale.getLanguage().equals(Locale.CHINESE.getLanguage())? InviteContentRequest.smsInviteZh : InviteContentRequest.smsInvite;
                    requestInviteContent(type, new SocketHelper.Callback2<InviteContentResponse>() {
                        @Override
                        public void onResult(int status, InviteContentResponse userInviteContentReturn) {
                            if(!isActivityAlive()){
                                return;
                            }
                            DeviceUtils.hideLoading();
                            if (userInviteContentReturn != null && Integer.valueOf(userInviteContentReturn.getCode()) == 0 && userInviteContentReturn.getContent() != null) {
                                String content = userInviteContentReturn.getContent();
                                // smsto: without a number leaves the recipient for the user to
                                // pick; the invite text travels in the sms_body extra.
                                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                                sms.putExtra("sms_body", content);
                                activity.startActivity(sms);
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceUtils.showNetworkError(activity);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
        if (twitterInvite != null) {
            twitterInvite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    inviteWindow.dismiss();
                    String type = AppState.locale.getLanguage().equals(Locale.CHINESE.getLanguage())? InviteContentRequest.twitterInviteZh : InviteContentRequest.twitterInvite;
                    requestInviteContent(type, new SocketHelper.Callback2<InviteContentResponse>() {
                        @Override
                        public void onResult(int status, InviteContentResponse userInviteContentReturn) {
                            if(!isActivityAlive()){
                                return;
                            }
                            DeviceUtils.hideLoading();
                            if (userInviteContentReturn != null && Integer.valueOf(userInviteContentReturn.getCode()) == 0 && userInviteContentReturn.getContent() != null) {
                                final String data = userInviteContentReturn.getContent();
                                // The tweet share is posted to the UI thread, like the error path
                                // below.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TwitterUtils.shareTweet(activity, data);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceUtils.showNetworkError(activity);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }


        if(galratraInvite != null){
            galratraInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteWindow.dismiss();
                    // Cooldown check: a tap within 60,000 ms of the last successful send shows a
                    // message dialog and returns without any request or loading indicator.
                    if (System.currentTimeMillis() - lastInviteTime < 60 * 1000) {
                        new AlertDialog.Builder(activity)
                                .setMessage(R.string.EZ00506)
                                .setPositiveButton(R.string.EZ00040, null)
                                .show();
                        return;
                    }
                    // The native key code is passed as the last string argument of
                    // sendGeneralMail.
                    String myKeyStr = LoginParam.native_getKeyCode();
                    AppEntry app = (AppEntry) activity.getApplication();
                    String WebServiceUrl = app.getWebServiceUrl(activity);
                    // Sends the invite mail through the web service directly, addressed by the
                    // contact's alias and email, from the current login account, with the same
                    // subject text as the email invite.
                    ServiceClient.getInstance().sendGeneralMail(WebServiceUrl, contact.getAlias(), contact.getEmail(),
                            LoginParam.native_getCurrentLoginAccount(), activity.getString(R.string.EZ00425, LoginParam.native_getLoggedUserName().replace("/", " "))
                            , myKeyStr, new ServiceClient.ResultCallback<SendMailResponse>() {

                                @Override
                                public void onResult(int status, SendMailResponse sendGeneraEmailReturn) {
                                    LogUtil.logError("ContactOperationPop", "发送邀请返回 status = " + status + (sendGeneraEmailReturn != null ?
                                            (",code = " + sendGeneraEmailReturn.code + ", failed = " + sendGeneraEmailReturn.failed) : "sendGeneraEmailReturn == null"));

                                    // A null response or a non-zero code counts as failure and
                                    // shows the network error; failures never start the cooldown.
                                    if (sendGeneraEmailReturn == null
                                            || Integer.valueOf(sendGeneraEmailReturn.code) != 0) {
                                        if(!isActivityAlive()){
                                            return;
                                        }
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DeviceUtils.showNetworkError(activity);
                                            }
                                        });
                                    } else if (Integer.valueOf(sendGeneraEmailReturn.code) == 0) {
                                        // Only a code of 0 records the time, and this happens even
                                        // if the activity is no longer active, since it just sets
                                        // a field.
                                        lastInviteTime = System.currentTimeMillis();
                                    }
                                }
                            });
                }
            });
        }
        if(copyInvite != null){
            copyInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteWindow.dismiss();
                    String type;
                    if(AppState.locale.getLanguage().equals(Locale.CHINESE.getLanguage())){
                        type = InviteContentRequest.copyInviteZh;
                    }else{
                        type = InviteContentRequest.copyInvite;
                    }
                    // Logs the app language, the Chinese language code and the chosen request
                    // type, to trace which copy variant was requested.
                    LogUtil.logDebug("ContactOperationPop",AppState.locale.getLanguage()+"---"+Locale.CHINESE.getLanguage()+"------"+type);
                    requestInviteContent(type, new SocketHelper.Callback2<InviteContentResponse>() {
                        @Override
                        public void onResult(int status, InviteContentResponse userInviteContentReturn) {
                            if(!isActivityAlive()){
                                return;
                            }
                            DeviceUtils.hideLoading();
                            if (userInviteContentReturn != null && Integer.valueOf(userInviteContentReturn.getCode()) == 0 && userInviteContentReturn.getContent() != null) {
                                // This code runs inside the ServiceClient result callback, and
                                // the clipboard and Toast work is posted to the UI thread
                                // through runOnUiThread, as in the failure branch.
                                final String content = userInviteContentReturn.getContent();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The clipboard takes the raw content, without the
                                        // line-break replacement the email path applies; the toast
                                        // confirms the copy.
                                        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboardManager.setText(content);
                                        Toast.makeText(activity, R.string.EZ00214, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceUtils.showNetworkError(activity);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

    }

    //发送邀请内容请求
    private void requestInviteContent(String type, SocketHelper.Callback2<InviteContentResponse> callBack) {
        // The loading indicator shown here is hidden by each result callback, but only when the
        // activity is still alive.
        DeviceUtils.showLoading(activity);
        LoginParam.native_getCurrentLoginAccount();
        AppEntry app = (AppEntry) activity.getApplication();
        String WebServiceUrl = app.getWebServiceUrl(activity);
        final String v = "YOUR_INVITE_SERVICE_KEY";
        LogUtil.logError("ContactOperationPop", "url = " + WebServiceUrl + ", email = " + contact.getEmail() + ", type = " + type + ",native_getLocalUserId = " + UserManager.native_getAccountUserId());
        // The request is keyed by the contact's email, the invite type and the account user id,
        // and its result goes straight to the caller's callback.
        ServiceClient.getInstance().getUserInviteContent(WebServiceUrl, v, contact.getEmail(), type, UserManager.native_getAccountUserId(), callBack);
    }

    //打开删除朋友的标签页
    private void openDeleteFriends() {
        // Bulk deletion is handled by its own activity; this popup only launches it with the
        // slide-in transition.
        Intent intent = new Intent(activity, DeleteFriendsActicity.class);
        this.activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
    }


    //询问是否删除对方好友关系，是，删除，否则不删除
    private void confirmDelete() {
        // The positive button dismisses the dialog and then calls deleteFriendRelation; the
        // negative button has no listener and only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.EZ00416)
                .setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteFriendRelation();
                    }
                })
                .setNegativeButton(R.string.EZ00041, null)
                .show();
    }

    //删除自己和对方的好友关系
    private void deleteFriendRelation() {
        // A one-element id array with relation type 2 asks the IM server to change the relation
        // for this contact only.
        long[] userIds = new long[1];
        userIds[0] = contact.getId();
        IMSocketHelper.getInstance().modFriendRelation("ContactOperationPop", userIds, 2,
                new IMSocketHelper.ResultCallback<ImUser.FriendModRelationRsp>() {

                    @Override
                    public void onResult(int status, ImUser.FriendModRelationRsp response) {
                        // A late response after the activity is gone is dropped entirely, so
                        // neither the contact nor the cache is updated.
                        if (!isActivityAlive()) {
                            return;
                        }
                        LogUtil.logError("ContactOperationPop", "修改好友关系类型 status = " + status);
                        if (response != null) {
                            // Each result entry is handled separately: 0 sets status 2 and writes
                            // it to the cache, while any other value shows the error dialog, once
                            // per failing entry.
                            for (int i = 0; i < response.getResultCount(); i++) {
                                if (response.getResult(i) == 0) {
                                    LogUtil.logWarn("ContactOperationPop", "getUserid = " + response.getUserid(i) + ", getResult = " + response.getResult(i) + ", getTimestamp = " + response.getTimestamp(i));
                                    contact.setFriendStatus(2);
                                    // If the cache already holds rows for this user id, only the
                                    // first row's friend status is updated; with none, the whole
                                    // contact is inserted.
                                    List<Contacts> lsMembers = DatabaseManager.getInstance().getContactCache().queryByUserId(contact.getId());
                                    if (lsMembers.size() >= 1) {
                                        Contacts memeber = lsMembers.get(0);
                                        memeber.setFriendStatus(contact.getFriendStatus());
                                        DatabaseManager.getInstance().getContactCache().updateContact(memeber);
                                    } else {
                                        DatabaseManager.getInstance().getContactCache().saveContact(contact);

                                    }
                                    LogUtil.logWarn("ContactOperationPop", "mContacts.getFstate() = " + contact.getFriendStatus());

                                } else {
                                    String message = activity.getString(R.string.EZ00414);
                                    showMessage(message);
                                }
                            }
                        } else {
                            // A null response is treated as failure with the same message as a
                            // non-zero result.
                            String message = activity.getString(R.string.EZ00414);
                            showMessage(message);
                        }
                    }
                });

    }

    //显示信息提示对话框
    private void showMessage(String message) {
        // Dialogs are only built while the activity is active.
        if(!isActivityAlive()){
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.EZ00040, null)
                .show();

    }

    //开启相应类型会议
    private void startMeetingType(int type) {
        // The type is stored before the load because the room callbacks run later and read it
        // back.
        meetingType = type;
        MeetingManager.getInstance().setCurrentRoomByNumber(-1L);
        // This object is passed as the RoomsCallback, so onFinished and onRoomsLoaded below
        // receive the outcome.
        RoomManager.getInstance().loadRoomsDefault(this);
    }


    /**
     * 开启和好友的IM对话
     */
    private void openChat() {
        //如果当前状态下不能向好友发送IM聊天，则需要先发送添加好友请求，否则不需发送，略过
        if(ContactTools.isFriendRequestNeeded(contact)){
            // Asks first; only the positive button sends the relation change, using the relation
            // type ContactTools derives from the contact.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.EZ00521)
                    .setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            final int relationType = ContactTools.getRelationType(contact);
                            long[] userIds = new long[1];
                            userIds[0] = contact.getId();
                            IMSocketHelper.getInstance().modFriendRelation("ContactOperationPop", userIds, relationType, new IMSocketHelper.ResultCallback<ImUser.FriendModRelationRsp>() {
                                @Override
                                public void onResult(int status, ImUser.FriendModRelationRsp response) {
                                    LogUtil.logDebug("ContactOperationPop","toEditFriendRelation status = " + status + ",typeNumber = " + relationType);
                                    // Only the first result entry is checked. On success the
                                    // contact takes the requested relation type and is saved, and
                                    // the chat opens only if the activity is still active; on
                                    // failure nothing is shown.
                                    if (response != null && response.getResult(0) == 0) {
                                        contact.setFriendStatus(relationType);
                                        DatabaseManager.getInstance().getContactCache().saveContact(contact);
                                        if (activity.isActive()) {
                                            Intent intent = new Intent(activity, IMChatActivity.class);
                                            // CLEAR_TOP closes activities above an existing
                                            // IMChatActivity in the task. The extra keys end with
                                            // a space, so the chat activity must read them with
                                            // exactly that spelling.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("chatId ", contact.getId());
                                            intent.putExtra("chatTitle ", contact.getAlias());
                                            intent.putExtra("isGroupChat ", false);
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                                        }

                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            // No relation change is needed, so the chat opens at once with the same flags and
            // extras as after a successful request.
            Intent intent = new Intent(activity, IMChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("chatId ", contact.getId());
            intent.putExtra("chatTitle ", contact.getAlias());
            intent.putExtra("isGroupChat ", false);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
        }
    }


    /**
     * 打开用户信息编辑界面
     */
    private void openContactEdit() {
        //编辑好友信息
        Intent intent = new Intent(activity, ContactsInfoEditActivity.class);
        // The whole contact goes in as an extra, so Contacts must be Serializable or Parcelable;
        // from_page gives the editor the caller's class name.
        intent.putExtra("contact", contact);
        intent.putExtra("from_page", getClass().getName());
        activity.startActivity(intent);
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dims the activity window to 0.8 after showing; showAsDropDown dims to 0.5 instead, and
        // dismiss restores 1.0 in both cases.
        super.showAtLocation(parent, gravity, x, y);
        setWindowAlpha(0.8f);
    }

    @Override
    public void showAsDropDown(View parent) {
        super.showAsDropDown(parent);
        setWindowAlpha(0.5f);
    }

    @Override
    public void onFinished() {
        // Shows the loading indicator that onRoomsLoaded hides.
        DeviceUtils.showLoading(activity);
    }

    @Override
    public void onRoomsLoaded(final List<RoomsDetailRsp> roomsList, final boolean hasMore) {

        // Hides the loading indicator before the alive check, so it is cleared even when the
        // result is then ignored.
        DeviceUtils.hideLoading();
        if(activity == null || !activity.isActive()){
            return;
        }

        // With more rooms the user picks one in a dialog that reports to onRoomSelected; any
        // dialog already shown under the same tag is dismissed first so only one remains.
        // Otherwise the meeting screen opens directly.
        if(hasMore){
            FragmentManager fm = activity.getSupportFragmentManager();
            Fragment prev = fm.findFragmentByTag("SelectRoomsDlgFragment ");
            if (prev != null) {
                DialogFragment df = (DialogFragment) prev;
                df.dismiss();
            }
            SelectRoomsDlgFragment srdf = SelectRoomsDlgFragment.newInstance(true,ContactOperationPopup.this);
            srdf.show(fm, "SelectRoomsDlgFragment ");
        } else {
            // START_MEETING is false; the inviteMsg bundle carries the contact's email and id, an
            // empty subject and information, and source 0, plus the stored meetingType.
            Intent intent = new Intent(activity, MeetingHomeActivity.class);
            intent.putExtra("START_MEETING",false);
            intent.putExtra("start_meeting_type", meetingType);
            Bundle data = new Bundle();
            data.putString("meeting_send_to_emails", contact.getEmail());
            data.putLong("meeting_send_to_user_id",contact.getId());
            data.putString("meeting_information","");
            data.putString("meeting_subject","");
            data.putInt("meeting_source", 0);
            intent.putExtra("inviteMsg", data);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
        }


    }

    /**
     * Required by RoomsCallback; refreshing needs no action here.
     */
    @Override
    public void startRefresh() {

    }

    @Override
    public void onRoomSelected(RoomsDetailRsp roomsDetailRsp) {
        // The selected room's system id decides the path: above zero opens the verification dialog
        // for that id, while zero or a negative id opens the meeting screen exactly as
        // onRoomsLoaded does when there are no more rooms.
        long id = roomsDetailRsp.getSystemId();
        LogUtil.logError("ContactOperationPop","onSelectDevice id = " + id);
        if(activity == null || !activity.isActive()){
            return;
        }
        if (id > 0) {

            FragmentManager fm = activity.getSupportFragmentManager();
            // Dismisses any verification dialog already shown under this tag so a second one is
            // not stacked on top.
            Fragment prev = fm.findFragmentByTag("VerificationDlgFragment ");
            if (prev != null) {
                DialogFragment df = (DialogFragment) prev;
                df.dismiss();
            }
            DialogFragment df = VerificationDlgFragment.newInstance(0, id, null);
            df.show(fm, "VerificationDlgFragment ");
        } else {
            Intent intent = new Intent(activity, MeetingHomeActivity.class);
            intent.putExtra("START_MEETING",false);
            intent.putExtra("start_meeting_type", meetingType);
            Bundle data = new Bundle();
            data.putString("meeting_send_to_emails", contact.getEmail());
            data.putLong("meeting_send_to_user_id",contact.getId());
            data.putString("meeting_information","");
            data.putString("meeting_subject","");
            data.putInt("meeting_source", 0);
            intent.putExtra("inviteMsg", data);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
        }
    }

}
