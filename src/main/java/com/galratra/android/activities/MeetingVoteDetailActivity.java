/*
 * Shows one vote topic passed in the intent under "vote_info", reloads its details from
 * MeetingManager, and either lets the user pick options and submit them or shows the result for
 * each option. onCreate runs three steps in a fixed order. startRefresh resolves the user identity
 * and builds the shared callback. stopRefresh binds the views. updateTimeZone sends the load
 * request, which passes the userId, isAccountMode and voteCallback set up in the first step; the
 * callback then writes into views bound in the second. The load and the sendVote submission both
 * report through that one callback, which stores the returned info, refreshes the header and
 * rebuilds the ChoiceAdapter in voting or result mode.
 */
package com.galratra.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.http.bean.MeetingVoteDetailInfo;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.List;

public class MeetingVoteDetailActivity extends MeetingBaseActivity implements View.OnClickListener {
    private ViewGroup containerLayout;
    private Button backButton;
    private Button okButton;
    private TextView titleView;
    private TextView subjectView;
    private TextView choiceTypeView;
    private TextView hostNameView;
    private RecyclerView choiceList;
    /**
     * Starts as the intent's copy and is replaced by every successful callback result.
     */
    private MeetingVoteDetailInfo voteInfo;
    private long userId;
    private String accountName;
    private String userName;
    /**
     * Decided once in startRefresh from the socket connection; selects which native source
     * supplies userId, accountName and userName.
     */
    private boolean isAccountMode;

    /**
     * Shared by the detail load and the vote submission; set to null in onDestroy through
     * loadStatusIcons.
     */
    private ResultCallback<MeetingVoteDetailInfo> voteCallback;

    private ChoiceAdapter choiceAdapter;

    private Handler handler;

