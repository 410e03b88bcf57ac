/*
 * Collects an email address, submits a registration request and reports the outcome in a dialog.
 * onCreate builds the terms text with two clickable spans and opens the keyboard after a short
 * delay. It also keeps the sign-up button enabled only while TextUtil.isValidEmailLength accepts
 * the input. A sign-up click checks connectivity, shows a loading dialog and calls
 * UserAccountManager.register. Its callback dismisses the dialog and passes the result code to
 * handleRegisterResult, which picks an activation dialog or an error message. A web panel layout
 * can cover the content; its back button or the system back key closes it.
 */
package com.galratra.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.span.LinkClickableSpan;
import com.galratra.android.http.bean.UserRegisterRsp;
import com.galratra.android.manager.LiveSupportManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LanguageHelper;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.TextUtil;
import com.galratra.android.view.ClearEditText;
import com.galratra.android.view.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

public class T2RegisterActivity extends EZLoginUserBaseActivity {

    @BindView(R.id.tv_back)
    TextView registerBack;
    @BindView(R.id.et_email)
    ClearEditText registerEmail;
    @BindView(R.id.tv_signup)
    TextView registerSignup;
    @BindView(R.id.register_terms)
    TextView registerTerms;
    @BindView(R.id.register_web_back)
    ImageButton registerWebBack;
    @BindView(R.id.register_web_title)
    TextView registerWebTitle;
    @BindView(R.id.register_content_layout)
    RelativeLayout registerContentLayout;
    @BindView(R.id.register_web_layout)
    LinearLayout registerWebLayout;


