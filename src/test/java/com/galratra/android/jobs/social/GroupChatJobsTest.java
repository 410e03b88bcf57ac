/*
 * Exercises group management and IM chat against the IM server, with `ImPeer` sessions acting as
 * other accounts. The app's side is read from the `DatabaseManager` caches: groups by ID, messages
 * by session or group, and contacts. The server's side is read through the peer: group member
 * states, received messages and message history. Each test logs in, makes the peers friends, and
 * then drives screens. `send` and `sent` pair each sent text with the wait for the server's ID on
 * the stored copy. Peers are closed by try-with-resources so their connections end with each test.
 */
package com.galratra.android.jobs.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.GroupAddMemActivity;
import com.galratra.android.activities.GroupDelMemAcitvity;
import com.galratra.android.activities.GroupDetailActivity;
import com.galratra.android.activities.GroupListActivity;
import com.galratra.android.activities.IMChatActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.SelectFriendsActicity;
import com.galratra.android.adapter.ChatListAdapter;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.gen.MessageDao;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.testing.ImPeer;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Jobs E5 and E6: groups, and IM chat one to one and in a group with a second account. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {

    /**
     * The member state the server gives someone who was removed or has left a group.
     */
    private static final int DEL = ImBase.GroupStateType.GST_DEL_VALUE;

    private static void tick(android.app.Activity picker, Store.User... users) {
        Social.tick(picker, users);
    }

    private static Group group(long id) {
        // Returns null until the group has been synced into the local database, which the tests
        // use as the wait condition.
        return (Group) DatabaseManager.getInstance().getGroupCache().load(id);
    }

    @Test
    public void groupIsCreatedListedEditedMutedAndDissolved() throws Exception {
        Store.User me = Social.login("Mia");
        // Three peers are needed: two to found the group with, and one to add later.
        try (ImPeer bob = new ImPeer("bob"); ImPeer carl = new ImPeer("carl");
             ImPeer dan = new ImPeer("dan")) {
            Social.friends(me, bob, carl, dan);

            SelectFriendsActicity create = TestSupport.open(SelectFriendsActicity.class, null).get();
            tick(create, bob.user, carl.user);
            TestSupport.click(create.findViewById(R.id.select_friend_toolbar_button));
            TestSupport.waitFor("the group chat", () -> shadowOf(create).peekNextStartedActivity() != null);
            Intent chat = shadowOf(create).getNextStartedActivity();
            assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
            // The extra keys end in a space; lookups compare the whole key, so it must be kept
            // exactly.
            assertTrue(chat.getBooleanExtra("isGroupChat ", false));
            long groupId = chat.getLongExtra("chatId ", 0);
            // Three members: the creator plus the two ticked friends.
            assertEquals(3, bob.members(groupId).size());

            GroupListActivity list = TestSupport.open(GroupListActivity.class, null).get();
            RecyclerView groups = list.findViewById(R.id.grouplist_list);
            TestSupport.waitFor("the group in the list", () -> groups.getAdapter().getItemCount() == 1);

            Intent details = new Intent().putExtra("EXTRA_GROUPID", groupId);
            GroupDetailActivity detail = TestSupport.open(GroupDetailActivity.class, details).get();
            assertEquals("(3)", Social.texts(detail.findViewById(R.id.groupdetail_membercount)).get(0));

            GroupAddMemActivity add = TestSupport.open(GroupAddMemActivity.class, new Intent().putExtra("groupId", groupId)).get();
            tick(add, dan.user);
            TestSupport.click(add.findViewById(R.id.select_friend_toolbar_button));
            TestSupport.waitFor("the new member", () -> add.isFinishing());
            // A newly added member is listed with state 0.
            assertEquals(Integer.valueOf(0), bob.members(groupId).get((long) dan.user.id));

            GroupDelMemAcitvity remove = TestSupport.open(GroupDelMemAcitvity.class, new Intent().putExtra("groupId", groupId)).get();
            tick(remove, carl.user);
            TestSupport.click(remove.findViewById(R.id.select_friend_toolbar_button));
            TestSupport.waitFor("the removal", () -> remove.isFinishing());
            // A removed member stays in the member map with the deleted state rather than
            // disappearing, and is also told of it by a group-user-delete message.
            assertEquals(Integer.valueOf(DEL), bob.members(groupId).get((long) carl.user.id));
            carl.await(ImBase.MsgType.MT_GROUP_USER_DEL_VALUE);

            // The detail screen is opened again so it shows the membership after the add and
            // remove.
            detail = TestSupport.open(GroupDetailActivity.class, details).get();
            TestSupport.click(detail.findViewById(R.id.groupdetail_switch_mute));
            // Muting is checked both locally, as the shield state of the cached group, and at the
            // server, as this account's member state.
            TestSupport.waitFor("the mute", () -> group(groupId).getGstate() == ImBase.GroupStateType.GST_SHIELD_VALUE);
            assertEquals(Integer.valueOf(ImBase.GroupStateType.GST_SHIELD_VALUE), bob.members(groupId).get((long) me.id));

            TestSupport.click(detail.findViewById(R.id.groupdetail_leave));
            Social.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            // A local copy is needed because the lambda needs an effectively final variable, and
            // `detail` was reassigned above.
            GroupDetailActivity dissolving = detail;
            TestSupport.waitFor("the way home", () -> shadowOf(dissolving).peekNextStartedActivity() != null);
            assertEquals(PersonalHomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
            // Leaving a group this account created dissolves it: members get a group-delete
            // message for its ID.
            assertEquals(groupId, bob.await(ImBase.MsgType.MT_GROUP_DELETE_VALUE).getGroupid());
        }
    }

    @Test
    public void leavingAGroupSomeoneElseCreated() throws Exception {
        Store.User me = Social.login("Mia");
        try (ImPeer bob = new ImPeer("bob")) {
            Social.friends(me, bob);
            // The peer creates the group, so leaving it below removes only this account instead of
            // dissolving it.
            long groupId = bob.createGroup("Bob's group", me.id);
            TestSupport.waitFor("the group in the database", () -> group(groupId) != null);

            GroupDetailActivity detail = TestSupport.open(GroupDetailActivity.class, new Intent().putExtra("EXTRA_GROUPID", groupId)).get();
            TestSupport.click(detail.findViewById(R.id.groupdetail_leave));
            Social.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            TestSupport.waitFor("the way home", () -> shadowOf(detail).peekNextStartedActivity() != null);
            // The group survives and only this account's member state becomes deleted.
            assertEquals(Integer.valueOf(DEL), bob.members(groupId).get((long) me.id));
        }
    }

    private static List<Message2> stored(org.greenrobot.greendao.query.WhereCondition where) {
        return DatabaseManager.getInstance().getMessageCache().queryWhere(where);
    }

    /** Waits until the chat screen has the server's answer to its message: the stored copy carries the server's id. */
    private static void sent(IMChatActivity chat, org.greenrobot.greendao.query.WhereCondition where, long serverId) {
        TestSupport.waitFor("the server's answer", () -> {
            for (Message2 m : stored(where)) {
                if (m.getMessageId() == serverId) {
                    return true;
                }
            }
            return false;
        });
    }

    private static void send(IMChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.id_imchat_bottom_send_text)).setText(text);
        TestSupport.click(chat.findViewById(R.id.id_imchat_bottom_button_send));
    }

    @Test
    public void chatOneToOneAndInAGroupReachesTheOtherAccount() throws Exception {
        Store.User me = Social.login("Mia");
        try (ImPeer bob = new ImPeer("bob")) {
            Social.friends(me, bob);
            Intent single = new Intent().putExtra("chatId ", (long) bob.user.id).putExtra("chatTitle ", "Bob");
            ActivityController<IMChatActivity> chatScreen = TestSupport.open(IMChatActivity.class, single);
            IMChatActivity chat = chatScreen.get();
            send(chat, "Hello Bob");
            assertEquals("Hello Bob", bob.await(ImBase.MsgType.MT_TEXT_VALUE).getContent().toStringUtf8());
            sent(chat, MessageDao.Properties.SessionId.eq(bob.user.id), bob.last(ImBase.MsgType.MT_TEXT_VALUE).getMsgid());
            // Only one row exists, so the server's answer updated the local copy rather than
            // adding a second one.
            assertEquals(1, stored(MessageDao.Properties.SessionId.eq(bob.user.id)).size());
            // the server's send time, in seconds as the chat reads it
            long sentAt = stored(MessageDao.Properties.SessionId.eq(bob.user.id)).get(0).getTime();
            // The stored time is in seconds, so it is compared with currentTimeMillis / 1000; a
            // gap under a minute shows the unit is right.
            assertTrue(sentAt + " s", Math.abs(System.currentTimeMillis() / 1000 - sentAt) < 60);
            // The chat screen is closed first because the wait below expects the incoming text to
            // count as one unread.
            chatScreen.pause().stop().destroy();

            // A single chat is addressed by user ID with group ID 0; the group case below does the
            // reverse.
            bob.sendText(me.id, 0, ImBase.MsgSource.MS_SINGLE_VALUE, "Hi Mia");
            TestSupport.waitFor("Bob's answer", () -> stored(MessageDao.Properties.SessionId.eq(bob.user.id)).size() == 2
                    && DatabaseManager.getInstance().getContact(bob.user.id).getNewMsgCount() == 1);
            Contacts bobInMyBook = DatabaseManager.getInstance().getContact(bob.user.id);
            assertEquals("Hi Mia", bobInMyBook.getLastMessage());
            List<String> atServer = new java.util.ArrayList<>();
            // Asks the server for this account's single-chat history, so the test sees the stored
            // order there as well as locally.
            for (ImUser.IMMsgData m : ImUser.IMMsgDataList.parseFrom(bob.request(ImBase.UserCommandID.CID_MSG_GET_MSG_REQ, 0,
                    ImUser.MsgGetMsgReq.newBuilder().setChattype(0).setId(me.id).build().toByteArray())).getMsgdataList()) {
                atServer.add(m.getContent().toStringUtf8());
            }
            // The history lists both texts in the order they were sent.
            assertEquals(java.util.Arrays.asList("Hello Bob", "Hi Mia"), atServer);
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            TestSupport.waitFor("the notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());

            long groupId = bob.createGroup("Team", me.id);
            TestSupport.waitFor("the group in the database", () -> group(groupId) != null);
            ActivityController<IMChatActivity> groupScreen = TestSupport.open(IMChatActivity.class, new Intent()
                    .putExtra("isGroupChat ", true).putExtra("chatId ", groupId).putExtra("chatTitle ", "Team"));
            IMChatActivity groupChat = groupScreen.get();
            send(groupChat, "Hello team");
            TestSupport.waitFor("the group text at Bob", () -> bob.texts().contains("Hello team"));
            sent(groupChat, MessageDao.Properties.GroupId.eq(groupId), bob.last(ImBase.MsgType.MT_TEXT_VALUE).getMsgid());
            groupScreen.pause().stop().destroy();
            bob.sendText(0, groupId, ImBase.MsgSource.MS_GROUP_VALUE, "Hi team");
            // Screen destroyed first, so the peer's group text counts as one unread on the group.
            TestSupport.waitFor("the group answer, unread", () -> group(groupId).getNewmsgcount() == 1);
            assertEquals("Hi team", group(groupId).getLastmsg());
            List<String> kept = new java.util.ArrayList<>();
            for (Message2 m : stored(MessageDao.Properties.GroupId.eq(groupId))) {
                kept.add(m.getContent());
            }
            // containsAll is used because only presence is asserted, not the order of the stored
            // rows.
            assertTrue(kept.toString(), kept.containsAll(java.util.Arrays.asList("Hello team", "Hi team")));
        }
    }

    /** The Chats tab lists a chat only this account has written in, and its row shows the newest text, whoever wrote it. */
    @Test
    public void theChatsTabShowsEachChatWithItsNewestText() throws Exception {
        Store.User me = Social.login("Mia");
        try (ImPeer bob = new ImPeer("bob")) {
            Social.friends(me, bob);
            ActivityController<PersonalHomeActivity> home = TestSupport.open(PersonalHomeActivity.class, null);
            TabLayout tabs = home.get().findViewById(R.id.tabLayout);
            // The tab has a custom view, so the click goes to its parent, which is the clickable
            // tab view.
            TestSupport.click((View) tabs.getTabAt(2).getCustomView().getParent());
            Intent single = new Intent().putExtra("chatId ", (long) bob.user.id).putExtra("chatTitle ", "Bob");
            // The home screen is paused before the chat opens, so resuming it later in
            // newestInChatsTab reloads the chat list.
            home.pause();
            ActivityController<IMChatActivity> chatScreen = TestSupport.open(IMChatActivity.class, single);
            send(chatScreen.get(), "Hello Bob");
            sent(chatScreen.get(), MessageDao.Properties.SessionId.eq(bob.user.id), bob.await(ImBase.MsgType.MT_TEXT_VALUE).getMsgid());
            chatScreen.pause().stop().destroy();
            // After the first text there is one chat row, showing that text.
            assertEquals("Hello Bob", newestInChatsTab(home));

            bob.sendText(me.id, 0, ImBase.MsgSource.MS_SINGLE_VALUE, "Asking for four people.");
            TestSupport.waitFor("Bob's answer", () -> stored(MessageDao.Properties.SessionId.eq(bob.user.id)).size() == 2);
            home.pause();
            chatScreen = TestSupport.open(IMChatActivity.class, single);
            // The reply after the peer's text must become the row's newest text, so the row
            // follows the latest message and not the last incoming one.
            send(chatScreen.get(), "Booked for four.");
            TestSupport.waitFor("the answer at Bob", () -> bob.texts().contains("Booked for four."));
            sent(chatScreen.get(), MessageDao.Properties.SessionId.eq(bob.user.id), bob.last(ImBase.MsgType.MT_TEXT_VALUE).getMsgid());
            chatScreen.pause().stop().destroy();
            assertEquals("Booked for four.", newestInChatsTab(home));
        }
    }

    private static String newestInChatsTab(ActivityController<PersonalHomeActivity> home) {
        // Resuming triggers the reload, and the short settle lets it finish before the list is
        // read.
        home.resume();
        TestSupport.settle(200);
        RecyclerView list = home.get().findViewById(R.id.msg_list);
        // Exactly one row is expected: repeated messages in one chat must not add rows.
        assertEquals(1, list.getAdapter().getItemCount());
        return ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_chatlist_tv_message)).getText().toString();
    }

    /** Two texts the IM server stamps with the same second show in the order they came when the chat is opened again. */
    @Test
    public void aReopenedChatKeepsTheOrderOfTextsOfOneSecond() throws Exception {
        Store.User me = Social.login("Mia");
        try (ImPeer bob = new ImPeer("bob")) {
            Social.friends(me, bob);
            // Two texts sent back to back are stamped within the same second; the assert below
            // makes sure that the tie this test is about really happens.
            bob.sendText(me.id, 0, ImBase.MsgSource.MS_SINGLE_VALUE, "first");
            bob.sendText(me.id, 0, ImBase.MsgSource.MS_SINGLE_VALUE, "second");
            TestSupport.waitFor("both texts", () -> stored(MessageDao.Properties.SessionId.eq(bob.user.id)).size() == 2);
            List<Message2> two = stored(MessageDao.Properties.SessionId.eq(bob.user.id));
            assertEquals(two.get(0).getTime(), two.get(1).getTime());
            IMChatActivity chat = TestSupport.open(IMChatActivity.class, new Intent()
                    .putExtra("chatId ", (long) bob.user.id).putExtra("chatTitle ", "Bob")).get();
            chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the network is up: the chat loads
            ChatListAdapter shown = (ChatListAdapter) ((RecyclerView) chat.findViewById(R.id.id_activity_imchat_recyclerview)).getAdapter();
            // Both the item count and the end of the refresh are awaited, so the order is read
            // from the finished page and not a partial one.
            TestSupport.waitFor("the server's page", () -> shown.getItemCount() == 2
                    && !((SwipeRefreshLayout) chat.findViewById(R.id.id_activity_imchat_swipeRefreshLayout)).isRefreshing());
            // Joining both texts in one string shows their whole order in one failure message:
            // "first second" passes, while "second first" fails.
            assertEquals("first second", shown.getMessage(0).getTextContent() + " " + shown.getMessage(1).getTextContent());
        }
    }
}
