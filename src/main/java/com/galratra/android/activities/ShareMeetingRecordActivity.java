/*
 * Lets the user pick where to share a meeting record, which arrives as the "MeetingInfo" intent
 * extra. onCreate builds recent chats from pending contacts and unsynced groups, sorted newest
 * first. It also loads groups whose state is 0 or 2 and hands both lists to MeetingListAdapter.
 * The adapter lays rows out as a header, the chats, a divider, then the groups, and forwards each
 * click to one ItemClickListener with the row's position tag or data object. The header opens
 * friend selection in meeting-invite mode, and a chat or group row goes to openChatFromShare.
 */
package com.galratra.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratra.adapter.delegate.DelegateViewHolder;
import com.galratra.android.R;
import com.galratra.android.adapter.MsgListAdapter;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.gen.GroupDao;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.view.OldColorCircleView;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择分享会议记录界面
 */
public class ShareMeetingRecordActivity extends EZLoginUserBaseActivity {

    private RecyclerView recyclerView;

    /**
     * Record being shared, passed on to both the friend picker and the chat screen; it may be
     * null, which onCreate only logs.
     */
    private MRMeeting meetingRecord;
    /**
     * One listener shared with the adapter; it picks the target screen from the type of object a
     * row reports.
     */
    private ItemClickListener itemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.ShareMeetingRecordActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectlist_sharemeetingrec);
        meetingRecord = getIntent().getParcelableExtra("MeetingInfo");
        // A missing record is only logged; the screen still opens and later passes null along.
        if (meetingRecord == null)
            LogUtil.logError("ShareMeetingRecordActivity", "没有传会议信息进来, mMeetingRec==null !!!");

        recyclerView = (RecyclerView) findViewById(R.id.rv_sharemeetingrec);
        TextView btnBack = (TextView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object o) {
                // The header reports its Integer position tag, which is always 0. The divider's
                // tag is the chat count + 1, so it matches neither branch and does nothing.
                if (o instanceof Integer && (Integer) o == 0) {
                    // 邀请好友
                    Intent intent = new Intent(ShareMeetingRecordActivity.this, SelectFriendsActicity.class);
                    intent.putExtra(SelectFriendsActicity.modeExtra, SelectFriendsActicity.Mode.MEETING2_INVITE.name());
                    intent.putExtra("extra_mrmeeting", (Parcelable) meetingRecord);
                    startActivity(intent);
                    overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                } else if (o instanceof Group || o instanceof MsgListAdapter.ChatListItemInfo) {
                    openChatFromShare(ShareMeetingRecordActivity.this, meetingRecord, o);
                }
            }
        };

        // Chats come from loadItems and groups from updateTimeZone; the adapter keeps both lists
        // as given.
        MeetingListAdapter adapter = new MeetingListAdapter(loadItems(), updateTimeZone(), itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 转到会话
     */
    public static void openChatFromShare(Activity activity, MRMeeting record, Object data) {
        Intent intent = new Intent(activity, IMChatActivity.class);
        // These defaults (-1, empty title, one-to-one) remain when data is none of the three
        // handled types, for example null.
        long chatId = -1;
        String chatTitle = "";
        boolean isGroupChat = false;

        // A Group is always a group chat. A Contacts entry is a one-to-one chat keyed by user id.
        // A ChatListItemInfo carries its own group flag.
        if (data instanceof Group) {
            Group group = (Group) data;
            chatId = group.getGroupId();
            chatTitle = group.getGroupName();
            isGroupChat = true;
        } else if (data instanceof MsgListAdapter.ChatListItemInfo) {
            MsgListAdapter.ChatListItemInfo info = (MsgListAdapter.ChatListItemInfo) data;
            chatTitle = info.chatTitle;
            isGroupChat = info.isGroup;
            chatId = info.itemId;
        } else if (data instanceof Contacts) {
            Contacts contacts = (Contacts) data;
            chatId = contacts.getUserId();
            chatTitle = contacts.getDisplayName();
        }
        // The record and a true shareMeetingRecord flag travel with the chat id, title and group
        // flag; these key strings must match the receiver's keys exactly.
        intent.putExtra("MRMeeting", (Serializable) record);
        intent.putExtra("shareMeetingRecord", true);
        intent.putExtra("chatId ", chatId);
        intent.putExtra("chatTitle ", chatTitle);
        intent.putExtra("isGroupChat ", isGroupChat);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
        // Finishing closes the calling activity, so Back from the chat does not return to it.
        activity.finish();
    }

    /**
     * Returns groups with state 0 or 2 from the group cache, copied into a new ArrayList because
     * the adapter constructor takes an ArrayList.
     */
    private ArrayList<Group> updateTimeZone() {
        List<Group> listRet = DatabaseManager.getInstance().getGroupCache().queryOr
                (GroupDao.Properties.GroupState.eq(0), GroupDao.Properties.GroupState.eq(2));
        return new ArrayList<>(listRet);
    }

    /**
     * Only delegates to super; no request codes are handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.ShareMeetingRecordActivity");
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The exit animation is set after super so it applies to the finishing transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.pushdown_out);
    }

    /**
     * 联系人转成MsgListAdapter.ChatListItemInfo
     */
    public List<MsgListAdapter.ChatListItemInfo> contactsToItems(List<Contacts> contacts) {
        // Maps each contact to a one-to-one item, with the update time as the sort timestamp and
        // the avatar color for the circle; the contact's status fills unReadCount. An empty input
        // gives an empty list.
        List<MsgListAdapter.ChatListItemInfo> listRet = new ArrayList<>();

        for (Contacts convo : contacts) {
            MsgListAdapter.ChatListItemInfo itemInfo = new MsgListAdapter.ChatListItemInfo();

            itemInfo.itemId = convo.getUserId();
            itemInfo.timestamp = convo.getUpdateTime();
            itemInfo.chatTitle = convo.getDisplayName();
            itemInfo.isGroup = false;
            itemInfo.lastMessage = convo.getSummary();
            itemInfo.circleColor = convo.getAvatarColor();
            itemInfo.unReadCount = convo.getStatus();

            listRet.add(itemInfo);
        }
        return listRet;
    }

    /**
     * 群组转成MsgListAdapter.ChatListItemInfo
     */
    public List<MsgListAdapter.ChatListItemInfo> chatsToItems(List<Group> chats) {
        // Maps each group to a group item with its member count. contactName names the sender of
        // the summary: empty for the current account, otherwise the sender's display name,
        // otherwise the sender id as text.
        List<MsgListAdapter.ChatListItemInfo> listRet = new ArrayList<>();

        for (Group convo : chats) {
            MsgListAdapter.ChatListItemInfo itemInfo = new MsgListAdapter.ChatListItemInfo();

            itemInfo.itemId = convo.getGroupId();
            itemInfo.timestamp = convo.getUpdateTime();
            itemInfo.chatTitle = convo.getGroupName();
            itemInfo.memberCount = convo.getMemberCount();
            itemInfo.isGroup = true;

            // 不是自己时显示联系人名字，找不到联系人时显示ID
            if (convo.getSenderId() != UserManager.native_getAccountUserId()) {
                // The first matching contact wins; for example, sender 42 with no contact gives
                // contactName "42".
                List<Contacts> contactsList = DatabaseManager.getInstance().getContactCache().queryByUserId(convo.getSenderId());
                if (contactsList != null && contactsList.size() > 0)
                    itemInfo.contactName = contactsList.get(0).getDisplayName();
                else
                    itemInfo.contactName = String.valueOf(convo.getSenderId());
            } else
                itemInfo.contactName = "";
            itemInfo.lastMessage = convo.getSummary();
            itemInfo.unReadCount = convo.getStatus();

            listRet.add(itemInfo);
        }
        return listRet;
    }

    /**
     * Groups are added before contacts, then the combined list is sorted by timestamp with the
     * newest first.
     */
    private List<MsgListAdapter.ChatListItemInfo> loadItems() {
        List<Contacts> contacts = DatabaseManager.getInstance().getPendingContacts();
        List<Group> chats = DatabaseManager.getInstance().getUnsyncedGroups();

        List<MsgListAdapter.ChatListItemInfo> listRet = new ArrayList<MsgListAdapter.ChatListItemInfo>();
        listRet.addAll(chatsToItems(chats));
        listRet.addAll(contactsToItems(contacts));

        Collections.sort(listRet, new Comparator<MsgListAdapter.ChatListItemInfo>() {
            @Override
            public int compare(MsgListAdapter.ChatListItemInfo lhs, MsgListAdapter.ChatListItemInfo rhs) {
                // Descending order: rhs minus lhs is positive when rhs is newer. For example, lhs
                // 100 and rhs 250 give 150, so rhs sorts first.
                return (int) (rhs.timestamp - lhs.timestamp);
            }
        });
        return listRet;
    }

    /**
     * Receives the clicked row view and either the position tag (header, divider), a
     * ChatListItemInfo or a Group.
     */
    private interface ItemClickListener {
        void onItemClick(View v, Object o);
    }

    /**
     * Flat list over two sources: position 0 is the header, then chatItems, one divider, then
     * groupItems. With 3 chats and 2 groups there are 7 rows: chats at 1-3, the divider at 4 and
     * groups at 5-6.
     */
    private class MeetingListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<MsgListAdapter.ChatListItemInfo> chatItems;
        private List<Group> groupItems;
        private ItemClickListener clickListener;

        /**
         * View type codes returned by getItemViewType and switched on when creating, binding and
         * clicking rows.
         */
        final int viewTypeHeader = 0;
        final int viewTypeChat = 1;
        final int viewTypeGroupDivider = 2;
        final int viewTypeGroup = 3;

        public MeetingListAdapter(List<MsgListAdapter.ChatListItemInfo> chatItems,
                                  ArrayList<Group> groupItems, ItemClickListener clickListener) {
            this.chatItems = chatItems;
            this.groupItems = groupItems;
            this.clickListener = clickListener;
        }

        private int getHeaderPosition() {
            return 0;
        }

        private int getChatStartPosition() {
            return getHeaderPosition() + 1;
        }

        /**
         * Exclusive end, one past the last chat row, which is also the divider's position.
         */
        private int getChatEndPosition() {
            return getChatStartPosition() + chatItems.size();
        }

        /**
         * First group row, directly after the divider.
         */
        private int getGroupStartPosition() {
            return getChatEndPosition() + 1;
        }

        /**
         * Matches the position helpers; with 0 chats, position 1 is the divider and groups start
         * at 2.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return viewTypeHeader;
            else if (position <= chatItems.size()) {
                return viewTypeChat;
            } else if (position == chatItems.size() + 1) {
                return viewTypeGroupDivider;
            } else {
                return viewTypeGroup;
            }
        }

        /**
         * Header and divider share one layout and differ only in their text. An unknown type
         * returns null, but getItemViewType only yields 0-3.
         */
        public DelegateViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            DelegateViewHolder holder = null;
            View view = null;

            switch (viewType) {
                case viewTypeHeader: {
                    view = getLayoutInflater().inflate(R.layout.item_sharemeetingrec_typedivider, parent, false);
                    TextView str = (TextView) view.findViewById(R.id.str);
                    str.setText(getString(R.string.EZ00819));
                    holder = new DelegateViewHolder(view);
                }
                break;
                case viewTypeChat: {
                    // 聊天
                    view = getLayoutInflater().inflate(R.layout.item_share_chat_list, parent, false);
                    holder = new DelegateViewHolder(view);
                }
                break;
                case viewTypeGroupDivider: {
                    // 群组的分割线
                    view = getLayoutInflater().inflate(R.layout.item_sharemeetingrec_typedivider, parent, false);
                    TextView str = (TextView) view.findViewById(R.id.str);
                    str.setText(getString(R.string.EZ00762));
                    holder = new DelegateViewHolder(view);
                }
                break;
                case viewTypeGroup: {
                    // 群组
                    view = getLayoutInflater().inflate(R.layout.item_group_list, parent, false);
                    holder = new DelegateViewHolder(view);
                }
                break;
                default:
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates DelegateViewHolder instances.
            bindHolder((DelegateViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public void bindHolder(DelegateViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                // Header and divider reuse one layout, so item_createchat visibility is set both
                // ways; this keeps a reused holder correct.
                case viewTypeHeader:
                    // Header
                    holder.getView(R.id.item_createchat).setVisibility(View.VISIBLE);
                    break;

                case viewTypeChat:
                    // 聊天
                    bindChatHolder(holder, position);
                    break;

                case viewTypeGroupDivider:
                    holder.getView(R.id.item_createchat).setVisibility(View.GONE);
                    break;

                case viewTypeGroup:
                    // 群组
                    bindGroupHolder(holder, position);
                    break;

                default:
                    break;
            }
            // onClick reads this position tag back to find the row type and item; it is set on
            // every bind so reused views carry their new position.
            holder.itemView.setTag(Integer.valueOf(position));
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            // The two extra rows are the header and the divider, which are present even when both
            // lists are empty.
            return chatItems.size() + groupItems.size() + 2;
        }

        /**
         * Returns null outside the chat range, so callers must check.
         */
        private MsgListAdapter.ChatListItemInfo getChatItem(int position) {
            if (position >= getChatStartPosition() && position < getChatEndPosition()) {
                return chatItems.get(position - getChatStartPosition());
            } else
                return null;
        }

        private Group getGroupItem(int position) {
            // Returns null outside the group range, including the header, chat and divider
            // positions.
            if (position >= getGroupStartPosition() && position < (getGroupStartPosition() + groupItems.size())) {
                return groupItems.get(position - getGroupStartPosition());
            } else
                return null;
        }

        /**
         * Hides the member count and shows only the group name, which is empty if the position
         * falls outside the group range.
         */
        private void bindGroupHolder(DelegateViewHolder holder, int position) {
            // 群组
            View tv_grouplist_membercount = holder.getView(R.id.item_grouplist_membercount);
            tv_grouplist_membercount.setVisibility(View.GONE);

            TextView tv_grouplist_name = (TextView) holder.getView(R.id.item_grouplist_name);
            final String groupName = getGroupItem(position) != null ? getGroupItem(position).getGroupName() : "";
            tv_grouplist_name.setText(groupName);
        }

        /**
         * Binds nothing when the position is outside the chat range. Group items show the member
         * count and group icon, and one-to-one items show a colored circle labelled with the
         * title. Each branch sets all three views' visibility because holders are reused.
         */
        private void bindChatHolder(DelegateViewHolder holder, int position) {
            // 聊天
            MsgListAdapter.ChatListItemInfo item = getChatItem(position);
            if (item != null) {
                TextView tvChatName = (TextView) holder.getView(R.id.item_chatlist_tv_chat_name);
                TextView tvMemberCount = (TextView) holder.getView(R.id.item_chatlist_tv_member_count);
                OldColorCircleView tvChatAvatarSingle = (OldColorCircleView) holder.getView(R.id.item_chatlist_tv_chat_avatar_single);

                ImageView ivChatAvatarGroup = (ImageView) holder.getView(R.id.item_chatlist_tv_chat_avatar_group);

                if (item.isGroup) {
                    tvMemberCount.setVisibility(View.VISIBLE);
                    tvChatAvatarSingle.setVisibility(View.GONE);
                    ivChatAvatarGroup.setVisibility(View.VISIBLE);

                    tvChatName.setText(item.chatTitle);
                    tvMemberCount.setText("(" + item.memberCount + ")");

                } else {
                    tvMemberCount.setVisibility(View.GONE);
                    ivChatAvatarGroup.setVisibility(View.GONE);
                    tvChatAvatarSingle.setVisibility(View.VISIBLE);

                    tvChatName.setText(item.chatTitle);
                    tvChatAvatarSingle.setText(item.chatTitle);
                    tvChatAvatarSingle.setCircleBackgroundColor(item.circleColor);
                }
            }
        }

        /**
         * Dispatches on the position tag set in bindHolder. Header and divider pass the tag
         * itself, while chat and group rows pass their data object, which may be null.
         */
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            switch (getItemViewType(position)) {
                case viewTypeHeader:
                    clickListener.onItemClick(v, v.getTag());
                    break;

                case viewTypeChat:
                    // 聊天
                    clickListener.onItemClick(v, getChatItem(position));
                    break;

                case viewTypeGroupDivider:
                    // 群组的分割线
                    clickListener.onItemClick(v, v.getTag());
                    break;

                case viewTypeGroup:
                    // 群组
                    clickListener.onItemClick(v, getGroupItem(position));
                    break;

                default:
                    break;
            }
        }
    }
}
