/*
 * Runs keyword searches over local caches and keeps a short list of recent search keywords. search
 * schedules a runnable on the main-thread handler. When it fires, the runnable calls onStartSearch
 * and starts a worker thread that runs the chosen find methods. deliver posts the lists back to
 * the main thread, but only when no newer search or cancelSearch has moved the generation counter
 * on. init must be called before searching or touching the history, because both read the stored
 * Context.
 */
package com.galratra.android.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galratra.android.adapter.MsgListAdapter;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Searches the local caches for a keyword (case-insensitive, any part of a name): meetings (type
 * 1, by subject, host or description), chat messages (2, by text), contacts (4, by name, alias or
 * email) and groups (8, by name). A search runs after a delay on a worker thread; a newer search
 * or cancelSearch drops the results of the older one. Also keeps the recent search keywords.
 */
public class SearchManager {

    /**
     * The types are bit flags that can be combined, so 1 | 4 = 5 searches meetings and contacts.
     */
    public static final int TYPE_MEETING = 1;
    public static final int TYPE_MESSAGE = 2;
    public static final int TYPE_CONTACT = 4;
    public static final int TYPE_GROUP = 8;

    /**
     * The maximum number of history keywords kept; older ones are dropped from the end.
     */
    private static final int MAX_HISTORY = 10;

    private static final SearchManager instance = new SearchManager();

    /**
     * The delayed start and the delivery of results both run on the main thread through this
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by init; prefs and findMeetings fail until it is set.
     */
    private Context context;
    /**
     * The list is held by reference, not copied, so its contents are checked when results arrive
     * rather than when it is set.
     */
    private List<Activity> activities;
    /**
     * The scheduled runnable while its delay is still running; null once it has started or been
     * cancelled.
     */
    private Runnable pending;
    /**
     * Raised by every cancelSearch. A search remembers the value it started with, and deliver
     * drops results whose value no longer matches.
     */
    private int generation;

    public static SearchManager getInstance() {
        return instance;
    }

    public void init(Application app) {
        context = app;
    }

    /**
     * The app's live activities; results are dropped once none is left.
     */
    public void setActivities(ArrayList<Activity> activities) {
        this.activities = activities;
    }

