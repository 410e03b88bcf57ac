/*
 * Popup sheet of meeting invitation options, shown over a BaseActivity. The constructor chooses
 * which button layouts to inflate from the compact-layout flag, whether a key code exists and the
 * user is logged in to IM, and whether the invite comes from a meeting. It then wires each button
 * that the chosen layouts contain. Most buttons dismiss the popup and call sendInviteTemplate,
 * which shows a loading dialog, asks MeetingManager for the invite text and passes it to a
 * per-button listener that opens email, SMS, Twitter, the clipboard or a share chooser. Showing
 * the popup dims the host window, and dismissing it restores the window.
 */
package com.galratra.android.custom;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galratra.android.R;
import com.galratra.android.activities.BaseActivity;
import com.galratra.android.activities.MeetingDetailsActivity;
import com.galratra.android.activities.MeetingInviteAttendActivity;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.e.ActionGate;
import com.galratra.android.fragments.SelectRoomsNewDlgFragment;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.nativeclass.GetTemplateContentAction;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.TimezoneUtils;
import com.galratra.android.utils.TwitterUtils;
import com.galratra.android.view.LoadingDialog;

import java.util.HashMap;
import java.util.TimeZone;

public class InviteDialog extends PopupWindow{
    /**
     * Stored from the constructor argument; the click handlers read the captured fromMeeting
     * parameter directly.
     */
    private final boolean inviteFromMeeting;
    private BaseActivity baseActivity;
    /**
     * The same object as baseActivity, held as a plain Activity for window dimming and the
     * ActionGate check.
     */
    private Activity hostActivity;
    /**
     * Created on first use by showLoadingDialog and reused for later requests.
     */
    private LoadingDialog loadingDialog;
    public InviteDialog(final BaseActivity activity, final MRMeeting meeting, final boolean fromMeeting){
        // No content view yet: the popup spans the full width, wraps its height and is focusable.
        // setContentView follows once the layout is built.
        super(null, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        this.inviteFromMeeting = fromMeeting;
        this.baseActivity = activity;
        this.hostActivity = activity;
        View view = View.inflate(baseActivity, R.layout.popmenu_invite_meeting, null);
        View viewLine = view.findViewById(R.id.v_line);
        ViewStub vsInvite = (ViewStub) view.findViewById(R.id.vs_invite);
        ViewStub vsInvate2 = (ViewStub) view.findViewById(R.id.vs_invite1);
        // The compact layout uses only the first stub, so the second stub and the divider line are
        // hidden.
        if(DeviceUtils.isCompactLayout()){
            vsInvate2.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }
        // With a key code and an IM login, compact gets method4. Otherwise, fromMeeting picks
        // method and method2, and any other caller gets method6 and method3.
        if (!TextUtils.isEmpty(LoginParam.native_getKeyCode())
                && IMSocketHelper.getInstance().isLoggedIn()) {
            if(DeviceUtils.isCompactLayout()){
                vsInvite.setLayoutResource(R.layout.item_invite_method4);
                vsInvite.inflate();
            }else{
                if(fromMeeting){
                    vsInvite.setLayoutResource(R.layout.item_invite_method);
                    vsInvate2.setLayoutResource(R.layout.item_invite_method2);
                }else{

                    vsInvite.setLayoutResource(R.layout.item_invite_method6);
                    vsInvate2.setLayoutResource(R.layout.item_invite_method3);
                }
                vsInvite.inflate();
                vsInvate2.inflate();
            }
        } else {
            // Without a key code or an IM login, compact gets method5; otherwise method1 is paired
            // with method3.
            if(DeviceUtils.isCompactLayout()){
                vsInvite.setLayoutResource(R.layout.item_invite_method5);
                vsInvite.inflate();
            }else{
                vsInvite.setLayoutResource(R.layout.item_invite_method1);
                vsInvate2.setLayoutResource(R.layout.item_invite_method3);
                vsInvite.inflate();
                vsInvate2.inflate();
            }
        }

        // Each lookup may return null because only the inflated layouts hold these buttons, which
        // is why every listener below is set behind a null check.
        Button inviteByEmail = (Button) view.findViewById(R.id.meeting_invite_by_email);
        Button inviteBy_MSM = (Button) view.findViewById(R.id.meeting_invite_by_msm);
        Button inviteByTwitter = (Button) view.findViewById(R.id.meeting_invite_by_twitter);
        Button GalraTra_Contact = (Button) view.findViewById(R.id.meeting_invite_by_galratra);
        Button inviteByCopyMsg = (Button) view.findViewById(R.id.meeting_invite_by_copy_msg);
        Button inviteByCopyUrl = (Button) view.findViewById(R.id.meeting_invite_by_copy_url);
        Button btnMore = (Button) view.findViewById(R.id.meeting_invite_more);
        Button inviteByCall = (Button) view.findViewById(R.id.meeting_invite_by_call);

        this.setContentView(view);
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(baseActivity,R.color.halftransparent)));
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setAnimationStyle(R.style.PopupWindowAnimation3);

