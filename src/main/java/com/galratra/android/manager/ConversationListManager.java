package com.galratra.android.manager;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.gen.ContactsDao;
import com.galratra.android.database.gen.GroupDao;
import com.galratra.android.database.tools.ChatDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话管理类
 */
public class ConversationListManager {

    private static ConversationListManager sInstance;
    private List<ConversationListListener> listeners = new ArrayList<>();

    private ConversationListManager() {
    }

    public static ConversationListManager getInstance() {
        if (sInstance == null) {
            synchronized (ConversationListManager.class) {
                if (sInstance == null) {
                    sInstance = new ConversationListManager();
                }
            }
        }
        return sInstance;
    }

    private AppEntry context;

    public interface ConversationListListener {
        void onConversationsChanged(List<ConversationItem> conversationList);
    }

    /**
     * Builds one item per unread message of contacts, taking only the newest getNewMsgCount
     * messages from each list.
     */
    public List<ConversationItem> getContacts() {
        List<ConversationItem> conversationItems = new ArrayList<>();

        ChatDao<Contacts, ?> chatDao = DatabaseManager.getInstance().getContactCache();
        List<Contacts> tempContacts = null;
        if (chatDao != null) {
            // Query on NewMsgCount against 0, meant to pick contacts with unread messages.
            tempContacts = chatDao.query(ContactsDao.Properties.NewMsgCount.gt(0));
        }

        if (tempContacts != null && !tempContacts.isEmpty())
            for (Contacts contactItem : tempContacts) {
                List<Message2> messages;

                List<Message2> messageList = contactItem.getMessages();
                // The last N entries are taken as the unread ones, so the list is assumed oldest
                // first.
                if (messageList.size() > contactItem.getNewMsgCount()) {
                    messages = messageList.subList(messageList.size() - contactItem.getNewMsgCount(),
                            messageList.size());
                } else {
                    messages = messageList;
                }

                // Never true here; messageList.size() above would already throw on null.
                if (messages == null) {
                    continue;
                }

                List<ConversationItem> newMessages = new ArrayList<>();
                for (Message2 message : messages
                        ) {
                    newMessages.add(new ConversationItem(contactItem.getFullName(), message));
                }
                conversationItems.addAll(newMessages);
            }

        for (ConversationItem conversationItem : conversationItems
                ) {
            if (conversationItem != null) {
                // Message type 5 gets a fixed display name; context is never assigned in this
                // class, so this line throws when reached.
                if (conversationItem.getContact().getMsgtype() == 5) {
                    conversationItem.setDisplayName(context.getResources().getString(R.string.EZ00820));
                } else {
                    conversationItem.setDisplayName(conversationItem.getDisplayName());
                }
            }
        }

        return conversationItems;
    }

    /**
     * Same unread extraction as getContacts, applied to groups.
     */
    private List<ConversationItem> getGroups() {
        List<ConversationItem> conversationItems = new ArrayList<>();

        ChatDao<Group, ?> chatDao = DatabaseManager.getInstance().getGroupCache();
        List<Group> tempGroups = null;
        if (chatDao != null) {
            tempGroups = chatDao.query(GroupDao.Properties.Newmsgcount.gt(0));
        }

        if (tempGroups != null && !tempGroups.isEmpty())
            for (Group groupItem : tempGroups) {
                List<Message2> messages;

                List<Message2> messageList = groupItem.getMessageList();
                if (messageList.size() > groupItem.getNewmsgcount()) {
                    messages = messageList.subList(messageList.size() - groupItem.getNewmsgcount(),
                            messageList.size());
                } else {
                    messages = messageList;
                }

                if (messages == null) {
                    continue;
                }

                List<ConversationItem> newMessages = new ArrayList<>();
                for (Message2 message : messages
                        ) {
                    newMessages.add(new ConversationItem(groupItem.getGroupname(), message));
                }
                conversationItems.addAll(newMessages);
            }

        for (ConversationItem conversationItem : conversationItems
                ) {
            if (conversationItem != null) {
                if (conversationItem.getContact().getMsgtype() == 5) {
                    conversationItem.setDisplayName(context.getResources().getString(R.string.EZ00820));
                } else {
                    conversationItem.setDisplayName(conversationItem.getDisplayName());
                }
            }
        }

        return conversationItems;
    }

    private List<ConversationItem> sortedList;

    public List<ConversationItem> getAllConversations() {
        List<ConversationItem> items = new ArrayList<>();
        items.addAll(getContacts());
        items.addAll(getGroups());
        // Newest first by timestamp.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTime((ConversationItem) o1, (ConversationItem) o2);
            }

            public int compareTime(ConversationItem item1, ConversationItem item2) {
                // Casting a long difference to int can overflow for gaps over about 24.8 days,
                // flipping the order.
                return (int) (item2.getTimeMillis() - item1.getTimeMillis());
            }
        });
        sortedList = items;
        return items;
    }

    private void notifyListeners(List<ConversationItem> conversations) {
        for (ConversationListListener listener : listeners) {
            if (listener != null) {
                listener.onConversationsChanged(conversations);
            }
        }
    }

    /**
     * Rebuilds the whole list on every change; the message argument is unused.
     */
    public void onContactChanged(final Message2 message) {
        notifyListeners(getAllConversations());
    }

    public static class ConversationItem {
        private String displayName;
        private String ownerId;
        private Message2 contact;

        /**
         * ownerId receives the contact or group display name.
         */
        public ConversationItem(String ownerId, Message2 message) {
            this.ownerId = ownerId;
            this.contact = message;
        }

        public String getDisplayName() {
            // Returns the message text, not the displayName field that setDisplayName writes.
            return contact.getContent();
        }

        public long getTimeMillis() {
            // Message time is stored in seconds; e.g. 1000 becomes 1000000 ms.
            return contact.getTime() * 1000L;
        }

        public Message2 getContact() {
            return contact;
        }

        private void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }

}
