/*
 * Exercises the per-user local store under Robolectric by writing contacts, groups, messages and
 * notices through DatabaseManager's caches and reading them back. Each test first calls loggedIn,
 * which sets the engine's account id and reopens the singleton DatabaseManager for the last login
 * user. The order of loggedIn calls therefore decides which account's database every later read
 * and write hits. The builders contact, group, message and text fill every constructor or proto
 * field with fixed defaults, so only the values under test vary between calls.
 */
package com.galratra.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.bean.Notice;
import com.galratra.android.database.gen.NoticeDao;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.testing.TestSupport;
import com.galratra.android.utils.EntityTools;
import com.galratra.standin.engine.StandInEngine;
import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local per-user store (greenDAO over Robolectric's SQLite) as DatabaseManager keeps it. */
@RunWith(RobolectricTestRunner.class)
public class CoreDatabaseTest {

    /**
     * FST_TRUE as an int; contacts saved with it are the ones getFriends is expected to return,
     * while FST_NEW contacts stand in the tests as non-friends.
     */
    private static final int FRIEND = ImBase.FriendStateType.FST_TRUE_VALUE;

    /** Makes userId the engine's logged-in account and opens its database as AppEntry does after the IM login. */
    static DatabaseManager loggedIn(long userId) {
        // The id must be set before openDatabase, because the database is opened for
        // UserAccountManager's last login id rather than for userId directly; setting it
        // afterwards would leave the previous account's store open.
        StandInEngine.app().accountUserId = userId;
        DatabaseManager db = DatabaseManager.getInstance();
        db.openDatabase(UserAccountManager.getInstance().getLastLoginUserId());
        return db;
    }

    static Contacts contact(long id, String first, String alias, int fstate) {
        return new Contacts(id, alias + "@example.com", first, "", alias, 1, fstate, 0, null, 0, 0L, false,
                "", "", "", "", "", "", "");
    }

    /**
     * Only id, name and creator vary; every other constructor argument is a fixed default.
     */
    static Group group(long id, String name, long creator) {
        return new Group(id, name, 0, creator, 0, 0, 0, 1, 0, false, 0, 0, null, 0);
    }

    /**
     * Source is derived from groupId: 1 when groupId > 0 and 0 otherwise, so text(3, peer, 0,
     * 5002, ...) builds a group message with source 1, while text(9, peer, me, 0, ...) builds a
     * direct one with source 0.
     */
    static ImUser.IMMsgData message(long msgId, long from, long to, long groupId, long time, int type, ByteString content) {
        return ImUser.IMMsgData.newBuilder().setMsgid(msgId).setFromid(from).setToid(to).setGroupid(groupId)
                .setSource(groupId > 0 ? 1 : 0).setMsgtype(type).setTime(time).setContent(content).build();
    }

    /**
     * Message type 0 with the string encoded as UTF-8 bytes is the plain-text form that the
     * conversation tests read back through getContent.
     */
    static ImUser.IMMsgData text(long msgId, long from, long to, long groupId, long time, String text) {
        return message(msgId, from, to, groupId, time, 0, ByteString.copyFromUtf8(text));
    }

    /**
     * Ids are boxed Longs held as Object, so the list compares equal to literals such as
     * Arrays.asList(14L, 11L) in assertEquals.
     */
    private static List<Object> ids(List<Contacts> contacts) {
        List<Object> ids = new ArrayList<>();
        for (Contacts c : contacts) ids.add(c.getId());
        return ids;
    }

    /**
     * Keeps the order the query returned, so assertions on this list check message ordering as
     * well as content.
     */
    private static List<String> texts(List<Message2> messages) {
        List<String> texts = new ArrayList<>();
        for (Message2 m : messages) texts.add(m.getContent());
        return texts;
    }

    /**
     * Writes contacts and groups as one account, switches to a second account, then switches back,
     * checking that each account only sees its own rows.
     */
    @Test
    public void contactsAndGroupMembersStayInTheLoggedInUsersDatabase() {
        // Two real accounts are needed: me owns the data, and other is only used later to prove
        // that its database is separate.
        long me = TestSupport.account("Owner", "pw").id, other = TestSupport.account("Other", "pw").id;
        DatabaseManager db = loggedIn(me);
        // Amy (13) is FST_NEW, so she is left out of the friends list. The expected order 14
        // "bea", 11 "zed", 12 "2pac" puts the digit-led alias last even though '2' sorts before
        // any letter in plain string order.
        db.getContactCache().saveAll(Arrays.asList(contact(11, "Zed", "zed", FRIEND), contact(12, "", "2pac", FRIEND),
                contact(13, "Amy", "amy", ImBase.FriendStateType.FST_NEW_VALUE), contact(14, "Bea", "bea", FRIEND)));
        // friends only, by alias, names starting with a letter before the others
        assertEquals(Arrays.asList(14L, 11L, 12L), ids(db.getFriends()));
        // "Zed" is the first name, not the alias "zed", so the display name is expected to come
        // from the first-name field.
        assertEquals("Zed", db.getContact(11).getDisplayName());

        db.getGroupCache().save(group(5001, "Project Team", me));
        // Adding members succeeds for a group that has been saved. Member 13 is added even though
        // Amy is not a friend, so membership does not depend on friend state.
        assertTrue(db.addMembersToGroup(5001, Arrays.asList(11L, 13L)));
        // Group id 0 is refused with false.
        assertFalse(db.addMembersToGroup(0, Arrays.asList(11L)));
        // load returns a plain object, so the cast is needed to reach the group's fields.
        Group team = (Group) db.getGroupCache().load(5001);
        assertEquals("Project Team", team.getGroupname());
        // Members come back as Contacts in the order they were added.
        assertEquals(Arrays.asList(11L, 13L), ids(team.getMembers()));
        // a member id past 2^20, as a large user base has, keeps a row apart from the group's others
        db.getContactCache().save(contact(1048587, "Max", "max", ImBase.FriendStateType.FST_NEW_VALUE));
        db.getGroupCache().save(group(5003, "Big Team", me));
        // 1048587 is 2^20 + 11, so it differs from member 11 only above bit 20. A member count of
        // 2 shows that the two ids did not collapse into one row.
        assertTrue(db.addMembersToGroup(5003, Arrays.asList(11L, 1048587L)));
        assertEquals(2, ((Group) db.getGroupCache().load(5003)).getMembers().size());

        // Reopening as the other account must show none of the rows written above.
        db = loggedIn(other);
        assertTrue(db.getFriends().isEmpty());
        assertNull(db.getGroupCache().load(5001));
        // An unknown id still yields a Contacts object, but one whose id is null.
        assertNull(db.getContact(11).getId());

        db = loggedIn(me);
        // Back in the first account, the three friends saved earlier are still there, so switching
        // accounts does not clear a store.
        assertEquals(3, db.getFriends().size());
    }

    @Test
    public void conversationsKeepTheirMessagesInTimeOrderAndNoticesAreKept() {
        // Peer 21 is only a contact row, not a logged-in account.
        long me = TestSupport.account("Owner", "pw").id, peer = 21;
        DatabaseManager db = loggedIn(me);
        db.getContactCache().save(contact(peer, "Pat", "pat", FRIEND));
        db.getGroupCache().save(group(5002, "Crew", me));
        // Messages are saved out of time order and interleaved: group 5002 gets times 300, 100 and
        // 200, while the direct chat gets 160 and then 150.
        for (ImUser.IMMsgData m : Arrays.asList(text(3, peer, 0, 5002, 300, "g3"), text(1, me, 0, 5002, 100, "g1"),
                text(9, peer, me, 0, 160, "hello"), text(2, peer, 0, 5002, 200, "g2"), text(8, me, peer, 0, 150, "hi"))) {
            db.getMessageCache().save(EntityTools.toMessage(m));
        }
        // The group returns g1 (100), g2 (200), g3 (300): the order follows time, not save order
        // or msgId.
        assertEquals(Arrays.asList("g1", "g2", "g3"), texts(((Group) db.getGroupCache().load(5002)).getMessages()));
        // The conversation holds both directions: "hi" sent by me at 150 comes before "hello"
        // received at 160.
        assertEquals(Arrays.asList("hi", "hello"), texts(db.getContact(peer).getMessages()));

        ImUser.MeetingInfo weekly = ImUser.MeetingInfo.newBuilder().setSubject("Weekly").setHostid(me).build();
        // Message type 256 carries a serialized MeetingInviteReq for the Weekly meeting, with the
        // peer as the invited user.
        ImUser.IMMsgData invite = message(31, me, peer, 0, 500, 256,
                ImUser.MeetingInviteReq.newBuilder().setMinfo(weekly).addUserids(peer).build().toByteString());
        // This message, with type 264 and a bare MeetingInfo sent by the peer, is the kind that
        // shouldSaveNotice is expected to refuse.
        ImUser.IMMsgData endedByPeer = message(32, peer, me, 0, 600, 264, weekly.toByteString());
        assertTrue(DatabaseManager.shouldSaveNotice(invite));
        assertFalse(DatabaseManager.shouldSaveNotice(endedByPeer));
        // Meeting id 900 is set only on the copy that is saved, and it is the key the query below
        // looks up.
        db.getNoticeCache().save(EntityTools.toNotice(invite.toBuilder().setMeetingid(900).build()));
        // Both conditions must match, so the query finds exactly the notice for meeting 900 and
        // message 31.
        List<Notice> kept = db.getNoticeCache().queryWhere(NoticeDao.Properties.MeetingId.eq(900L),
                NoticeDao.Properties.MessageId.eq(31L));
        assertEquals(1, kept.size());
        assertEquals("Weekly", kept.get(0).getRoomName());
        // The notice's contact is the peer, who is the receiver of an invite sent by me.
        assertEquals(peer, kept.get(0).getContactId());
        assertEquals(Notice.MeetingStatus.PROGRESSING.getValue(), kept.get(0).getState());
    }
}
