/*
 * Checks the participant list, invitations, in-meeting chat and direct calls under Robolectric,
 * with the app as one member and StandInEngine clients or an ImPeer playing the others. Each test
 * logs in, starts or joins a room through InMeeting, acts on the app's screens, and then checks
 * both its UI and what the other side received. Chat and control checks read a client's received
 * list, often its last entry, so no other message may arrive between the action and the assertion.
 * settle and waitFor let posted work and server replies finish first.
 */
package com.galratra.android.jobs.meeting;

import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.settle;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingChatActivity;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingInviteAttendActivity;
import com.galratra.android.activities.MeetingUserListActivity;
import com.galratra.android.constants.MessageDef;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.receiver.AlertUserDialogActivity;
import com.galratra.android.receiver.DirectMeetingDialogActivity;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.testing.ImPeer;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** C3 the participant list and the chair's controls, invitations; C4 in-meeting chat; C16 calling a contact and answering a call. */
@RunWith(RobolectricTestRunner.class)
public class MeetingPeopleTest {
    // ---- C3: the participant list and the chair's controls over the others; what a participant may not do.

    @Test
    public void chairMutesAllGrantsAndMutesOneAndKicks() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        StandInEngine.Client carol = InMeeting.join(78, "Carol");
        // Both clients start at speak 2, so mute-all has something to change.
        bob.setSpeak(2);
        carol.setSpeak(2);
        MeetingUserListActivity users = InMeeting.users(home);

        // Mute-all drops every other member to speak 0 and shows toast EZ00195.
        users.findViewById(R.id.userlist_bottom_mute).performClick();
        assertEquals(0, bob.self.speak);
        assertEquals(0, carol.self.speak);
        assertEquals(users.getString(R.string.EZ00195), ShadowToast.getTextOfLatestToast());

        // Bob's request with speak 1 reaches the chair as a custom toast whose text is only his
        // name.
        bob.setSpeak(1);
        settle(200);
        TextView prompt = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        assertEquals("Bob", prompt.getText().toString());
        // The permit-speaker action toggles: the first tap grants speak 2 and the second takes it
        // back to 0, with the actions dialog reopened for each tap.
        InMeeting.actions(users, "Bob").findViewById(R.id.btn_permit_speaker).performClick();
        assertEquals(2, bob.self.speak);
        InMeeting.actions(users, "Bob").findViewById(R.id.btn_permit_speaker).performClick();
        assertEquals(0, bob.self.speak);

