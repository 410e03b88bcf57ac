/*
 * Checks the rules the meeting screens depend on, each through the app's real screens under
 * Robolectric. The first test covers how RecurrenceManager reads a rule, writes it back, describes
 * it and moves it onto a new start date. The second checks that changing a meeting's time zone
 * keeps its instant and changes only the zone code. The third checks the day headers of the
 * upcoming list. Meetings are created through MeetingManager's asynchronous callbacks, which
 * waitFor polls, and read back from the server with ScheduleMeetingTest.fetch; the second and
 * third tests log in first so the manager has an account.
 */
package com.galratra.android.jobs.home;

import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.EditMeetingActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.RecurringMettingSettingActivity;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.fragments.PersonalComingMeetingsFragment;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RecurrenceManager;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/** The rules the meeting jobs rest on: recurrence rules, time-zone conversion and grouping the upcoming list by day. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRulesTest {

    /**
     * The shared singleton that parses rules; none of the tests change its state.
     */
    private static final RecurrenceManager RECURRENCE = RecurrenceManager.getInstance();

    @Test
    public void recurrenceRulesReadWriteAndDescribe() {
        Context context = RuntimeEnvironment.getApplication();
        // parseRecurrence takes the short form with no FREQ= prefix, and toRRule returns exactly
        // that form. toRfcString adds FREQ= and inserts WKST=SU between INTERVAL and BYDAY. The
        // ordinal -1 with FR is described as the last Friday.
        RecurrenceManager.RecurrenceRule lastFriday = RECURRENCE.parseRecurrence("MONTHLY;INTERVAL=2;BYDAY=-1FR");
        assertEquals("MONTHLY;INTERVAL=2;BYDAY=-1FR", lastFriday.toRRule());
        assertEquals("FREQ=MONTHLY;INTERVAL=2;WKST=SU;BYDAY=-1FR", lastFriday.toRfcString());
        assertEquals("Every 2 months on the last Friday", lastFriday.describe(context));
        // Several BYDAY days stay comma-separated in the order they were given.
        assertEquals("FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=MO,TH", RECURRENCE.parseRecurrence("WEEKLY;INTERVAL=1;BYDAY=MO,TH").toRfcString());

        // a rule moved onto another start date follows that date: Saturday 31 May 2031 is in its fifth week
        Date may31 = new GregorianCalendar(2031, Calendar.MAY, 31, 9, 0).getTime();
        // parseRule rebases the rule on the start date. BYMONTHDAY takes that date's day of the
        // month, so 3 becomes 31. A BYDAY ordinal becomes the date's own weekday, written as -1
        // (last) because the date is in the fifth week.
        assertEquals("MONTHLY;INTERVAL=1;BYMONTHDAY=31", RECURRENCE.parseRule("MONTHLY;INTERVAL=1;BYMONTHDAY=3", may31).toRRule());
        assertEquals("MONTHLY;INTERVAL=1;BYDAY=-1SA", RECURRENCE.parseRule("MONTHLY;INTERVAL=1;BYDAY=2TU", may31).toRRule());
        // A yearly rule takes both its month and its day from the start date, and its interval of
        // 3 is kept.
        RecurrenceManager.RecurrenceRule yearly = RECURRENCE.parseRule("YEARLY;INTERVAL=3;BYMONTH=1;BYMONTHDAY=1", may31);
        assertEquals("YEARLY;INTERVAL=3;BYMONTH=5;BYMONTHDAY=31", yearly.toRRule());
        assertEquals("Every 3 years on May 31", yearly.describe(context));
        // weekOfMonth counts from 1, so the fourth day of a month is in week 1.
        assertEquals(1, RecurrenceManager.weekOfMonth(new GregorianCalendar(2031, Calendar.MAY, 4).getTime()));

        // the settings screen shows a saved rule and hands it back as the user left it
        Intent saved = new Intent().putExtra("summary", "WEEKLY;INTERVAL=2;BYDAY=MO,WE").putExtra("switch", true)
                .putExtra("describe", "").putExtra("date", may31);
        RecurringMettingSettingActivity screen = open(RecurringMettingSettingActivity.class, saved).get();
        // Runs the UI updates the screen posts, so the summary text is set before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Every 2 weeks on Monday, Wednesday", ((TextView) screen.findViewById(R.id.tv_summary)).getText().toString());
        // Back finishes the screen with a result, and the rule returns unchanged because nothing
        // was edited.
        Home.click(screen.findViewById(R.id.btn_back));
        assertEquals("WEEKLY;INTERVAL=2;BYDAY=MO,WE", shadowOf(screen).getResultIntent().getStringExtra("summary"));
    }

    @Test
    public void changingTheTimeZoneKeepsTheMeetingsInstant() {
        Home.login("Ann");
        // The instance initializer sets UTC before getTimeInMillis computes the time, so the
        // fields mean 09:00 UTC whatever the default zone is.
        long instant = new GregorianCalendar(2031, Calendar.JANUARY, 15, 9, 0) {{ setTimeZone(TimeZone.getTimeZone("UTC")); }}.getTimeInMillis();
        // A one-element array lets the callback lambda store the created meeting, because a lambda
        // cannot assign a local variable.
        MRMeeting[] made = {null};
        // 1800_000 ms is 30 minutes. The meeting is created on the Berlin clock.
        MeetingManager.getInstance().addMeeting("Sync", "", instant, instant + 1800_000L, "Europe/Berlin", null, 0, (c, m) -> made[0] = m);
        waitFor("meeting", () -> made[0] != null);
        // The edit screen is given the server's copy, so it starts from what was stored.
        MRMeeting meeting = ScheduleMeetingTest.fetch(made[0].getRoomId());

        EditMeetingActivity edit = open(EditMeetingActivity.class, new Intent().putExtra("MeetingInfo", (Parcelable) meeting)).get();
        TextView start = edit.findViewById(R.id.tv_meeting_starttime);
        // The start field shows the instant on the meeting's own zone clock, formatted as format()
        // below does.
        assertEquals(format(instant, "Europe/Berlin"), start.getText().toString());
        Home.click(edit.findViewById(R.id.tv_meeting_timezone));
        // Tapping the zone starts the picker; the test reads its list from the intent and answers
        // with receiveResult instead of opening the picker.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, Object>> zones = (ArrayList<HashMap<String, Object>>) pick.getSerializableExtra("zoneInfoList");
        int newYork = 0;
        while (!"America/New_York".equals(zones.get(newYork).get("timezone_id"))) newYork++;
        // the picker's answer for the New York row
        shadowOf(edit).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putExtra("zoneInfo", zones.get(newYork)).putExtra("indexInZoneInfoList", newYork));
        // Same instant, now shown on the New York clock: only the wall time changes.
        assertEquals(format(instant, "America/New_York"), start.getText().toString());

        Home.click(edit.findViewById(R.id.btn_meeting_save));
        // Saving finishes the screen, so waiting on isFinishing makes sure the save ran before the
        // fetch.
        waitFor("saved", edit::isFinishing);
        MRMeeting saved = ScheduleMeetingTest.fetch(meeting.getRoomId());
        // Start and end instants are stored unchanged; only the zone code differs.
        assertEquals(instant, saved.getHopeStartTime());
        assertEquals(instant + 1800_000L, saved.getHopeEndTime());
        assertEquals("America/New_York", saved.getTimeZoneCode());
    }

    @Test
    public void upcomingMeetingsAreGroupedByDay() {
        Home.login("Ann");
        // Midnight today in the default zone, the base for the offsets below.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // 24 hours after midnight today, used as tomorrow's base.
        long tomorrow = day.getTimeInMillis() + 24 * 3600_000L;
        // Forty days out, far enough that its header uses a formatted date rather than a named
        // label.
        long later = day.getTimeInMillis() + 40 * 24 * 3600_000L;
        // A start one minute ago, followed by notifyMeetingStarted, makes this the running meeting
        // placed first.
        MRMeeting running = Home.schedule("Running", System.currentTimeMillis() - 60_000L, "");
        boolean[] started = {false};
        MeetingManager.getInstance().notifyMeetingStarted(running.getRoomId(), (c, r) -> started[0] = true);
        waitFor("started", () -> started[0]);
        // Two meetings tomorrow, at 10:00 and 15:00, so they must share one header.
        Home.schedule("Morning", tomorrow + 10 * 3600_000L, "");
        Home.schedule("Afternoon", tomorrow + 15 * 3600_000L, "");
        Home.schedule("Later", later + 10 * 3600_000L, "");

        PersonalHomeActivity home = open(PersonalHomeActivity.class, null).get();
        RecyclerView list = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalComingMeetingsFragment) list = f.getView().findViewById(R.id.rv_meetingList);
        }
        RecyclerView rows = list;
        // The list loads asynchronously, so the test waits until all four rows are present.
        waitFor("four meetings", () -> rows.getAdapter().getItemCount() == 4);
        @SuppressWarnings("unchecked")
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> days = (StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>) rows.getAdapter();
        // Header ids group the rows: 0 alone, 1 and 2 together, 3 alone. This relies on the
        // adapter ordering the rows by start time.
        assertNotEquals(days.getHeaderId(0), days.getHeaderId(1));
        assertEquals(days.getHeaderId(1), days.getHeaderId(2));
        assertNotEquals(days.getHeaderId(2), days.getHeaderId(3));
        String[] labels = new String[4];
        for (int i = 0; i < 4; i++) {
            // A fresh header holder for each position, bound the way the sticky-header decoration
            // would bind it.
            RecyclerView.ViewHolder header = days.onCreateHeaderViewHolder(new FrameLayout(home));
            days.onBindHeaderViewHolder(header, i);
            labels[i] = ((TextView) header.itemView.findViewById(R.id.personal_dateremark)).getText().toString();
        }
        // The running row and tomorrow's rows get fixed string resources; the later row shows its
        // date in medium format for the default locale.
        assertEquals(home.getString(R.string.EZ00804), labels[0]);
        assertEquals(home.getString(R.string.EZ00107), labels[1]);
        assertEquals(labels[1], labels[2]);
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(new Date(later + 10 * 3600_000L)), labels[3]);
    }

    /**
     * Matches the edit screen's start field: medium date and short time, on the given zone's
     * clock.
     */
    private static String format(long instant, String zone) {
        DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(new Date(instant));
    }
}
