/*
 * Lists the votes of the meeting passed as "MeetingInfo", reloading them from MeetingManager on
 * every onResume and showing them through VoteListAdapter; each row opens
 * MeetingVoteDetailActivity. While alive, the activity registers itself in
 * MeetingHomeActivity.eventItems and receives messages through handleMessage2, where message 205
 * about the local user toggles the vote button. onCreate must run startRefresh before
 * updateTimeZone, because the adapter is built from voteItems and each load uses userId,
 * isAccountMode and listCallback.
 */
package com.galratra.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.e.MessageCallback;
import com.galratra.android.http.bean.MeetingVoteDetailInfo;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.AppState;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class MeetingVoteListActivity extends MeetingBaseActivity implements View.OnClickListener, MessageCallback {
    private List<MeetingVoteDetailInfo> voteItems;
    private ViewGroup containerLayout;
    private ImageButton backButton;
    private VoteListAdapter listAdapter;
    private MRMeeting meeting;
    private RecyclerView voteList;
    private TextView emptyTipView;
    private ResultCallback<List<MeetingVoteDetailInfo>> listCallback;
    private long userId;
    private boolean isAccountMode;
    private Button voteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingVoteListActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetingvote_list);
        if (!MeetingHomeActivity.isInitialized) {
            finish();
            return;
        }
        // Registration is paired with removal in onDestroy.
        MeetingHomeActivity.eventItems.add(this);

        meeting = getIntent().getParcelableExtra("MeetingInfo");
        if (meeting == null) {
            finish();
        }
        startRefresh();
        updateTimeZone();
    }

    /**
     * Binds the views and builds the adapter from the still-empty voteItems; the rows arrive from
     * the load started in onResume.
     */
    private void updateTimeZone() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        voteButton = (Button)findViewById(R.id.btn_vote);
        voteButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        emptyTipView = (TextView) findViewById(R.id.tv_empty_tip);
        emptyTipView.setVisibility(View.GONE);

        voteList = (RecyclerView) findViewById(R.id.rv_vote);
        voteList.setLayoutManager(new LinearLayoutManager(this));
        voteList.setItemAnimator(new DefaultItemAnimator());
        listAdapter = new VoteListAdapter(voteItems);
        voteList.setAdapter(listAdapter);

        // The vote button is shown only when the local user id equals native_getChiarUserId();
        // handleMessage2 can change this later.
        if (UserManager.native_getLocalUserId() == UserManager.native_getChiarUserId()) {
            voteButton.setVisibility(View.VISIBLE);
        } else {
            voteButton.setVisibility(View.GONE);
        }

        containerLayout = (ViewGroup) findViewById(R.id.layout_container);
    }

    private void startRefresh() {
        voteItems = new ArrayList<>();
        isAccountMode = UserAccountManager.getInstance().isSocketConnected();
        userId = isAccountMode ? UserManager.native_getAccountUserId() : UserManager.native_getLocalUserId();
        // Codes -1 and 0 both replace the list with a copy of the result; any other code keeps the
        // previous list.
        listCallback = new ResultCallback<List<MeetingVoteDetailInfo>>() {
            @Override
            public void onResult(int code, List<MeetingVoteDetailInfo> result) {
                if (!isActive()) {
                    return;
                }
                DeviceUtils.hideLoading();
                switch (code) {
                    case -1:
                    case 0:
                        voteItems = new ArrayList<>(result);
                        updateNetworkStatus();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingVoteListActivity");
        // Reloads on every resume, so coming back from the detail or creation screen shows fresh
        // voted states.
        getMobileIcon();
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
            case R.id.btn_vote:
                AppUtils.startActivityWithTransition(this, MeetingVoteActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        MeetingHomeActivity.eventItems.remove(this);
        stopRefresh();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.pushdown_out2);
    }

    /**
     * Releases the callback, list and meeting when the activity is destroyed.
     */
    private void stopRefresh() {
        listCallback = null;
        if (voteItems != null) {
            voteItems.clear();
            voteItems = null;
        }
        meeting = null;
    }

    private void updateNetworkStatus() {
        if (!isActive()) {
            return;
        }
        if (listAdapter != null) {
            listAdapter.setItems(voteItems, true);
        }
        // The empty hint shows for a null or empty list and hides otherwise.
        if (voteItems == null || voteItems.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }

    }

    private void getMobileIcon() {
        DeviceUtils.showLoading(this);
        MeetingManager.getInstance().loadVoteList(meeting.getRoomId(), userId, isAccountMode, listCallback);
    }


    /**
     * For message 205 whose arg1 is the local user id, arg2 equal to 2 shows the vote button and
     * any other value hides it. Every path, including 205, falls through to return false.
     */
    @Override
    public boolean handleMessage2(Message msg) {
        switch (msg.what) {
            case 205:
                if (msg.arg1 == UserManager.native_getLocalUserId()) {

                    if (msg.arg2 == 2) {
                        voteButton.setVisibility(View.VISIBLE);
                    } else {
                        voteButton.setVisibility(View.GONE);
                    }
                }
            default:
                return false;
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingVoteListActivity");
        super.onStart();
    }

    private class VoteListAdapter extends RecyclerView.Adapter {
        private List<MeetingVoteDetailInfo> items;

        /**
         * Copies the list, so later changes to the activity's voteItems do not alter the rows
         * until setItems is called.
         */
        public VoteListAdapter(List<MeetingVoteDetailInfo> items) {
            this.items = new ArrayList<>(items);
        }

        public void setItems(List<MeetingVoteDetailInfo> items, boolean notify) {
            this.items = new ArrayList<>(items);
            if (notify) {
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.item_vote, parent, false);

            RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(viewGroup) {
            };
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A null entry leaves the row unbound.
            final MeetingVoteDetailInfo info = this.items.get(position);
            if (info == null) {
                return;
            }
            TextView nameView = (TextView) holder.itemView.findViewById(R.id.tv_vote_name);
            TextView hostNameView = (TextView) holder.itemView.findViewById(R.id.tv_vote_host_name);
            TextView timeView = (TextView) holder.itemView.findViewById(R.id.tv_vote_time);
            TextView voteView = (TextView) holder.itemView.findViewById(R.id.tv_vote);


            // Voted rows get the EZ00922 label in gray; the others get EZ00918 on blue. Both kinds
            // still open the detail screen.
            final boolean voted = info.isVoted();
            voteView.setText(voted ? R.string.EZ00922 : R.string.EZ00918);
            voteView.setTextColor(voted ? getResources().getColor(R.color.graytxt) : getResources().getColor(R.color.whitetxt));
            voteView.setBackgroundResource(voted ? R.drawable.shape_corner2_greywhite : R.drawable.shape_corner2_blue);
            DateFormat format = DateFormatManager.getInstance().getShortTime();
            nameView.setText(info.getTopicName());
            hostNameView.setText(info.getCreateUserName());
            // Creation times use the shared short-time format from DateFormatManager.
            timeView.setText(format.format(info.getCreateTime()));
            voteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), MeetingVoteDetailActivity.class);
                    intent.putExtra("vote_info", info);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_top_in4, R.anim.push_top_out4);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
