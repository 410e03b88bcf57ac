/*
 * Joins a meeting by id. The join button is enabled only while the meeting id, the display name
 * and, when a key code is not set, the email all pass their checks. setupInputs attaches text
 * watchers that keep meetingIdValid, meetingNameValid and emailValid up to date, fills the fields
 * from the "config" preferences and other sources, and then calls updateJoinButton. A join click
 * pushes the values into LoginParam, saves the name and email, selects the room by number and asks
 * RoomManager to load rooms with this fragment as the callback. onRoomsLoaded then either opens a
 * room-selection dialog, whose choice comes back through onRoomSelected, or starts
 * MeetingHomeActivity.
 */
package com.galratra.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.bean.WebCallManager;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.LiveSupportManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.utils.TextUtil;

import java.util.List;

public class MeetingJoinFragment extends BaseFragment implements RoomsCallback, SelectRoomsDlgFragment.OnRoomSelectedListener {
    private static final String TAG = "MeetingJoinFragment";
    @BindView(R.id.et_meeting_id)
    EditText mMeetingIdEt;
    @BindView(R.id.et_meeting_name)
    EditText mMeetingNameEt;
    @BindView(R.id.et_email)
    EditText mEmailEt;
    @BindView(R.id.til_meeting_id)
    TextInputLayout mIdTil;
    @BindView(R.id.til_meeting_name)
    TextInputLayout mMeetingNameTil;
    @BindView(R.id.til_email)
    TextInputLayout mEmailTil;
    @BindView(R.id.tv_meeting_join)
    TextView mJoinTv;

