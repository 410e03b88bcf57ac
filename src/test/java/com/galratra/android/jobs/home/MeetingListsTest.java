/*
 * Schedules three meetings for one account: a one-off tomorrow, a weekly recurring one, and one
 * that is started and closed at once. It then opens PersonalHomeActivity and checks that each
 * meeting shows on its own list page: upcoming, history or recurring. shown reads the meeting
 * names from the RecyclerView of the first fragment of a page class that has a view, and returns
 * an empty string until that page has loaded. Last, it opens the recurring meeting's details and
 * checks how its repeat rule is shown.
 */
package com.galratra.android.jobs.home;

import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingRecurringDetailsActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.fragments.PersonalComingMeetingsFragment;
import com.galratra.android.fragments.PersonalHistoryMeetingsFragment;
import com.galratra.android.fragments.PersonalRecurringMeetingsFragment;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B2: the upcoming, history and recurring lists, filled from the web services. */
@RunWith(RobolectricTestRunner.class)
public class MeetingListsTest {

    @Test
    public void theThreeListsShowTheAccountsMeetings() {
        Home.login("Ann");
        // Scheduling 24 hours ahead keeps these meetings in the future.
        long tomorrow = System.currentTimeMillis() + 24 * 3600_000L;
        Home.schedule("Planning", tomorrow, "");
        // The rule means weekly, every week, on Monday; the recurring details screen must show it
        // as "Weekly on Monday".
        Home.schedule("Standup", tomorrow, "WEEKLY;INTERVAL=1;BYDAY=MO");
        MRMeeting retro = Home.schedule("Retro", System.currentTimeMillis(), "");
        int[] done = {0};
        // One counter serves both calls: 1 after the start and 2 after the close, so the close
        // only follows a finished start.
        MeetingManager.getInstance().notifyMeetingStarted(retro.getRoomId(), (c, r) -> done[0]++);
        waitFor("started", () -> done[0] == 1);
        MeetingManager.getInstance().notifyMeetingClosed(retro.getRoomId(), (c, r) -> done[0]++);
        waitFor("closed", () -> done[0] == 2);

        PersonalHomeActivity home = open(PersonalHomeActivity.class, null).get();
        // Only checks that Planning is among the upcoming names; the next line checks that the
        // closed Retro is not.
        waitFor("upcoming", () -> shown(home, PersonalComingMeetingsFragment.class).contains("Planning\n"));
        assertFalse(shown(home, PersonalComingMeetingsFragment.class).contains("Retro"));
        home.findViewById(R.id.layout_history).performClick();
        // History must hold exactly one name, Retro.
        waitFor("history", () -> shown(home, PersonalHistoryMeetingsFragment.class).equals("Retro\n"));
        home.findViewById(R.id.layout_recurring).performClick();
        waitFor("recurring", () -> shown(home, PersonalRecurringMeetingsFragment.class).equals("Standup\n"));

        // Clicking row 0 of the recurring list starts MeetingRecurringDetailsActivity.
        Home.click(list(home, PersonalRecurringMeetingsFragment.class).getChildAt(0));
        Intent details = TestSupport.nextStarted(home);
        assertEquals(MeetingRecurringDetailsActivity.class.getName(), details.getComponent().getClassName());
        MeetingRecurringDetailsActivity recurring = TestSupport.open(MeetingRecurringDetailsActivity.class, details).get();
        assertEquals("Weekly on Monday", ((TextView) recurring.findViewById(R.id.tv_meeting_repeat)).getText().toString());
    }

    private static RecyclerView list(PersonalHomeActivity home, Class<? extends Fragment> page) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Skips fragments of the class that have no view yet and returns the first one that
            // has.
            if (page.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.rv_meetingList);
        }
        return null;
    }

    /** The meeting names the list page shows. */
    private static String shown(PersonalHomeActivity home, Class<? extends Fragment> page) {
        RecyclerView list = list(home, page);
        StringBuilder names = new StringBuilder();
        // A missing list gives an empty string so waitFor can poll before the page exists; only
        // attached rows are read, so rows that are off screen do not appear.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_meeting_name);
            // Rows without a name view add nothing.
            if (name != null) names.append(name.getText()).append('\n');
        }
        return names.toString();
    }
}
