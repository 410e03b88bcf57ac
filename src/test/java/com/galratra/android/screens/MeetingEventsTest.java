/*
 * Drives one instant meeting from start to finish. It logs in a fresh account, starts the meeting
 * screen, opens the participant list over it, then lets the engine's client "Bob" join, chat and
 * leave. After each step it checks the roster count and the unread chat badge. Every step waits on
 * the main looper through TestSupport, since the engine's events reach the screens as posted
 * messages.
 */
package com.galratra.android.screens;

import static com.galratra.android.testing.TestSupport.settle;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingUserListActivity;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.jobs.meeting.InMeeting;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.engine.StandInEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The meeting screen's MainHandler: a participant joins (200), chats (260) and leaves (202). */
@RunWith(RobolectricTestRunner.class)
public class MeetingEventsTest {

    @Test
    public void participantListAndChatBadgeFollowTheRoomsEvents() {
        TestSupport.login(TestSupport.account("Dana", "secret1"), "secret1");
        // an instant meeting on this phone, as the Meetings tab's float menu starts it
        MeetingManager.getInstance().setCurrentRoomByNumber(-1L);
        MeetingHomeActivity home = TestSupport.open(MeetingHomeActivity.class,
                new Intent().putExtra("START_MEETING", false).putExtra("start_meeting_type", 0)).get();
        // Polls the engine's app step until it reaches the value the test treats as being inside
        // the meeting; the badge and list lookups below need the meeting screen fully set up.
        waitFor("meeting entered", () -> ConfDataContainer.getInstance().native_getAppStep() == 6);
        // Lets the screen's posted updates run before the badge is read.
        settle(300);
        TextView badge = home.findViewById(R.id.main_msg_count);
        // No chat has arrived yet, so the badge starts hidden.
        assertEquals(View.GONE, badge.getVisibility());
        // the participant list stays open over the meeting and follows the events it hands on
        home.findViewById(R.id.meetingdefault_userlist).performClick();
        // The click only records an intent; opening it here creates the list activity, which then
        // follows the events the meeting screen hands on.
        ListView roster = TestSupport.open(MeetingUserListActivity.class, TestSupport.nextStarted(home)).get()
                .findViewById(R.id.userfragment_userlist);
        // One row: only the logged-in account.
        assertEquals(1, roster.getAdapter().getCount());

        StandInEngine.Client bob = InMeeting.join(77, "Bob");
        assertEquals("Bob joined by phone", ShadowToast.getTextOfLatestToast());
        // The join shows the toast and adds a second row.
        assertEquals(2, roster.getAdapter().getCount());

        bob.chat(0, "Can you hear me?");
        // One chat goes to everyone (target 0) and one is private to the app's own id; both count,
        // so the badge reads "2".
        bob.chat(StandInEngine.app().self.id, "Only to you");
        settle(100);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        bob.exitRoom();
        settle(100);
        // Leaving removes Bob's row again.
        assertEquals(1, roster.getAdapter().getCount());
    }
}
