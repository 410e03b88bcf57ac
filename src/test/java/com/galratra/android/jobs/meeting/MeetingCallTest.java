package com.galratra.android.jobs.meeting;

import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.receiver.DirectMeetingDialogActivity;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.utils.StringUtils;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.standin.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C16: calling a contact straight into a meeting, and answering such a call. */
@RunWith(RobolectricTestRunner.class)
public class MeetingCallTest {

    @Test
    public void callingAContactRingsThemIntoTheNewMeeting() throws Exception {
        InMeeting.login("Alice");
        InMeeting.OtherApp bob = InMeeting.startOnOtherApp("Bob");
        ImPeer bobsPhone = new ImPeer(bob.user.id, StringUtils.md5Lower("secret2"));
        StandInServers.im().makeFriends(StandInEngine.app().accountUserId, bob.user.id);
        // what the contact's page hands the meeting screen when Alice taps "call"
        Bundle invite = new Bundle();
        invite.putString("meeting_send_to_emails", bob.user.email);
        invite.putLong("meeting_send_to_user_id", bob.user.id);
        invite.putString("meeting_information", "");
        invite.putString("meeting_subject", "");
        invite.putInt("meeting_source", 0);
        InMeeting.entered(open(MeetingHomeActivity.class, new Intent().putExtra("START_MEETING", false)
                .putExtra("start_meeting_type", 0).putExtra("inviteMsg", invite)));

        long number = StandInEngine.app().currentRoomNumber;
        waitFor("Bob's phone rings", () -> bobsPhone.received.stream().anyMatch(m -> m.getMsgtype() == 256));
        ImUser.IMMsgData ring = bobsPhone.received.stream().filter(m -> m.getMsgtype() == 256).findFirst().get();
        assertEquals(number, ring.getMeetingid());
        assertEquals(StandInEngine.app().accountUserId, ring.getFromid());
        String invited = "{\"roomId\":" + StandInServers.store().meetingByNumber(number).getRoomId() + ",\"type\":2}";
        waitFor("Bob invited", () -> InMeeting.web("cumeetingApi/api/cli/meeting/get", bob.keyCode, invited).toString()
                .contains(bob.user.email.toLowerCase()));
    }

    @Test
    public void incomingCallIsAnsweredIntoTheCallersMeeting() throws Exception {
        InMeeting.login("Alice");
        InMeeting.OtherApp bob = InMeeting.startOnOtherApp("Bob");
        ImPeer bobsPhone = new ImPeer(bob.user.id, StringUtils.md5Lower("secret2"));
        StandInServers.im().makeFriends(StandInEngine.app().accountUserId, bob.user.id);
        bobsPhone.invite(StandInEngine.app().accountUserId, bob.roomNumber, "Bob's meeting");
        waitFor("ringing", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent ringing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DirectMeetingDialogActivity.class.getName(), ringing.getComponent().getClassName());
        DirectMeetingDialogActivity call = open(DirectMeetingDialogActivity.class, ringing).get();
        waitFor("caller shown", () -> ((TextView) call.findViewById(R.id.direct_meeting_displayname)).getText().toString().contains("Bob"));
        call.findViewById(R.id.direct_meeting_join).performClick();

        Intent meeting = shadowOf(call).getNextStartedActivity();
        assertEquals(MeetingHomeActivity.class.getName(), meeting.getComponent().getClassName());
        InMeeting.entered(open(MeetingHomeActivity.class, meeting));
        assertEquals(bob.roomNumber, StandInEngine.app().currentRoomNumber);
        assertEquals(2, StandInEngine.findRoom(bob.roomNumber).members.size());
        waitFor("answer", () -> bobsPhone.received.stream().anyMatch(m -> m.getMsgtype() == 257));
    }
}
