/*
 * Shows a sign-up screen that submits an email address as a registration request, plus a second
 * panel that displays the terms or privacy page in a WebView. Two clickable spans in the terms
 * text load a page and swap which layout is visible. The web-back button and the back key swap the
 * layouts back. The sign-up button is enabled only while TextUtil.isValidEmailLength accepts the
 * typed text. Tapping it calls startRefresh, which shows a LoadingDialog, calls
 * UserAccountManager.register and passes the result code to handleRegisterMessage, which opens a
 * mail-app prompt or an error dialog.
 */
package com.galratra.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.http.bean.UserRegisterRsp;
import com.galratra.android.manager.LiveSupportManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.span.LinkClickableSpan;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LanguageHelper;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.TextUtil;
import com.galratra.android.view.ClearEditText;
import com.galratra.android.view.LoadingDialog;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends EZLoginUserBaseActivity {
    private String logTag = "RegisterActivity ";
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
    @BindView(R.id.register_web_content)
    WebView registerWebContent;
    @BindView(R.id.register_content_layout)
    RelativeLayout registerContentLayout;
    @BindView(R.id.register_web_layout)
    LinearLayout registerWebLayout;
    /**
     * Set in onCreate. The span listeners, the delayed keyboard task and onTouchEvent use it to
     * show or hide the keyboard for the email field.
     */
    InputMethodManager inputMethodManager;
    /**
     * Non-null while a registration request is pending. startRefresh starts a request only when it
     * is null, so taps made during a request are ignored. It is reset to null wherever the dialog
     * is dismissed.
     */
    private LoadingDialog loadingDialog;

    /**
     * A message with what 107 first dismisses any pending loading dialog and then shows its
     * result. Every other what value is ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 107:
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    handleRegisterMessage(message);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle callback reports its time to Firebase's AppStartTrace under this class
        // name before it calls the base class.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.RegisterActivity");
        super.onCreate(savedInstanceState);
        // On API 21 and later, phones but not tablets draw under transparent system bars.
        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent-status flag cleared.
        if (Build.VERSION.SDK_INT >= 21 && !DeviceUtils.isTablet()) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decor = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decor.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_register);
        // Binding must follow setContentView because it looks the views up in the inflated layout.
        // Every @BindView field is null until this call.
        ButterKnife.bind(this);
        if (DeviceUtils.isTablet() || DeviceUtils.isLargeScreen()) {
            setStatusTextColor(this.getResources().getColor(R.color.whitetxt));
        }
        LanguageHelper.applyLocale(this, getResources(), LanguageHelper.loadSavedLocale(this), false);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Pinch zoom is allowed while the on-screen zoom buttons stay hidden.
        registerWebContent.getSettings().setSupportZoom(true);
        registerWebContent.getSettings().setBuiltInZoomControls(true);
        registerWebContent.getSettings().setDefaultFontSize(12);
        registerWebContent.getSettings().setDisplayZoomControls(false);

        // The terms and privacy parts of the text open the matching page in the embedded web view
        SpannableString spanString = new SpannableString(getString(R.string.EZ00265));
        LinkClickableSpan terms = new LinkClickableSpan();
        terms.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerWebTitle.setText(getString(R.string.EZ00266));
                registerWebContent.loadUrl("https://www.meetingapp.example/about/terms.html");
                registerWebLayout.setVisibility(View.VISIBLE);
                inputMethodManager.hideSoftInputFromWindow(registerEmail.getWindowToken(), 0);
                registerContentLayout.setVisibility(View.GONE);
            }
        });
        // The span covers the first place the EZ00266 title occurs in the EZ00265 sentence, so the
        // title must appear there in each language. For example, a title of length 5 at index 20
        // makes characters 20 to 24 clickable.
        String term = getString(R.string.EZ00266);
        int digitPos = spanString.toString().indexOf(term);
        spanString.setSpan(terms, digitPos, digitPos + term.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        LinkClickableSpan privacy = new LinkClickableSpan();
        privacy.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerWebTitle.setText(getString(R.string.EZ00267));
                inputMethodManager.hideSoftInputFromWindow(registerEmail.getWindowToken(), 0);
                registerWebContent.loadUrl("https://www.meetingapp.example/about/privacy.html");
                registerWebLayout.setVisibility(View.VISIBLE);
                registerContentLayout.setVisibility(View.GONE);
            }
        });

        // The privacy link is placed the same way, using the first occurrence of the EZ00267
        // title.
        String priva = getString(R.string.EZ00267);
        int palyPos = spanString.toString().indexOf(priva);
        spanString.setSpan(privacy, palyPos, palyPos + priva.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod routes taps on the text to the spans' click listeners; without it,
        // the spans would not respond.
        registerTerms.setMovementMethod(LinkMovementMethod.getInstance());
        registerTerms.setText(spanString);
        // The web panel starts hidden so that the form shows first.
        registerWebLayout.setVisibility(View.GONE);
        // A one-shot TimerTask asks for the keyboard for the email field 500 ms after onCreate.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                inputMethodManager.showSoftInput(registerEmail, 0);
            }
        }, 500);

        // Sets the button's initial state from any text the field already holds, because the
        // watcher below reacts only to later edits.
        if (TextUtil.isValidEmailLength(registerEmail.getText().toString())) {
            registerSignup.setEnabled(true);
        } else {
            registerSignup.setEnabled(false);
        }
        registerEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtil.isValidEmailLength(s.toString())) {
                    registerSignup.setEnabled(true);
                } else {
                    registerSignup.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Appends a right arrow after the sign-up label.
        registerSignup.setText(getString(R.string.EZ00006) + " \u2192");
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.RegisterActivity");
        super.onResume();
        // Moving focus off the email field and hiding the keyboard keeps the keyboard closed when
        // the screen comes back.
        registerEmail.clearFocus();
        registerContentLayout.requestFocus();
        getMobileIcon().hideSoftInputFromWindow(registerContentLayout.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy frees the WebView's resources once the activity is gone.
        if (null != registerWebContent) {
            registerWebContent.destroy();
        }
    }

    /**
     * Receives the clicks wired by the generated binder. tv_back leaves the screen, tv_signup
     * submits the form, and register_web_back returns from the web panel to the form.
     */
    @OnClick({R.id.tv_back, R.id.tv_signup, R.id.register_web_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back: {
                AppUtils.finishWithTransition(this);
                break;
            }
            case R.id.tv_signup: {
                startRefresh();
                break;
            }
            case R.id.register_web_back: {
                registerWebLayout.setVisibility(View.GONE);
                registerContentLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the web panel if it is showing. Only from the form does it leave the
        // activity, using the fade_in and tran_lr_out transition.
        if (registerWebLayout.getVisibility() == View.VISIBLE) {
            registerWebLayout.setVisibility(View.GONE);
            registerContentLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
        }
    }

    private void startRefresh() {
        // With no network, this opens network settings and sends nothing.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DeviceUtils.openNetworkSettings(this);
        } else {
            if (null == loadingDialog) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setMessage(R.string.EZ00268);
                loadingDialog.show();
                // The arguments are the typed email, the fixed value "3" and the current locale's
                // language code, for example "en".
                UserAccountManager.getInstance().register(registerEmail.getText().toString(), "3", getResources().getConfiguration().locale.getLanguage(), new UserAccountManager.ResultCallback<UserRegisterRsp>() {
                    @Override
                    public void onResult(int resultCode, UserRegisterRsp data) {
                        // isActive() gates the callback so that no dialog opens on an activity
                        // that is no longer active.
                        if (isActive()) {
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            if (resultCode == UserAccountManager.resultOk) {
                                // obtainMessage only supplies a Message to carry the result code
                                // in arg1. handleRegisterMessage is called directly rather than
                                // through the handler, and it branches only on arg1.
                                Message msg = messageHandler.obtainMessage();
                                msg.arg1 = Integer.MAX_VALUE;
                                msg.arg1 = resultCode;
                                handleRegisterMessage(msg);
                                // Either the response or its result may be null. In that case,
                                // tracking is skipped after the result has already been handled.
                                if (data != null && data.getResult() != null) {
                                    LiveSupportManager.getInstance().trackEvent(registerEmail.getText().toString(), data.getResult().getUser_id(), data.getResult().getActivation_link());
                                }
                            } else {
                                Message msg = messageHandler.obtainMessage();
                                msg.arg1 = resultCode;
                                handleRegisterMessage(msg);
                            }
                        }
                    }
                });
            }
        }
    }

    private void handleRegisterMessage(Message msg) {
        LogUtil.logDebug(logTag, "processFastRegisterMsgBack msg " + msg.arg1 + ",msg .what =" + msg.what);
        // Maps the code in arg1 to a dialog. 0 opens the mail-app prompt from updateTimeZone, 3
        // shows EZ00272, 46 shows EZ00056, and any other value shows EZ00271.
        if (msg.arg1 == 0) {
            updateTimeZone();
        } else {
            if (msg.arg1 == 3) {
                showMessageDialog(getResources().getString(R.string.EZ00272));
            } else if (msg.arg1 == 46) {
                showMessageDialog(getResources().getString(R.string.EZ00056));
            } else {
                showMessageDialog(getResources().getString(R.string.EZ00271));
            }
        }
    }

    void updateTimeZone() {
        // Builds a two-button dialog whose EZ00269 message is formatted with the entered email.
        // The negative button only closes it, and the positive button closes it and opens an email
        // app.
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        builder.setMessage(getResources().getString(R.string.EZ00269, registerEmail.getText().toString()));
        builder.setNegativeButton(R.string.EZ00274, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.EZ00273, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // ACTION_MAIN with CATEGORY_APP_EMAIL targets an installed email app. The query
                // checks that one exists first, because startActivity throws when nothing matches.
                // With none found, the tap only closes the dialog.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                PackageManager pm = getPackageManager();
                List<ResolveInfo> emailAppList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (emailAppList.size() != 0) {
                    startActivity(intent);
                }
            }
        });
        builder.create().show();
    }

    void showMessageDialog(String info) {
        // A one-button dialog for result text, whose EZ00040 button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        builder.setMessage(info);
        builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed reach here. Each one moves focus to the content
        // layout and hides the keyboard before normal handling.
        registerContentLayout.requestFocus();
        inputMethodManager.hideSoftInputFromWindow(registerEmail.getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.RegisterActivity");
        super.onStart();
    }
}
