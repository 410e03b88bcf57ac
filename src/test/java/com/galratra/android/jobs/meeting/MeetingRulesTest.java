package com.galratra.android.jobs.meeting;

import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingUserListActivity;
import com.galratra.android.activities.MeetingVoteListActivity;
import com.galratra.android.fragments.VideoContainerFragment;
import com.galratra.android.fragments.VideoDefaultFragment;
import com.galratra.android.fragments.WBContainerFragment;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.wb.CWBPage;
import com.galratra.standin.engine.StandInEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The rules the meeting jobs rest on: how the meeting's events reach the screens, who may do what, which video goes where. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRulesTest {

    @Test
    public void whiteboardEventsThatCameBeforeTheBoardWasShownAreReplayed() {
        InMeeting.login("Alice");
        // Bob's app owns the room, so Alice enters as a participant and never as its chair.
        InMeeting.OtherApp bob = InMeeting.startOnOtherApp("Bob");
        MeetingHomeActivity home = InMeeting.joinRoom(bob.roomNumber);
        StandInEngine.Room room = bob.engine.room;
        StandInEngine.Board board;
        // Every change to Bob's room is made while holding its monitor, and so is the close
        // further down.
        synchronized (room) {
            board = room.openBoard("Plan", bob.engine);
        }
        // The board event needs time to reach the screen before the container can switch to the
        // whiteboard fragment.
        settle(300);
        assertTrue(container(home) instanceof WBContainerFragment);
        // The page shown must carry the id of the board Bob just opened, not just any board.
        assertEquals(board.id, page(home.findViewById(R.id.meetinghome_fragment_container)).getWBId());
        // An empty queue shows that board events held back until the board was shown have all been
        // handled.
        assertTrue(home.pendingMessages.isEmpty());

        synchronized (room) {
            room.closeBoard(board.id);
        }
        settle(300);
        // Closing the board shows a toast and puts the video container back in place.
        assertEquals(home.getString(R.string.EZ00166), ShadowToast.getTextOfLatestToast());
        assertTrue(container(home) instanceof VideoContainerFragment);
    }

    @Test
    public void aParticipantAsksToSpeakAndHasNoChairOnlyTools() {
        InMeeting.login("Alice");
        InMeeting.OtherApp bob = InMeeting.startOnOtherApp("Bob");
        MeetingHomeActivity home = InMeeting.joinRoom(bob.roomNumber);
        StandInEngine.Member me = StandInEngine.app().self;
        ImageButton mic = home.findViewById(R.id.meetingdefault_micphone);
        // Bob's meeting mutes participants on entry (his app's default)
        assertEquals(0, me.speak);
        // While muted (speak 0), a click asks to speak instead of unmuting: speak becomes 1, a
        // toast appears and the request icon shows.
        mic.performClick();
        settle(100);
        assertEquals(1, me.speak);
        assertEquals(home.getString(R.string.EZ00960), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_request).getVisibility());
        synchronized (bob.engine.room) {
            // The chair grants speech with value 2, the same value a chair has when not muted, and
            // the mic icon switches to open.
            bob.engine.room.setSpeak(me, 2);
        }
        settle(100);
        assertEquals(R.drawable.btn_selector_mic, shadowOf(mic.getDrawable()).getCreatedFromResId());

        InMeeting.menu(home, R.id.btn_vote);
        ShadowWindowManagerImpl windows = Shadow.extract(home.getSystemService(Context.WINDOW_SERVICE));
        // Recording is a chair tool, so no window the menu opened may show the record layout.
        for (View window : windows.getViews()) {
            View record = window.findViewById(R.id.layout_record);
            assertTrue(record == null || record.getVisibility() == View.GONE);
        }
        Intent votes = shadowOf(home).getNextStartedActivity();
        assertEquals(MeetingManager.getInstance().getCurrentRoomId(), ((com.galratra.android.bean.MRMeeting) votes.getParcelableExtra("MeetingInfo")).getRoomId());
        // The vote list opens for the current room, and a participant gets no button to start a
        // vote.
        assertEquals(View.GONE, open(MeetingVoteListActivity.class, votes).get().findViewById(R.id.btn_vote).getVisibility());
    }

    @Test
    public void withoutVideoTheSelfPictureShowsAndAHiddenVideoLeavesTheMainWindow() {
        InMeeting.login("Alice");
        // This room number is used as it stands.
        MeetingManager.getInstance().setCurrentRoomByNumber(-1L);
        // a voice-only meeting: the camera stays off
        MeetingHomeActivity home = InMeeting.entered(open(MeetingHomeActivity.class,
                new Intent().putExtra("START_MEETING", false).putExtra("start_meeting_type", 1)));
        VideoDefaultFragment main = ((VideoContainerFragment) container(home)).getDefaultFragment();
        settle(700);
        assertEquals(View.VISIBLE, main.getView().findViewById(R.id.layout_icon).getVisibility());
        assertEquals("Alice Tester", ((TextView) main.getView().findViewById(R.id.roomdefault_self_name)).getText().toString());
        // With no video to show, the self picture and name fill the main window and no floating
        // window is added.
        assertFalse(home.getToolbar().isViewAdded());

        // A member with video (2) takes the centre.
        InMeeting.join(77, "Bob").setVideo(2);
        settle(700);
        assertEquals(77, main.getCenterRemoteUserId());

        MeetingUserListActivity users = InMeeting.users(home);
        InMeeting.actions(users, "Bob").findViewById(R.id.btn_show_video).performClick();
        users.finish();
        settle(700);
        // Hiding Bob's video moves him out of the centre and brings back the self picture.
        assertNotEquals(77, main.getCenterRemoteUserId());
        assertEquals(View.VISIBLE, main.getView().findViewById(R.id.layout_icon).getVisibility());
        assertEquals("Alice Tester", ((TextView) main.getView().findViewById(R.id.roomdefault_self_name)).getText().toString());
    }

    private static Object container(MeetingHomeActivity home) {
        // The result is returned as Object so tests can check its type with instanceof.
        return home.getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container);
    }

    private static CWBPage page(View v) {
        // Depth-first search. It returns the first `CWBPage` found or null. A view that is not a
        // group ends the loop at once.
        if (v instanceof CWBPage) return (CWBPage) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            CWBPage p = page(((android.view.ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }
}
