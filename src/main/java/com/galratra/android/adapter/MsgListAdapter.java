/*
 * Drives one RecyclerView that shows either a chat list or a meeting-notice list, switching
 * between them in place. The two backing lists belong to the fragment, which changes them and then
 * calls removeListItem, insertListItem or refreshList. Only the list on screen is notified. Both
 * lists are shown in reverse, so adapter position 0 is the last element of the backing list. Every
 * row uses the same layout: binding fills it from a chat or notice entry and stores that entry as
 * the row's tag, which the click listeners read back to open a chat, open notice details or
 * delete. A delete first removes the card through the fragment, then calls the socket helper, and
 * in its callback marks the matching database record hidden.
 */
package com.galratra.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.activities.IMChatActivity;
import com.galratra.android.activities.NoticeDetailsActivity;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Notice;
import com.galratra.android.database.bean.Profile;
import com.galratra.android.database.gen.NoticeDao;
import com.galratra.android.database.tools.ChatDao;
import com.galratra.android.fragments.PersonalMessageFragment;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.LiveSupportManager;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.NameUtils;
import com.galratra.android.view.OldColorCircleView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * setHeaderView and setEmptyView must be called before the RecyclerView first asks for the item
 * count, because getItemCount changes the visibility of both views without a null check.
 */
public class MsgListAdapter extends RecyclerView.Adapter<MsgListAdapter.ItemViewHolder> {

    // 当前列表类型
    private MsgListType listType;
    // 聊天列表item
    private ArrayList<ChatListItemInfo> chatItems;
    // 会议通知列表item
    private ArrayList<NoticeListItemInfo> noticeItems;

    /**
     * Used for rows whose time falls before both of the fragment's day boundaries.
     */
    private DateFormat dateFormat = DateFormatManager.getInstance().getMediumDate();

    /**
     * Used for rows at or after PersonalMessageFragment.todayStartTime.
     */
    private DateFormat timeOnlyFormat = DateFormatManager.getInstance().getShortTime();

    /**
     * Used for rows before todayStartTime but at or after todayEndTime.
     */
    private DateFormat dayFormat = DateFormatManager.getInstance().getDefaultDate();

    /**
     * If it is non-null when a holder is created, it replaces itemDetailClickListener on that row.
     * Setting it later does not change holders that already exist.
     */
    private View.OnClickListener itemClickListener;

    // 聊天消息列表头
    private View headerView;

    // 无会议或无会议通知时的空消息view
    private View emptyView;

    /**
     * Taken from the fragment in the constructor and used to start the chat and notice-detail
     * activities.
     */
    private Activity activity;