    /**
     * Mirrors voteInfo.isVoted() and decides in onClick whether OK closes the screen or submits.
     */
    private boolean voted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingVoteDetailActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetingvote_detail);
        // Returns right after finish() so none of the setup below runs.
        if (!MeetingHomeActivity.isInitialized) {
            finish();
            return;
        }
        voteInfo = getIntent().getParcelableExtra("vote_info");
        if (voteInfo == null) {
            finish();
            return;
        }
        // Identity and callback come first, then views, then the request that uses both.
        startRefresh();
        stopRefresh();
        updateTimeZone();
    }

    /**
     * Shows a loading indicator and asks for this topic's detail for the current user;
     * voteCallback hides the indicator again.
     */
    private void updateTimeZone() {
        DeviceUtils.showLoading(this);
        MeetingManager.getInstance().loadVoteDetail(voteInfo.getTopicId(), userId, isAccountMode, voteCallback);
    }

    private void startRefresh() {
        // Taken from the intent's copy so okButton's initial enabled state reflects it before
        // fresh data arrives.
        voted = voteInfo.isVoted();
        // A no-argument Handler binds to the looper of the thread running onCreate; ChoiceAdapter
        // posts checkbox changes through it.
        handler = new Handler();
        isAccountMode = UserAccountManager.getInstance().isSocketConnected();
        // Account mode uses the account user id, login account and logged-in name; otherwise the
        // local user id, last joined email and the local user's name.
        userId = isAccountMode ? UserManager.native_getAccountUserId() : UserManager.native_getLocalUserId();
        accountName = isAccountMode ? LoginParam.native_getCurrentLoginAccount() : UserAccountManager.getInstance().getLastJoinEmail();
        userName = isAccountMode ? LoginParam.native_getLoggedUserName() : UserManager.native_getUserNameById(UserManager.native_getLocalUserId());
        voteCallback = new ResultCallback<MeetingVoteDetailInfo>() {
            @Override
            public void onResult(int code, MeetingVoteDetailInfo result) {
                // Results that arrive when isActive() reports false are dropped before any view is
                // touched.
                if (!isActive()) {
                    return;
                }
                DeviceUtils.hideLoading();
                switch (code) {
                    // Code 0 is success; any other code shows a request error and leaves the
                    // current screen unchanged.
                    case 0:
                        voteInfo = result;
                        voted = voteInfo.isVoted();
                        updateNetworkStatus();
                        // Rebuilds the list in result mode when the fresh info says voted,
                        // otherwise in voting mode.
                        showConfirmDialog(voted);
                        break;
                    default:
                        DeviceUtils.showRequestError(getApplication());
                        break;
                }
            }
        };
    }

    /**
     * Binds the views and fills the header from the intent's copy, so the screen has text before
     * the load returns.
     */
    private void stopRefresh() {
        backButton = (Button) findViewById(R.id.btn_back);
        okButton = (Button) findViewById(R.id.btn_ok);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Enabled only when already voted; in voting mode the adapter enables it once an option is
        // checked.
        okButton.setEnabled(voted);
        titleView = (TextView) findViewById(R.id.tv_vote_title);

        subjectView = (TextView) findViewById(R.id.tv_vote_subject);
        subjectView.setText(voteInfo.getTopicName());

        hostNameView = (TextView) findViewById(R.id.tv_vote_host_name);
        hostNameView.setText(voteInfo.getCreateUserName());

        choiceTypeView = (TextView) findViewById(R.id.tv_choice_type);
        // An option count above 1 picks EZ00924, otherwise EZ00923; e.g. 3 gives EZ00924 and 1
        // gives EZ00923. ChoiceAdapter uses the same threshold for singleChoice.
        choiceTypeView.setText(voteInfo.getOptionCount() > 1 ? R.string.EZ00924 : R.string.EZ00923);

        choiceList = (RecyclerView) findViewById(R.id.rv_vote_choices);
        choiceList.setLayoutManager(new LinearLayoutManager(this));
        choiceList.setItemAnimator(new DefaultItemAnimator());

        containerLayout = (ViewGroup) findViewById(R.id.layout_container);
    }

    /**
     * Refreshes the header texts from the latest voteInfo after a successful callback.
     */
    private void updateNetworkStatus() {
        subjectView.setText(voteInfo.getTopicName());
        choiceTypeView.setText(voteInfo.getOptionCount() > 1 ? R.string.EZ00924 : R.string.EZ00923);
        hostNameView.setText(voteInfo.getCreateUserName());
    }

    /**
     * Switches between result mode (back hidden, OK relabelled, scores shown) and voting mode
     * (back visible, title set, checkboxes shown). A new adapter is created each time, so earlier
     * selections are discarded, and OK starts enabled only in result mode.
     */
    private void showConfirmDialog(boolean bVoted) {
        if (!isActive()) {
            return;
        }

        if (bVoted) {
            backButton.setVisibility(View.GONE);
            okButton.setText(R.string.EZ00072);

            voteInfo.getTotalUserNum();
        } else {
            backButton.setVisibility(View.VISIBLE);
            okButton.setText(R.string.EZ00040);
            titleView.setText(R.string.EZ00918);
        }

        choiceAdapter = new ChoiceAdapter(voteInfo, handler, bVoted);
        choiceList.setAdapter(choiceAdapter);
        setOkEnabled(bVoted);
        return;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingVoteDetailActivity");
        // The video surface is added only while the camera flag is set, but onPause removes it
        // every time with the same state check.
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
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_ok:
                // Once voted, OK just closes the screen; otherwise it submits the current
                // selections.
                if (voted) {
                    onBackPressed();
                } else {
                    getMobileIcon();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.pushdown_out2);
    }

    /**
     * Sends the zero-based positions of the checked options together with the identity from
     * startRefresh; the reply goes through voteCallback, which refreshes the screen. Nothing is
     * sent while the adapter has not been created, that is, before the first successful load.
     */
    private void getMobileIcon() {
        if (choiceAdapter != null) {
            List<Integer> indexes = choiceAdapter.getSelectedIndexes();

            MeetingManager.getInstance().sendVote(voteInfo.getTopicId(), userId, accountName, userName, isAccountMode, indexes, voteCallback);
        }
    }

    private void setOkEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
    }

    @Override
    protected void onDestroy() {
        loadStatusIcons();
        super.onDestroy();
    }

    /**
     * Drops the callback reference when the activity is destroyed.
     */
    private void loadStatusIcons() {
        voteCallback = null;
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingVoteDetailActivity");
        super.onStart();
    }

    /**
     * One row per option of voteInfo; showResult chooses between checkboxes and score bars, and
     * selections holds one flag per adapter position.
     */
    private class ChoiceAdapter extends RecyclerView.Adapter {
        private MeetingVoteDetailInfo voteInfo;
        private Handler handler;
        private boolean showResult;
        private boolean singleChoice;
        private boolean[] selections;

        public ChoiceAdapter(MeetingVoteDetailInfo voteInfo, Handler handler, boolean showResult) {
            this.handler = handler;
            setData(voteInfo, showResult, false);
        }

        public void setData(MeetingVoteDetailInfo voteInfo, boolean showResult, boolean notify) {
            this.voteInfo = voteInfo;
            this.showResult = showResult;
            // With at most one allowed option, checking one clears any other.
            this.singleChoice = this.voteInfo.getOptionCount() <= 1;
            // Sized from the same options list that getItemCount uses, so every bound position has
            // a slot.
            this.selections = new boolean[this.voteInfo.getOptions().size()];
            clearSelections();
            if (notify) {
                notifyDataSetChanged();
            }
        }

        private void clearSelections() {
            for (int i = 0; i < this.selections.length; ++i) {
                this.selections[i] = false;
            }
        }

        /**
         * Records the new state. In single-choice mode it also unchecks the first other checked
         * option and rebinds that row; e.g. with option 0 checked, checking 2 sets selections[0]
         * to false and refreshes row 0. Stopping at the first match is enough because
         * single-choice mode keeps at most one option checked.
         */
        private void onItemChecked(int position, boolean checked) {

            this.selections[position] = checked;
            // single choice: uncheck the previously checked option
            if (singleChoice && checked) {
                for (int i = 0; i < this.selections.length; ++i) {
                    if (i != position && this.selections[i]) {
                        this.selections[i] = false;
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
            // OK stays enabled while any option is checked; unchecking the last one disables it
            // again.
            setOkEnabled(hasSelection());
        }

        private boolean hasSelection() {
            for (int i = 0; i < this.selections.length; ++i) {
                if (this.selections[i]){
                    return true;
                }
            }
            return false;
        }

        /**
         * Collects checked positions in order; e.g. selections {false, true, true} gives [1, 2].
         */
        public List<Integer> getSelectedIndexes() {
            List<Integer> indexes = new ArrayList<>();
            int indies[] = new int[this.selections.length];
            for (int i = 0; i < indies.length ; i++) {
                if (this.selections[i]){
                    indexes.add(i);
                }
            }
            return indexes;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.item_vote_choice, parent, false);

            RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(viewGroup) {
            };
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (voteInfo == null) {
                return;
            }
            final CheckBox checkBox = (CheckBox) holder.itemView.findViewById(R.id.cb_choice);

            TextView indexView = (TextView) holder.itemView.findViewById(R.id.tv_choice_index);
            TextView descView = (TextView) holder.itemView.findViewById(R.id.tv_choice_desc);
            ProgressBar processBar = (ProgressBar) holder.itemView.findViewById(R.id.pb_process);
            TextView scoreView = (TextView) holder.itemView.findViewById(R.id.tv_choice_score);
            TextView selectedView = (TextView) holder.itemView.findViewById(R.id.tv_choice_selected);
            // Shown numbers are one-based while positions stay zero-based.
            indexView.setText(position + 1 + "");
            descView.setText(voteInfo.getOptions().get(position).getOptionContent());
            int itemScore = voteInfo.getOptions().get(position).getOptionScore();
            // A score above 1 uses EZ00929 and a score of 0 or 1 uses EZ00939; e.g. 3 gives
            // EZ00929.
            if (itemScore > 1) {
                scoreView.setText(getString(R.string.EZ00929, itemScore + ""));
            } else {
                scoreView.setText(getString(R.string.EZ00939, itemScore + ""));
            }
            // The bar shows the option's score against the total user count; e.g. 4 of 10 users
            // fills it to 4/10.
            processBar.setMax(voteInfo.getTotalUserNum());
            processBar.setProgress(voteInfo.getOptions().get(position).getOptionScore());

            // The listener is removed before restoring the checked state, so rebinding a recycled
            // view does not fire the previous row's listener.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(this.selections[position]);
            // Result mode hides the checkbox, shows the score and marks options the user voted
            // for, and removes the tap listeners.
            if (this.showResult) {
                checkBox.setVisibility(View.GONE);
                processBar.setVisibility(View.VISIBLE);
                scoreView.setVisibility(View.VISIBLE);
                selectedView.setVisibility(voteInfo.getOptions().get(position).isVoted() ? View.VISIBLE : View.GONE);
                indexView.setOnClickListener(null);
                descView.setOnClickListener(null);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                processBar.setVisibility(View.GONE);
                scoreView.setVisibility(View.GONE);
                selectedView.setVisibility(View.GONE);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, final boolean isChecked) {
                        // The change is handled later through the handler instead of inside the
                        // checkbox callback, using the position captured at bind time.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onItemChecked(position, isChecked);
                            }
                        });
                    }
                });
                // Tapping the number or description toggles the checkbox, which then goes through
                // the listener above.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox != null) {
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    }
                };
                indexView.setOnClickListener(clickListener);
                descView.setOnClickListener(clickListener);
            }
        }

        @Override
        public int getItemCount() {
            return voteInfo.getOptions().size();
        }
    }
}
