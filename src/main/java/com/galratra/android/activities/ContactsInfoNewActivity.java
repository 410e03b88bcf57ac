/*
 * Shows one contact's details and starts actions for that contact. onCreate resolves the contact
 * from intent extras against the local contact cache, falling back to an unregistered placeholder,
 * and stopRefresh paints name, avatar, email, shield and online state. onClick routes taps to
 * editing (results return in onActivityResult), chat, an invitation popup, or calls. A call stores
 * meetingType and loads rooms; onRoomsLoaded and onRoomSelected then open MeetingHomeActivity,
 * possibly after a verification dialog. The contact field is shared by all of these and is
 * replaced after an edit.
 */
package com.galratra.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.AppEntry;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.gen.ContactsDao;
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
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.update.ServiceClient;
import com.galratra.android.update.model.InviteContentRequest;
import com.galratra.android.update.model.InviteContentResponse;
import com.galratra.android.update.model.SendMailResponse;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.TwitterUtils;
import com.galratra.android.view.OldColorCircleView;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.List;
import java.util.Locale;

//联系人详情
public class ContactsInfoNewActivity extends EZLoginUserBaseActivity implements
        RoomsCallback, SelectRoomsDlgFragment.OnRoomSelectedListener,
        IMSocketHelper.ImListener {

    /**
     * These fields are package-private because the generated ContactsInfoNewActivity$$ViewBinder
     * assigns them directly during ButterKnife.bind; its unbinder later sets them back to null.
     */
    @BindView(R.id.tv_invite)
    TextView mInviteTv;
    @BindView(R.id.tv_name)
    TextView mNameTv;
    @BindView(R.id.ccv_icon)
    OldColorCircleView mNameCcv;
    @BindView(R.id.iv_shield)
    ImageView mShieldIv;

    @BindView(R.id.iv_status)
    ImageView mStateIv;
    @BindView(R.id.tv_status)
    TextView mStateTv;
    @BindView(R.id.iv_register)
    ImageView mRegisterTv;
    @BindView(R.id.tv_email)
    TextView mEmailTv;
    @BindView(R.id.layout_status)
    ViewGroup mStatusLayout;

    /**
     * A new popup is created on each invite tap, and the invite button listeners dismiss whichever
     * one this field currently holds.
     */
    private PopupWindow popupWindow;
    /**
     * Time in milliseconds of the last server-sent invitation that came back with code 0. It
     * starts at 0, so the first send is never held back by the 60-second wait.
     */
    private long lastInviteTime = 0;

    /**
     * Replaced by onActivityResult after an edit and read by every click and room handler, which
     * dereference it without a null check.
     */
    private Contacts contact; // 当前显示的联系人信息

    // 初始化联系人详情
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hands this class name to the Firebase Performance start trace before the superclass
        // onCreate runs; onStart and onResume do the same for their stages.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.ContactsInfoNewActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_info_new);
        ButterKnife.bind(this);
        // -1 is the user id used when neither a parcelled contact nor a "userid" extra is
        // supplied.
        long userid = -1;
        String mail = "";
        Intent intent = getIntent();
        contact = intent.getParcelableExtra("contact");//获取联系人信息
        // A parcelled contact only supplies the id and email; the record actually shown is looked
        // up again in findContact.
        if (contact != null) {
            userid = contact.getUserId();
            mail = contact.getEmail();
        } else {
            userid = intent.getLongExtra("userid", -1);
            mail = intent.getStringExtra("email");
        }
        // For example, a parcel with user id 42 that exists in the cache is replaced by the cached
        // record. An id and email found nowhere yield a placeholder whose state is UST_UREGISTER,
        // so the invite row appears.
        contact = findContact(userid, mail);//查找联系人，找不到则新建
        if (contact == null) {//找不到显示的联系人
            finish();
        } else {//式样刷新
            stopRefresh();
        }
    }

    //根据联系人信息，设置联系人页面的所有相关的显示样式
    private void stopRefresh() {
        // The radius is in the units that OldColorCircleView expects, and it is set again on every
        // redraw.
        mNameCcv.setRadius(41);

        // A null nickname becomes "" so the name label and the circle icon both receive a string.
        String nickName = contact.getNickName();//获取设置的联系人昵称
        if (nickName == null) {
            nickName = "";
        }
        mNameTv.setText(nickName);//显示联系人信息
        mNameCcv.setText(nickName);
        mNameCcv.setCircleBackgroundColor(nickName);
        mEmailTv.setText(contact.getEmail());//显示联系人邮箱信息

        //根据是否设置屏蔽进行相应的设置
        mShieldIv.setVisibility(ContactTools.isShielded(contact) ? View.VISIBLE : View.GONE);

        // The stored integer state is mapped to the protobuf enum. Only the four cases below
        // change visibility; any other state leaves the invite and status rows as they were.
        ImBase.UserStateType state = ImBase.UserStateType.valueOf(contact.getUserState());   //根据联系人状态设置相应的图标显示
        switch (state) {
            // An unregistered contact gets the invite row, which is the parent of tv_invite, and
            // no status row. The other three states do the reverse and set the status icon, label
            // and colour.
            case UST_UREGISTER: //未注册
                ((View) mInviteTv.getParent()).setVisibility(View.VISIBLE);
                mStatusLayout.setVisibility(View.GONE);
                break;
            case UST_OFFLINE:   //离线
                mStatusLayout.setVisibility(View.VISIBLE);
                ((View) mInviteTv.getParent()).setVisibility(View.GONE);
                mStateIv.setImageResource(R.drawable.contacts_item_offline);
                mStateTv.setText(getString(R.string.EZ00290));
                mStateTv.setTextColor(Color.parseColor("#b3b3b3"));
                break;
            case UST_ONLINE:    //在线
                mStatusLayout.setVisibility(View.VISIBLE);
                ((View) mInviteTv.getParent()).setVisibility(View.GONE);
                mStateIv.setImageResource(R.drawable.contacts_item_online);
                mStateTv.setText(getString(R.string.EZ00289));
                mStateTv.setTextColor(Color.parseColor("#00cc33"));
                break;
            case UST_IN_MEETING:    //会议中
                mStatusLayout.setVisibility(View.VISIBLE);
                ((View) mInviteTv.getParent()).setVisibility(View.GONE);
                mStateIv.setImageResource(R.drawable.contacts_item_busy);
                mStateTv.setText(getString(R.string.EZ00411));
                mStateTv.setTextColor(Color.parseColor("#ff0000"));
                break;
        }

        //控制是否显示相关选项
        if (DeviceUtils.isVideoDisabled()) {
            ((ViewGroup) findViewById(R.id.tv_video_call).getParent()).setVisibility(View.GONE);
            ((ViewGroup) findViewById(R.id.tv_share_screen_call).getParent()).setVisibility(View.GONE);
        }
    }

    //根据ID或邮箱查找联系人，返回找到或新建的联系人
    private Contacts findContact(long userid, String email) {
        // Looks up the contact by user id first, then by email, taking the first match of each
        // query. When nothing matches or a query throws, it returns a new unregistered contact
        // with friend state FST_NOT instead of null.
        List<Contacts> list = null;
        Contacts data = null;
        try {
            list = DatabaseManager.getInstance().getContactCache().queryByUserId(userid);//根据userId从通讯录列表中查找
            if (!list.isEmpty()) {
                data = list.get(0);
            } else {
                // The email query runs only when the user id query returned an empty list.
                list = DatabaseManager.getInstance()
                        .getContactCache()
                        .queryWhere(ContactsDao.Properties.Email.eq(email));//根据邮箱查找
                if (!list.isEmpty()) {
                    data = list.get(0);
                }
            }
            if (data != null) {
                return data;
            }
        } catch (Exception e) {
            // A failing cache query is printed and then handled like a miss, so the caller gets
            // the placeholder.
            e.printStackTrace();
        } finally {
            if (data == null) {//未找到，创建联系人
                data = new Contacts(userid, email, null, null,
                        null, 0, ImBase.FriendStateType.FST_NOT.getNumber(),
                        ImBase.UserStateType.UST_UREGISTER.getNumber(), "", 0, 0, false, "", "", "", "", "", "", "");
            }
        }

        // Reached only when no cached record was returned above. The placeholder carries the
        // requested userid and email, so an unknown address still shows its email and invite row.
        return new Contacts(userid, email, null, null,
                null, 0, ImBase.FriendStateType.FST_NOT.getNumber(),
                ImBase.UserStateType.UST_UREGISTER.getNumber(), "", 0, 0, false, "", "", "", "", "", "", "");
    }

    // 联系人详情页按钮响应事件点击
    @OnClick({R.id.btn_back, R.id.btn_edit, R.id.tv_invite, R.id.tv_message,
            R.id.tv_video_call, R.id.tv_voice_call, R.id.tv_share_screen_call})
    public void onClick(View v) {
        // The ids handled here match the @OnClick list and the seven listeners the generated
        // binder installs.
        switch (v.getId()) {
            case R.id.btn_back: // 返回
                onBackPressed();
                break;
            case R.id.btn_edit: // 切换到联系人信息编辑界面
                // Request code 0 is the one onActivityResult checks for; the edited contact comes
                // back under the same "contact" key.
                Intent intent = new Intent(this, ContactsInfoEditActivity.class);
                intent.putExtra("contact", contact);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                break;
            case R.id.tv_invite: // 邀请注册
                // Despite its name, this opens the invitation popup for an unregistered contact.
                updateNetworkStatus();
                break;
            case R.id.tv_message: // 消息
                // A shielded contact must be unshielded before chatting. The dialog's positive
                // button sends the relation change, and only a successful reply opens the chat.
                if (ContactTools.isShielded(contact)) {
                    new android.support.v7.app.AlertDialog.Builder(this)
                            .setMessage(R.string.EZ00521)
                            .setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The type is computed once so that the request and the cached
                                    // contact receive the same value.
                                    final int type = ContactTools.getUnshieldRelationType(contact);
                                    IMSocketHelper.getInstance().modFriendRelation("ContactsInfoActivity",
                                            new long[]{contact.getUserId().longValue()}, type,
                                            new IMSocketHelper.ResultCallback<ImUser.FriendModRelationRsp>() {
                                                @Override
                                                public void onResult(int status, ImUser.FriendModRelationRsp rsp) {
                                                    LogUtil.logDebug("ContactsInfoActivity",
                                                            "toEditFriendRelation status = " + status + ",typeNumber = " + type);
                                                    // Success means a non-null reply whose first result
                                                    // entry is 0. The cached contact is then updated so
                                                    // the new relation type persists beyond this page.
                                                    if (rsp != null && rsp.getResult(0) == 0) {
                                                        contact.setRelationType(type);
                                                        DatabaseManager.getInstance().getContactCache().update(contact);

                                                        // The reply can arrive after the page has gone to
                                                        // the background, so the chat is opened only while
                                                        // the activity is active.
                                                        if (isActive()) {
                                                            Intent intent = new Intent(ContactsInfoNewActivity.this, IMChatActivity.class);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            intent.putExtra("chatId ", contact.getUserId());
                                                            intent.putExtra("chatTitle ", contact.getNickName());
                                                            intent.putExtra("isGroupChat ", false);
                                                            startActivity(intent);
                                                            overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                                                            ContactsInfoNewActivity.this.finish();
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
                            })
                            .show();
                    // Leaving here keeps the shielded path from falling through to the immediate
                    // chat launch below.
                    break;
                }
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing chat activity in
                // the task instead of stacking another.
                Intent intent1 = new Intent(ContactsInfoNewActivity.this, IMChatActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("chatId ", contact.getUserId());
                intent1.putExtra("chatTitle ", contact.getNickName());
                intent1.putExtra("isGroupChat ", false);
                startActivity(intent1);
                overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                // Finishing removes the details page, so back from the chat skips it.
                finish();
                break;
            case R.id.tv_video_call: // 视频通话
                // Values 0, 1 and 2 select video, voice and screen sharing, as stored in
                // meetingType.
                getSignalIcon(0);
                break;
            case R.id.tv_voice_call: // 语音通话
                getSignalIcon(1);
                break;
            case R.id.tv_share_screen_call: // 共享屏幕
                getSignalIcon(2);
                break;
        }
    }

    // 会议类型：0视频，1语音，2共享屏幕
    private int meetingType;

    //记录会议类型，重置当前房间后加载房间列表
    private void getSignalIcon(int type) {
        // Stored in a field because the room results arrive later through onRoomsLoaded and
        // onRoomSelected, which both pass it on as "start_meeting_type".
        meetingType = type;
        MeetingManager.getInstance().setCurrentRoomByNumber(-1L);
        // This activity is passed as the RoomsCallback, so the loaded list comes back to
        // onRoomsLoaded.
        RoomManager.getInstance().loadRoomsDefault(this);
    }

    //请求邀请内容
    private void requestInviteContent(final String type,
                                      final SocketHelper.Callback2<InviteContentResponse> callback) {
        // The progress indicator shown here is dismissed by each caller's callback, not by this
        // method.
        DeviceUtils.showProgress(this);
        String email = LoginParam.native_getCurrentLoginAccount();
        AppEntry application = (AppEntry) getApplication();
        String v = "YOUR_INVITE_API_KEY";

        String url = AppEntry.getWebServiceUrl(this);
        ServiceClient service = ServiceClient.getInstance();
        LogUtil.logError("ContactsInfoActivity", "url = " + url + ", email = " + contact.getEmail()
                + ", type = " + type + ",native_getLocalUserId = " + UserManager.native_getAccountUserId());
        // Asks the web service for invitation text for this contact's email. The caller picks type
        // by channel and language, and the current account's user id identifies the sender; the
        // reply goes to callback.
        service.getUserInviteContent(url, v, contact.getEmail(), type, UserManager.native_getAccountUserId(), callback);
    }

    //显示邀请注册弹窗
    private void updateNetworkStatus() {
        final View shareLayoutview;
        // Either layout may lack some of the five buttons, and each missing one comes back null
        // and is skipped by the guards below.
        if (DeviceUtils.isThemeT2()) {
            shareLayoutview = View.inflate(this, R.layout.popmenu_invite_join_us_t2, null);
        } else {
            shareLayoutview = View.inflate(this, R.layout.popmenu_invite_join_us, null);
        }
        Button byEmail = (Button) shareLayoutview
                .findViewById(R.id.contests_invite_by_email);
        Button byMSM = (Button) shareLayoutview
                .findViewById(R.id.contests_invite_by_msm);
        Button byTwitter = (Button) shareLayoutview
                .findViewById(R.id.contests_invite_by_twitter);
        Button byGalraTra = (Button) shareLayoutview
                .findViewById(R.id.contests_invite_by_galratra);
        Button byCopy = (Button) shareLayoutview
                .findViewById(R.id.contests_invite_by_copy);

        // The fourth argument makes the popup focusable so it receives touches and the back key.
        popupWindow = new PopupWindow(shareLayoutview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.halftransparent)));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation3);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The activity window is dimmed to 80% opacity while the popup is open; the dismiss
        // listener restores it to fully opaque.
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);
        // Android 7.0 上不调用 update()
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindow.update();
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        final Intent email = new Intent(android.content.Intent.ACTION_SEND);

        email.setType("text/plain");
        // Every invite button follows the same pattern: dismiss the popup, pick the Chinese or
        // default content type, request content, then hand it to a channel or show a
        // request-failed notice.
        if (byEmail != null) {
            byEmail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // Only the language code is compared, so a "zh" locale of any region gets
                    // emailInviteZh and, for example, "en" gets emailInvite.
                    final String type = AppState.locale.getLanguage()
                            .equals(Locale.CHINESE.getLanguage()) ? InviteContentRequest.emailInviteZh
                            : InviteContentRequest.emailInvite;
                    requestInviteContent(type,
                            new SocketHelper.Callback2<InviteContentResponse>() {
                                @Override
                                public void onResult(int status,
                                                     InviteContentResponse userInviteContentReturn) {
                                    LogUtil.logError("ContactsInfoActivity", "status = "
                                            + status + ",(userInviteContentReturn == null ) : " + (
                                            userInviteContentReturn == null
                                    ));
                                    // When the page is no longer active the reply is dropped, and
                                    // the progress indicator stays up.
                                    if (isActive()) {
                                        DeviceUtils.dismissProgress();

                                        // A '/' in the logged-in name becomes a space, so
                                        // "Ann/Lee" appears as "Ann Lee" in the subject.
                                        final String subject = getString(R.string.EZ00425, LoginParam.native_getLoggedUserName().replace("/", " "));
                                        // Content counts as usable only when the reply exists, its
                                        // code parses to 0 and the text is non-null; anything else
                                        // shows the request-failed notice.
                                        if (userInviteContentReturn != null && Integer.valueOf(userInviteContentReturn.getCode()) == 0 && userInviteContentReturn.getContent() != null) {
                                            // The service marks line breaks as "<br/>", which are
                                            // turned into real line separators for the plain-text
                                            // email body.
                                            String content = userInviteContentReturn.getContent().replace("<br/>", System.getProperty("line.separator"));
                                            Intent email = new Intent(Intent.ACTION_SEND);
                                            email.putExtra(Intent.EXTRA_EMAIL, new String[]{contact.getEmail()});
                                            email.putExtra(Intent.EXTRA_TEXT, content);
                                            email.putExtra(Intent.EXTRA_SUBJECT, subject);
                                            // The message/rfc822 type narrows the chooser to apps
                                            // that handle email, with the contact's address
                                            // already filled in.
                                            email.setType("message/rfc822");
                                            startActivity(Intent.createChooser(email, "Choose Email Client"));

                                        } else {
                                            LogUtil.logError(
                                                    "ContactsInfoActivity",
                                                    "code = "
                                                            + (userInviteContentReturn != null ? Integer
                                                            .valueOf(
                                                                    userInviteContentReturn
                                                                            .getCode()) : "userInviteContentReturn == null"));
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DeviceUtils.showRequestFailed(ContactsInfoNewActivity.this);
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                }
            });
        }

        if (byMSM != null) {
            byMSM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    final String type = AppState.locale.getLanguage()
                            .equals(Locale.CHINESE.getLanguage()) ? InviteContentRequest.smsInviteZh
                            : InviteContentRequest.smsInvite;

                    requestInviteContent(type,
                            new SocketHelper.Callback2<InviteContentResponse>() {
                                @Override
                                public void onResult(int status,
                                                     InviteContentResponse userInviteContentReturn) {
                                    if (isActive()) {
                                        DeviceUtils.dismissProgress();

                                        if (userInviteContentReturn != null && Integer.valueOf(userInviteContentReturn.getCode()) == 0 && userInviteContentReturn.getContent() != null) {
                                            String content = userInviteContentReturn.getContent();
                                            // The bare "smsto:" URI carries no number, so the user
                                            // chooses the recipient in the messaging app.
                                            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                                            sms.putExtra("sms_body", content);
                                            startActivity(sms);
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DeviceUtils.showRequestFailed(ContactsInfoNewActivity.this);
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                }
            });
        }

        if (byTwitter != null) {
            byTwitter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    popupWindow.dismiss();
                    final String type = AppState.locale.getLanguage()
                            .equals(Locale.CHINESE.getLanguage()) ? InviteContentRequest.twitterInviteZh
                            : InviteContentRequest.twitterInvite;
                    requestInviteContent(type,
                            new SocketHelper.Callback2<InviteContentResponse>() {
                                @Override
                                public void onResult(int status,
                                                     InviteContentResponse userInviteContentReturn) {
                                    if (isActive()) {
                                        DeviceUtils.dismissProgress();
                                        if (userInviteContentReturn != null && Integer.valueOf(userInviteContentReturn.getCode()) == 0 && userInviteContentReturn.getContent() != null) {
                                            final String content = userInviteContentReturn.getContent();
                                            // Sharing is posted to the UI thread because the
                                            // callback gives no guarantee which thread it runs on.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    TwitterUtils.shareTweet(ContactsInfoNewActivity.this, content);
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DeviceUtils.showRequestFailed(ContactsInfoNewActivity.this);
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                }
            });
        }

        if (byGalraTra != null) {
            byGalraTra.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // The 60-second gap is measured from the last successful send. A send at
                    // 100000 ms followed by a tap at 150000 ms gives 50000 < 60000, so only a
                    // notice is shown.
                    if (System.currentTimeMillis() - lastInviteTime < 60000) {
                        new android.support.v7.app.AlertDialog.Builder(ContactsInfoNewActivity.this)
                                .setMessage(R.string.EZ00506)
                                .setPositiveButton(R.string.EZ00040, null)
                                .show();
                    } else {
                        String key = LoginParam.native_getKeyCode();
                        AppEntry application = (AppEntry) getApplication();
                        String url = AppEntry.getWebServiceUrl(ContactsInfoNewActivity.this);
                        ServiceClient serviceClient = ServiceClient.getInstance();
                        String subject = getString(R.string.EZ00425, LoginParam.native_getLoggedUserName().replace("/", " "));
                        // The mail is sent by the server, so no invitation text is fetched and no
                        // progress indicator is shown. It uses the contact's nickname and email,
                        // the current account, the same subject as email invites and the login
                        // key.
                        serviceClient.sendGeneralMail(url, contact.getNickName(), contact.getEmail(), LoginParam.native_getCurrentLoginAccount(), subject, key, new ServiceClient.ResultCallback<SendMailResponse>() {
                            @Override
                            public void onResult(int status, SendMailResponse sendGeneraEmailReturn) {
                                LogUtil.logError("ContactsInfoActivity", "发送邀请返回 status = " + status + (sendGeneraEmailReturn != null ? ",code = " + sendGeneraEmailReturn.code + ", failed = " + sendGeneraEmailReturn.failed : "sendGeneraEmailReturn == null"));
                                if (sendGeneraEmailReturn != null && Integer.valueOf(sendGeneraEmailReturn.code) == 0) {
                                    // Only a code-0 reply starts the waiting period, so a failed
                                    // send can be retried at once.
                                    lastInviteTime = System.currentTimeMillis();
                                } else if (isActive()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeviceUtils.showRequestFailed(ContactsInfoNewActivity.this);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }

        if (byCopy != null) {

            byCopy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    final String type;
                    if (AppState.locale.getLanguage()
                            .equals(Locale.CHINESE.getLanguage())) {
                        type = InviteContentRequest.copyInviteZh;
                    } else {
                        type = InviteContentRequest.copyInvite;
                    }
                    LogUtil.logDebug("ContactsInfoActivity",
                            AppState.locale.getLanguage()+"---"+Locale.CHINESE.getLanguage()+"------"
                            + type);
                    requestInviteContent(
                            type,
                            new SocketHelper.Callback2<InviteContentResponse>() {
                                @Override
                                public void onResult(int status,
                                                     InviteContentResponse userInviteContentReturn) {

                                    // Unlike the other invite callbacks, this one dismisses
                                    // progress and copies without checking isActive.
                                    DeviceUtils.dismissProgress();
                                    if (userInviteContentReturn != null && Integer.valueOf(userInviteContentReturn.getCode()) == 0 && userInviteContentReturn.getContent() != null) {
                                        // The toast is shown on the UI thread, which has a
                                        // Looper.
                                        final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        // The copied text is the raw content; "<br/>" markers are
                                        // not converted here as they are for email.
                                        clipboard.setText(userInviteContentReturn.getContent());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(ContactsInfoNewActivity.this, R.string.EZ00214, Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DeviceUtils.showRequestFailed(ContactsInfoNewActivity.this);
                                            }
                                        });
                                    }
                                }
                            });
                }
            });
        }
    }

    //房间列表加载完成：需要选择房间时弹出选择框，否则直接进入会议界面
    @Override
    public void onRoomsLoaded(List<RoomsDetailRsp> roomList,
                              boolean isInIM) {
        // Progress is dismissed before the isActive check, so it disappears even if the page is in
        // the background.
        DeviceUtils.dismissProgress();//结束等待
        if (isActive()) {//判断当前activity是否为激活状态
            // When isInIM is true, the user picks a room in SelectRoomsDlgFragment, and the choice
            // comes back through onRoomSelected; otherwise the meeting screen opens at once.
            if (isInIM) {
                final FragmentManager fm1 = getSupportFragmentManager();
                // The same tag, including its trailing space, is used to find and to show the
                // dialog, so an open chooser is replaced rather than duplicated.
                Fragment prev = fm1.findFragmentByTag("SelectRoomsDlgFragment ");
                if (prev != null) {//刷新弹框
                    ((DialogFragment) prev).dismiss();
                }
                SelectRoomsDlgFragment.newInstance(true, this)
                        .show(fm1, "SelectRoomsDlgFragment ");
            } else {
                //进入会议界面
                Intent intent = new Intent(this, MeetingHomeActivity.class);
                // "START_MEETING" false and "start_meeting_type" from meetingType are also set in
                // both branches of onRoomSelected.
                intent.putExtra(
                        "START_MEETING",
                        false);
                intent.putExtra(
                        "start_meeting_type",
                        meetingType);
                //发送联系人信息给会议页面，用于邀请界面
                Bundle b = new Bundle();
                // The "inviteMsg" bundle carries this contact's email and user id with an empty
                // information text, an empty subject and source 0. onRoomSelected builds an
                // identical one twice, so key changes must be made in all three places.
                b.putString(
                        "meeting_send_to_emails",
                        contact.getEmail());
                b.putLong("meeting_send_to_user_id",
                        contact.getUserId());
                b.putString(
                        "meeting_information",
                        "");
                b.putString(
                        "meeting_subject",
                        "");
                b.putInt("meeting_source",
                        0);
                intent.putExtra("inviteMsg",
                        b);
                startActivity(intent);
                overridePendingTransition(R.anim.tran_rl_in,
                        android.R.anim.fade_out);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 matches the edit screen started from onClick; other requests and cancelled edits
        // leave the page unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Contacts contact = data.getParcelableExtra("contact"); // 获取更改后的联系人信息
            this.contact = contact;
            if (contact != null) {
                // The edit screen can return a contact with a negative user id, which closes this
                // page instead of redrawing it.
                if (contact.getUserId() < 0) {// 联系人ID无效，关闭页面
                    finish();
                } else {
                    stopRefresh();
                }
            }
        }
    }

    // 选中房间：有系统号时先弹出密码验证框，否则直接进入会议界面
    @Override
    public void onRoomSelected(final RoomsDetailRsp selectedRoom) {
        // A positive system id means the room must be verified first; zero or less goes straight
        // to the meeting screen without an "a2Id" extra.
        final long sysId = selectedRoom.getSystemId();
        LogUtil.logError("ContactsInfoActivity", "onSelectDevice id = " + sysId);
        if (isActive()) {//判断当前activity是否为激活状态
            if (sysId > 0) {
                final FragmentManager f2 = getSupportFragmentManager();
                Fragment prev = f2.findFragmentByTag("VerificationDlgFragment ");
                // Any verification dialog already open under the same tag is dismissed before a
                // new one is shown.
                if (prev != null) {//刷新弹框
                    ((DialogFragment) prev).dismiss();
                }
                // 密码框弹出
                VerificationDlgFragment.newInstance(
                        2, sysId,
                        new VerificationDlgFragment.VerificationCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onVerified(boolean bCancelled, long sysId,
                                                   String password, A2Base.A2StateType type) {
                                // The sysId here is the callback's own parameter, which hides the
                                // outer one. "a2Id" is added only when that verified id is
                                // positive, and a cancelled dialog opens nothing.
                                if (!bCancelled) {
                                    Intent intent = new Intent(
                                            ContactsInfoNewActivity.this,
                                            MeetingHomeActivity.class);
                                    if (sysId > 0)
                                        intent.putExtra("a2Id", sysId);
                                    intent.putExtra(
                                            "START_MEETING",
                                            false);
                                    intent.putExtra(
                                            "start_meeting_type",
                                            meetingType);
                                    Bundle b = new Bundle();
                                    b.putString(
                                            "meeting_send_to_emails",
                                            contact.getEmail());
                                    b.putLong(
                                            "meeting_send_to_user_id",
                                            contact.getUserId());
                                    b.putString(
                                            "meeting_information",
                                            "");
                                    b.putString(
                                            "meeting_subject",
                                            "");
                                    b.putInt(
                                            "meeting_source",
                                            0);
                                    intent.putExtra(
                                            "inviteMsg",
                                            b);
                                    startActivity(intent);
                                    overridePendingTransition(
                                            R.anim.tran_rl_in,
                                            android.R.anim.fade_out);
                                }
                            }
                        }).show(f2, "VerificationDlgFragment ");
            } else {
                // With no system id the meeting screen opens with the same extras as the verified
                // path, minus "a2Id".
                Intent intent = new Intent(this, MeetingHomeActivity.class);
                intent.putExtra(
                        "START_MEETING",
                        false);
                intent.putExtra(
                        "start_meeting_type",
                        meetingType);
                Bundle b = new Bundle();
                b.putString(
                        "meeting_send_to_emails",
                        contact.getEmail());
                b.putLong("meeting_send_to_user_id",
                        contact.getUserId());
                b.putString(
                        "meeting_information",
                        "");
                b.putString(
                        "meeting_subject",
                        "");
                b.putInt("meeting_source",
                        0);
                intent.putExtra("inviteMsg",
                        b);
                startActivity(intent);
                overridePendingTransition(R.anim.tran_rl_in,
                        android.R.anim.fade_out);
            }
        }
    }

    /**
     * Required by one of the implemented callbacks; nothing needs redrawing on this page, so the
     * body is empty.
     */
    @Override
    public void startRefresh() {
    }


    /**
     * This and the three IM listener methods below are required by IMSocketHelper.ImListener and
     * do nothing here.
     */
    @Override
    public void onKicked(int i, int i1) {

    }

    @Override
    public void onUserStateSync(ImUser.UserStateInfos userStateInfos) {

    }

    @Override
    public void onMeetingInvite(ImUser.IMMsgData imMsgData, ImUser.MeetingInviteReq meetingInviteReq) {

    }

    @Override
    public void onMeetingInviteRsp(ImUser.IMMsgData imMsgData, ImUser.MeetingInviteRsp meetingInviteRsp) {

    }

    @Override
    public void onFinished() {
        // Shows the same progress indicator that onRoomsLoaded dismisses.
        DeviceUtils.showProgress(this);// 开始加载，显示进度
    }

    @Override
    protected void onResume() {
        // Records the resume time for the Firebase Performance start trace before the superclass
        // onResume runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.ContactsInfoNewActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time for the Firebase Performance start trace before the superclass
        // onStart runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.ContactsInfoNewActivity");
        super.onStart();
    }
}