    /**
     * Starts a search of the types in the bit mask after delayMs, if the trimmed keyword has at
     * least minLength characters. A null callback searches nothing.
     */
    public void search(int minLength, final int types, String keyword, long delayMs, final SearchCallback callback) {
        // The cancel comes first, so even a rejected search, for example one with a null callback
        // or a short keyword, still discards the previous search.
        cancelSearch();
        // For example, " Team " becomes "team"; null becomes empty.
        final String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.getDefault());
        // With minLength 0, an empty keyword goes ahead, and since every text contains the empty
        // string, it matches every item whose text is not null.
        if (callback == null || key.length() < minLength) {
            return;
        }
        // The id is read after cancelSearch has raised the counter, so it is the current
        // generation.
        final int id = generation;
        pending = new Runnable() {
            @Override
            public void run() {
                // Once the runnable starts, cancelSearch can no longer stop the thread; it can
                // only make deliver throw the results away.
                pending = null;
                callback.onStartSearch();
                // The lookups run on a new thread for each search, off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Types that were not asked for pass null, and deliver skips their
                        // callbacks; types = 2 runs findMessages only.
                        deliver(id, types, callback, (types & TYPE_MEETING) != 0 ? findMeetings(key) : null,
                                (types & TYPE_MESSAGE) != 0 ? findMessages(key) : null,
                                (types & TYPE_CONTACT) != 0 ? findContacts(key) : null,
                                (types & TYPE_GROUP) != 0 ? findGroups(key) : null);
                    }
                }).start();
            }
        };
        handler.postDelayed(pending, delayMs);
    }

    public void cancelSearch() {
        generation++;
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }

    private void deliver(final int id, final int types, final SearchCallback callback, final List<MRMeeting> meetings,
                         final List<MsgListAdapter.MessageItem> messages, final List<Contacts> contacts,
                         final List<Group> groups) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A stale or orphaned result returns before onFinishSearch, so that callback is
                // skipped for a dropped search.
                if (id != generation || activities == null || activities.isEmpty()) {
                    return;
                }
                // Each type found is reported in both forms; messages are grouped into chats only
                // for onMessageCallback.
                if (meetings != null) {
                    callback.onMeetingCallback(0, meetings);
                    callback.onMeetingResult(TYPE_MEETING, meetings);
                }
                if (messages != null) {
                    callback.onMessageCallback(0, toChats(messages));
                    callback.onMessageResult(TYPE_MESSAGE, messages);
                }
                if (contacts != null) {
                    callback.onContactCallback(0, contacts);
                    callback.onContactResult(TYPE_CONTACT, contacts);
                }
                if (groups != null) {
                    callback.onGroupCallback(0, groups);
                    callback.onGroupResult(TYPE_GROUP, groups);
                }
                callback.onFinishSearch(0);
            }
        });
    }

    /**
     * The key must already be lowercase, since only the text is lowered here; a null text never
     * matches.
     */
    private static boolean matches(String text, String key) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(key);
    }

    private List<MRMeeting> findMeetings(String key) {
        List<MRMeeting> result = new ArrayList<MRMeeting>();
        String account = LoginParam.native_getCurrentLoginAccount();
        // caches 0, 1 and 2: ongoing, history and scheduled meetings
        for (int cache = 0; cache <= 2; cache++) {
            // Each cache is searched on its own, so a meeting stored in two of them is added
            // twice.
            for (MRMeeting meeting : MRMeeting.loadFromCacheFile(context, account, cache)) {
                if (matches(meeting.getRoomName(), key) || matches(meeting.getOwnerDisplayName(), key)
                        || matches(meeting.getRoomDesc(), key)) {
                    result.add(meeting);
                }
            }
        }
        return result;
    }

    private List<Contacts> findContacts(String key) {
        List<Contacts> result = new ArrayList<Contacts>();
        // Only the contacts DatabaseManager returns as friends are searched.
        for (Contacts contact : DatabaseManager.getInstance().getFriends()) {
            if (matches(contact.getDisplayName(), key) || matches(contact.getAlias(), key)
                    || matches(contact.getEmail(), key)) {
                result.add(contact);
            }
        }
        return result;
    }

    private List<Group> allGroups() {
        return (List<Group>) DatabaseManager.getInstance().getGroupCache().queryAllGroups();
    }

    private List<Group> findGroups(String key) {
        List<Group> result = new ArrayList<Group>();
        for (Group group : allGroups()) {
            if (matches(group.getGroupname(), key)) {
                result.add(group);
            }
        }
        return result;
    }

    /**
     * One item per matching message, newest last as stored, named after its chat: the group, or
     * the contact on the other side of a private chat.
     */
    private List<MsgListAdapter.MessageItem> findMessages(String key) {
        // Group names are collected once per search so that each group message finds its name in
        // the map. A group missing from the cache leaves that message's name null.
        Map<Long, String> groupNames = new HashMap<Long, String>();
        for (Group group : allGroups()) {
            groupNames.put(group.getId(), group.getGroupname());
        }
        // The account's own user id decides which side of a private message is the other party.
        long self = UserManager.native_getAccountUserId();
        DatabaseManager db = DatabaseManager.getInstance();
        List<MsgListAdapter.MessageItem> result = new ArrayList<MsgListAdapter.MessageItem>();
        // Every stored message is loaded and scanned; there is no limit.
        for (Message2 message : (List<Message2>) db.getMessageCache().loadAll()) {
            if (!matches(message.getContent(), key)) {
                continue;
            }
            MsgListAdapter.MessageItem item = new MsgListAdapter.MessageItem();
            item.isGroup = message.isGroup();
            item.content = message.getContent();
            if (item.isGroup) {
                item.chatId = message.getGroupid();
                item.name = groupNames.get(item.chatId);
                // Messages the user sent have no sender name; anyone else's messages carry the
                // sender's display name.
                item.senderName = message.getFromid() == self ? null : db.getContact(message.getFromid()).getDisplayName();
            } else {
                // For self 7, a message from 7 to 12 and one from 12 to 7 both get chat id 12.
                item.chatId = message.getFromid() == self ? message.getToid() : message.getFromid();
                item.name = db.getContact(item.chatId).getDisplayName();
            }
            result.add(item);
        }
        return result;
    }

    /**
     * The chats holding the messages, each with its latest matching message.
     */
    private static List<MsgListAdapter.ChatListItemInfo> toChats(List<MsgListAdapter.MessageItem> messages) {
        // A LinkedHashMap keeps the chats in the order their first matching message appears.
        Map<String, MsgListAdapter.ChatListItemInfo> chats = new LinkedHashMap<String, MsgListAdapter.ChatListItemInfo>();
        for (MsgListAdapter.MessageItem message : messages) {
            // The prefix keeps group and contact ids apart: group 5 is "g5" and contact 5 is "c5".
            String chatKey = (message.isGroup ? "g" : "c") + message.chatId;
            MsgListAdapter.ChatListItemInfo chat = chats.get(chatKey);
            if (chat == null) {
                chat = new MsgListAdapter.ChatListItemInfo();
                chat.itemId = message.chatId;
                chat.isGroup = message.isGroup;
                chat.chatTitle = message.name;
                chats.put(chatKey, chat);
            }
            // Each later message overwrites these fields, so a chat with matches A then B ends up
            // showing B's text and sender.
            chat.lastMessage = message.content;
            chat.contactName = message.senderName;
        }
        return new ArrayList<MsgListAdapter.ChatListItemInfo>(chats.values());
    }

    // ---- recent keywords, newest first ----

    private SharedPreferences prefs() {
        // The keywords are stored as one JSON array string under "keywords" in the
        // "search_history" preferences.
        return context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    public List<String> getHistoryKeywords() {
        List<String> keywords = new ArrayList<String>();
        try {
            // "[]" is the value when nothing has been saved. On a JSON error the stack trace is
            // printed and whatever keywords were read before it are returned.
            JSONArray array = new JSONArray(prefs().getString("keywords", "[]"));
            for (int i = 0; i < array.length(); i++) {
                keywords.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keywords;
    }

    public void addHistoryKeyword(String keyword) {
        // Null, empty and whitespace-only keywords are ignored.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        List<String> keywords = getHistoryKeywords();
        // The trimmed keyword moves to the front, and the match is exact and case-sensitive: [a,
        // b] plus " b " gives [b, a].
        keywords.remove(keyword.trim());
        keywords.add(0, keyword.trim());
        // Only the newest MAX_HISTORY entries are kept; the oldest drop off the end.
        while (keywords.size() > MAX_HISTORY) {
            keywords.remove(keywords.size() - 1);
        }
        // apply writes in the background, so the change is visible to getHistoryKeywords at once
        // through the shared preferences.
        prefs().edit().putString("keywords", new JSONArray(keywords).toString()).apply();
    }

    public void addHistory(String keyword) {
        addHistoryKeyword(keyword);
    }

    public void clearHistoryKeywords() {
        prefs().edit().remove("keywords").apply();
    }

    /**
     * Results of a search. The overview screen takes the ...Callback methods (first argument 0 =
     * success, messages grouped by chat); the single-type screen takes the ...Result methods
     * (first argument the type, one item per message).
     */
    public interface SearchCallback {
        /**
         * Called on the main thread when the delay ends, before the lookups start.
         */
        void onStartSearch();

        default void onMeetingCallback(int code, List<MRMeeting> meetings) {
        }

        default void onMessageCallback(int code, List<MsgListAdapter.ChatListItemInfo> chats) {
        }

        default void onContactCallback(int code, List<Contacts> contacts) {
        }

        default void onGroupCallback(int code, List<Group> groups) {
        }

        default void onMeetingResult(int type, List<MRMeeting> meetings) {
        }

        default void onMessageResult(int type, List<MsgListAdapter.MessageItem> messages) {
        }

        default void onContactResult(int type, List<Contacts> contacts) {
        }

        default void onGroupResult(int type, List<Group> groups) {
        }

        /**
         * Always called with 0, after the type callbacks, and only when the results are delivered.
         */
        void onFinishSearch(int code);
    }
}
