package com.galratra.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.adapter.MsgListAdapter;
import com.galratra.android.adapter.MsgListAdapter.ChatListItemInfo;
import com.galratra.android.adapter.MsgListAdapter.NoticeListItemInfo;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.bean.Notice;
import com.galratra.android.database.bean.Profile;
import com.galratra.android.database.tools.ChatDao;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.utils.NameUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Chats tab of the home screen: the conversations with contacts and groups, and the meeting
 * notices, both read from the local database and kept oldest first for MsgListAdapter, which shows
 * them newest first. A row opens IMChatActivity or NoticeDetailsActivity.
 */
public class PersonalMessageFragment extends Fragment implements View.OnClickListener {

    /**
     * Start of today and of yesterday in milliseconds, for the adapter's time labels.
     */
    public static long todayStartTime;
    public static long todayEndTime;

    private final ArrayList<ChatListItemInfo> chatItems = new ArrayList<>();
    private final ArrayList<NoticeListItemInfo> noticeItems = new ArrayList<>();
    private final Comparator<MsgListAdapter.ListItemInfo> byTime = new Comparator<MsgListAdapter.ListItemInfo>() {
        @Override
        public int compare(MsgListAdapter.ListItemInfo a, MsgListAdapter.ListItemInfo b) {
            return a.timestamp < b.timestamp ? -1 : (a.timestamp == b.timestamp ? 0 : 1);
        }
    };
    private MsgListAdapter adapter;
    private TextView chatTab;
    private TextView noticeTab;
    private View noticeBadge;
    /**
     * 2 shows the notices, anything else the chats.
     */
    private int listMode;

    public static String getFragmentTag() {
        return "PersonalMessageFragment";
    }

    public static PersonalMessageFragment newInstance() {
        return new PersonalMessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_message, container, false);
        chatTab = (TextView) view.findViewById(R.id.msg_tab_chat);
        noticeTab = (TextView) view.findViewById(R.id.msg_tab_notice);
        noticeBadge = view.findViewById(R.id.msg_notice_badge);
        chatTab.setOnClickListener(this);
        noticeTab.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.msg_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MsgListAdapter(this, recyclerView, chatItems, noticeItems);
        adapter.setHeaderView(view.findViewById(R.id.msg_list_header));
        adapter.setEmptyView(view.findViewById(R.id.msg_list_empty));
        recyclerView.setAdapter(adapter);
        loadChats();
        loadNotices();
        applyListMode();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    public boolean isViewReady() {
        return adapter != null && isAdded();
    }

    @Override
    public void onClick(View v) {
        setListMode(v == noticeTab ? 2 : 0);
    }

    public void setListMode(int mode) {
        listMode = mode;
        if (isViewReady()) {
            applyListMode();
        }
    }

    private void applyListMode() {
        MsgListAdapter.MsgListType wanted = listMode == 2 ? MsgListAdapter.MsgListType.NOTICE : MsgListAdapter.MsgListType.CHAT;
        if (adapter.getListType() != wanted) {
            adapter.switchListType();
        }
        chatTab.setSelected(wanted == MsgListAdapter.MsgListType.CHAT);
        noticeTab.setSelected(wanted == MsgListAdapter.MsgListType.NOTICE);
        updateUnreadBadge();
    }

    public void reloadBothLists() {
        refreshChatList();
        refreshNoticeList();
    }

    public void refreshChatList() {
        if (isViewReady()) {
            loadChats();
            adapter.refreshList(MsgListAdapter.MsgListType.CHAT);
        }
    }

    public void refreshNoticeList() {
        if (isViewReady()) {
            loadNotices();
            adapter.refreshList(MsgListAdapter.MsgListType.NOTICE);
            updateUnreadBadge();
        }
    }

    /**
     * Takes the chat with the contact (or group, when isGroup) of that id off the list.
     */
    public void removeChatItem(boolean isGroup, long id) {
        for (int i = 0; i < chatItems.size(); i++) {
            ChatListItemInfo item = chatItems.get(i);
            if (item.isGroup == isGroup && item.itemId == id) {
                // The adapter shows the list reversed.
                int position = chatItems.size() - 1 - i;
                chatItems.remove(i);
                adapter.removeListItem(MsgListAdapter.MsgListType.CHAT, position);
                return;
            }
        }
    }

    public void removeNoticeItem(long messageId, long meetingId, int source) {
        for (int i = 0; i < noticeItems.size(); i++) {
            NoticeListItemInfo item = noticeItems.get(i);
            if (item.itemId == messageId && item.meetingId == meetingId && item.source == source) {
                int position = noticeItems.size() - 1 - i;
                noticeItems.remove(i);
                adapter.removeListItem(MsgListAdapter.MsgListType.NOTICE, position);
                updateUnreadBadge();
                return;
            }
        }
    }

