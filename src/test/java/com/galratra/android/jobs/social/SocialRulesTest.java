package com.galratra.android.jobs.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.galratra.android.R;
import com.galratra.android.adapter.ContactPickAdapter;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.bean.Notice;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.EntityTools;
import com.galratra.android.utils.IncomingMessageUtil;
import com.galratra.standin.engine.StandInEngine;
import com.google.protobuf.ByteString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the contact, group and chat jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {

    private static final int ME = 10001, BOB = 10002;

    @Before
    public void loggedIn() {
        StandInEngine.reset();
        // Sets ME as the current user, so the counters below can tell the user's own messages from
        // others'.
        LoginParam.native_setLoginInfo(ME, "Mia Tester", "Mia", "Tester", 0, "", "key", "0");
    }

    private static Contacts named(String alias) {
        return new Contacts(alias.toLowerCase() + "@example.com", alias);
    }

    @Test
    public void contactsSortByLetterIgnoringCaseWithOthersLast() {
        List<Contacts> list = new ArrayList<>();
        for (String name : new String[]{"zed", "7even", "Bob", "ann", "Émile", "Carl"}) {
            list.add(named(name));
        }
        Collections.sort(list, new ContactPickAdapter.ContactComparator());
        List<String> order = new ArrayList<>();
        for (Contacts c : list) {
            order.add(c.getAlias());
        }
        // Names starting with A to Z come first, ignoring case. "7even" and "Émile" do not start
        // with one of these letters, so both go last.
        assertEquals(Arrays.asList("ann", "Bob", "Carl", "zed", "7even", "Émile"), order);
    }

    private static Message2 message(long from, long to, int type, String content) {
        // Every test message has msgid 7, source 0 and time 1000, with the text as UTF-8 content.
        return EntityTools.toMessage(ImUser.IMMsgData.newBuilder().setMsgid(7).setFromid(from).setToid(to)
                .setMsgtype(type).setSource(0).setTime(1000).setContent(ByteString.copyFromUtf8(content)).build());
    }

    @Test
    public void unreadCountsCountOnlyOthersChatMessages() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Contacts bob = named("Bob");
        // Bob's message counts as unread, the user's own reply does not, and a message passed with
        // false sets the last message without counting, which leaves the count at 1.
        IncomingMessageUtil.updateContactFromMessage(res, message(BOB, ME, 0, "hi"), bob, true);
        IncomingMessageUtil.updateContactFromMessage(res, message(ME, BOB, 0, "hello"), bob, true);
        IncomingMessageUtil.updateContactFromMessage(res, message(BOB, ME, 0, "seen"), bob, false);
        assertEquals(1, bob.getNewMsgCount());
        assertEquals("seen", bob.getLastMessage());
        assertFalse(bob.isHide());

        // Type 5 counts as unread but shows the string EZ00820 instead of its content, while a
        // friend-list change neither counts nor changes the count.
        IncomingMessageUtil.updateContactFromMessage(res, message(BOB, ME, 5, "{}"), bob, true);
        assertEquals(2, bob.getNewMsgCount());
        assertEquals(res.getString(R.string.EZ00820), bob.getLastMessage());
        IncomingMessageUtil.updateContactFromMessage(res, message(BOB, ME, ImBase.MsgType.MT_FRIEND_LIST_MOD_VALUE, ""), bob, true);
        assertEquals(2, bob.getNewMsgCount());

        Group team = new Group();
        Message2 inGroup = message(BOB, 0, 0, "team news");
        // In a group, Bob's message counts and the user's own does not, but the user's message
        // still becomes the last message and sets the sender id.
        IncomingMessageUtil.updateGroupFromMessage(res, inGroup, team, true);
        IncomingMessageUtil.updateGroupFromMessage(res, message(ME, 0, 0, "mine"), team, true);
        assertEquals(1, team.getNewmsgcount());
        assertEquals(ME, team.getMsgfromid());
        assertEquals("mine", team.getLastmsg());
    }

    @Test
    public void aMessageBelongsToThePeerOrToItsGroup() {
        // The contact id is always the other party, whichever way the message went.
        assertEquals(BOB, message(BOB, ME, 0, "in").getContactid());
        assertEquals(BOB, message(ME, BOB, 0, "out").getContactid());
        // A group id with source 1 makes it a group message with contact id 0.
        Message2 group = EntityTools.toMessage(ImUser.IMMsgData.newBuilder().setMsgid(8).setFromid(BOB).setToid(ME)
                .setGroupid(5001).setMsgtype(0).setSource(1).setContent(ByteString.copyFromUtf8("all")).build());
        assertTrue(group.isGroup());
        assertEquals(0, group.getContactid());
        assertEquals(5001, group.getGroupid());
        assertEquals("all", group.getContent());

        // With start 5, end 10 and message time 20, the notice's expected state is ENDED, and its
        // contact is Bob, the other party.
        ImUser.MeetingInfo info = ImUser.MeetingInfo.newBuilder().setSubject("Plan").setHostid(BOB).setStarttime(5).setEndtime(10).build();
        Notice ended = EntityTools.toNotice(ImUser.IMMsgData.newBuilder().setMsgid(9).setFromid(ME).setToid(BOB)
                .setMsgtype(257).setTime(20).setContent(ImUser.MeetingInviteRsp.newBuilder().setAccept(1).setMinfo(info)
                        .build().toByteString()).build());
        assertEquals(BOB, ended.getContactId());
        assertEquals(Notice.MeetingStatus.ENDED.getValue(), ended.getState());
        assertEquals("Plan", ended.getRoomName());
    }
}
