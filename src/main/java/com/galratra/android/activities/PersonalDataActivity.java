/*
 * Shows the logged-in user's name and account and a circle view built from them, and routes the
 * screen's buttons: account editing, password change, back and logout. onCreate fills the views
 * from LoginParam once ButterKnife has bound them, and closes the screen if the name is blank.
 * onClick dispatches on view id, and the account and password actions first require a network
 * connection. Confirming the logout dialog clears stored credentials and notifications, opens
 * SelectActivity, broadcasts a logout action, signs out of Twitter and Facebook, tears down the
 * socket and native sessions, and drops the push registration. onActivityResult refreshes the name
 * and circle after a successful edit.
 */
package com.galratra.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.http.client.RetrofitClient;
import com.galratra.android.manager.MessageNotifier;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.TwitterUtils;
import com.galratra.android.view.OldColorCircleView;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.IOException;

public class PersonalDataActivity extends EZLoginUserBaseActivity {

    /**
     * Request code for EditUserInfoActivity; onActivityResult refreshes the name only when the
     * returned request code equals this value.
     */
    private final int editRequestCode = 10088;

    @BindView(R.id.pinfo_back)
    ImageButton pinfoBack;
    @BindView(R.id.pinfo_logout)
    Button pinfoLogout;
    @BindView(R.id.pdata_icon)
    OldColorCircleView pdataIcon;
    @BindView(R.id.pdata_name)
    TextView pdataName;
    @BindView(R.id.pdata_account)
    TextView pdataAccount;
    @BindView(R.id.personal_info_update_passwd)
    Button btnUpdatePasswd;
    @BindView(R.id.pdata_account_layout)
    View accountLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.PersonalDataActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout; the annotated fields are null until this runs.
        ButterKnife.bind(this);

        // Slashes in the stored name are shown as spaces, so "A/B" displays as "A B". A name that
        // is empty or only whitespace closes the screen before any view is filled.
        String userName = LoginParam.native_getLoggedUserName().replace("/", " ");

        if (userName == null || TextUtils.isEmpty(userName.trim())) {
            finish();
            return;
        }

        pdataName.setText(userName);
        pdataAccount.setText(LoginParam.native_getCurrentLoginAccount());

        // The circle gets the text already shown in pdataName, while its color is set from the
        // account string rather than from the name.
        pdataIcon.setText(pdataName.getText().toString());

        pdataIcon.setCircleBackgroundColor(LoginParam.native_getCurrentLoginAccount());
    }

    @OnClick({R.id.pdata_account_layout, R.id.pinfo_back, R.id.personal_info_update_passwd, R.id.pinfo_logout})
    public void onClick(View v) {
        // The account and password entries return early with a network error tip when offline, so
        // neither screen opens without a connection.
        switch (v.getId()) {

            case R.id.pdata_account_layout:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    DeviceUtils.showNetworkErrorTip(PersonalDataActivity.this);
                    return;
                }
                // Started for a result with editRequestCode, so onActivityResult can refresh the
                // displayed name once the edit returns RESULT_OK.
                startActivityForResult(new Intent(PersonalDataActivity.this, EditUserInfoActivity.class), editRequestCode);
                overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                break;

            case R.id.pinfo_back:
                // RESULT_OK is set before finishing, so the calling screen receives it.
                setResult(RESULT_OK);
                AppUtils.finishWithTransition(this);
                break;

            case R.id.personal_info_update_passwd:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    DeviceUtils.showNetworkErrorTip(PersonalDataActivity.this);
                    return;
                }
                AppUtils.startActivityWithTransition(this, UpdatePasswdActivity.class);
                break;

            case R.id.pinfo_logout:
                showLogoutDialog();
                break;

            default:
                break;
        }
    }

    /**
     * The negative button has a null listener, so cancelling only dismisses the dialog and changes
     * nothing.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.EZ00102);
        builder.setMessage(R.string.EZ00101);
        builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.logInfo("PersonalDataActivity", "开始注销... status   ");
                // The saved password and the notifications are cleared first, before any network
                // or native teardown.
                UserAccountManager.getInstance().clearLastPassword();
                MessageNotifier.getInstance().clearAll(PersonalDataActivity.this);
                // SelectActivity is started only while isActive() reports true; the teardown below
                // runs either way.
                if (isActive()) {
                    Intent intentRestart = new Intent(PersonalDataActivity.this, SelectActivity.class);
                    PersonalDataActivity.this.startActivity(intentRestart);
                    PersonalDataActivity.this.overridePendingTransition(android.R.anim.fade_in,
                            R.anim.tran_lr_out);
                }

                Intent msgIntent = new Intent();
                msgIntent.setAction("com.galratra.customActionLogout");
                // Receivers registered with LocalBroadcastManager for this action learn that the
                // user logged out; the broadcast stays inside the app process.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(msgIntent);

                // 清除twitter信息
                TwitterUtils.logOutTwitter();

                // 清除facbook信息
                if (FacebookSdk.isInitialized()) {
                    LoginManager.getInstance().logOut();
                }

                IMSocketHelper.getInstance().pause();
                ConfDataContainer.getInstance().native_logout();

                RetrofitClient.getInstance().reset();
                IMSocketHelper.getInstance().clearPending();

                // deleteInstanceId blocks, so it runs on a new thread. It is attempted only when a
                // token exists, and an IOException is only printed.
                String pushToken = FirebaseInstanceId.getInstance().getToken();
                if (pushToken != null) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FirebaseInstanceId.getInstance().deleteInstanceId();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    thread.start();
                }

                IMSocketHelper.ResultCallback<Boolean> pushCallback = new IMSocketHelper.ResultCallback<Boolean>() {

                    @Override
                    public void onResult(int status, Boolean bSuc) {
                        LogUtil.logInfo("PersonalDataActivity", "toUnRegisterPushDevices status = " + status);
                    }
                };
                // The callback only logs the status, so the outcome of cancelPush has no effect on
                // the rest of the logout.
                IMSocketHelper.getInstance().cancelPush("PersonalDataActivity", pushCallback);
            }
        });
        builder.setNegativeButton(R.string.EZ00041, null);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // The result is set before the back press finishes the screen, which sends it; the
        // transition is overridden after finishing so the exit uses the fade and slide animations.
        setResult(RESULT_OK);
        super.onBackPressed();
        LogUtil.logDebug("PersonalDataActivity", "setResult(RESULT_OK);");
        AppUtils.finishWithTransition(this);
        this.overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the editRequestCode request refreshes the views; every result
        // still reaches super afterward.
        if (requestCode == editRequestCode && resultCode == RESULT_OK) {
            String userName = LoginParam.native_getLoggedUserName();
            String newName = userName.replace("/", " ");
            // A name that turns blank after the slash replacement leaves the old text and circle
            // unchanged.
            if (newName.trim().length() > 0) {
                pdataName.setText(LoginParam.native_getLoggedUserName().replace("/", " "));

                // 刷新自己coverIcon
                pdataIcon.setCircleBackgroundColor(LoginParam.native_getLoggedUserName().replace("/", " "));
                pdataIcon.setText(LoginParam.native_getLoggedUserName().replace("/", " "));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.PersonalDataActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.PersonalDataActivity");
        super.onStart();
    }

}