    private LoadingDialog progressDialog;
    /**
     * Prefix for the debug line written by handleRegisterResult.
     */
    private String logTag  = "RegisterActivity ";
    /**
     * Set in onCreate; the delayed keyboard task and onTouchEvent both use it.
     */
    InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and newer, unless the device uses a solid status bar, the window becomes
        // full-screen with a transparent status bar, and the layout flags let content draw under
        // the system bars.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP
                && !DeviceUtils.useSolidStatusBar()){
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_register_t2);
        ButterKnife.bind(this);

        if(DeviceUtils.useSolidStatusBar()) {
            setStatusTextColor(getResources().getColor(R.color.whitetxt));
        }

        // The saved locale is applied before the string resources below are read.
        LanguageHelper.applyLocale(this, this.getResources(), LanguageHelper.loadSavedLocale(this), false);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The full terms sentence. The two spans below cover the substrings EZ00266 and EZ00267
        // wherever each is found inside it.
        SpannableString spannableString = new SpannableString(getString(R.string.EZ00265));
        LinkClickableSpan link = new LinkClickableSpan();
        link.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        String termsText = getString(R.string.EZ00266);
        // The sentence must contain the phrase, otherwise indexOf gives -1 and setSpan gets a
        // negative start. For example, a phrase 5 characters long starting at index 10 gets a span
        // from 10 to 15.
        int termsStart = (spannableString.toString()).indexOf(termsText);
        spannableString.setSpan(link, termsStart, termsStart + termsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        LinkClickableSpan privacy = new LinkClickableSpan();
        privacy.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        String privacyText = getString(R.string.EZ00267);
        int privacyStart = (spannableString.toString()).indexOf(privacyText);
        spannableString.setSpan(privacy, privacyStart, privacyStart + privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod lets the clickable spans receive taps; without it the text does not
        // react to them.
        registerTerms.setMovementMethod(LinkMovementMethod.getInstance());

        registerTerms.setText(spannableString);

        // The web panel starts hidden; onClick and onBackPressed hide it again later.
        registerWebLayout.setVisibility(View.GONE);

        // The keyboard is requested 500 ms later, from the Timer's own thread rather than the main
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                imm.showSoftInput(registerEmail, 0);
            }
        }, 500);

        // Sets the button's first state from the field's current text, because the watcher below
        // only reacts to later changes.
        if(TextUtil.isValidEmailLength(registerEmail.getText().toString())){
            registerSignup.setEnabled(true);
        }else {
            registerSignup.setEnabled(false);
        }

        registerEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtil.isValidEmailLength(s.toString())){
                    registerSignup.setEnabled(true);
                }else {
                    registerSignup.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The label is the sign-up string followed by an arrow.
        registerSignup.setText(getString(R.string.EZ00006) + " →");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume, focus moves to the content layout and the keyboard is hidden.
        registerEmail.clearFocus();
        registerContentLayout.requestFocus();
        getMobileIcon().hideSoftInputFromWindow(registerContentLayout.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void submitRegistration() {
        // Without a network, only an error is shown. With one, a request starts only when no
        // loading dialog is held, so taps during a pending request are ignored.
        if(!NetworkUtils.isNetworkAvailable(this))
        {
            DeviceUtils.showNetworkError(this);
        }
        else if (progressDialog == null) {

            progressDialog = new LoadingDialog(this);
            progressDialog.setMessage(R.string.EZ00268);
            progressDialog.show();

            // The email, the literal "3" and the current locale's language code are passed through
            // unchanged.
            UserAccountManager.getInstance().register(registerEmail.getText().toString(), "3",
                    getResources().getConfiguration().locale.getLanguage(),
                    new UserAccountManager.ResultCallback<UserRegisterRsp>() {
                        @Override
                        public void onResult(final int resultCode, final UserRegisterRsp rsp) {
                            // Results that arrive while isActive() is false are dropped, so no
                            // dialog is shown.
                            if (isActive()) {
                                if (progressDialog!=null && progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                    // Clearing the reference lets submitRegistration accept the
                                    // next tap.
                                    progressDialog = null;
                                }
                                if (resultCode == UserAccountManager.resultOk) {
                                    // The Message only carries the code: it is passed straight to
                                    // handleRegisterResult, not sent, and arg1 ends up equal to
                                    // resultCode.
                                    Message message = handler.obtainMessage();
                                    message.arg1 = Integer.MAX_VALUE;
                                    message.arg1 = resultCode;
                                    handleRegisterResult(message);

                                    // The registration is recorded only when the response carries
                                    // a result object.
                                    if (rsp != null && rsp.getResult() != null) {
                                        LiveSupportManager.getInstance().recordRegistration(
                                                registerEmail.getText().toString(),
                                                rsp.getResult().getUser_id(),
                                                rsp.getResult().getActivation_link());
                                    }

                                } else {
                                    Message message = handler.obtainMessage();
                                    message.arg1 = resultCode;
                                    handleRegisterResult(message);
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Acts only on messages whose what is 107: it dismisses the dialog and then handles them like
     * a direct callback result. Other values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 107: {
                    if (progressDialog!=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    handleRegisterResult(msg);
                    break;
                }
            }
        }
    };

    /**
     * Maps arg1 to a dialog. 0 opens the activation dialog, 3 and 46 each get their own message,
     * and any other code gets the generic one; for example, 46 shows EZ00056.
     */
    private void handleRegisterResult(Message msg){
        LogUtil.logDebug(logTag, "processFastRegisterMsgBack msg "+msg.arg1 +",msg .what ="+msg.what);
        if (msg.arg1 == 0) {
            showActivationDialog();
        } else if (msg.arg1 == 3) {
            showErrorDialog(getResources().getString(R.string.EZ00272));
        } else if(msg.arg1 == 46){
            showErrorDialog(getResources().getString(R.string.EZ00056));
        } else {
            showErrorDialog(getResources().getString(R.string.EZ00271));
        }
    }

    @OnClick({R.id.tv_back, R.id.tv_signup, R.id.register_web_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                AppUtils.finishWithTransition(this);
                break;
            case R.id.tv_signup:
                submitRegistration();
                break;
            case R.id.register_web_back:
                registerWebLayout.setVisibility(View.GONE);
                registerContentLayout.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onBackPressed(){
        // Back first closes the web panel if it is shown. Only otherwise does the activity leave,
        // with a fade-in and a custom exit animation.
        if (registerWebLayout.getVisibility() == View.VISIBLE) {
            registerWebLayout.setVisibility(View.GONE);
            registerContentLayout.setVisibility(View.VISIBLE);
        }else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
        }
    }

    void showActivationDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // The message is formatted with the entered email address.
        builder.setMessage(getResources().getString(R.string.EZ00269, registerEmail.getText().toString()));
        builder.setNegativeButton(R.string.EZ00274, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.EZ00273, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // open the e-mail app if one is installed
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                // The intent is started only when at least one activity matches, which avoids an
                // ActivityNotFoundException.
                boolean hasEmaillaunch = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() != 0;
                if(hasEmaillaunch)
                {
                    startActivity(intent);
                }
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    void showErrorDialog(String msg){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch the views do not consume moves focus to the content layout and hides the
        // keyboard.
        registerContentLayout.requestFocus();

        imm.hideSoftInputFromWindow(registerEmail.getWindowToken(), 0);

         return super.onTouchEvent(event);

    }
}
