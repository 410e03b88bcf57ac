/*
 * Shows the user's groups in a pull-to-refresh list and opens a group chat when a row is tapped.
 * The list is drawn only from the local group cache: stopRefresh copies the cached groups, minus
 * those with gstate 1, into groupList, sorts them by name and notifies the adapter, which reads
 * that same list. A refresh asks the socket helper for the groups, passing a timestamp taken from
 * the cache. It writes the reply into the cache and then calls stopRefresh again. Refreshes run on
 * every resume and on a swipe, and group-change messages reload the list from the cache while the
 * activity is between resume and pause.
 */
package com.galratra.android.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.AppEntry;
import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.adapter.DividerItemDecoration;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.gen.GroupDao;
import com.galratra.android.database.tools.ChatDao;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.GroupInfoFormatter;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NetworkUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupListActivity extends EZLoginUserBaseActivity implements SwipeRefreshLayout.OnRefreshListener, AppEntry.ImMessageListener {

    @BindView(R.id.grouplist_back)
    ImageButton grouplistBack;
    @BindView(R.id.grouplist_create)
    Button grouplistCreate;
    @BindView(R.id.grouplist_list)
    RecyclerView rvGrouplist;
    @BindView(R.id.grouplist_swiprefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.id_activity_group_emptyview)
    TextView emptyView;

    private GroupAdapter adapter;
    private ArrayList<Group> groupBeans = new ArrayList<>();
    /**
     * Shared by reference with the adapter; stopRefresh clears and refills it in place, so
     * assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<GroupItem> groupList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.GroupListActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        // Must come after setContentView and before any use of the bound fields below, which stay
        // null until then.
        ButterKnife.bind(this);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        adapter = new GroupAdapter(groupList);
        rvGrouplist.setAdapter(adapter);
        rvGrouplist.setLayoutManager(new LinearLayoutManager(this));
        rvGrouplist.addItemDecoration(new DividerItemDecoration(this, 1));
        // getItemCount toggles this view, so it has to be set before the RecyclerView first asks
        // for the count.
        adapter.setEmptyView(emptyView);
        // Built once and reused; the failure path in startRefresh shows it only when it is not
        // already showing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.EZ00079);
        builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        noNetworkDialog = builder.create();
        noNetworkDialog.getWindow().setGravity(Gravity.CENTER);
        // Fills the list from the cache at once, without waiting for the server refresh that
        // onResume starts.
        stopRefresh();
    }

    Dialog noNetworkDialog;

    /**
     * Requests the group list from the server, sending the timestamp of the first group the cache
     * query returns, or 0 when there is no cache or no match. The callback runs on every result.
     * Result 0 rewrites the cache; any other result may show noNetworkDialog. In both cases the
     * list is then reloaded and the spinner stopped if the activity is still active.
     */
    private void startRefresh() {
        List<Group> groupInfoList = null;
        long timestamp = 0;
        ChatDao chatDao = DatabaseManager.getInstance().getGroupCache();
        if (chatDao != null) {
            groupInfoList = chatDao.queryGroups(1, GroupDao.Properties.Timestamp,
                    GroupDao.Properties.Timestamp.gt(0),
                    GroupDao.Properties.GroupState.eq(0),
                    GroupDao.Properties.GroupState.eq(2));
        }

        if (groupInfoList != null && groupInfoList.size() > 0) {
            timestamp = groupInfoList.get(0).getTimestamp();
        }

        IMSocketHelper.getInstance().getGroupList("GroupListActivity",
                timestamp, new IMSocketHelper.ResultCallback<ImUser.GroupGetListRsp>() {
                    @Override
                    public void onResult(int result, ImUser.GroupGetListRsp extra) {
                        switch (result) {
                            case 0:
                                // A successful reply without a body clears the cached groups
                                // instead of saving any.
                                if (extra != null) {
                                    ArrayList<Group> groups = new ArrayList<>();
                                    for (ImUser.GroupInfo groupInfo : extra.getGroupinfoList()) {
                                        LogUtil.logDebug("GroupListActivity", "greoup id = "
                                                + groupInfo.getGroupid() + " members = " + groupInfo.getMembers());
                                        groups.add(DatabaseManager.getInstance().buildGroup(groupInfo));
                                        LogUtil.logDebug("GroupListActivity", GroupInfoFormatter.describeGroupInfo(groupInfo));
                                    }
                                    saveGroups(groups);
                                } else {
                                    DatabaseManager.getInstance().getGroupCache().clearGroups();
                                }
                                break;
                            default:
                                if (GroupListActivity.this.isActive()) {
                                    // The dialog is shown only while the activity is active and
                                    // the device reports a network connection.
                                    if (NetworkUtils.isNetworkConnected(GroupListActivity.this)) {
                                        if (!noNetworkDialog.isShowing()) {
                                            noNetworkDialog.show();
                                        }
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }
                                break;
                        }

                        // The isActive guard keeps the views from being updated once the activity
                        // is no longer active when the reply arrives.
                        if (GroupListActivity.this.isActive()) {
                            stopRefresh();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Rebuilds groupList from all cached groups except those with gstate 1, then sorts and
     * redraws; if the cache or its query result is null the previous rows stay unchanged. For
     * example, cached groups B (gstate 0), a (gstate 2) and C (gstate 1) give the rows a, B.
     */
    private void stopRefresh() {
        ChatDao chatDao = DatabaseManager.getInstance().getGroupCache();
        if (chatDao != null) {
            List<Group> groups = chatDao.queryAllGroups();
            if (groups != null) {
                groupList.clear();
                for (Group groupInfo : groups) {
                    LogUtil.logDebug("GroupListActivity",
                            String.format(AppState.locale,
                                    "groupInfoList.add id = %d, name = %s, memberSize = %d, gstate = %d",
                                    groupInfo.getId(), groupInfo.getGroupname(),
                                    groupInfo.getMemberCount(), groupInfo.getGstate()));
                    if (groupInfo.getGstate() != 1) {
                        groupList.add(new GroupItem(groupInfo.getId(),
                                groupInfo.getGroupname(),
                                groupInfo.getMemberCount()));
                    }
                }

                // updateNetworkStatus sorts the rows by name; it runs before notifyDataSetChanged
                // so rows are bound in that order.
                updateNetworkStatus();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Groups whose state is 1 are passed to activateGroup first; then every group, activated or
     * not, is written to the cache in one insertGroups call.
     */
    private void saveGroups(List<Group> groups) {
        for (Group group : groups) {
            if (group.getState() == 1) {
                DatabaseManager.getInstance().activateGroup(group);
            } else {
                LogUtil.logDebug("GroupListActivity", "insertOrReplaceInTx " + group.toString());
            }
        }
        DatabaseManager.getInstance().getGroupCache().insertGroups(groups);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.GroupListActivity");
        super.onResume();
        // Only a tip; the refresh below still runs and its callback handles a failed request.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DeviceUtils.showNoNetworkTip(this);
        }
        // Every resume starts a server refresh. The listener added next is removed in onPause, so
        // message callbacks arrive only between resume and pause.
        onRefresh();
        ((AppEntry) getApplication()).addImMessageListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((AppEntry) getApplication()).removeImMessageListener(this);
    }

    @OnClick({R.id.grouplist_back, R.id.grouplist_create})
    public void onClick(View view) {
        // Both bound buttons share this handler and are told apart by view id; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.grouplist_back:
                onBackPressed();
                break;
            case R.id.grouplist_create:
                AppUtils.startActivityWithTransition(this, SelectFriendsActicity.class);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so this fade and slide replace the default closing transition.
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    @Override
    public void onMessageReceived(Message2 message, boolean read) {

    }

    @Override
    public void onMessageTypeReceived(ImBase.MsgType type, Message2 message) {
        // Each of these five group-change types reloads the list from the cache only, with no
        // server request; all other types are ignored.
        switch (type) {
            case MT_GROUP_CREATE:
            case MT_GROUP_DELETE:
            case MT_GROUP_INFO_MOD:
            case MT_GROUP_USER_DEL:
            case MT_GROUP_USER_MOD:
                stopRefresh();
                break;
        }
    }

    private class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
        private ArrayList<GroupItem> groups;
        private View emptyView;
        /**
         * For example, a memberCount of 12 is shown as (12).
         */
        private String countFormat = "(%d)";

        public GroupAdapter(ArrayList<GroupItem> groups) {
            this.groups = groups;
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new GroupViewHolder(LayoutInflater.from(GroupListActivity.this).inflate(R.layout.item_group_list, parent, false));
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {

            GroupItem item = groups.get(position);

            holder.nameView.setText(item.name);
            holder.memberCountView.setText(String.format(AppState.locale, countFormat, item.memberCount));

            // The item is stored as the row's tag so the click listener reads the item that the
            // row shows at click time.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupItem item = (GroupItem) v.getTag();
                    // Opens the chat screen in group mode, passing the group's id and name as
                    // extras.
                    Intent intent = new Intent(GroupListActivity.this, IMChatActivity.class);
                    intent.putExtra("isGroupChat ", true);
                    intent.putExtra("chatId ", item.id);
                    intent.putExtra("chatTitle ", item.name);
                    startActivity(intent);
                    GroupListActivity.this.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Visibility is reset each time the RecyclerView asks for the count, which is how the
            // empty view follows the list after notifyDataSetChanged.
            if (groups.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            return groups.size();
        }

        /**
         * 设置空布局
         */
        public void setEmptyView(View emptyView) {

            this.emptyView = emptyView;
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public TextView memberCountView;

            public GroupViewHolder(View itemView) {
                super(itemView);

                memberCountView = (TextView) itemView.findViewById(R.id.item_grouplist_membercount);
                nameView = (TextView) itemView.findViewById(R.id.item_grouplist_name);
            }
        }
    }

    /**
     * Row data copied out of a cached Group: the id is used to open the chat, the name is shown
     * and sorted on, and the member count is shown in brackets.
     */
    private class GroupItem {
        long id;
        String name;
        int memberCount;

        public GroupItem(long id, String name, int memberCount) {
            this.id = id;
            this.name = name;
            this.memberCount = memberCount;
        }
    }

    /**
     * Called by SwipeRefreshLayout on a pull and directly from onResume.
     */
    @Override
    public void onRefresh() {
        startRefresh();
    }

    /**
     * Sorts groupList in place by name, ignoring case by comparing toUpperCase forms; a null name
     * would throw during the comparison.
     */
    private void updateNetworkStatus() {
        Collections.sort(groupList, new Comparator() {
            public int compare(Object a, Object b) {
                return compareNames((GroupItem) a, (GroupItem) b);
            }

            public int compareNames(GroupItem a, GroupItem b) {
                return a.name.toUpperCase().compareTo(b.name.toUpperCase());
            }
        });
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.GroupListActivity");
        super.onStart();
    }
}
