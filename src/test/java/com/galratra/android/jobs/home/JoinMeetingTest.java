/*
 * A host account schedules a meeting an hour ahead and is then logged out through the native
 * container, so the start screen acts for a guest. join fills the ID, name and e-mail fields of
 * SelectActivity's join form, presses join and returns the MeetingHomeActivity intent that was
 * started. With an unknown ID, the meeting screen must show the EZ00235 dialog and close once it
 * is confirmed. With the scheduled meeting's room number, the engine must enter that room under
 * the typed name and e-mail.
 */
package com.galratra.android.jobs.home;

import static com.galratra.android.testing.TestSupport.nextStarted;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.engine.StandInEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** B5: a guest joins a meeting by its ID from the start screen, with a nickname and an e-mail. */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingTest {

    @Test
    public void guestJoinsByIdAndAWrongIdIsRefused() {
        Home.login("Host");
        MRMeeting m = Home.schedule("Sync", System.currentTimeMillis() + 3600_000L, "");
        // Logging out ends the host's session, so the joins below run without a login.
        ConfDataContainer.getInstance().native_logout();

        SelectActivity select = open(SelectActivity.class, null).get();
        select.findViewById(R.id.layout_meeting_join).performClick();
        // The click brings up the join form, and 500 ms lets it appear before its fields are
        // looked up.
        TestSupport.settle(500);
        MeetingHomeActivity wrong = open(MeetingHomeActivity.class, join(select, "99999999", "Gil", "gil@example.com")).get();
        waitFor("refused", () -> wrong.getString(R.string.EZ00235).equals(Home.dialogMessage()));
        // Home.click idles the looper so that the button's handler runs and finishes the screen.
        Home.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("left the refused meeting", wrong::isFinishing);

        Intent join = join(select, String.valueOf(m.getRoomNumber()), "Gil", "gil@example.com");
        open(MeetingHomeActivity.class, join);
        waitFor("entered", () -> StandInEngine.app().room != null);
        // The room number, typed in as text, must arrive as the engine's currentRoomNumber.
        assertEquals(m.getRoomNumber(), StandInEngine.app().currentRoomNumber);
        assertEquals("Gil", StandInEngine.app().self.name);
        assertEquals("gil@example.com", StandInEngine.app().self.email);
    }

    private static Intent join(SelectActivity select, String id, String name, String email) {
        ((EditText) select.findViewById(R.id.et_meeting_id)).setText(id);
        ((EditText) select.findViewById(R.id.et_meeting_name)).setText(name);
        ((EditText) select.findViewById(R.id.et_email)).setText(email);
        // Lets any work posted by the text changes run before join is pressed.
        TestSupport.settle(100);
        select.findViewById(R.id.tv_meeting_join).performClick();
        waitFor("meeting screen", () -> shadowOf(select).peekNextStartedActivity() != null);
        Intent started = nextStarted(select);
        assertEquals(MeetingHomeActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }
}