    /**
     * The badge shows while a notice is newer than the read time kept on the account profile.
     */
    public void updateUnreadBadge() {
        if (noticeBadge == null) {
            return;
        }
        long readTime = 0;
        ChatDao userCache = DatabaseManager.getInstance().getUserCache();
        List<Profile> profiles = userCache == null ? null : userCache.loadAll();
        if (profiles != null && !profiles.isEmpty()) {
            readTime = profiles.get(0).getUpdateTime();
        }
        boolean unread = false;
        for (NoticeListItemInfo item : noticeItems) {
            if (item.timestamp > readTime) {
                unread = true;
                break;
            }
        }
        noticeBadge.setVisibility(unread ? View.VISIBLE : View.GONE);
    }

    private static void updateDayBounds() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        todayStartTime = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, -1);
        todayEndTime = day.getTimeInMillis();
    }

    /**
     * One row per contact or group that has messages and is not hidden, with its newest message.
     */
    private void loadChats() {
        updateDayBounds();
        chatItems.clear();
        ChatDao contactCache = DatabaseManager.getInstance().getContactCache();
        List<Contacts> contacts = contactCache == null ? null : contactCache.loadAll();
        if (contacts != null) {
            for (Contacts contact : contacts) {
                List<Message2> messages = contact.getMessages();
                if (contact.isHide() || messages == null || messages.isEmpty()) {
                    continue;
                }
                ChatListItemInfo item = newChatItem(messages.get(messages.size() - 1));
                item.itemId = contact.getId();
                item.chatTitle = contact.getDisplayName();
                item.contactName = item.chatTitle;
                item.circleColor = contact.getEmail();
                item.unReadCount = contact.getNewMsgCount();
                chatItems.add(item);
            }
        }
        ChatDao groupCache = DatabaseManager.getInstance().getGroupCache();
        List<Group> groups = groupCache == null ? null : groupCache.loadAll();
        if (groups != null) {
            for (Group group : groups) {
                List<Message2> messages = group.getMessageList();
                if (group.isHide() || messages == null || messages.isEmpty()) {
                    continue;
                }
                Message2 last = messages.get(messages.size() - 1);
                ChatListItemInfo item = newChatItem(last);
                item.itemId = group.getId();
                item.isGroup = true;
                item.memberCount = group.getMemberCount();
                item.chatTitle = group.getGroupname();
                item.contactName = NameUtils.getDisplayName(last.getFromid());
                item.unReadCount = group.getNewmsgcount();
                chatItems.add(item);
            }
        }
        Collections.sort(chatItems, byTime);
    }

    private ChatListItemInfo newChatItem(Message2 last) {
        ChatListItemInfo item = new ChatListItemInfo();
        item.timestamp = last.getTime();
        // Type 5 is a meeting record and is shown by name only.
        item.lastMessage = last.getMsgtype() == 5 ? getString(R.string.EZ00820) : last.getContent();
        return item;
    }

    /**
     * Every notice that was not deleted, typed by its IM message type.
     */
    private void loadNotices() {
        updateDayBounds();
        noticeItems.clear();
        ChatDao noticeCache = DatabaseManager.getInstance().getNoticeCache();
        List<Notice> notices = noticeCache == null ? null : noticeCache.loadAll();
        if (notices != null) {
            for (Notice notice : notices) {
                if (notice.isHidden()) {
                    continue;
                }
                NoticeListItemInfo item = new NoticeListItemInfo();
                item.itemId = notice.getMessageId();
                item.timestamp = notice.getTime();
                item.meetingId = notice.getMeetingId();
                item.source = notice.getSource();
                item.userId = notice.getFromId();
                item.content = notice.getContent();
                item.startTime = notice.getStartTime();
                item.endTime = notice.getEndTime();
                item.meetingStatus = Notice.MeetingStatus.valueOf(notice.getState());
                item.noticeType = noticeType(notice.getMsgType());
                noticeItems.add(item);
            }
        }
        Collections.sort(noticeItems, byTime);
    }

    /**
     * 256 is an invitation to a running meeting, 257 the answer to one, 258 and 260 a scheduled
     * meeting, 263 a meeting that started and 264 one that ended.
     */
    private static NoticeListItemInfo.NoticeType noticeType(int msgType) {
        switch (msgType) {
            case 256:
                return NoticeListItemInfo.NoticeType.INVITE_STARTNOW;
            case 257:
                return NoticeListItemInfo.NoticeType.NOTACCEPTED;
            case 263:
                return NoticeListItemInfo.NoticeType.INVITE_ONGOING;
            case 264:
                return NoticeListItemInfo.NoticeType.MEETING_ENDED;
            default:
                return NoticeListItemInfo.NoticeType.INVITE_SCHEDULED;
        }
    }
}
