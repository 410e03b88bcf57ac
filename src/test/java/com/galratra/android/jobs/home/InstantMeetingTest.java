package com.galratra.android.jobs.home;

import static com.galratra.android.testing.TestSupport.nextStarted;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.standin.server.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** B3: an instant meeting started from the Meetings tab's float menu, on this phone or on a chosen box. */
@RunWith(RobolectricTestRunner.class)
public class InstantMeetingTest {

    @Test
    public void voiceMeetingOnThisPhoneThenVideoMeetingOnABox() {
        Home.login("Ann");
        // Being the only bound box, it is row 0 of the room choice list used below.
        Home.bindBox(4711, "Board room");
        PersonalHomeActivity home = open(PersonalHomeActivity.class, null).get();

        Intent phone = startFromMenu(home, R.id.float_popmenu_voice, -1);
        // The default is true, so reading false proves the extra was put explicitly as false.
        assertFalse(phone.getBooleanExtra("START_MEETING", true));
        // Voice gives start_meeting_type 1 and video gives 0; on the phone path a2Id reads -1,
        // which equals the default, so a missing extra also passes.
        assertEquals(1, phone.getIntExtra("start_meeting_type", -1));
        assertEquals(-1L, phone.getLongExtra("a2Id", -1L));

        Intent box = startFromMenu(home, R.id.float_popmenu_video, 0);
        assertEquals(0, box.getIntExtra("start_meeting_type", -1));
        // Choosing row 0 puts the box's system id into a2Id.
        assertEquals(4711L, box.getLongExtra("a2Id", -1L));

        // Only the phone intent is opened; the engine's room becomes non-null once the meeting
        // screen has entered it.
        MeetingHomeActivity meeting = open(MeetingHomeActivity.class, phone).get();
        waitFor("entered the room", () -> StandInEngine.app().room != null);
        assertFalse(meeting.isFinishing());
    }

    /** Opens the float menu, picks the meeting kind, then this phone (row -1) or a box row, and answers the started screen. */
    private static Intent startFromMenu(PersonalHomeActivity home, int item, int row) {
        home.findViewById(R.id.btn_float).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // The room choice dialog appears asynchronously after the menu click, so the test waits
        // for its fragment tag first.
        waitFor("room choice", () -> home.getSupportFragmentManager().findFragmentByTag("SelectRoomsDlgFragment ") != null);
        DialogFragment rooms = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SelectRoomsDlgFragment ");
        if (row < 0) {
            rooms.getDialog().findViewById(R.id.tv_own).performClick();
        } else {
            ListView list = rooms.getDialog().findViewById(R.id.dlg_seldev_list);
            // performItemClick needs a row view, so one is built from the adapter, with both
            // position and id set to row.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            TestSupport.settle(100);
            // Picking a box opens a verification dialog; filling in the box's shownCode, looked up
            // by the row's system id, lets the start go on to the meeting screen.
            DialogFragment check = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("VerificationDlgFragment ");
            ((EditText) check.getDialog().findViewById(R.id.verification_input))
                    .setText(StandInServers.store().device(((RoomsDetailRsp) list.getItemAtPosition(row)).getSystemId()).shownCode);
        }
        // peek leaves the intent in the queue so that nextStarted can take it next.
        waitFor("meeting screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = nextStarted(home);
        assertEquals(MeetingHomeActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }
}
