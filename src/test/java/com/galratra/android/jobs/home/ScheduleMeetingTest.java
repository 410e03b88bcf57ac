/*
 * Walks through scheduling a meeting in the app's screens. Each child screen is opened from the
 * intent its parent started, and its result is handed back with returnResult, because Robolectric
 * does not pass results between activities on its own. The first test sets the time zone, start
 * time and weekly recurrence, then renames the meeting from the details screen; it checks the
 * server's copy through fetch and the device calendar through CalendarStandIn. The second test
 * books a room at a time that is already taken and checks that the rooms calendar moves the start
 * past that booking.
 */
package com.galratra.android.jobs.home;

import static com.galratra.android.testing.TestSupport.nextStarted;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.settle;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galratra.android.R;
import com.galratra.android.activities.EditMeetingActivity;
import com.galratra.android.activities.MeetingDetailsActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.RecurringMettingSettingActivity;
import com.galratra.android.activities.RoomsCalendarActivity;
import com.galratra.android.activities.TimezonePickerActivity;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.testing.CalendarStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/** B6: schedule a meeting with its time, time zone and recurrence, then edit it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMeetingTest {

    @Test
    public void scheduleAWeeklyMeetingInTokyoTimeThenRenameIt() {
        Home.login("Ann");
        // Installed before any screen opens, so every calendar write the app makes is recorded in
        // events().
        CalendarStandIn calendar = CalendarStandIn.install();
        PersonalHomeActivity home = open(PersonalHomeActivity.class, null).get();
        Home.click(home.findViewById(R.id.btn_float));
        // The floating button opens a popup window, and its schedule item is clicked on the
        // popup's content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.float_popmenu_schedule).performClick();
        // The edit screen is opened with the intent the home screen started, so it gets the extras
        // the app passes.
        EditMeetingActivity edit = open(EditMeetingActivity.class, nextStarted(home)).get();
        ((EditText) edit.findViewById(R.id.et_meeting_subject)).setText("Design review");

        // time zone: the picker's list, back with the chosen row
        Home.click(edit.findViewById(R.id.tv_meeting_timezone));
        Intent pick = nextStarted(edit);
        // This time the picker is really opened, so the test's row click and the select button
        // produce the result.
        TimezonePickerActivity zones = open(TimezonePickerActivity.class, pick).get();
        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) pick.getSerializableExtra("zoneInfoList");
        int tokyo = 0;
        while (!"Asia/Tokyo".equals(list.get(tokyo).get("timezone_id"))) tokyo++;
        ListView zoneList = zones.findViewById(R.id.timezone_list);
        // The position and the id are both the row index; no row view is needed here.
        zoneList.performItemClick(null, tokyo, tokyo);
        Home.click(zones.findViewById(R.id.timezonepicker_btn_select));
        returnResult(edit, pick, zones);

        // start time: tomorrow 09:30 on the Tokyo clock
        Calendar start = tomorrowAt(TimeZone.getTimeZone("Asia/Tokyo"), 9, 30);
        pickStart(edit, start);

        // recurrence: switch on, frequency turned to "Weekly"
        Home.click(edit.findViewById(R.id.layout_recurring));
        Intent rec = nextStarted(edit);
        RecurringMettingSettingActivity recurring = open(RecurringMettingSettingActivity.class, rec).get();
        Home.click(recurring.findViewById(R.id.sw_recurring));
        Home.click(recurring.findViewById(R.id.layout_frequence_unit));
        // The frequency wheel is the first child of pv_frequence. setValue does not fire the
        // change listener, so the test calls the listener itself with old value 0 and new value 1.
        NumberPicker wheel = (NumberPicker) ((android.view.ViewGroup) recurring.findViewById(R.id.pv_frequence)).getChildAt(0);
        wheel.setValue(1);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, 0, 1);
        // Runs the screen's posted updates before back reads the chosen rule.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Home.click(recurring.findViewById(R.id.btn_back));
        returnResult(edit, rec, recurring);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the
        // two-letter codes. For example, Monday is 2, index 1, giving "MO". It is read from the
        // Tokyo calendar, so it is the weekday on the Tokyo clock.
        String day = new String[]{"SU", "MO", "TU", "WE", "TH", "FR", "SA"}[start.get(Calendar.DAY_OF_WEEK) - 1];

        Home.click(edit.findViewById(R.id.btn_meeting_save));
        // The save runs asynchronously; the details screen starting marks that it is done.
        waitFor("details screen", () -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent details = nextStarted(edit);
        assertEquals(MeetingDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Only the room id is taken from the intent; everything else is checked against the
        // server's copy.
        MRMeeting made = details.getParcelableExtra("MeetingInfo");

        MRMeeting saved = fetch(made.getRoomId());
        assertEquals("Design review", saved.getRoomName());
        assertEquals("Asia/Tokyo", saved.getTimeZoneCode());
        assertEquals(start.getTimeInMillis(), saved.getHopeStartTime());
        // The end is one hour after the start, because only the start was picked.
        assertEquals(start.getTimeInMillis() + 3600_000L, saved.getHopeEndTime());
        // The rule's BYDAY comes from the start date's weekday, even though only the frequency was
        // chosen.
        assertEquals("WEEKLY;INTERVAL=1;BYDAY=" + day, saved.getRepeatRule());
        assertTrue(saved.isRecurringMeeting());
        // One calendar line: title plus the manager's suffix, " @", the start in milliseconds, a
        // space, the RFC form of the rule, then a newline.
        String entry = " @" + start.getTimeInMillis() + " FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=" + day + "\n";
        assertEquals("Design review" + MeetingManager.getInstance().getTitleSuffix() + entry, calendar.events());

        // edit from the details screen's menu: a new subject reaches the server and the details screen
        MeetingDetailsActivity shown = open(MeetingDetailsActivity.class, details).get();
        // The details screen formats the start in the default zone, not on the Tokyo clock.
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(start.getTime()),
                ((TextView) shown.findViewById(R.id.tv_meeting_starttime)).getText().toString());
        assertEquals("1 h", ((TextView) shown.findViewById(R.id.tv_meeting_duringtime)).getText().toString());
        Home.click(shown.findViewById(R.id.btn_more));
        Home.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_edit));
        Intent editAgain = nextStarted(shown);
        EditMeetingActivity second = open(EditMeetingActivity.class, editAgain).get();
        assertEquals(String.valueOf(made.getRoomNumber()), ((TextView) second.findViewById(R.id.tv_meeting_id)).getText().toString());
        ((EditText) second.findViewById(R.id.et_meeting_subject)).setText("Design review II");
        Home.click(second.findViewById(R.id.btn_meeting_save));
        waitFor("saved", second::isFinishing);
        // The details screen gets the edit screen's result and shows the new subject without being
        // reopened.
        returnResult(shown, editAgain, second);
        assertEquals("Design review II", ((TextView) shown.findViewById(R.id.tv_meeting_subject)).getText().toString());
        assertEquals("Design review II", fetch(made.getRoomId()).getRoomName());
        assertEquals("WEEKLY;INTERVAL=1;BYDAY=" + day, fetch(made.getRoomId()).getRepeatRule());
        // The calendar still holds one entry with the same start and rule; only its title changed.
        assertEquals("Design review II" + MeetingManager.getInstance().getTitleSuffix() + entry, calendar.events());
    }

    @Test
    public void bookingARoomMovesTheMeetingPastTheRoomsTakenSlot() {
        Home.login("Ann");
        // Binds room 4711 to the account; the same number passed to addMeeting books that room.
        Home.bindBox(4711, "Board room");
        Calendar ten = tomorrowAt(TimeZone.getDefault(), 10, 0);
        long taken = ten.getTimeInMillis();
        boolean[] booked = {false};
        // The callback's code 0 is taken as success.
        MeetingManager.getInstance().addMeeting("Board meeting", "", taken, taken + 3600_000L, TimeZone.getDefault().getID(), null, 4711,
                (c, m) -> booked[0] = c == 0);
        waitFor("room booked", () -> booked[0]);

        // Opened with no intent, so the screen starts a new meeting.
        EditMeetingActivity edit = open(EditMeetingActivity.class, null).get();
        ((EditText) edit.findViewById(R.id.et_meeting_subject)).setText("Design review");
        pickStart(edit, ten);

        Home.click(edit.findViewById(R.id.sw_add2room));
        // The lookup tag, trailing space included, must match the tag the edit screen uses.
        android.support.v4.app.DialogFragment rooms = (android.support.v4.app.DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("SelectRoomsDlgFragment ");
        ListView list = rooms.getDialog().findViewById(R.id.dlg_seldev_list);
        // Clicks the first room in the dialog, passing a real row view from the adapter.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Gives the click time to start the rooms calendar.
        settle(100);
        Intent pick = nextStarted(edit);
        // The rooms calendar receives the start picked on the edit screen, which is exactly the
        // taken hour.
        assertEquals(taken, pick.getLongExtra("start_time", 0));
        RoomsCalendarActivity calendar = open(RoomsCalendarActivity.class, pick).get();
        TextView range = calendar.findViewById(R.id.tv_time);
        DateFormat hours = DateFormatManager.getInstance().getShortTime();
        // The calendar moves to the first free hour, right after the booking: from taken + 1 h to
        // taken + 2 h, in the app's short time format.
        waitFor("a free slot", () -> (hours.format(taken + 3600_000L) + " - " + hours.format(taken + 7200_000L)).contentEquals(range.getText()));
        Home.click(calendar.findViewById(R.id.btn_back));
        // Back on the rooms calendar accepts the slot, and its result goes to the edit screen.
        returnResult(edit, pick, calendar);
        assertEquals("Board room", ((TextView) edit.findViewById(R.id.tv_rooms_name)).getText().toString());

        Home.click(edit.findViewById(R.id.btn_meeting_save));
        waitFor("details screen", () -> shadowOf(edit).peekNextStartedActivity() != null);
        MRMeeting saved = fetch(((MRMeeting) nextStarted(edit).getParcelableExtra("MeetingInfo")).getRoomId());
        // The saved start moved one hour later, and the meeting's system id is the booked room.
        assertEquals(taken + 3600_000L, saved.getHopeStartTime());
        assertEquals(4711, saved.getSystemId());
    }

    /** Tomorrow at this hour and minute on the zone's clock. */
    private static Calendar tomorrowAt(TimeZone zone, int hour, int minute) {
        // "Now" on the zone's clock, moved one day ahead before the time fields are set.
        Calendar c = Calendar.getInstance(zone);
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the instant matches what the minute-level pickers
        // produce.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Sets the start time through the edit screen's date and time dialog. */
    private static void pickStart(EditMeetingActivity edit, Calendar at) {
        Home.click(edit.findViewById(R.id.tv_meeting_starttime));
        // The tap opens the date and time dialog, which is taken as the latest shown.
        Dialog time = ShadowDialog.getLatestDialog();
        ((DatePicker) time.findViewById(R.id.schedule_datePicker)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE));
        ((TimePicker) time.findViewById(R.id.schedule_timePicker)).setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) time.findViewById(R.id.schedule_timePicker)).setCurrentMinute(at.get(Calendar.MINUTE));
        // OK applies both pickers to the edit screen's start.
        Home.click(time.findViewById(R.id.schedule_time_ok));
    }

    private static void returnResult(Activity caller, Intent request, Activity callee) {
        // The child screen must have finished; its code and intent are then delivered to the
        // caller as the answer to the request.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /**
     * Also used by MeetingRulesTest. It blocks through waitFor until the server's callback
     * supplies the meeting; if the callback never gives a meeting, the wait fails.
     */
    static MRMeeting fetch(long roomId) {
        MRMeeting[] got = {null};
        MeetingManager.getInstance().fetchMeeting(roomId, (c, m) -> got[0] = m);
        waitFor("meeting from the server", () -> got[0] != null);
        return got[0];
    }
}