        // Kicking Carol clears her room and sends her USERKICKED with her id 78 in arg1; the list
        // then holds the chair and Bob, and the title count ends in (2).
        InMeeting.actions(users, "Carol").findViewById(R.id.btn_kick_out).performClick();
        settle(100);
        assertNull(carol.room);
        assertTrue(carol.received.stream().anyMatch(m -> m.what == MessageDef.USERKICKED && m.arg1 == 78));
        assertEquals(2, ((ListView) users.findViewById(R.id.userfragment_userlist)).getAdapter().getCount());
        assertTrue(((TextView) users.findViewById(R.id.userfragment_title_text)).getText().toString().endsWith("(2)"));
    }

    @Test
    public void participantHasNoChairControlsAndIsToldWhenKicked() {
        InMeeting.login("Alice");
        // Bob's client creates room 80007779 first, so the app joins it as a plain participant.
        StandInEngine.Client bob = InMeeting.enter(77, "Bob", 80007779L);
        MeetingHomeActivity home = InMeeting.joinRoom(80007779L);
        MeetingUserListActivity users = InMeeting.users(home);
        assertEquals(View.GONE, users.findViewById(R.id.userlist_bottom_mute).getVisibility());
        Dialog actions = InMeeting.actions(users, "Bob");
        // Visibility is checked on each button's parent row: for a participant only the chat row
        // is shown, and the chair-only rows are gone.
        assertEquals(View.VISIBLE, ((View) actions.findViewById(R.id.btn_chat).getParent()).getVisibility());
        for (int id : new int[] {R.id.btn_permit_speaker, R.id.btn_kick_out, R.id.btn_mute_all, R.id.btn_open_video}) {
            assertEquals(View.GONE, ((View) actions.findViewById(id).getParent()).getVisibility());
        }
        actions.dismiss();

        // When Bob kicks this member, the app starts AlertUserDialogActivity from the application
        // context with EZ00086 as AlertMessageBody.
        bob.kick(StandInEngine.app().self.id);
        settle(200);
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlertUserDialogActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(home.getString(R.string.EZ00086), alert.getStringExtra("AlertMessageBody"));
    }

    @Test
    public void chairInvitesAContactFromTheParticipantList() throws Exception {
        InMeeting.login("Alice");
        InMeeting.OtherApp bob = InMeeting.startOnOtherApp("Bob");
        ImPeer bobsPhone = new ImPeer(bob.user);
        // The two accounts are made friends on the IM server, and the local contacts are refreshed
        // until Bob appears, so he can be picked later.
        StandInServers.im().makeFriends(StandInEngine.app().accountUserId, bob.user.id);
        DatabaseManager.getInstance().refreshFriends(new Handler());
        waitFor("contacts synced", () -> DatabaseManager.getInstance().getContact(bob.user.id) != null);
        MeetingHomeActivity home = InMeeting.startInstant();
        MeetingUserListActivity users = InMeeting.users(home);

        users.findViewById(R.id.userlist_invite_friend).performClick();
        // The invite button opens a popup window, and its meeting_invite_by_galratra entry starts
        // MeetingInviteAttendActivity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.meeting_invite_by_galratra).performClick();
        Intent pick = shadowOf(users).getNextStartedActivityForResult().intent;
        MeetingInviteAttendActivity invite = open(MeetingInviteAttendActivity.class, pick).get();
        RecyclerView friends = invite.findViewById(R.id.select_friend_recyclerview);
        waitFor("friends listed", () -> friends.getChildCount() > 1);
        // More than one row must be listed before the last row is tapped.
        View row = friends.getChildAt(friends.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        // The touch point is the row's centre in the RecyclerView's coordinates, sent as DOWN and
        // then UP 50 ms later, so the list takes it as a tap.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        friends.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        friends.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(100);
        invite.findViewById(R.id.select_friend_toolbar_button).performClick();

        // Sending shows the toast and rings Bob's ImPeer with an IM message of type 256 carrying
        // the current room number; the invite screen then finishes.
        waitFor("invited", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals("Invitations sent."));
        waitFor("Bob's phone rings", () -> bobsPhone.received.stream().anyMatch(m -> m.getMsgtype() == 256
                && m.getMeetingid() == StandInEngine.app().currentRoomNumber));
        assertTrue(invite.isFinishing());
    }

    @Test
    public void chairCallsABoxIntoTheMeeting() {
        InMeeting.login("Alice");
        // Device 700001 has type TYPE_MEET_MINI, so the wait below is on getMiniRooms.
        Store.Device box = StandInServers.store().addDevice(700001, "Board room", RoomsDetailRsp.TYPE_MEET_MINI);
        InMeeting.web("cumeetingApi/api/uc/setting/hardware/add", LoginParam.native_getKeyCode(), "[{\"system_id\":700001}]");
        // the app's box list as it is refreshed after each login
        RoomManager.getInstance().fetchRooms(true, null);
        waitFor("boxes known", () -> RoomManager.getInstance().getMiniRooms().size() == 1);
        MeetingHomeActivity home = InMeeting.startInstant();
        MeetingUserListActivity users = InMeeting.users(home);
        users.findViewById(R.id.userlist_invite_friend).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.meeting_invite_by_call).performClick();
        settle(100);
        // The box list is a DialogFragment whose tag ends in a space, and that tag must be matched
        // exactly.
        View boxes = ((DialogFragment) users.getSupportFragmentManager().findFragmentByTag("EZInvitePopWindow ")).getView();
        RecyclerView list = boxes.findViewById(R.id.rv_list);
        waitFor("boxes listed", () -> list.getChildCount() == 1);
        assertTrue(InMeeting.itemText(list, 0).contains("Board room"));
        // A box is chosen by clicking its rl_container and confirmed with tv_ok; the box's meeting
        // id then becomes the current room number.
        list.getChildAt(0).findViewById(R.id.rl_container).performClick();
        boxes.findViewById(R.id.tv_ok).performClick();
        waitFor("box joined", () -> box.getMeetingId() == StandInEngine.app().currentRoomNumber);
    }

    // ---- C4: in-meeting chat to everyone and to one participant, both ways.

    @Test
    public void chatToEveryoneBothWays() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        StandInEngine.Client carol = InMeeting.join(78, "Carol");

        // A chat to id 0 goes to everyone, and the home badge then counts one unread message.
        bob.chat(0, "Hello everyone");
        settle(100);
        TextView badge = home.findViewById(R.id.main_msg_count);
        assertEquals("1", badge.getText().toString());

        home.findViewById(R.id.meetingdefault_bottom_chat).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The chat button opens MeetingChatActivity with userId 0, the same id used for messages
        // to everyone.
        assertEquals(0L, next.getLongExtra("userId", -1));
        MeetingChatActivity chat = open(MeetingChatActivity.class, next).get();
        RecyclerView list = chat.findViewById(R.id.id_activity_roomchat_recyclerview);
        assertTrue(InMeeting.itemText(list, 0).contains("Hello everyone"));
        assertTrue(InMeeting.itemText(list, 0).contains("Bob"));

        send(chat, "Hi Bob and Carol");
        // The sent line is the second row, and it must be the last message of both clients, with
        // dstUserId 0.
        assertTrue(InMeeting.itemText(list, 1).contains("Hi Bob and Carol"));
        for (StandInEngine.Client other : new StandInEngine.Client[] {bob, carol}) {
            Message got = other.received.get(other.received.size() - 1);
            assertEquals(MessageDef.CHATMSG, got.what);
            assertEquals("Hi Bob and Carol", got.getData().getString("chatMsg"));
            assertEquals(0L, got.getData().getLong("dstUserId"));
        }
    }

    @Test
    public void privateChatReachesOnlyThatParticipant() {
        InMeeting.login("Alice");
        MeetingHomeActivity home = InMeeting.startInstant();
        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        StandInEngine.Client carol = InMeeting.join(78, "Carol");
        MeetingUserListActivity users = InMeeting.users(home);
        // The chat action on Bob's row opens a chat with userId 77, and its selection label names
        // him.
        InMeeting.actions(users, "Bob").findViewById(R.id.btn_chat).performClick();
        Intent next = shadowOf(users).getNextStartedActivity();
        assertEquals(77L, next.getLongExtra("userId", 0));
        MeetingChatActivity chat = open(MeetingChatActivity.class, next).get();
        assertTrue(((TextView) chat.findViewById(R.id.id_activity_roomchat_select_tv)).getText().toString().contains("Bob"));

        // Carol's message count is taken before the send, so only the messages after it are
        // checked for chat.
        int carolHad = carol.received.size();
        send(chat, "Just for you");
        Message got = bob.received.get(bob.received.size() - 1);
        assertEquals("Just for you", got.getData().getString("chatMsg"));
        // srcUserId carries this app's member id.
        assertEquals(StandInEngine.app().self.id, got.getData().getLong("srcUserId"));
        assertFalse(carol.received.subList(carolHad, carol.received.size()).stream().anyMatch(m -> m.what == MessageDef.CHATMSG));

        // Bob's reply to this member appears, but Carol's message to Bob does not, so the private
        // list holds only the sent line and the reply.
        bob.chat(StandInEngine.app().self.id, "Thanks");
        carol.chat(77, "Not for Alice");
        settle(100);
        RecyclerView list = chat.findViewById(R.id.id_activity_roomchat_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(InMeeting.itemText(list, 1).contains("Thanks"));
    }

    private static void send(MeetingChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.id_roomchat_bottom_send_text)).setText(text);
        chat.findViewById(R.id.id_roomchat_bottom_button_send).performClick();
        settle(100);
    }

    // ---- C16: calling a contact straight into a meeting, and answering such a call.

    @Test
    public void callingAContactRingsThemIntoTheNewMeeting() throws Exception {
        InMeeting.login("Alice");
        InMeeting.OtherApp bob = InMeeting.startOnOtherApp("Bob");
        ImPeer bobsPhone = new ImPeer(bob.user);
        StandInServers.im().makeFriends(StandInEngine.app().accountUserId, bob.user.id);
        // what the contact's page hands the meeting screen when Alice taps "call"
        Bundle invite = new Bundle();
        // The keys name the recipient by email and by id, with empty information and subject and
        // source 0.
        invite.putString("meeting_send_to_emails", bob.user.email);
        invite.putLong("meeting_send_to_user_id", bob.user.id);
        invite.putString("meeting_information", "");
        invite.putString("meeting_subject", "");
        invite.putInt("meeting_source", 0);
        // START_MEETING false with start_meeting_type 0 and the invite bundle makes the home
        // screen start a new meeting that calls Bob.
        InMeeting.entered(open(MeetingHomeActivity.class, new Intent().putExtra("START_MEETING", false)
                .putExtra("start_meeting_type", 0).putExtra("inviteMsg", invite)));

        long number = StandInEngine.app().currentRoomNumber;
        waitFor("Bob's phone rings", () -> bobsPhone.received.stream().anyMatch(m -> m.getMsgtype() == 256));
        // The ring is the first IM message of type 256 at Bob's ImPeer; it must carry the new room
        // number and the caller's account id.
        ImUser.IMMsgData ring = bobsPhone.received.stream().filter(m -> m.getMsgtype() == 256).findFirst().get();
        assertEquals(number, ring.getMeetingid());
        assertEquals(StandInEngine.app().accountUserId, ring.getFromid());
        // The server's invitee list for the room is queried with Bob's key code and type 2, and
        // his address is lowercased before the check.
        String invited = "{\"roomId\":" + StandInServers.store().meetingByNumber(number).getRoomId() + ",\"type\":2}";
        waitFor("Bob invited", () -> InMeeting.web("cumeetingApi/api/cli/meeting/get", bob.keyCode, invited).toString()
                .contains(bob.user.email.toLowerCase()));
    }

    @Test
    public void incomingCallIsAnsweredIntoTheCallersMeeting() throws Exception {
        InMeeting.login("Alice");
        InMeeting.OtherApp bob = InMeeting.startOnOtherApp("Bob");
        ImPeer bobsPhone = new ImPeer(bob.user);
        StandInServers.im().makeFriends(StandInEngine.app().accountUserId, bob.user.id);
        // Bob's ImPeer rings this account for Bob's room; the app answers by starting
        // DirectMeetingDialogActivity from the application context.
        bobsPhone.invite(StandInEngine.app().accountUserId, bob.roomNumber, "Bob's meeting");
        waitFor("ringing", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DirectMeetingDialogActivity.class.getName(), ringing.getComponent().getClassName());
        DirectMeetingDialogActivity call = open(DirectMeetingDialogActivity.class, ringing).get();
        waitFor("caller shown", () -> ((TextView) call.findViewById(R.id.direct_meeting_displayname)).getText().toString().contains("Bob"));
        // Joining starts MeetingHomeActivity, which must land in Bob's room with two members and
        // send Bob's ImPeer an IM message of type 257.
        call.findViewById(R.id.direct_meeting_join).performClick();

        Intent meeting = shadowOf(call).getNextStartedActivity();
        assertEquals(MeetingHomeActivity.class.getName(), meeting.getComponent().getClassName());
        InMeeting.entered(open(MeetingHomeActivity.class, meeting));
        assertEquals(bob.roomNumber, StandInEngine.app().currentRoomNumber);
        assertEquals(2, StandInEngine.findRoom(bob.roomNumber).members.size());
        waitFor("answer", () -> bobsPhone.received.stream().anyMatch(m -> m.getMsgtype() == 257));
    }
}
