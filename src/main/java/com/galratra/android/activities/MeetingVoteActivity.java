/*
 * Screen for writing a meeting vote: a description, a single- or multiple-choice type, and a fixed
 * set of choice fields. Send stays disabled until the trimmed description is non-empty and at
 * least minChoices fields are filled; every edit in any field runs this check again. Pressing send
 * passes the filled choices, with the account, name and user id captured at creation, to
 * MeetingManager.startVote. A result of 0 starts the vote natively, opens the detail screen with
 * the returned info and finishes. Any other result clears the sending flag and reports failure. A
 * shared focus listener drops the keyboard when a view that is not a text field takes focus.
 */
package com.galratra.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.http.bean.MeetingVoteDetailInfo;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 会议中投票页面
 * </p>
 */

public class MeetingVoteActivity extends MeetingBaseActivity implements View.OnClickListener {
    /**
     * maxChoices sets how many input rows the adapter shows; minChoices is how many must be filled
     * before send is enabled.
     */
    private static int maxChoices = 4;
    private static int minChoices = 2;
    private ImageButton backButton;
    private Button sendButton;
    private EditText descriptionEdit;
    private RadioGroup typeGroup;
    private RecyclerView choicesList;
    private ChoiceAdapter choicesAdapter;
    private ViewGroup containerLayout;
    private String description;
    private String account;
    private String userName;
    private long userId;
    /**
     * Starts true to match the single-choice button that is checked during setup.
     */
    private boolean singleChoice = true;
    private ResultCallback<MeetingVoteDetailInfo> voteCallback;
    private View lastFocusedView;
    private View.OnFocusChangeListener focusListener;
    /**
     * Set when a send starts and cleared only on failure, so taps while a request is in flight are
     * ignored.
     */
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingVoteActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetingvote);
        if (MeetingHomeActivity.isInitialized) {
            // The callback and sender identity are ready before the views, and so the send button,
            // are wired.
            startRefresh();
            updateTimeZone();
        } else {
            finish();
        }
    }

    private void updateTimeZone() {
        containerLayout = (ViewGroup) findViewById(R.id.layout_container);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        sendButton = (Button) findViewById(R.id.btn_send);
        containerLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Stays disabled until updateNetworkStatus finds enough input.
        sendButton.setEnabled(false);
        descriptionEdit = (EditText) findViewById(R.id.et_desc);
        typeGroup = (RadioGroup) findViewById(R.id.layout_type);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the single-choice button counts as multiple choice.
                if (checkedId == R.id.rb_single) {
                    singleChoice = true;
                } else {
                    singleChoice = false;
                }
            }
        });
        // check fires the listener above, which sets singleChoice explicitly rather than relying
        // on its default.
        typeGroup.check(R.id.rb_single);
        choicesList = (RecyclerView) findViewById(R.id.rv_chioces);
        choicesList.setLayoutManager(new LinearLayoutManager(this));
        choicesList.setItemAnimator(new DefaultItemAnimator());
        choicesAdapter = new ChoiceAdapter(maxChoices);
        choicesList.setAdapter(choicesAdapter);
        // Shared by the description field, the container and every choice field. A text field that
        // gains focus is remembered. Any other view that gains focus hides the keyboard for the
        // last remembered field.
        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!(v instanceof EditText)) {
                        hideKeyboard(lastFocusedView);
                    } else {
                        lastFocusedView = v;
                    }
                }
            }
        };
        descriptionEdit.setFocusable(true);
        descriptionEdit.setFocusableInTouchMode(true);
        descriptionEdit.setOnFocusChangeListener(focusListener);
        // The listener is attached first, so this initial focus already records the description
        // field as lastFocusedView.
        descriptionEdit.requestFocus();
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a description of only spaces counts as empty and keeps send
                // disabled.
                description = s.toString().trim();
                updateNetworkStatus();
            }
        });
        containerLayout.setOnFocusChangeListener(focusListener);
    }

    private void startRefresh() {
        voteCallback = new ResultCallback<MeetingVoteDetailInfo>() {
            @Override
            public void onResult(int result, MeetingVoteDetailInfo bean) {
                // Results that arrive after the activity stops being active are dropped.
                if (MeetingVoteActivity.this.isActive()) {
                    switch (result) {
                        case 0: {
                            // 开始投票
                            RoomUserInfo.native_startVote(bean.getTopicId());

                            // The returned info object is passed whole to the detail screen, which
                            // opens in place of this one.
                            Intent intent = new Intent(getApplicationContext(), MeetingVoteDetailActivity.class);
                            intent.putExtra("vote_info", bean);
                            startActivity(intent);

                            overridePendingTransition(R.anim.push_top_in4,
                                    R.anim.push_top_out4);
                            finish();
                            break;
                        }
                        default: {
                            // Clearing the flag lets the user press send again after a failed
                            // request.
                            sending = false;
                            DeviceUtils.notifyRequestFailed(getApplication());
                            break;
                        }
                    }
                }
            }
        };
        // 获取用户信息
        boolean bPersonalMeeting = UserAccountManager.getInstance().isSocketConnected();

        account = bPersonalMeeting ? LoginParam.native_getCurrentLoginAccount() : "";
        userId = bPersonalMeeting ? UserManager.native_getAccountUserId() : UserManager.native_getLocalUserId();
        userName = bPersonalMeeting ? LoginParam.native_getLoggedUserName() : UserManager.native_getUserNameById(userId);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingVoteActivity");
        // Same surface handling as the other meeting screens: it is added only while the camera is
        // on and always removed on pause.
        if (MeetingHomeActivity.cameraOn) {
            AppUtils.addVideoSurface(this, containerLayout, AppState.getState() == 1);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        AppUtils.removeVideoSurface(containerLayout, AppState.getState() == 1);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                onBackPressed();
                break;
            }
            case R.id.layout_container: {
                // Tapping the background gives the container focus, which makes the shared focus
                // listener hide the keyboard.
                focusView(v);
                break;
            }
            case R.id.btn_send: {
                stopRefresh();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(
                android.R.anim.fade_in,
                R.anim.pushdown_out2);
    }

    private void focusView(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    private void hideKeyboard(View view) {
        if (view != null) {
            // 使软键盘降下
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }

    private void stopRefresh() {
        // Does nothing while a send is in flight.
        if (choicesAdapter != null && !sending) {
            List<String> choices = choicesAdapter.getFilledChoices();
            // Single choice always sends 1. Multiple choice sends the number of filled choices;
            // with three filled, that is 3.
            int choiceCount = 1;
            if (!singleChoice) {
                choiceCount = choices.size();
            }
            sending = true;
            MeetingManager.getInstance().startVote(description, MeetingManager.getInstance().getCurrentRoomId(), account, userName, userId, choiceCount, choices, voteCallback);
        }
    }

    private void updateNetworkStatus() {
        // Example: with a description and the slots "A", empty, "C", empty, two are filled, which
        // meets minChoices, so send is enabled. Clearing "C" disables it again.
        if (!TextUtils.isEmpty(description) && choicesAdapter != null && choicesAdapter.getFilledCount() >= minChoices) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The callback field is cleared before the superclass runs its destroy steps.
        getMobileIcon();
        super.onDestroy();
    }

    private void getMobileIcon() {
        voteCallback = null;
    }

    /**
     * Keeps one string slot per row, and each row's watcher writes into its own slot. Empty and
     * null slots are skipped when counting or collecting, so gaps are allowed. For example, slots
     * "A", null, "C", "" collect as "A", "C".
     */
    private class ChoiceAdapter extends RecyclerView.Adapter {
        private String[] choices;
        private int choiceCount;

        public ChoiceAdapter(int choiceCount) {
            this.choiceCount = choiceCount;
            // Slots start null, which TextUtils.isEmpty treats as empty, so a new adapter reports
            // 0 filled.
            choices = new String[this.choiceCount];
        }

        public int getFilledCount() {
            int count = 0;
            for (int i = 0; i < choices.length; i++) {
                if (!TextUtils.isEmpty(choices[i])) {
                    count++;
                }
            }

            return count;
        }

        public List<String> getFilledChoices() {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < choices.length; i++) {
                if (!TextUtils.isEmpty(choices[i])) {
                    list.add(choices[i]);
                }
            }
            return list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_input, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final TextView tvIndex = (TextView) holder.itemView.findViewById(R.id.tv_choice_index);
            final EditText etDesc = (EditText) holder.itemView.findViewById(R.id.et_choice_desc);
            // Row labels are one-based, so position 0 shows "1".
            tvIndex.setText("" + (position + 1));
            // The old watcher is removed before setText, so filling the field from the slot
            // doesn't write back into a stale position or rerun the send check.
            if (etDesc.getTag() instanceof TextWatcher) {
                etDesc.removeTextChangedListener((TextWatcher) etDesc.getTag());
            }
            etDesc.setText(choices[position]);
            // Each bind replaces the field's previous watcher, so a recycled field writes only into
            // its current slot.
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // position is captured at bind time, and the text is trimmed the same way as
                    // the description.
                    choices[position] = s.toString().trim();
                    updateNetworkStatus();
                }
            };
            // The tag keeps the watcher so the next bind of this field can find it and remove it.
            etDesc.setTag(watcher);
            etDesc.addTextChangedListener(watcher);

            etDesc.setOnFocusChangeListener(focusListener);
            // Tapping anywhere on the row moves focus to its text field, and the shared focus
            // listener then records that field.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (etDesc != null) {
                        etDesc.requestFocus();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count is fixed at the size given to the constructor and does not depend on
            // how many slots are filled.
            return choiceCount;
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingVoteActivity");
        super.onStart();
    }
}
