/*
 * Lets the signed-in user change their first and last name. onCreate fills the form from
 * LoginParam. It attaches text watchers that collapse whitespace and re-check both names to enable
 * or disable save, and focus listeners that show the error labels. Save sends the trimmed names as
 * JSON to a native EditUserInfoAction, which reports back through resultHandler with message 401.
 * On success the handler updates LoginParam and the cached contact, then finishes with RESULT_OK;
 * on failure it shows an alert. The firstName and lastName fields carry the submitted values from
 * onClick to that handler.
 */
package com.galratra.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.nativeclass.EditUserInfoAction;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.view.OldColorCircleView;
import com.galratra.android.view.LoadingDialog;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class EditUserInfoActivity extends EZLoginUserBaseActivity {

    @BindView(R.id.userinfoedit_back)
    ImageButton userinfoeditBack;
    @BindView(R.id.pdata_icon)
    OldColorCircleView pdataIcon;
    @BindView(R.id.pdata_firstname)
    EditText pdataFirstname;
    @BindView(R.id.pdata_lastname)
    EditText pdataLastname;
    @BindView(R.id.pdata_account)
    TextView pdataAccount;
    @BindView(R.id.userinfoedit_save)
    Button userinfoeditSave;
    @BindView(R.id.pdata_firstname_error)
    TextView pdataFirstnameError;
    @BindView(R.id.pdata_lastname_error)
    TextView pdataLastnameError;
    private String firstName;
    private String lastName;

    private LoadingDialog loadingDialog;

    /**
     * Wrapped in .* on both sides, so Pattern.matches on the whole string is true when any listed
     * character appears anywhere: "Ann!" matches, "Ann" does not.
     */
    String invalidCharRegex = ".*[`~!@#$%^&*()\"+=|,{}:;,,\\/<>?~！@#￥%…&*,（）—【】\\[\\]‘；：”“’。，、？\']+.*";
    Pattern invalidCharPattern = Pattern.compile(invalidCharRegex);

    /**
     * Used with find(), so a single character in these ranges anywhere in the name makes it
     * invalid.
     */
    Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

    /**
     * Built with only a callback, so it runs on the looper of the thread that constructs the
     * activity. It handles only what == 401 and returns false in every case.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 401:
                    LogUtil.logDebug("EditUserInfoActivity", "FSMC_MSG_EDITUSERINFO");
                    // arg1 == 0 is the success path; any other value shows the failure alert.
                    if (msg.arg1 == 0) {
                        // Returns without touching any UI when isActive() reports false.
                        if (!isActive()) {
                            break;
                        }
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // The full name joins the two trimmed values saved in onClick, so "Ann"
                        // and "Lee" give "Ann Lee".
                        LoginParam.native_setLoggedUserName(firstName + " " + lastName);
                        LoginParam.native_setLoggedUserFirstName(firstName);
                        LoginParam.native_setLoggedUserLastName(lastName);

                        // The first cached contact for the account id is reused; otherwise a new
                        // one is created with that id, so the user's own entry exists either way
                        // before save.
                        List<Contacts> contactsList = DatabaseManager.getInstance().getContactCache().queryById(UserManager.native_getAccountUserId());
                        Contacts contact;

                        if (contactsList != null && contactsList.size() > 0) {
                            contact = contactsList.get(0);
                        } else {
                            contact = new Contacts();
                            contact.setId(UserManager.native_getAccountUserId());
                        }
                        contact.setEmail(LoginParam.native_getCurrentLoginAccount());


                        //移除昵称中的斜杠
                        String alias = LoginParam.native_getLoggedUserName().replace("/", " ");

                        contact.setAlias(alias);
                        contact.setFirstName(LoginParam.native_getLoggedUserFirstName());
                        contact.setLastName(LoginParam.native_getLoggedUserLastName());
                        contact.setFriendStatus(0);
                        contact.setHidden(true);


                        DatabaseManager.getInstance().getContactCache().save(contact);


                        // Only this success path sets RESULT_OK before finishing.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        //修改失败
                        if (!isActive()) {
                            break;
                        }
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The activity stays open on failure, so the user can edit the names and
                        // save again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditUserInfoActivity.this);
                        builder.setMessage(getResources().getString(R.string.EZ00468));
                        builder.setPositiveButton(R.string.EZ00040, null);
                        builder.show();
                    }

                    break;
                default:
                    break;
            }
            return false;
        }
    });

    //    在获得焦点失去焦点时显示出错误提示
    private boolean lastnameFocused = false;
    /**
     * Hold the result of the most recent validation of each name.
     */
    private boolean lastnameValid;
    /**
     * A focus flag is set on the field's first focus gain, so its error label stays hidden until
     * the field has been focused once.
     */
    private boolean firstnameFocused = false;
    private boolean firstnameValid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(EditUserInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        ButterKnife.bind(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("");
        loadingDialog.setCanceledOnTouchOutside(false);

        pdataIcon.setText(LoginParam.native_getLoggedUserName());
        pdataIcon.setCircleBackgroundColor(LoginParam.native_getCurrentLoginAccount());

        pdataFirstname.setText(LoginParam.native_getLoggedUserFirstName());
        pdataLastname.setText(LoginParam.native_getLoggedUserLastName());
        pdataAccount.setText(LoginParam.native_getCurrentLoginAccount());

        pdataFirstname.addTextChangedListener(new TextWatcher() {
            int cursorPosition = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records one position left of the current selection, clamped at 0. This is used
                // only if the text is rewritten; for example, a space typed at the start of "Ann"
                // gives max(0, -1) = 0.
                cursorPosition = Math.max(0, pdataFirstname.getSelectionStart() - 1);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = pdataFirstname.getText().toString();
                String cleanStr = normalizeSpaces(str);
                if (!str.equals(cleanStr)) {
                    // Calling setText inside onTextChanged runs this watcher again, but on that
                    // pass the text already equals its normalized form, so it does not loop.
                    pdataFirstname.setText(cleanStr);
                    // The saved position is clamped to the new, possibly shorter, length.
                    pdataFirstname.setSelection(Math.max(0, Math.min(cursorPosition, pdataFirstname.getText().length())));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both names are checked on every edit, so the save button tracks the whole form.
                userinfoeditSave.setEnabled(stopRefresh());
            }

        });
        pdataLastname.addTextChangedListener(new TextWatcher() {

            int cursorPosition = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cursorPosition = Math.max(0, pdataLastname.getSelectionStart() - 1);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = pdataLastname.getText().toString();
                String cleanStr = normalizeSpaces(str);
                if (!str.equals(cleanStr)) {
                    pdataLastname.setText(cleanStr);
                    // As in the first-name field, this value is clamped to the text length.
                    pdataLastname.setSelection(Math.max(0, Math.min(cursorPosition, pdataLastname.getText().length())));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                userinfoeditSave.setEnabled(stopRefresh());
            }
        });
        // The error is updated on both gaining and losing focus, but only after the flag has been
        // set. So the first focus gain shows nothing, and leaving the field afterwards shows the
        // label if the name is invalid.
        pdataFirstname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (firstnameFocused) {
                    pdataFirstnameError.setVisibility(updateTimeZone() ? View.GONE : View.VISIBLE);
                }
                if (hasFocus) {
                    firstnameFocused = true;
                }
                userinfoeditSave.setEnabled(stopRefresh());
            }
        });
        // Unlike the first-name listener, this one updates the error label and the save button
        // only when the field loses focus.
        pdataLastname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    if (lastnameFocused) {
                        pdataLastnameError.setVisibility(startRefresh() ? View.GONE : View.VISIBLE);
                    }
                    userinfoeditSave.setEnabled(stopRefresh());
                }
                if (hasFocus) {
                    lastnameFocused = true;
                }
            }
        });
        // Sets the initial save state from the prefilled names.
        userinfoeditSave.setEnabled(stopRefresh());
    }

    /**
     * Turns each run of two or more whitespace characters into one space, then drops leading
     * whitespace; a single trailing space survives. For example, "  Ann   Lee " becomes " Ann Lee
     * " and then "Ann Lee ". Validation and submit trim the result.
     */
    public String normalizeSpaces(String str) throws PatternSyntaxException {
        // Adjust spaces
        return str.replaceAll("\\s{2,}", " ")
                .replaceAll("^\\s*", "");
    }

    /**
     * Validates the first name. After trimming it must be 1 to 31 characters long, contain none of
     * the invalid characters and match no emoji range. The result is stored in firstnameValid, and
     * the value is logged at error level.
     */
    private boolean updateTimeZone() {
        String firstnameStr = pdataFirstname.getText().toString().trim();
        LogUtil.logError("EditUserInfoActivity", "chkFirstnameCurrect firstnameStr = " + firstnameStr);
        // For example, "Ann" passes, while a 32-character name, an empty name or "A&B" fails.
        firstnameValid = firstnameStr.length() > 0 && firstnameStr.length() < 32 && !Pattern.matches(invalidCharRegex, firstnameStr);
        if (emojiPattern.matcher(firstnameStr).find()) {
            firstnameValid = false;
        }
        return firstnameValid;
    }

    /**
     * Applies the same rules as the first-name check to the last name and stores the result in
     * lastnameValid.
     */
    private boolean startRefresh() {
        String lastnameStr = pdataLastname.getText().toString().trim();
        lastnameValid = lastnameStr.length() > 0 && lastnameStr.length() < 32 && !Pattern.matches(invalidCharRegex, lastnameStr);
        if (emojiPattern.matcher(lastnameStr).find()) {
            lastnameValid = false;
        }
        return lastnameValid;
    }

    private boolean stopRefresh() {
        // The && stops early: when the first name fails, the last name is not rechecked and
        // lastnameValid keeps its previous value.
        return updateTimeZone() && startRefresh();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and this replaces its exit animation.
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    @OnClick({R.id.userinfoedit_back,R.id.userinfoedit_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.userinfoedit_back:
                onBackPressed();
                break;
            case R.id.userinfoedit_save:
                // The loading dialog is shown before validation and is dismissed by resultHandler
                // when the native result arrives.
                loadingDialog.show();
                boolean allCorrect = stopRefresh();
                userinfoeditSave.setEnabled(allCorrect);
                if (allCorrect) {
                    // The trimmed names are stored in fields so the result handler writes the same
                    // values the server received.
                    firstName = pdataFirstname.getText().toString().trim();
                    lastName = pdataLastname.getText().toString().trim();

                    EditUserInfoAction UserinfoAction = new EditUserInfoAction();


                    Map<String, String> targetMap = new HashMap<>();
                    targetMap.put("first_name", firstName);
                    targetMap.put("last_name", lastName);
                    // Produces an object such as {"first_name":"Ann","last_name":"Lee"}; key order
                    // follows the HashMap.
                    JSONObject json = new JSONObject(targetMap);
                    UserinfoAction.native_setParamJson(json.toString());
                    // The notify handler is set before execute, so the result message reaches
                    // resultHandler.
                    UserinfoAction.native_setNotify(resultHandler);
                    UserinfoAction.native_execute();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // The start-trace timestamp is recorded before the superclass call.
        AppStartTrace.setLauncherActivityOnResumeTime(EditUserInfoActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(EditUserInfoActivity.class.getName());
        super.onStart();
    }
}
