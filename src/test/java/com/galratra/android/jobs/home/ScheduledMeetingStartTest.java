/*
 * Checks that the owner can start a due meeting from its row in the upcoming list. A meeting
 * scheduled one minute in the past shows the start control on its row; clicking it must start
 * MeetingHomeActivity with START_MEETING set. The test then opens that screen itself with the
 * started intent and waits until StandInEngine's app has entered the meeting's room and the
 * server's record reaches the status the test waits for.
 */
package com.galratra.android.jobs.home;

import static com.galratra.android.testing.TestSupport.nextStarted;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.fragments.PersonalComingMeetingsFragment;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.engine.StandInEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B4: the owner starts a scheduled meeting from its row in the upcoming list. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledMeetingStartTest {

    @Test
    public void startButtonOfADueMeetingEntersItsRoom() {
        Home.login("Ann");
        // A start one minute ago makes the meeting due, so its row shows the start control.
        MRMeeting due = Home.schedule("Kick-off", System.currentTimeMillis() - 60_000L, "");
        PersonalHomeActivity home = open(PersonalHomeActivity.class, null).get();
        View start = waitForStartButton(home);
        start.performClick();
        waitFor("meeting screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = nextStarted(home);
        assertEquals(MeetingHomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("START_MEETING", false));

        // Robolectric records the started intent without running it, so the test opens the screen
        // itself.
        open(MeetingHomeActivity.class, intent);
        waitFor("entered the room", () -> StandInEngine.app().room != null);
        assertEquals(due.getRoomNumber(), StandInEngine.app().currentRoomNumber);
        // The status is read straight from the server store, not through the app.
        waitFor("started on the server", () -> "1".equals(TestSupport.servers().meeting(due.getRoomId()).getStatus()));
    }

    /**
     * Re-reads the fragments and the first row on every poll, because the list may not exist or be
     * laid out yet. It returns only once the control is visible.
     */
    private static View waitForStartButton(PersonalHomeActivity home) {
        View[] button = {null};
        waitFor("start button", () -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof PersonalComingMeetingsFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.rv_meetingList);
                    View row = list.getChildCount() > 0 ? list.getChildAt(0) : null;
                    button[0] = row == null ? null : row.findViewById(R.id.layout_meeting_operate);
                }
            }
            return button[0] != null && button[0].getVisibility() == View.VISIBLE;
        });
        return button[0];
    }
}