    /**
     * Used only by switchListType, to drop the current row views before the full refresh.
     */
    private RecyclerView recyclerView;

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Delegates so that binding logic lives in one public method.
        bindItemViewHolder(holder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Selects which backing list feeds the adapter. switchListType toggles between the two values.
     */
    public enum MsgListType {
        CHAT,
        NOTICE;
    }

    /**
     * timestamp holds seconds; bindItemViewHolder multiplies it by 1000 before formatting.
     */
    public static class ListItemInfo {
        public long itemId;
        public long timestamp;
    }

    /**
     * For group chats itemId is a group id, otherwise a contact user id; markItemRead uses isGroup
     * to pick the matching table.
     */
    public static class ChatListItemInfo extends ListItemInfo {
        public int unReadCount;
        public String lastMessage;
        public boolean isGroup;
        public int memberCount;
        public String contactName;
        public String chatTitle;
        public String circleColor;

        /**
         * Used only for logging; lastMessage is printed in full.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ChatListItemInfo { ");
            builder.append("id = ");
            builder.append(itemId);
            builder.append(", chatTitle = ");
            builder.append(chatTitle);
            builder.append(", contactName = ");
            builder.append(contactName);
            builder.append(", groupMemberCount = ");
            builder.append(memberCount);
            builder.append(", lastMsg = ");
            builder.append(lastMessage);
            builder.append(", isgroup = ");
            builder.append(isGroup);
            builder.append(", unReadMsgCount = ");
            builder.append(unReadCount);
            builder.append(" } ");
            return builder.toString();
        }
    }

    /**
     * One chat message found by a search, with the chat it belongs to.
     */
    public static class MessageItem {
        public long chatId;
        public boolean isGroup;
        public String name;
        public String senderName;
        public String content;
    }

    /**
     * itemId holds the notice's message id. Together with meetingId and source it identifies the
     * stored Notice that deletion and the detail screen work on.
     */
    public static class NoticeListItemInfo extends ListItemInfo {

        public int source;

        public long userId;

        public long meetingId;

        /**
         * Picks the string resource that setNoticeTypeText shows as the row's message.
         */
        public NoticeType noticeType;

        public enum NoticeType {
            INVITE_SCHEDULED,
            INVITE_STARTNOW,
            INVITE_ONGOING,
            MEETING_MISSED,
            MEETING_ENDED,
            NOTACCEPTED
        }

        public Notice.MeetingStatus meetingStatus;

        public String content;
        public long endTime;
        public long startTime;

    }

    /**
     * The fragment is stored first because the activity is read from it. The non-null lists are
     * kept by reference, so the fragment's later edits are visible here directly; a null argument
     * leaves the field null. The adapter starts in CHAT mode.
     */
    public MsgListAdapter(PersonalMessageFragment fragmrent, RecyclerView recyclerView, ArrayList<ChatListItemInfo> chatItems, ArrayList<NoticeListItemInfo> noticeItems) {
        this.fragment = fragmrent;
        this.activity = fragment.getActivity();

        this.recyclerView = recyclerView;

        if (chatItems != null) {
            this.chatItems = chatItems;
        }
        if (noticeItems != null) {
            this.noticeItems = noticeItems;
        }
        this.listType = MsgListType.CHAT;
    }

    /**
     * 从列表移除某一项
     *
     * @param type  要移除项的类型（聊天项、通知项）
     * @param index 要移除项的索引
     */
    public void removeListItem(MsgListType type, int index) {
        // Only the list on screen is notified. Changes to the hidden list are picked up by
        // notifyDataSetChanged in switchListType.
        // The index is the adapter position, which the caller has already reversed.
        if (type == this.listType) {
            // For example, with 5 entries, removing backing index 1 means the caller passes
            // position 5 - 1 - 1 = 3.
            super.notifyItemRemoved(index);
        }
    }

    /**
     * 列表插入一行
     *
     * @param type  要插入项的类型（聊天项、通知项）
     * @param index 要插入行的索引
     */
    public void insertListItem(MsgListType type, int index) {
        // The same rule as removeListItem: the index is the adapter position.
        if (type == this.listType) {
            super.notifyItemInserted(index);
        }
    }

    /**
     * 刷新某一列表
     *
     * @param type 要刷新的列表类型
     */
    public void refreshList(MsgListType type) {
        // A refresh of the hidden list is skipped; switchListType rebinds everything when that
        // list comes on screen.
        if (type == this.listType) {
            super.notifyDataSetChanged();
        }
    }

    /**
     * 切换聊天列表和会议通知列表
     */
    public void switchListType() {
        // Toggles CHAT to NOTICE and NOTICE to CHAT. This happens before the refresh so
        // getItemCount and binding see the new type.
        this.listType = (this.listType == MsgListType.CHAT) ? MsgListType.NOTICE : MsgListType.CHAT;
        recyclerView.removeAllViews();
        // 切换列表刷新列表
        notifyDataSetChanged();

        // Opening the notice list counts as reading it. The newest notice's time is saved on the
        // first cached profile, then the fragment recomputes its badge.
        if (this.listType == MsgListType.NOTICE) {
            //更新红点
            ChatDao profileCache = DatabaseManager.getInstance().getUserCache();
            List<Profile> profileList = null;
            if (profileCache != null) {
                // If the user cache is absent, no profile is loaded and only the badge update
                // runs.
                profileList = profileCache.loadAll();
            }
            if (profileList != null && profileList.size() > 0) {
                // Only the first profile from loadAll is updated.
                markLatestNoticeRead(profileList.get(0));
            }
            this.fragment.updateUnreadBadge();
        }

    }

    public MsgListType getListType() {
        return listType;
    }

    /**
     * Also passed as the caller tag to the IMSocketHelper calls below.
     */
    private static final String LOG_TAG = "MsgListAdapter";
    /**
     * Reads the entry from the tag on the delete button's parent, so the button must be a direct
     * child of the row view that bindItemViewHolder tags. Chat and notice entries take separate
     * paths.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View parent = (View) view.getParent();
            switch (view.getId()) {
                case R.id.item_chatlist_tv_delbtn:
                    if (parent.getTag() instanceof ChatListItemInfo) {

                        ChatListItemInfo selectedItem = (ChatListItemInfo) parent.getTag();
                        // The socket call takes the group flag as 1 or 0. hidden carries the same
                        // flag to markItemRead, where it picks the group or contact table.
                        final int isGroup = selectedItem.isGroup ? 1 : 0;
                        final long itemId = selectedItem.itemId;
                        final boolean hidden = selectedItem.isGroup;
                        //  删除卡片
                        fragment.removeChatItem(hidden, itemId);
                        //  调用删除接口
                        IMSocketHelper.getInstance().setUnread(LOG_TAG, isGroup,
                                                               selectedItem.itemId,
                                                               new IMSocketHelper.ResultCallback<Boolean>() {
                                                                   @Override
                                                                   public void onResult(int resultCode, Boolean isSuccess) {
                                                                       // The callback marks the record hidden whenever the
                                                                       // fragment's view is ready, regardless of resultCode
                                                                       // or isSuccess.
                                                                       if (fragment.isViewReady()) {
                                                                           markItemRead(itemId, hidden);
                                                                       }
                                                                   }
                                                               });

                    } else if (parent.getTag() instanceof NoticeListItemInfo) {

                        NoticeListItemInfo noticeListItemInfo = (NoticeListItemInfo) parent.getTag();
                        final long meetingId = noticeListItemInfo.meetingId;
                        final long messageId = noticeListItemInfo.itemId;
                        final int source = noticeListItemInfo.source;
                        //  删除卡片
                        fragment.removeNoticeItem(messageId, meetingId, source);
                        //  调用删除接口
                        List<Notice> noticeList = DatabaseManager.getInstance().getNoticeCache().queryWhere(
                                NoticeDao.Properties.MeetingId.eq(noticeListItemInfo.meetingId),
                                NoticeDao.Properties.MessageId.eq(noticeListItemInfo.itemId),
                                NoticeDao.Properties.Source.eq(noticeListItemInfo.source));
                        if (noticeList != null && noticeList.size() > 0) {
                            Notice notice = noticeList.get(0);
                            IMSocketHelper.getInstance().deleteNotice(LOG_TAG, notice,
                                                                      new IMSocketHelper.ResultCallback<Boolean>() {
                                                                          @Override
                                                                          public void onResult(int resultCode,
                                                                                               Boolean result) {
                                                                              // As with chats, the local notice is hidden once the
                                                                              // callback runs, provided the view is still ready.
                                                                              if (fragment.isViewReady()) {
                                                                                  markNoticeRead(meetingId, messageId);
                                                                              }
                                                                          }
                                                                      });
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Declared after the listeners, but they only read it at click time, after the constructor has
     * set it.
     */
    private PersonalMessageFragment fragment;
    /**
     * Attached to the live-support row in every holder; both bind methods keep that row hidden.
     */
    private View.OnClickListener liveSupportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LiveSupportManager.getInstance().showConversations();
        }
    };
    /**
     * Like the delete listener, this reads the entry from the clicked view's parent tag. A chat
     * entry opens IMChatActivity and a notice entry opens NoticeDetailsActivity, each with
     * identifying extras.
     */
    private View.OnClickListener itemDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            View parent = (View) view.getParent();
            Object object = parent.getTag();
            if (object != null) {
                if (object instanceof ChatListItemInfo) {

                    ChatListItemInfo itemInfo = (ChatListItemInfo) object;

                    LogUtil.logDebug(LOG_TAG,
                                     String.format(AppState.locale,
                                                   "id = %d, title = %s, content = %s",
                                                   itemInfo.itemId,
                                                   itemInfo.chatTitle,
                                                   itemInfo.lastMessage));

                    Intent intent = new Intent(activity, IMChatActivity.class);
                    intent.putExtra("isGroupChat ", itemInfo.isGroup);
                    intent.putExtra("chatId ", itemInfo.itemId);
                    intent.putExtra("chatTitle ", itemInfo.chatTitle);
                    activity.startActivity(intent);
                    // Slides the new screen in while the list fades out.
                    activity.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);

                } else if (object instanceof NoticeListItemInfo) {

                    NoticeListItemInfo noticeItem = (NoticeListItemInfo) object;
                    LogUtil.logDebug(LOG_TAG,
                                     String.format(AppState.locale,
                                                   "id = %d, title = %s, msgtype = (%d) %s ",
                                                   noticeItem.itemId,
                                                   NameUtils.getDisplayName(noticeItem.userId),
                                                   noticeItem.noticeType.ordinal(),
                                                   noticeItem.noticeType.name()));
                    // The detail screen receives the same meeting id, message id and source triple
                    // that deletion uses to find the stored notice.
                    Intent intent = new Intent(activity, NoticeDetailsActivity.class);
                    intent.putExtra("meetingid", noticeItem.meetingId);
                    intent.putExtra("msgid", noticeItem.itemId);
                    intent.putExtra("source", noticeItem.source);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.tran_rl_in,
                                                       android.R.anim.fade_out);
                }
            }
        }
    };


    /**
     * viewType is ignored: every row inflates item_chat_list, and the holder attaches its click
     * listeners once, here.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View convertView;
        ItemViewHolder itemViewHolder;

        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list,
                                                                       parent,
                                                                       false);

        itemViewHolder = new ItemViewHolder(convertView);

        return itemViewHolder;
    }

    /**
     * Maps the adapter position to the reversed backing index. With 4 entries, position 0 reads
     * index 3 and position 3 reads index 0.
     */
    public void bindItemViewHolder(ItemViewHolder itemViewHolder, int position) {

        ListItemInfo item = null;

        int itemPosition = position;

        // 列表按倒序显示
        switch (this.listType) {
            case CHAT:
                // Both branches bind the same way; only the tablet branch checks the chat list for
                // null.
                if (DeviceUtils.isTablet()) {
                    if (this.chatItems != null) {
                        item = this.chatItems.get(this.chatItems.size() - itemPosition - 1);
                        bindChatItem((ChatListItemInfo) item, itemViewHolder, position);
                    }
                } else {
                    item = this.chatItems.get(this.chatItems.size() - itemPosition - 1);
                    bindChatItem((ChatListItemInfo) item, itemViewHolder, position);
                }
                break;
            case NOTICE:
                if (this.noticeItems != null) {
                    item = this.noticeItems.get(this.noticeItems.size() - itemPosition - 1);
                    bindNoticeItem((NoticeListItemInfo) item, itemViewHolder, position);
                }
                break;
            default:
                break;
        }

        // The tag is what the click listeners read back. If nothing was bound, the row keeps its
        // previous tag and time text.
        if (item != null) {
            // 在列表项中保存数据实体
            itemViewHolder.itemView.setTag(item);

            //  显示时间
            long currentTime = item.timestamp * 1000;
            // Three bands, checked in order: at or after todayStartTime shows the time only;
            // otherwise at or after todayEndTime uses dayFormat; anything earlier uses dateFormat.
            if (currentTime >= PersonalMessageFragment.todayStartTime) { //  今天
                itemViewHolder.timeView.setText(timeOnlyFormat.format(currentTime));
            } else if (currentTime >= PersonalMessageFragment.todayEndTime) { //  昨天
                itemViewHolder.timeView.setText(dayFormat.format(currentTime));
            } else { //  以前的天
                itemViewHolder.timeView.setText(dateFormat.format(currentTime));
            }
        }

    }

    /**
     * Holders are reused across both lists, so every view a chat row may change is reset here. The
     * avatar colour, avatar text and title all come from userId, and notices never show a member
     * count or unread badge.
     */
    private void bindNoticeItem(NoticeListItemInfo item, ItemViewHolder itemViewHolder, int offset) {

        itemViewHolder.liveSupportView.setVisibility(View.GONE);
        itemViewHolder.itemLayout.setVisibility(View.VISIBLE);


        //  显示删除按钮
        itemViewHolder.deleteButton.setVisibility(View.VISIBLE);

        //  显示纯颜色的单头像
        ((OldColorCircleView) itemViewHolder.singleAvatarView).setCircleBackgroundColor(NameUtils.getAvatarColor(item.userId));
        ((OldColorCircleView) itemViewHolder.singleAvatarView).setText(NameUtils.getDisplayName(item.userId));
        itemViewHolder.singleAvatarView.setVisibility(View.VISIBLE);
        itemViewHolder.groupAvatarView.setVisibility(View.INVISIBLE);

        itemViewHolder.nameView.setText(NameUtils.getDisplayName(item.userId));
        // The display name is passed along only because the NOTACCEPTED text needs it as a format
        // argument.
        setNoticeTypeText(itemViewHolder.messageView, item.noticeType, NameUtils.getDisplayName(item.userId));
        itemViewHolder.memberCountView.setVisibility(View.INVISIBLE);

        itemViewHolder.unreadCountView.setVisibility(View.GONE);
    }

    /**
     * Sets a fixed string resource for each notice type. Only NOTACCEPTED formats its resource
     * with the given name, and any other value clears the text.
     */
    private void setNoticeTypeText(TextView item, NoticeListItemInfo.NoticeType noticeType, String nameStrig) {
        switch (noticeType) {
            case INVITE_SCHEDULED:
                item.setText(R.string.EZ00659);
                break;

            case INVITE_STARTNOW:
                item.setText(R.string.EZ00794);
                break;

            case INVITE_ONGOING:
                item.setText(R.string.EZ00660);
                break;

            case MEETING_MISSED:
                item.setText(R.string.EZ00662);
                break;

            case MEETING_ENDED:
                item.setText(R.string.EZ00087);
                break;

            case NOTACCEPTED:
                // Uses the fragment's resources to fill the NOTACCEPTED format with the name.
                item.setText(fragment.getResources().getString(R.string.EZ00497, nameStrig));
                break;

            default:
                item.setText("");
                break;
        }
    }

    /**
     * Visibility is set on both branches because a recycled holder may last have shown a group, a
     * single chat or a notice.
     */
    private void bindChatItem(ChatListItemInfo item, ItemViewHolder itemViewHolder, int offset) {

        LogUtil.logError(LOG_TAG, "bindChatListView position= " + offset);

        itemViewHolder.liveSupportView.setVisibility(View.GONE);
        itemViewHolder.itemLayout.setVisibility(View.VISIBLE);

        //  显示删除按钮
        itemViewHolder.deleteButton.setVisibility(View.VISIBLE);

        // Single chat: the avatar circle uses the entry's own colour and title, and the member
        // count is removed from layout.
        if (!item.isGroup) {
            //  显示纯颜色的单头像
            ((OldColorCircleView) itemViewHolder.singleAvatarView).setCircleBackgroundColor(item.circleColor);
            ((OldColorCircleView) itemViewHolder.singleAvatarView).setText(item.chatTitle);
            itemViewHolder.singleAvatarView.setVisibility(View.VISIBLE);
            itemViewHolder.groupAvatarView.setVisibility(View.INVISIBLE);
            itemViewHolder.memberCountView.setVisibility(View.GONE);
            itemViewHolder.messageView.setText(item.lastMessage);
        } else {
            // Group chat: 12 members gives the text " (12)" beside the title.
            itemViewHolder.memberCountView.setVisibility(View.VISIBLE);
            itemViewHolder.memberCountView.setText(String.format(AppState.locale,
                                                                 " (%d)",
                                                                 item.memberCount));
            //  显示规则头像
            itemViewHolder.groupAvatarView.setVisibility(View.VISIBLE);
            itemViewHolder.singleAvatarView.setVisibility(View.INVISIBLE);
            String messageStr = item.lastMessage;
            // With a sender name, a group row reads "sender: text"; with an empty name it shows
            // only the message.
            if (item.isGroup && !TextUtils.isEmpty(item.contactName)) {
                messageStr = String.format("%s: %s", item.contactName, item.lastMessage);
            }
            itemViewHolder.messageView.setText(messageStr);
        }

        itemViewHolder.nameView.setText(item.chatTitle);

        // Badge text: 5 shows "5", while 99 and 150 both show "99+". Zero or fewer hides the
        // badge.
        if (item.unReadCount > 0) {
            itemViewHolder.unreadCountView.setVisibility(View.VISIBLE);
            // 最大显示 99+
            String unReadCount = item.unReadCount >= 99 ?
                    "99+" : (item.unReadCount + "");
            itemViewHolder.unreadCountView.setText(unReadCount);
        } else {
            itemViewHolder.unreadCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Besides counting, each call resets the header and empty views: CHAT hides both, and NOTICE
     * shows the empty view only when there are no notices. Tablet and phone return the same chat
     * count.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        switch (this.listType) {
            case CHAT:
                emptyView.setVisibility(View.GONE);
                headerView.setVisibility(View.GONE);

                count = DeviceUtils.isTablet() ? this.chatItems.size() : this.chatItems.size();
                break;
            case NOTICE:
                headerView.setVisibility(View.GONE);
                if(this.noticeItems.size() == 0){
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }
                count = this.noticeItems.size();
                break;
            default:
                break;
        }

        return count;
    }

    /**
     * Must be set before the first getItemCount call.
     */
    public void setHeaderView(View view) {
        this.headerView = view;
    }

    /**
     * Must be set before the first getItemCount call.
     */
    public void setEmptyView(View view) {
        this.emptyView = view;
    }

    /**
     * An inner class, so it can reach the adapter's listeners. They are attached once per holder,
     * and rebinding only changes the contents.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView deleteButton;

        RelativeLayout itemLayout;

        View singleAvatarView;

        View groupAvatarView;

        TextView nameView;

        TextView memberCountView;

        TextView messageView;

        TextView timeView;

        TextView unreadCountView;

        RelativeLayout liveSupportView;

        ItemViewHolder(View view) {
            super(view);
            // Looked up first because most child views are found inside this layout.
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_chatlist);
            //  检查view关联性
            View fatherView = (View) itemLayout.getParent();
            // itemDetailClickListener reads the tag from this layout's parent, and
            // bindItemViewHolder tags the root view, so the two must be the same view. A mismatch
            // is only logged.
            if (fatherView.getId() != view.getId()) {
                LogUtil.logError(LOG_TAG, "这个控件的父控件一定要是id=" + view.getId() + "的那一个");
            }
            deleteButton = (TextView) view.findViewById(R.id.item_chatlist_tv_delbtn);
            singleAvatarView = itemLayout.findViewById(R.id.item_chatlist_tv_chat_avatar_single);
            groupAvatarView = itemLayout.findViewById(R.id.item_chatlist_tv_chat_avatar_group);
            nameView = (TextView) itemLayout.findViewById(R.id.item_chatlist_tv_chat_name);
            memberCountView = (TextView) itemLayout.findViewById(R.id.item_chatlist_tv_member_count);
            messageView = (TextView) itemLayout.findViewById(R.id.item_chatlist_tv_message);
            timeView = (TextView) itemLayout.findViewById(R.id.item_chatlist_tv_time);
            unreadCountView = (TextView) itemLayout.findViewById(R.id.item_chatlist_tv_unread_msg_count);

            // The live-support row sits beside itemLayout in the same root.
            liveSupportView = (RelativeLayout) view.findViewById(R.id.item_livesupport);
            liveSupportView.setOnClickListener(liveSupportClickListener);

            // The choice is fixed when the holder is created.
            itemLayout.setOnClickListener((itemClickListener == null) ?
                    itemDetailClickListener : itemClickListener);
            deleteButton.setOnClickListener(deleteClickListener);
        }
    }

    /**
     * Hides the local notice matched by message and meeting id. If none is stored yet, it fetches
     * notices for every source since the account profile's createTime, then tries the lookup again
     * when the fetch reports what == 0. With no profile for the account, nothing happens.
     */
    private void markNoticeRead(long meetingId, long messageId) {
        List<Notice> noticeList = DatabaseManager.getInstance().getNoticeCache()
                .queryWhere(NoticeDao.Properties.MessageId.eq(messageId),
                                                           NoticeDao.Properties.MeetingId.eq(meetingId));
        if (noticeList != null && noticeList.size() > 0) {
            Notice notice = noticeList.get(0);
            notice.setHidden(true);
            DatabaseManager.getInstance().getNoticeCache().update(notice);
        } else {

            LinkedList<Integer> sourceList = new LinkedList<>();
            // 所有类型消息日志，需要拉取
            for (ImBase.MsgSource msgSource : ImBase.MsgSource.values()) {
                sourceList.add(msgSource.getNumber());
            }

            //  获取当前账户的timestamp
            List<Profile> profileList = DatabaseManager.getInstance()
                    .getUserCache().queryByUserId(
                            UserManager.native_getAccountUserId());
            if (profileList != null && profileList.size() > 0) {
                Profile profile = profileList.get(0);
                // The profile's creation time is the lower bound passed to fetchNotices.
                long timestamp = profile.getCreateTime();
                //  读取通知事件

                DatabaseManager.getInstance().fetchNotices(sourceList,
                                                           timestamp,
                                                           new Handler(new Handler.Callback() {
                                                               @Override
                                                               public boolean handleMessage(Message msg) {
                                                                   switch (msg.what) {
                                                                       // Only message code 0 triggers the second lookup;
                                                                       // any other code leaves the notice unchanged.
                                                                       case 0:

                                                                           //  明确是成功的才标记已读，但是只要在数据库中找到记录就可以标注已读
                                                                           List<Notice> noticeList = DatabaseManager.getInstance().getNoticeCache().queryWhere(
                                                                                   NoticeDao.Properties.MessageId.eq(messageId),
                                                                                   NoticeDao.Properties.MeetingId.eq(meetingId)
                                                                           );
                                                                           if (noticeList != null && noticeList.size() > 0) {
                                                                               Notice notice = noticeList.get(0);
                                                                               notice.setHidden(true);
                                                                               DatabaseManager.getInstance().getNoticeCache().update(notice);
                                                                           }

                                                                           break;
                                                                       default:
                                                                           break;
                                                                   }
                                                                   // Returning false passes the message on to the
                                                                   // Handler's own handleMessage, which this Handler
                                                                   // does not override.
                                                                   return false;
                                                               }
                                                           }));
            }


        }
    }

    /**
     * 已读对应通知
     */
    public void markLatestNoticeRead(Profile profile) {

        if (noticeItems != null && noticeItems.size() > 0) {
            NoticeListItemInfo noticeListItemInfo = noticeItems.get(noticeItems.size() - 1);

            //更新时间
            updateLastReadTime(profile, noticeListItemInfo.timestamp);
        }
    }


    /**
     * Only moves forward. With 200 stored, 150 leaves it unchanged and 250 is saved. The new value
     * is written through the user cache.
     */
    public void updateLastReadTime(Profile profile, long timeStamp) {
        //更新时间
        if (timeStamp > profile.getUpdateTime()) {
            profile.setUpdateTime(timeStamp);
            DatabaseManager.getInstance().getUserCache().update(profile);
        }
    }

    /**
     * hidden selects the table: true looks up a group by id, false a contact by user id. The first
     * match is hidden and its new-message count cleared; with no match nothing is written.
     */
    private void markItemRead(long itemId, boolean hidden) {
        if (hidden) {
            List<Group> groupList = DatabaseManager.getInstance().getGroupCache().queryByGroupId(itemId);
            if (groupList != null && groupList.size() > 0) {
                Group group = groupList.get(0);
                group.setHide(true);
                //  清除未读数
                group.setNewmsgcount(0);
                DatabaseManager.getInstance().getGroupCache().update(group);
            }
        } else {
            List<Contacts> chatList = DatabaseManager.getInstance().getContactCache().queryByUserId(itemId);
            if (chatList != null && chatList.size() > 0) {
                Contacts item = chatList.get(0);
                item.setHidden(true);
                //  清除未读数
                item.setNewMsgCount(0);
                DatabaseManager.getInstance().getContactCache().update(item);
            }
        }
    }
}
