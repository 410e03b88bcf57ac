/*
 * Lets a signed-in user change their password. Both fields must match a 6 to 32 character pattern,
 * and the current one must hash to the value saved in the config preferences, before Done is
 * enabled. Text and focus listeners rerun these checks and toggle two error labels; tapping Done
 * hashes the new password and hands it to a native UpdatePasswdAction. A Handler receives the
 * outcome and, on success, saves the new hash as the stored password, so later checks compare
 * against it, then closes the screen.
 */
package com.galratra.android.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UpdatePasswdAction;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.StringUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

public class UpdatePasswdActivity extends EZLoginUserBaseActivity implements View.OnClickListener
        , View.OnTouchListener{

    @BindView(R.id.updatepasswd_back)
    ImageButton btnBack;
    @BindView(R.id.updatepasswd_done)
    Button btnDone;
    @BindView(R.id.updatepasswd_currpasswd)
    EditText etCurrpasswd;
    @BindView(R.id.updatepasswd_newpasswd)
    EditText etNewpasswd;
    @BindView(R.id.updatepasswd_currpasswderror)
    TextView tvCurrpasswderror;
    @BindView(R.id.updatepasswd_newpasswdwornglen)
    TextView tvNewpasswdwornglen;

    private final String tag = "UpdatePasswdActivity";
    /**
     * Letters, digits and underscores only, 6 to 32 of them: "abc12" fails on length, "abc_123"
     * passes, "abc-123" fails on the hyphen.
     */
    private String passwordPattern = "^[\\_A-Za-z0-9]{6,32}$";
    /**
     * Written by the watchers of both fields, so it reflects whichever field changed last, not
     * only the new password.
     */
    private boolean newInputEmpty = true;
    /**
     * Each is set on its field's first focus gain and never cleared; until then that field's error
     * label is left alone.
     */
    private boolean currPasswdFocused, newPasswdFocused;
    UpdatePasswdAction action;
    /**
     * Set just before the native call so the result handler can store the same hash.
     */
    private String hashedNewPasswd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.UpdatePasswdActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_passwd);
        ButterKnife.bind(this);
        // onTouch returns false, so these listeners never consume touches and the fields still
        // take focus and input.
        etNewpasswd.setOnTouchListener(this);
        etCurrpasswd.setOnTouchListener(this);
        // Setting this listener replaces the debouncing one installed by ButterKnife.bind, so Done
        // clicks reach onClick directly.
        btnDone = (Button) findViewById(R.id.updatepasswd_done);
        btnDone.setOnClickListener(this);
        action = new UpdatePasswdAction();
        Handler notify = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 400:
                        LogUtil.logDebug(tag, "update passwd successed!");
                        // Code 400 is logged as success before arg1 is checked; only arg1 of 0
                        // saves the hash and leaves, any other value shows the alert.
                        if(msg.arg1==0)
                        {
                            if(!TextUtils.isEmpty(hashedNewPasswd))
                            {
                                // Overwriting lastLoginPwd makes updateNetworkStatus accept the
                                // new password as the current one from now on.
                                SharedPreferences.Editor lastLoginPwdEditor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                                lastLoginPwdEditor.putString("lastLoginPwd", hashedNewPasswd).commit();
                                LoginParam.native_setPassword(hashedNewPasswd);
                            }
                            // The screen is left only when isActive reports true; the saved hash
                            // is kept either way.
                            if(isActive())
                            {
                                onBackPressed();
                            }
                        }
                        else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePasswdActivity.this);
                            int alertMessage = R.string.EZ00473;
                            builder.setMessage(alertMessage).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        action.native_setNotify(notify);

        etNewpasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                newInputEmpty = (s.length() <= 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                newInputEmpty = (s.length() <= 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                newInputEmpty = (s.length() <= 0);
                // Every edit reruns the full readiness check, including a fresh preference read
                // and a new hash of the current password.
                updateTimeZone();
            }
        });



        etCurrpasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                newInputEmpty = (s.length() <= 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                newInputEmpty = (s.length() <= 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                newInputEmpty = (s.length() <= 0);
                updateTimeZone();
            }
        }); etCurrpasswd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The label refreshes only on focus changes after the first gain, e.g. when
                // leaving the field, so it is not shown on the first tap.
                if(currPasswdFocused)
                stopRefresh();
                if (hasFocus)
                    currPasswdFocused = true;
                updateTimeZone();
            }
        });

        etNewpasswd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(newPasswdFocused)
                startRefresh();
                if (hasFocus)
                    newPasswdFocused = true;
                updateTimeZone();
            }
        });
    }
    /**
     * Returns whether both fields fit the pattern and the current password matches the stored
     * hash; Done is enabled only when that holds and the last edited field is non-empty.
     */
    private boolean updateTimeZone() {
        boolean newPasswdFits = etNewpasswd.getText().toString().matches(passwordPattern);
        boolean currPasswdFits = etCurrpasswd.getText().toString().matches(passwordPattern);
        // The && short-circuits, so the preference read and hashing run only when both patterns
        // match.
        boolean isReady = newPasswdFits && currPasswdFits && updateNetworkStatus();
        btnDone.setEnabled(!newInputEmpty && isReady);
        return isReady;
    }

    private boolean startRefresh() {
        boolean newPasswdFormatOK = etNewpasswd.getText().toString().matches(passwordPattern);
        tvNewpasswdwornglen.setVisibility(newPasswdFormatOK ? View.INVISIBLE : View.VISIBLE);
        return newPasswdFormatOK;
    }

    private boolean stopRefresh() {
        boolean currPasswdFormatOK = etCurrpasswd.getText().toString().matches(passwordPattern);
        // The label shows for a bad format or a hash mismatch, yet the return value reflects the
        // format alone.
        tvCurrpasswderror.setVisibility(currPasswdFormatOK && updateNetworkStatus() ? View.INVISIBLE : View.VISIBLE);
        return currPasswdFormatOK;
    }
    // Compares the stored password hash with the hash of the entered current password
    private boolean updateNetworkStatus() {
        String prevPwd   = this.getSharedPreferences("config", Context.MODE_PRIVATE).getString("lastLoginPwd", "").toUpperCase();
        // Both sides are upper-cased, so a stored hash in either letter case still matches.
        String currPwd = StringUtils.md5Lower(etCurrpasswd.getText().toString()).toUpperCase();
        return prevPwd.equals(currPwd);
    }
    @OnClick({R.id.updatepasswd_back, R.id.updatepasswd_done})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updatepasswd_back:
                onBackPressed();
                break;
            case R.id.updatepasswd_done:
                // Both error labels are refreshed first so they match the input even when a later
                // check exits early.
                stopRefresh();
                startRefresh();
                // With no network, the same alert as a failed update is shown and nothing is sent.
                if(!NetworkUtils.isNetworkAvailable(this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    int alertMessage = R.string.EZ00473;
                    builder.setMessage(alertMessage).show();
                }
                else
                {
                    // Readiness is recomputed here rather than read from the button state; when it
                    // fails, the tap changes nothing beyond the labels set above.
                    if(updateTimeZone())
                    {
                        if(!updateNetworkStatus())
                        {
                            this.tvCurrpasswderror.setVisibility(View.VISIBLE);
                            return;
                        }

                        //update passwd
                        hashedNewPasswd = StringUtils.md5Lower(etNewpasswd.getText().toString()).toUpperCase();
                        // The new password is sent as upper-cased MD5 hex, the same form the
                        // stored value is compared in.
                        action.native_setNewPasswd(hashedNewPasswd);
                        // No result is read here; only the Handler passed to native_setNotify acts
                        // on code 400.
                        action.native_execute();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also reached after a successful update, so both ways out play the same fade and slide
        // animation.
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.UpdatePasswdActivity");

        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.UpdatePasswdActivity");
        super.onStart();
    }
}
