/*
 * Runs the join-webinar form: a nine-digit webinar id, first name, last name, email and, when the
 * webinar asks for one, a code. Text watchers reformat the id into dashed groups of three, look
 * the webinar up once nine digits are present, and re-evaluate whether the join button is enabled;
 * focus changes show per-field errors. Field values are restored from the "config" preferences on
 * setup, written on join and removed on pause when emptied. Pressing join hands the id, name and
 * email to LoginParam, opens the webinar, then loads rooms. The rooms, room-selection and
 * verification callbacks continue that chain and end in openWebinarHome, which starts the webinar
 * home activity.
 */
package com.galratra.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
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
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galratra.android.R;
import com.galratra.android.activities.WebinarHomeAcitivty;
import com.galratra.android.bean.Webinar;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.callback.RoomsCallback;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.WebinarManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.utils.TextUtil;

import java.util.List;

public class WebinarJoinFragment extends BaseFragment
        implements RoomsCallback, SelectRoomsDlgFragment.OnRoomSelectedListener, VerificationDlgFragment.VerificationCallback {
    @BindView(R.id.layout_root)
    ViewGroup mRootLayout;
    @BindView(R.id.et_webinar_id)
    EditText mIdEt;
    @BindView(R.id.et_first_name)
    EditText mFirstNameEt;
    @BindView(R.id.et_last_name)
    EditText mLastNameEt;
    @BindView(R.id.et_email)
    EditText mEmailEt;
    @BindView(R.id.et_webinar_code)
    EditText mCodeEt;
    @BindView(R.id.tv_register)
    TextView mRegisterTv;
    @BindView(R.id.til_webinar_id)
    TextInputLayout mIdTil;
    @BindView(R.id.til_first_name)
    TextInputLayout mFirstNameTil;
    @BindView(R.id.til_last_name)
    TextInputLayout mLastNameTil;
    @BindView(R.id.til_email)
    TextInputLayout mEmailTil;
    @BindView(R.id.til_webinar_code)
    TextInputLayout mCodeTil;
    @BindView(R.id.tv_webinar_join)
    TextView mJoinTv;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, after which
     * every bound view field is null.
     */
    private Unbinder unbinder;
    /**
     * One listener is shared by all five inputs; updateFieldError tells them apart by view id.
     */
    private View.OnFocusChangeListener focusListener;

    /**
     * Digits of the id field without dashes, so "123-456-789" becomes "123456789". The id watcher
     * updates it, and lookup replies are compared against it to drop stale ones.
     */
    private String webinarId = "";
    /**
     * Created on the main thread in onCreateView. It defers rewriting the id field until the
     * current text change has finished.
     */
    private Handler handler;
    /**
     * Last webinar returned by a successful lookup. The register link opens its room URL.
     */
    private Webinar webinar;
    /**
     * True only after a lookup for the current id returned a webinar. Each lookup resets it to
     * false, and the join button requires it.
     */
    private boolean webinarFound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webinar_join, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Must exist before setupViews runs, because restoring the saved id there fires the id
        // watcher, which may post to this handler.
        handler = new Handler();
        setupViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            // After this call the view fields are null, which is why later callbacks check
            // isActive or null before touching views.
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
        hideKeyboard();
        // Removes saved entries for fields the user has emptied, so a cleared field stays empty
        // next time. Non-empty values are only written when joining.
        clearEmptySavedFields();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the loading indicator that onFinished may have shown and that onRoomsLoaded would
        // normally hide.
        DeviceUtils.hideLoading();
    }

    private void clearEmptySavedFields() {
        String id = mIdEt.getText().toString();
        String firstName = mFirstNameEt.getText().toString();
        String lastName = mLastNameEt.getText().toString();
        String email = mEmailEt.getText().toString();
        String code = mCodeEt.getText().toString();
        // Same "config" file and keys that setupViews reads and the join click writes.
        SharedPreferences spf = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        if (StringUtils.isEmpty(id))
            editor.remove("lastjoinwebinarid");
        if (StringUtils.isEmpty(firstName))
            editor.remove("lastjoinwebinarfirstname");
        if (StringUtils.isEmpty(lastName))
            editor.remove("lastjoinwebinarlastname");
        if (StringUtils.isEmpty(email))
            editor.remove("lastjoinwebinaremail");
        if (StringUtils.isEmpty(code))
            editor.remove("lastjoinwebinarcode");
        editor.apply();
    }

    private void setupViews() {
        // Appends a space and a right arrow (U+2192) to the localized join label.
        mJoinTv.setText(getString(R.string.EZ00492) + " \u2192");

        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFieldError(v.getId(), hasFocus);
            }
        };

        // formats the typed id as ###-###-###
        mIdEt.addTextChangedListener(new TextWatcher() {
            // Each pattern accepts a correctly dashed prefix for one length range; matchesPattern
            // chooses among them.
            String patternThree = "\\d{3}";
            String patternSix = "\\d{3}-\\d{0,3}";
            String patternNine = "\\d{3}-\\d{3}-\\d{0,3}";
            String patternFull = "\\d{3}-\\d{3}-\\d{3}";
            // Set in onTextChanged and read later by the posted Runnable.
            String formattedId;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Example: typing a fourth digit gives "1234", which fails patternSix, so it
                // becomes "123-4". At eight characters, "123-4567" fails patternNine; stripping
                // gives "1234567", the first split gives "123-4567", and since the length is over
                // 7 the second split gives "123-456-7".
                if (s.length() > 3 && !matchesPattern(s.toString())) {
                    formattedId = s.toString().replace("-", "");
                    formattedId = formattedId.subSequence(0, 3) + "-" + formattedId.subSequence(3, formattedId.length());
                    if (s.length() > 7) {
                        formattedId = formattedId.subSequence(0, 7) + "-" + formattedId.subSequence(7, formattedId.length());
                    }

                    // The rewrite is posted rather than done inside onTextChanged. The posted
                    // setText fires the watcher again, but the new text then matches its pattern,
                    // so no further rewrite follows.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have been unbound by the time the post runs.
                            if (isActive() && mIdEt != null) {
                                mIdEt.setText(formattedId);
                                // Moves the cursor to the end so typing continues after the
                                // inserted dash.
                                mIdEt.setSelection(mIdEt.getText().length());
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the posted rewrite. Dashes are removed so
                // lookup and join see plain digits.
                webinarId = s.toString().replace("-", "");
                lookupWebinar(webinarId);
                // Called after lookupWebinar has reset webinarFound, so the button stays disabled
                // while a lookup is pending.
                updateJoinButton();
            }

            // Picks the pattern by the text's current length: over 7 characters expects two
            // dashes, 4 to 7 expects one, up to 3 expects none.
            boolean matchesPattern(String input) {
                if (input.length() > 7) {
                    return input.matches(patternNine);
                } else if (input.length() > 3) {
                    return input.matches(patternSix);
                } else {
                    return input.matches(patternThree);
                }
            }
        });

        // The other fields only re-evaluate the join button on change; their error state is
        // updated on focus change instead.
        mFirstNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateJoinButton();
            }
        });

        mLastNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateJoinButton();
            }
        });

        mEmailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateJoinButton();
            }
        });

        mCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateJoinButton();
            }
        });

        // The code field starts hidden until a lookup reports that the webinar needs a code.
        // Restoring a saved id below can show it again.
        showCodeField(false);

        mIdEt.setOnFocusChangeListener(focusListener);
        mFirstNameEt.setOnFocusChangeListener(focusListener);
        mLastNameEt.setOnFocusChangeListener(focusListener);
        mEmailEt.setOnFocusChangeListener(focusListener);
        mCodeEt.setOnFocusChangeListener(focusListener);
        // setFlags replaces the paint's flag set with just the underline flag.
        mRegisterTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a lookup has stored a webinar.
                if (webinar != null) {
                    WebinarManager.getInstance().openWebUrl(getContext(),
                            webinar.getWebinar_room_url());
                }
            }
        });

        // Restores the last-joined values. Each setText fires that field's watcher, so a saved
        // nine-digit id also starts a lookup.
        SharedPreferences spf = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        mIdEt.setText(spf.getString("lastjoinwebinarid", ""));
        mFirstNameEt.setText(spf.getString("lastjoinwebinarfirstname", ""));
        mLastNameEt.setText(spf.getString("lastjoinwebinarlastname", ""));
        mEmailEt.setText(spf.getString("lastjoinwebinaremail", ""));
        mCodeEt.setText(spf.getString("lastjoinwebinarcode", ""));

        // A final pass so the button reflects all restored fields together.
        updateJoinButton();
    }

    private void updateFieldError(int id, boolean hasFocus) {
        if (!isActive()) {
            return;
        }

        switch (id) {
            case R.id.et_webinar_id:
                if (mIdEt != null) {
                    // The id field shows no error only when nine digits are present and the last
                    // lookup found the webinar, whatever the focus state.
                    if (webinarId.length() == 9 && webinarFound) {
                        setIdError(false);
                    } else {
                        setIdError(true);
                    }
                }
                break;
            case R.id.et_first_name:
                if (mFirstNameEt != null) {
                    if (!TextUtils.isEmpty(mFirstNameEt.getText().toString())) {
                        mFirstNameTil.setErrorEnabled(false);
                        mFirstNameTil.setError(null);
                    } else {
                        // An empty field shows its error only once it loses focus. While focused,
                        // the error is cleared so the user is not warned too early.
                        mFirstNameTil.setErrorEnabled(!hasFocus);
                        mFirstNameTil.setError(hasFocus ? null : getResources().getString(R.string.EZ01040));
                    }
                }
                break;
            case R.id.et_last_name:
                if (mLastNameEt != null) {
                    if (!TextUtils.isEmpty(mLastNameEt.getText().toString())) {
                        mLastNameTil.setErrorEnabled(false);
                        mLastNameTil.setError(null);
                    } else {
                        mLastNameTil.setErrorEnabled(!hasFocus);
                        mLastNameTil.setError(hasFocus ? null : getResources().getString(R.string.EZ01042));
                    }
                }
                break;
            case R.id.et_email:
                if (mEmailEt != null) {
                    if (!TextUtils.isEmpty(mEmailEt.getText().toString())) {
                        mEmailTil.setErrorEnabled(false);
                        mEmailTil.setError(null);
                    } else {
                        mEmailTil.setErrorEnabled(!hasFocus);
                        mEmailTil.setError(hasFocus ? null : getResources().getString(R.string.EZ01044));
                    }
                }
                break;
            case R.id.et_webinar_code:
                if (mCodeEt != null) {
                    if (!TextUtils.isEmpty(mCodeEt.getText().toString())) {
                        mCodeTil.setErrorEnabled(false);
                        mCodeTil.setError(null);
                    } else {
                        mCodeTil.setErrorEnabled(!hasFocus);
                        mCodeTil.setError(hasFocus ? null : getResources().getString(R.string.EZ01046));
                    }
                }
                break;
        }
    }

    @OnClick({R.id.tv_webinar_join, R.id.layout_root})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_root:
                hideKeyboard();
                break;
            case R.id.tv_webinar_join:
                // Uses the dash-free id kept by the watcher, not the field text.
                final String id = webinarId;
                final String firstName = mFirstNameEt.getText().toString();
                final String lastName = mLastNameEt.getText().toString();
                final String email = mEmailEt.getText().toString();
                // Stays 0 when the id is empty or not numeric, and 0 skips the whole join step.
                long number = 0;
                try {
                    number = Long.valueOf(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (number != 0) {
                    LoginParam.native_setLoginRoomNumber(number);
                    // The nickname is first and last name joined by one space, so "Ann" and "Lee"
                    // become "Ann Lee".
                    LoginParam.native_setUserNickName(firstName + " " + lastName);
                    LoginParam.native_setUserEmailFromUC(email);
                    SharedPreferences spf = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putString("lastjoinwebinarid", id);
                    editor.putString("lastjoinwebinarfirstname", firstName);
                    editor.putString("lastjoinwebinarlastname", lastName);
                    editor.putString("lastjoinwebinaremail", email);
                    editor.putString("lastjoinwebinarcode", mCodeEt.getText().toString());
                    // commit writes synchronously, so the values are stored before the webinar is
                    // opened. All five fields are saved, including an empty code.
                    editor.commit();

                    WebinarManager.getInstance().openWebinar(Long.valueOf(id), true, new ResultCallback<Webinar>() {
                        @Override
                        public void onResult(int code, Webinar webinar) {
                            if (code == 0) {
                                // Loads rooms with this fragment as the RoomsCallback, so the flow
                                // continues in onFinished and onRoomsLoaded.
                                RoomManager.getInstance().loadRoomsDefault(WebinarJoinFragment.this);
                            } else {
                                DeviceUtils.showNetworkError(getContext());
                            }
                        }
                    });
                }
                break;
        }
    }

    private void hideKeyboard() {
        TextUtil.hideKeyboard(mIdEt, getActivity());
    }

    private void lookupWebinar(final String id) {
        // Cleared first so the join button stays disabled until the reply for this id arrives.
        webinarFound = false;
        // Only a nine-character id is sent for lookup. Any other length is marked as an error
        // without a request.
        if (id.length() == 9) {
            long number = 0;
            try {
                number = Long.parseLong(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            WebinarManager.getInstance().getWebinarDetail(number, new ResultCallback<Webinar>() {
                @Override
                public void onResult(int code, Webinar webinar) {
                    // The reply may come after the fragment has left the screen, so views are not
                    // touched then. A reply for an id that has since been edited is ignored.
                    if (!isActive() || !id.equals(webinarId)) {
                        return;
                    }

                    if (code == 0) {
                        // Code 0 with no webinar means the id has no match. setIdError then shows
                        // the nine-digit message, because webinarId has nine digits.
                        if (webinar != null) {
                            WebinarJoinFragment.this.webinar = webinar;
                            WebinarJoinFragment.this.webinarFound = true;
                            showCodeField(webinar.isNeedCode());
                            setIdError(false);
                        } else {
                            showCodeField(false);
                            setIdError(true);
                        }
                        // Only a successful reply re-evaluates the button here. On failure,
                        // webinarFound stays false from the reset, so the button remains disabled.
                        updateJoinButton();
                    } else {
                        showCodeField(false);
                        setIdError(true);
                    }
                }
            });
        } else {
            showCodeField(false);
            setIdError(true);
        }
    }

    private void showCodeField(boolean need) {
        if (mCodeEt != null) {
            mCodeEt.setVisibility(need ? View.VISIBLE : View.GONE);
        }
        if (mCodeTil != null) {
            mCodeTil.setVisibility(need ? View.VISIBLE : View.GONE);
        }
        // The register link's parent row is visible only on a phone for a webinar that needs a
        // code. It is hidden on tablets and whenever no code is needed.
        if (mRegisterTv != null) {
            ((ViewGroup) mRegisterTv.getParent()).setVisibility((DeviceUtils.isTablet() || !need) ? View.GONE : View.VISIBLE);
        }
    }

    private void setIdError(boolean error) {
        if (mIdEt != null && mIdTil != null) {
            if (error) {
                // Picks one message for a nine-digit id and another for any other length.
                if (webinarId.length() == 9) {
                    mIdTil.setError(getResources().getString(R.string.EZ01049));
                } else {
                    mIdTil.setError(getResources().getString(R.string.EZ01038));
                }
                mIdTil.setErrorEnabled(true);
            } else {
                mIdTil.setError(null);
                mIdTil.setErrorEnabled(false);
            }
        }
    }

    private void updateJoinButton() {
        // Disabled when any required field is blank after trimming, the id has not been found, or
        // the code field is visible and blank. A hidden code field is not required.
        if (TextUtils.isEmpty(mIdEt.getText().toString().trim())
                // don't try to login if web id not found
                || !webinarFound
                || TextUtils.isEmpty(mFirstNameEt.getText().toString().trim())
                || TextUtils.isEmpty(mLastNameEt.getText().toString().trim())
                || TextUtils.isEmpty(mEmailEt.getText().toString().trim())
                || (mCodeEt.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mCodeEt.getText().toString().trim()))) {
            mJoinTv.setEnabled(false);
        } else {
            mJoinTv.setEnabled(true);
        }
    }

    public void openWebinarHome(long roomId) {
        String password = mCodeEt.getText().toString();
        Intent intent = new Intent(getActivity(), WebinarHomeAcitivty.class);
        // Only a positive room id is passed as "a2Id"; callers pass -1 when there is none.
        if (roomId > 0) {
            intent.putExtra("a2Id", roomId);
        }
        // The code field text is passed even when that field is hidden.
        intent.putExtra("webinar_password", password);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
    }

    @Override
    public void onFinished() {
        if (!isActive()) {
            return;
        }

        // Shows the loading indicator, which onRoomsLoaded or onStop hides again.
        DeviceUtils.showLoading(getActivity());
    }

    @Override
    public void onRoomsLoaded(List<RoomsDetailRsp> data, boolean show) {
        if (!isActive()) {
            return;
        }

        DeviceUtils.hideLoading();

        // When show is true, the user picks a room in a dialog. Otherwise the home screen opens
        // without a room id.
        if (show) {
            // Dismisses any dialog already shown under the same tag, so at most one room dialog is
            // open.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("SelectRoomsDlgFragment ");
            if (fragment != null) {
                ((DialogFragment) fragment).dismiss();
            }

            SelectRoomsDlgFragment
                    .newInstance(true, this)
                    .show(getActivity().getSupportFragmentManager(), "SelectRoomsDlgFragment ");
        } else {
            openWebinarHome(-1);
        }
    }

    @Override
    public void startRefresh() {

    }

    @Override
    public void onRoomSelected(RoomsDetailRsp data) {
        long a2Id = data.getSystemId();
        // A positive system id goes through VerificationDlgFragment, whose result arrives in
        // onVerified. Zero or below opens the home screen without a room id.
        if (a2Id > 0) {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("VerificationDlgFragment ");
            if (fragment != null) {
                ((DialogFragment) fragment).dismiss();
            }

            VerificationDlgFragment
                    .newInstance(2, a2Id, this)
                    .show(getActivity().getSupportFragmentManager(), "VerificationDlgFragment ");
        } else {
            openWebinarHome(-1);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onVerified(boolean success, long a2Id, String code, A2Base.A2StateType stateType) {
        if (!success) {
            openWebinarHome(a2Id);
        }
    }
}
