/*
 * Runs the feedback form: a message field plus an email field that is hidden for logged-in users.
 * Two text watchers call refreshState on every edit, so the submit button is enabled only when the
 * message has at least 10 characters and, for guests, the email passes isValidEmail. Submitting
 * builds a JSON body with device, version and timezone data and sends it through
 * ServiceClient.addFeedBack. Outcomes reach the host through resultHandler as message codes: -1
 * for back, 0 for success and 1 for failure. Each send is skipped while no handler has been set.
 */
package com.galratra.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.update.ServiceClient;
import com.galratra.android.update.model.FeedBackResponse;
import com.galratra.android.utils.AppInfoUtils;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.TimezoneUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment implements View.OnClickListener {

    private ImageButton backButton;
    private Button submitButton;
    private TextView contentHint;
    private EditText contentEditText;
    private TextView contentCount;
    private EditText emailEditText;
    private TextWatcher contentWatcher;
    private TextWatcher emailWatcher;
    private ProgressBar submitProgress;
    private Handler resultHandler;
    private Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9\\-_]+(\\.[a-zA-Z0-9\\-_]+)*@[a-zA-Z0-9\\-_]+(\\.[a-zA-Z0-9\\-_]+)+$");
    /**
     * Set once in onViewCreated, and then used to decide the email field's visibility, which
     * address is sent, whether name fields are added and which submit rule applies.
     */
    private boolean loggedIn;
    private View backgroundView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = (ImageButton) view.findViewById(R.id.btn_feedback_back);
        submitButton = (Button) view.findViewById(R.id.btn_feedback_submit);
        contentHint = (TextView) view.findViewById(R.id.tv_feedback_content_hint);
        contentEditText = (EditText) view.findViewById(R.id.et_feedback_content);
        contentCount = (TextView) view.findViewById(R.id.tv_feedback_content_count);
        emailEditText = (EditText) view.findViewById(R.id.et_feedback_email);
        submitProgress = (ProgressBar) view.findViewById(R.id.pb_feedback_submit);
        backgroundView = view.findViewById(R.id.rl_background);

        contentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String changedText = s.toString();

                // Whitespace-only input such as "   " is cleared; setText fires this watcher again
                // with empty text, and that pass reaches refreshState.
                if(!TextUtils.isEmpty(changedText) && TextUtils.isEmpty(changedText.trim())) {
                    contentEditText.setText("");
                } else {
                    // Text over 500 characters, for example a 520-character paste, is cut to its
                    // first 500, and the re-fired watcher then refreshes the state with the
                    // shortened text.
                    if(changedText.length() > 500) {
                        String replacedText = changedText.substring(0, 500);
                        contentEditText.setText(replacedText);
                    } else {
                        refreshState(changedText, emailEditText.getText().toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String changedText = s.toString();

                // The email watcher pairs the new address with the current message so both submit
                // conditions are checked together.
                refreshState(contentEditText.getText().toString(), changedText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);

        // Starts disabled; the refreshState call below recomputes the real state from whatever
        // text the fields already hold.
        submitButton.setEnabled(false);
        contentHint.setVisibility(View.INVISIBLE);
        contentEditText.addTextChangedListener(contentWatcher);
        emailEditText.addTextChangedListener(emailWatcher);

        loggedIn = isLoggedInUser();
        emailEditText.setVisibility(loggedIn ? View.GONE : View.VISIBLE);

        refreshState(contentEditText.getText().toString(), emailEditText.getText().toString());

        // Takes focus off the input fields when the form first appears.
        focusBackground();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback_back:
                if(resultHandler != null) {
                    // -1 asks the host to close this page; the same code is used by the success
                    // page's OK button.
                    resultHandler.sendEmptyMessage(-1);
                }
                break;

            case R.id.btn_feedback_submit:
                hideKeyboard();

                // Logged-in users send their current login account as the address instead of the
                // hidden email field, and trailing spaces and newlines are stripped from the
                // message first.
                submitFeedback(
                        trimTrailingWhitespace(contentEditText.getText().toString()),
                        loggedIn ? LoginParam.native_getCurrentLoginAccount() : emailEditText.getText().toString());

                // The spinner stays visible until the result callback posts its hide.
                if(submitProgress != null) {
                    submitProgress.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.rl_background:
                focusBackground();
                hideKeyboard();
                break;
        }
    }

    /**
     * The background must be focusable in touch mode, or requestFocus could not pull focus away
     * from the edit texts.
     */
    private void focusBackground() {
        backgroundView.setFocusable(true);
        backgroundView.setFocusableInTouchMode(true);
        backgroundView.requestFocus();
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only visible fields are handled; the email field is GONE for logged-in users.
        if(contentEditText.getVisibility() == View.VISIBLE) {
            manager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
        }
        if(emailEditText.getVisibility() == View.VISIBLE) {
            manager.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
        }
    }

    private void submitFeedback(String content, String email) {
        JSONObject feedbackObj = new JSONObject();

        try{

            String clientVersion = AppUtils.getVersionName(getContext()).substring(0, 5);
            String deviceType = AppInfoUtils.getDeviceType();
            String osVersion = AppInfoUtils.getOsVersion();
            String timezoneCode = TimezoneUtils.getCurrentTimezoneCode(getContext());

            feedbackObj.put("content", content);
            feedbackObj.put("product_id", AppEntry.getProductId(getContext()));
            feedbackObj.put("client_version", clientVersion);
            feedbackObj.put("email", email);
            // First and last name are only sent for logged-in users, taken from the native login
            // state.
            if(loggedIn) {
                feedbackObj.put("first_name", LoginParam.native_getLoggedUserFirstName());
                feedbackObj.put("last_name", LoginParam.native_getLoggedUserLastName());
            }
            feedbackObj.put("device_type", deviceType);
            feedbackObj.put("os_version", osVersion);
            feedbackObj.put("timezone_code", timezoneCode);
        } catch(JSONException e) {
            // On a JSONException the partly filled object is still sent below.
            e.printStackTrace();
        }

        // Any result other than 0 is reported as failure (message 1). The spinner is hidden
        // through resultHandler.post so the view change runs on that handler's looper thread
        // rather than on whichever thread delivers the result.
        SocketHelper.Callback2<FeedBackResponse> callback2 = new SocketHelper.Callback2<FeedBackResponse>() {
            @Override
            public void onResult(int result, FeedBackResponse feedbackResponse) {
                if(resultHandler != null && submitProgress != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            submitProgress.setVisibility(View.GONE);
                        }
                    });
                }
                if(result == 0) {
                    if(resultHandler != null) {
                        resultHandler.sendEmptyMessage(0);
                    }
                } else {
                    if(resultHandler != null) {
                        resultHandler.sendEmptyMessage(1);
                    }
                }
            }
        };

        String webServiceUrl = AppEntry.getWebServiceUrl(getActivity());

        ServiceClient.getInstance().addFeedBack(webServiceUrl, feedbackObj.toString(), callback2);

    }

    /**
     * Strips only '\n', '\r' and ' ' from the end, so tabs remain: "hi \n" scans back to index 1
     * and returns "hi". An empty or all-blank string ends with i = -1 and yields "".
     */
    private String trimTrailingWhitespace(String text) {
        int i = text.length() - 1;
        while (i >= 0 && (text.charAt(i) == '\n' || text.charAt(i) == '\r' || text.charAt(i) == ' ')) {
            i--;
        }

        return text.substring(0, i+1);
    }

    /**
     * Shows the count as "n/500", in red while it is below the 10-character minimum: 7 characters
     * gives a red "7/500" and a disabled button, while 12 gives a grey "12/500". The hint and the
     * count are hidden when the message is empty.
     */
    private void refreshState(String content, String email) {
        contentHint.setVisibility(content.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        if(loggedIn) {
            submitButton.setEnabled(content.length() >= 10);
        } else {
            submitButton.setEnabled(isValidEmail(email) && content.length() >= 10);
        }

        if(content.length() > 0) {
            contentCount.setText(content.length() + "/500");
            contentCount.setTextColor(getResources().getColor(content.length() >= 10 ? R.color.grey_disable_text : R.color.red_feedback));
            contentCount.setVisibility(View.VISIBLE);
        } else {
            contentCount.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isValidEmail(String email) {
        // Addresses longer than 64 characters are rejected before the pattern is tried.
        if(email.length() > 64){
            return false;
        }
        return emailPattern.matcher(email).matches();
    }

    /**
     * Must be called before the user acts, or back presses and results go unreported.
     */
    public void setResultHandler(Handler handler) {
        this.resultHandler = handler;
    }

    private boolean isLoggedInUser() {
        // Counts as logged in when the socket is connected or an auto-login configuration exists.
        return UserAccountManager.getInstance().isSocketConnected() || UserAccountManager.getInstance().hasAutoLoginConfig();
    }
}