        // update() is skipped on API level 24.
        if (Build.VERSION.SDK_INT != 24) {
            update();
        }

        SharedPreferences preferences = baseActivity.getSharedPreferences("config", Context.MODE_PRIVATE);
        String lastLoginAccount = preferences.getString("lastLoginAccount", "");
        // Subject used by the email and More share intents.
        final String subject = baseActivity.getResources().getString(R.string.EZ00488);
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        if (GalraTra_Contact != null) {
            GalraTra_Contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Intent intent = new Intent(baseActivity, MeetingInviteAttendActivity.class);
                    // The cast needs the meeting to be Parcelable. Request code 10901 routes the
                    // result to the activity's onActivityResult.
                    intent.putExtra("MeetingInfo", (Parcelable) meeting);
                    intent.putExtra("inviteFromMeeting", fromMeeting);
                    activity.startActivityForResult(intent, 10901);
                }
            });
        }

        if (inviteByEmail != null) {
            inviteByEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Email uses template type 0; the text goes into EXTRA_TEXT with the
                    // message/rfc822 type and is offered through a chooser.
                    sendInviteTemplate(R.id.meeting_invite_by_email, meeting, new MeetingDetailsActivity.OnStringSelectListener() {
                        @Override
                        public void onSelected(String content) {
                            hideLoadingDialog();
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.putExtra(Intent.EXTRA_TEXT, content);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
                            emailIntent.setType("message/rfc822");
                            baseActivity.startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
                        }
                    });
                }
            });
        }
        if (inviteBy_MSM != null) {
            inviteBy_MSM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    sendInviteTemplate(R.id.meeting_invite_by_msm, meeting, new MeetingDetailsActivity.OnStringSelectListener() {
                        @Override
                        public void onSelected(String content) {
                            hideLoadingDialog();
                            // The empty smsto: address opens a messaging app with only the body
                            // filled in.
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                            intent.putExtra("sms_body", content);
                            baseActivity.startActivity(intent);
                        }
                    });
                }
            });
        }

        if (inviteByTwitter != null) {
            inviteByTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    sendInviteTemplate(R.id.meeting_invite_by_twitter, meeting, new MeetingDetailsActivity.OnStringSelectListener() {
                        @Override
                        public void onSelected(String content) {
                            hideLoadingDialog();
                            TwitterUtils.shareTweet(baseActivity, content);
                        }
                    });
                }
            });
        }

        if (inviteByCopyMsg != null) {
            inviteByCopyMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    sendInviteTemplate(R.id.meeting_invite_by_copy_msg, meeting, new MeetingDetailsActivity.OnStringSelectListener() {
                        @Override
                        public void onSelected(String content) {
                            hideLoadingDialog();
                            ClipboardManager cmb = (ClipboardManager) baseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(content);
                            Toast.makeText(baseActivity, R.string.EZ00625, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }

        if (inviteByCopyUrl != null) {
            inviteByCopyUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ClipboardManager cmb = (ClipboardManager) baseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the attend URL directly, with no template request and no loading
                    // dialog.
                    cmb.setText(meeting.getAttendUrl());
                    Toast.makeText(baseActivity, R.string.EZ00625, Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (btnMore != null) {
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Reuses the copy-message id, so More gets the same type 1 text as SMS and
                    // copy, then offers it through a plain-text share chooser.
                    sendInviteTemplate(R.id.meeting_invite_by_copy_msg, meeting,
                            new MeetingDetailsActivity.OnStringSelectListener() {
                                @Override
                                public void onSelected(final String content) {
                                    hideLoadingDialog();
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain"); // 文本
                                    intent.putExtra(Intent.EXTRA_TEXT, content);
                                    intent.putExtra(Intent.EXTRA_SUBJECT,subject);
                                    baseActivity.startActivity(Intent.createChooser(intent, baseActivity.getString(R.string.EZ00080)));
                                }
                            });
                }
            });
        }

        if (inviteByCall != null) {
            inviteByCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Opens the room picker fragment instead of sending any text.
                    showSelectRoomsDialog();
                }
            });
        }
        // Restores full opacity on the host window, undoing the 0.8 alpha set in showAtLocation.
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = hostActivity.getWindow()
                        .getAttributes();
                params.alpha = 1f;
                hostActivity.getWindow().setAttributes(params);
            }
        });
    }

    private void showSelectRoomsDialog() {
        SelectRoomsNewDlgFragment dlgFragment = SelectRoomsNewDlgFragment.newInstance();

        dlgFragment.show(baseActivity.getSupportFragmentManager(), "EZInvitePopWindow ");
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams params = hostActivity
                .getWindow().getAttributes();
        params.alpha = 0.8f;
        hostActivity.getWindow().setAttributes(params);
    }

    /**
     * Maps the button id to a template type, asks MeetingManager for the invite text in the
     * meeting's time zone, and passes the text to the listener on success.
     */
    private void sendInviteTemplate(int viewId, MRMeeting meeting, final MeetingDetailsActivity.OnStringSelectListener listener) {
        HashMap<String, Object> timezoneParams = TimezoneUtils.findTimezoneByCode(baseActivity,
                meeting.getTimeZoneCode(), null);
        // 无时区信息时，使用客户端本地时区。
        showLoadingDialog();
        HashMap<String, String> inputParams = new HashMap<>();
        GetTemplateContentAction uiGetTemplateContentAction = new GetTemplateContentAction();
        int type;
        // Email maps to 0, SMS and copy-message to 1, and Twitter to 2; any other id returns
        // before a request is made.
        switch (viewId) {
            case R.id.meeting_invite_by_email:
                type = 0;
                break;
            case R.id.meeting_invite_by_msm:
            case R.id.meeting_invite_by_copy_msg:
                type = 1;
                break;
            case R.id.meeting_invite_by_twitter:
                type = 2;
                break;
            default:
                return;
        }
        // The id must be stored as a String under the timezone_id key, or the cast fails.
        String timezoneId = timezoneParams != null ? (String) timezoneParams.get("timezone_id") :
                TimeZone.getDefault().getID();
        MeetingManager.getInstance().generateInviteText(type, meeting, timezoneId,
                new ResultCallback<String>() {
                    @Override
                    public void onResult(int status, String content) {
                        LogUtil.logDebug("EZInvitePopWindow ", "FSMC_MSG_GETTEMPLATECONTENT");
                        // The result is dropped when the host is not an ActionGate or reports that
                        // it is no longer active; then no intent or toast is started.
                        if (hostActivity == null ||
                                !(hostActivity instanceof ActionGate) ||
                                        !((ActionGate) hostActivity).isActive())
                            return;
                        hideLoadingDialog();
                        // A non-zero status only hides the loading dialog, and the listener is not
                        // called.
                        if (status == 0) {
                            // Turns literal backslash-n pairs in the text into real line breaks:
                            // the two characters \ and n become one newline.
                            if (content.contains("\\n")) {
                                content = content.replaceAll("\\\\n", "\n");
                            }
                            LogUtil.logDebug("EZInvitePopWindow ", content);
                            listener.onSelected(content);
                        }
                    }
                });
    }

    /**
     * Shows the shared loading dialog at most once, creating it on the first call.
     */
    private void showLoadingDialog() {
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(baseActivity);
        }
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    /**
     * Relies on showLoadingDialog having created the dialog first, and dismisses only if it is
     * showing, so a second call does nothing.
     */
    private void hideLoadingDialog() {
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
}