    /**
     * updateJoinButton ANDs these three flags. The text watchers and setupInputs are the only code
     * that sets them.
     */
    private boolean meetingIdValid;
    private boolean meetingNameValid;
    private boolean emailValid;
    /**
     * Holds the id's digits with the dashes removed. The join click parses it with Long.valueOf.
     */
    private String meetingId;
    private String meetingName;
    /**
     * Set when a toast is shown and cleared one second later, so showToast drops any message that
     * arrives in between.
     */
    private boolean toastShowing;
    /**
     * Built on the thread that constructs the fragment. It runs the deferred id reformatting and
     * the toast-flag reset.
     */
    private Handler handler = new Handler();
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_meeting_join, container, false);
        // Kept so that onDestroyView can null the bound fields and detach the click listeners.
        unbinder = ButterKnife.bind(this, v);
        setupInputs();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Null when onCreateView never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        TextUtil.hideKeyboard(mMeetingIdEt, getContext());
        // Runs while the views are still bound, because it reads the text of all three fields.
        clearEmptyLastInputs();
    }

    private void clearEmptyLastInputs() {
        // When the email field is hidden, the logged-in account is used instead, so that entry is
        // removed only when the account value is also empty.
        String email = mEmailEt.getVisibility() == View.VISIBLE ? mEmailEt.getText().toString() : LoginParam
                .native_getCurrentLoginAccount();
        SharedPreferences pref = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Each saved value is removed only when its field is empty, so the next setupInputs does
        // not prefill text the user cleared. Non-empty values are left as they are.
        if (StringUtils.isEmpty(mMeetingIdEt.getText().toString())) {
            editor.remove("laststartroomid");
        }
        if (StringUtils.isEmpty(mMeetingNameEt.getText().toString())) {
            editor.remove("lastjoinname");
        }
        if (StringUtils.isEmpty(email)) {
            editor.remove("lastJoinEmail");
        }
        editor.apply();
    }

    private void setupInputs() {
        mJoinTv.setText(getString(R.string.EZ00492) + " \u2192");
        meetingIdValid = false;
        meetingNameValid = false;
        // Keeps the id displayed as groups of three digits split by dashes, and marks it valid at
        // a length of 10 characters.
        mMeetingIdEt.addTextChangedListener(new TextWatcher() {
            String shortPattern = "\\d{3}";
            String midPattern = "\\d{3}-\\d{0,3}";
            String longPattern = "\\d{3}-\\d{3}-\\d{0,3}";
            String fullPattern = "\\d{3}-\\d{3}-\\d{3}";

            String formatted;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Up to 3 characters need no dash. Past that, any text that does not fit the
                // pattern for its length is rebuilt. For example, typing "1234" gives "123-4", and
                // "123-4567" (length 8) gives "123-456-7".
                if (s.length() > 3) {
                    if (!matchesFormat(s.toString())) {
                        // reformat the id as xxx-xxx-xxx
                        formatted = s.toString().replace("-", "");
                        formatted =
                                formatted.subSequence(0, 3) + "-" + formatted.subSequence(3, formatted.length());
                        // The test uses the length of the original text, dashes included, not the
                        // length of the rebuilt string.
                        if (s.length() > 7)
                            formatted =
                                    formatted.subSequence(0, 7) + "-" + formatted.subSequence(7,
                                            formatted.length());
                        // TextWatcher forbids changing the text from inside onTextChanged, so the
                        // rebuilt text is applied afterwards. That setText fires the watcher
                        // again, which then finds the format matches and does nothing.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // By the time this runs, the fragment may be inactive or unbind
                                // may have nulled the field.
                                if (isActive() && mMeetingIdEt != null) {
                                    mMeetingIdEt.setText(formatted);
                                    // Moves the cursor to the end, because setText would otherwise
                                    // reset it.
                                    mMeetingIdEt.setSelection(mMeetingIdEt.getText().length());
                                }
                            }
                        });
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters with the dashes included, so the id is valid only at exactly
                // 10 characters.
                if (s.length() != 10) {
                    meetingIdValid = false;
                } else {
                    meetingId = s.toString().replace("-", "");
                    meetingIdValid = true;
                }
                updateJoinButton();
                // Removes a trailing dash, for example when backspacing "123-4" leaves "123-". The
                // delete fires the watchers again with "123".
                if (s.toString().endsWith("-")) {
                    s.delete(s.length() - 1, s.length());
                }
            }

            // Chooses the pattern by length: more than 7 characters needs two dashes, 4 to 7 needs
            // one, and 3 or fewer must be plain digits.
            boolean matchesFormat(String s) {
                if (s.length() > 7) {
                    return s.matches(longPattern);
                } else if (s.length() > 3) {
                    return s.matches(midPattern);
                } else {
                    return s.matches(shortPattern);
                }
            }
        });
        mEmailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty email counts as valid. Otherwise TextUtil.isValidEmailLength decides.
                // This watcher does not refresh the button itself, so the new flag takes effect on
                // the next updateJoinButton call.
                if (s != null && s.length() != 0) {
                    if (TextUtil.isValidEmailLength(s.toString())) {
                        emailValid = true;
                    } else {
                        emailValid = false;
                    }
                } else {
                    emailValid = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mMeetingNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty name disables the button directly, without going through
                // updateJoinButton.
                if (s.length() == 0) {
                    meetingNameValid = false;
                    mJoinTv.setEnabled(false);
                } else if (s.length() > 62) {
                    s.delete(62, s.length());
                } else {
                    // Trims the name and collapses runs of whitespace, so "  Ann   Lee " becomes
                    // "Ann Lee".
                    StringBuilder value = new StringBuilder(s.toString().trim().replaceAll("(\\s+)", " "));
                    meetingName = value.toString();
                    if (AppUtils.containsPunctuation(meetingName)) {
                        showToastRes(R.string.EZ00055);
                        meetingNameValid = false;
                    } else {
                        meetingNameValid = true;
                    }
                    updateJoinButton();
                }
            }
        });
        // When a key code is set, the email is hidden and counts as valid. Otherwise emailValid
        // stays false until the email watcher runs.
        if (!StringUtils.isEmpty(LoginParam.native_getKeyCode().trim())) {
            mEmailEt.setVisibility(View.GONE);
            emailValid = true;
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        SharedPreferences pref = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        // Starts from the saved id, but a non-empty room number from WebCallManager takes
        // precedence.
        meetingId = pref.getString("laststartroomid", "");
        if (!TextUtils.isEmpty(WebCallManager.getInstance().getRoomNum())) {
            meetingId = WebCallManager.getInstance().getRoomNum();
        }
        // The watchers are already attached, so this setText triggers the id formatting and
        // validation, with the reformat posted for later.
        mMeetingIdEt.setText(meetingId);
        LogUtil.logDebug(TAG, "LASTSTARTROOMID = " + meetingId);
        String nickName = pref.getString("lastjoinname", "");
        LogUtil.logDebug(TAG, "LASTJOINNICKNAME = " + nickName);
        if (TextUtils.isEmpty(nickName)) {
            // With no saved name, the logged-in user name is used, with each "/" replaced by a
            // space.
            nickName = LoginParam.native_getLoggedUserName().replace("/", " ");
        }
        mMeetingNameEt.setText(nickName);
        String emailLast = pref.getString("lastJoinEmail", "");
        LogUtil.logDebug(TAG, "LastJoinEmail = " + emailLast);
        mEmailEt.setText(emailLast);
        // The flags are worked out again below from the prefilled text, because the posted
        // reformat has not yet run at this point.
        mJoinTv.setEnabled(false);
        if (mMeetingIdEt.getText().length() == 10) {
            meetingIdValid = true;
            meetingId = mMeetingIdEt.getText().toString().replace("-", "").trim();
        }
        // Applies the same trimming and whitespace collapsing as the name watcher, so the
        // prefilled name is judged by the same rules.
        meetingName = mMeetingNameEt.getText().toString().trim().replaceAll("(\\s+)", " ");

        if (TextUtils.isEmpty(meetingName)) {
            meetingNameValid = false;
        } else if (AppUtils.containsPunctuation(meetingName)) {
            showToastRes(R.string.EZ00055);
            meetingNameValid = false;
        } else {
            meetingNameValid = true;
        }

        updateJoinButton();
    }

    private void updateJoinButton() {
        boolean validData = meetingIdValid && meetingNameValid && emailValid;
        if (validData) {
            mJoinTv.setEnabled(true);
        } else {
            mJoinTv.setEnabled(false);
        }
    }

    public void showToastRes(int resId) {
        showToast(getResources().getString(resId));
    }

    public void showToast(String message) {
        // At most one toast starts per second. Messages sent during that second are discarded
        // rather than queued.
        if (!toastShowing) {
            Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
            toast.show();
            toastShowing = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toastShowing = false;
                }
            }, 1000);
        }
    }

    @OnClick({R.id.tv_meeting_join, R.id.layout_root})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_meeting_join:
                // With no network, an error dialog is shown and nothing is saved or sent.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    DeviceUtils.showNetworkErrorDialog(getActivity());
                    return;
                }
                // The button can be enabled only with meetingIdValid set, and that flag is set
                // only together with meetingId.
                LoginParam.native_setLoginRoomNumber(Long.valueOf(meetingId));
                LoginParam.native_setUserNickName(meetingName);
                String email;
                if (mEmailEt.getVisibility() == View.VISIBLE) {
                    email = mEmailEt.getText().toString();
                } else {
                    email = LoginParam.native_getCurrentLoginAccount();
                }
                LoginParam.native_setUserEmailFromUC(email);
                LogUtil.logDebug(TAG, "login room, email: " + email);

                // save user's last input info
                SharedPreferences sharedPrefs = getActivity().getSharedPreferences("config",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Only the name and email are saved here. The id key is read by setupInputs but is
                // never written by this class.
                editor.putString("lastjoinname", meetingName);
                editor.putString("lastJoinEmail", email);
                editor.apply();

                MeetingManager.getInstance().setCurrentRoomByNumber(Long.valueOf(meetingId));

                // The result comes back through onRoomsLoaded, or through onFinished, which shows
                // a load error.
                RoomManager.getInstance().loadRoomsDefault(this);

                // Tracking runs only for users without a key code and only when the email field
                // has text.
                if (UserAccountManager.getInstance().hasNoKeyCode()) {
                    String nameStr = mEmailEt.getText().toString();
                    if (!TextUtils.isEmpty(nameStr)) {
                        LiveSupportManager.getInstance().trackAttribute(nameStr, meetingName);
                    }
                }
                break;

            case R.id.layout_root:
                // A tap anywhere on the root layout hides the keyboard.
                TextUtil.hideKeyboard(mIdTil, getActivity());
                break;
        }
    }

    @Override
    public void onFinished() {
        // Skips the dialog when the fragment is no longer active.
        if (isActive()) {
            DeviceUtils.showLoadErrorDialog(getContext());
        }
    }

    @Override
    public void startRefresh() {

    }

    @Override
    public void onRoomSelected(RoomsDetailRsp roomInfo) {
        // A positive system id is treated as a room that needs verification, and that id is passed
        // to the verification dialog.
        long hasPasswd = roomInfo.getSystemId();
        if (hasPasswd > 0) {
            //room need Verification
            Fragment prevFragment = getActivity().getSupportFragmentManager().findFragmentByTag(
                    "VerificationDlgFragment ");
            if (prevFragment != null) {
                DialogFragment df = (DialogFragment) prevFragment;
                df.dismiss();
            }
            VerificationDlgFragment fragment = VerificationDlgFragment.newInstance(1, hasPasswd, null);
            fragment.show(getActivity().getSupportFragmentManager(), "VerificationDlgFragment ");
        } else {
            AppUtils.startActivityWithTransition(getActivity(), MeetingHomeActivity.class);
        }
    }

    @Override
    public void onRoomsLoaded(List<RoomsDetailRsp> mData, boolean existFreeA2) {
        // The callback can arrive after the fragment has gone, and this check avoids using
        // getActivity at that point.
        if (!isActive()) {
            return;
        }
        DeviceUtils.dismissLoadingDialog();
        LogUtil.logDebug(TAG, "MeetingJoinFragment onUpdateA2InfosFinished existFreeA2" + existFreeA2);
        // If existFreeA2 is set, the user picks a room in a dialog that reports back to
        // onRoomSelected. Otherwise the meeting home opens straight away.
        if (existFreeA2) {
            Fragment prevFragment = getActivity().getSupportFragmentManager().findFragmentByTag("SelectRoomsDlgFragment ");
            if (prevFragment != null) {
                DialogFragment df = (DialogFragment) prevFragment;
                df.dismiss();
            }
            SelectRoomsDlgFragment fragment = SelectRoomsDlgFragment.newInstance(true, this);
            fragment.show(getActivity().getSupportFragmentManager(), "SelectRoomsDlgFragment ");
        } else {
            AppUtils.startActivityWithTransition(getActivity(), MeetingHomeActivity.class);

        }
    }

}
