/*
 * Drives MeetingDetailsActivity for a past meeting and for upcoming ones. Server state is prepared
 * through MeetingManager calls wrapped by call, which passes each one a done flag and waits until
 * its callback sets it; historyOrNull and upcoming read the app's own lists back. The first test
 * runs a meeting twice and adds a chat line, then checks the people, the chat log, the two
 * records, sharing to friends and deletion from history. The second invites by e-mail, cancels a
 * meeting as its owner, then logs in as the invitee and refuses the other meeting.
 */
package com.galratra.android.jobs.home;

import static com.galratra.android.testing.TestSupport.nextStarted;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingDetailsActivity;
import com.galratra.android.activities.MeetingRecordActivity;
import com.galratra.android.activities.SelectFriendsActicity;
import com.galratra.android.activities.ShareMeetingRecordActivity;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** B7: a meeting's details screen: its lists, records, invite, share, delete, cancel and refuse. */
@RunWith(RobolectricTestRunner.class)
public class MeetingDetailsTest {

    @Test
    public void pastMeetingShowsItsPeopleChatAndRecordsAndCanBeSharedAndDeleted() {
        Store.User ann = Home.login("Ann");
        Store.User bob = TestSupport.account("Bob", Home.PASSWORD);
        // Starting now means the meeting counts as past once it has been started and closed.
        MRMeeting retro = Home.schedule("Retro", System.currentTimeMillis(), "");
        invite(retro, bob);
        // Two start and close cycles make two runs, which produce the two records checked later.
        for (int run = 0; run < 2; run++) {
            call(done -> MeetingManager.getInstance().notifyMeetingStarted(retro.getRoomId(), (c, r) -> done[0] = true));
            call(done -> MeetingManager.getInstance().notifyMeetingClosed(retro.getRoomId(), (c, r) -> done[0] = true));
        }
        TestSupport.servers().addMeetingChat(retro.getRoomNumber(), ann.id, "Notes are in the wiki");
        // history fails the test unless the meeting is in the loaded history, and returns the
        // app's own copy of it for the details screen.
        MRMeeting past = history(retro.getRoomId());

        // The cast picks the Parcelable overload of putExtra for the MRMeeting.
        MeetingDetailsActivity details = open(MeetingDetailsActivity.class, new Intent().putExtra("MeetingInfo", (Parcelable) past)).get();
        View pages = details.findViewById(R.id.layout_viewpager_container);
        // Waits until the participant and invitee lists have both loaded into the pager.
        waitFor("participants and inviters", () -> Home.texts(pages).contains("Ann Tester") && Home.texts(pages).contains("Bob Tester"));
        // Switching to the chat page makes it show the chat line added above.
        Home.click(details.findViewById(R.id.layout_chatmsg_title));
        waitFor("chat log", () -> Home.texts(pages).contains("Notes are in the wiki"));

        // the records of the two runs
        View next = details.findViewById(R.id.btn_arrow_next);
        // The records arrow is hidden until it becomes visible, so the test waits for that before
        // clicking.
        waitFor("records arrow", () -> next.getVisibility() == View.VISIBLE);
        Home.click(next);
        Intent records = nextStarted(details);
        MeetingRecordActivity list = open(MeetingRecordActivity.class, records).get();
        // MeetingRecordActivity's list is the first child of its content view.
        ListView rows = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        waitFor("two records", () -> rows.getAdapter().getCount() == 2);

        // share the record: the share screen's first row invites friends with it
        menu(details, R.id.btn_share);
        ShareMeetingRecordActivity share = open(ShareMeetingRecordActivity.class, nextStarted(details)).get();
        RecyclerView targets = share.findViewById(R.id.rv_sharemeetingrec);
        // Row 0 of the share targets invites friends, and its intent carries the meeting as
        // extra_mrmeeting.
        Home.click(targets.getChildAt(0));
        Intent friends = nextStarted(share);
        assertEquals(SelectFriendsActicity.class.getName(), friends.getComponent().getClassName());
        assertEquals(past.getRoomId(), ((MRMeeting) friends.getParcelableExtra("extra_mrmeeting")).getRoomId());

        // delete it from the history
        menu(details, R.id.btn_delete);
        // Confirming the deletion finishes the details screen and removes the meeting from
        // history.
        Home.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("details closed", details::isFinishing);
        assertNull(historyOrNull(retro.getRoomId()));
    }

    @Test
    public void ownerInvitesAndCancelsAndAnInviteeRefuses() {
        Store.User ann = Home.login("Ann");
        Store.User bob = TestSupport.account("Bob", Home.PASSWORD);
        // Both meetings start an hour from now, so they are upcoming and can still be cancelled or
        // refused.
        long later = System.currentTimeMillis() + 3600_000L;
        MRMeeting planning = Home.schedule("Planning", later, "");
        MRMeeting sync = Home.schedule("Sync", later, "");
        invite(sync, bob);

        MeetingDetailsActivity details = open(MeetingDetailsActivity.class, new Intent().putExtra("MeetingInfo", (Parcelable) planning)).get();
        menu(details, R.id.btn_invite);
        Home.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.meeting_invite_by_email));
        waitFor("mail chooser", () -> shadowOf(details).peekNextStartedActivity() != null);
        // The chooser wraps the mail intent in EXTRA_INTENT, and the mail text must contain the
        // meeting's room number.
        Intent mail = nextStarted(details).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(String.valueOf(planning.getRoomNumber())));

        menu(details, R.id.btn_cancel_schedule);
        Home.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("cancelled", () -> TestSupport.servers().meeting(planning.getRoomId()) == null);

        // Logging in as the invitee switches the session, so the next details screen is opened as
        // someone who was invited.
        Home.login(bob);
        MeetingDetailsActivity invited = open(MeetingDetailsActivity.class, new Intent().putExtra("MeetingInfo", (Parcelable) sync)).get();
        menu(invited, R.id.btn_quit_join);
        Home.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("refused", invited::isFinishing);
        // After refusing, the meeting no longer appears in the invitee's upcoming list.
        assertFalse(upcoming().contains("Sync"));
    }

    /**
     * An asynchronous call whose callback must set done[0] when it finishes.
     */
    interface Call {
        void start(boolean[] done);
    }

    /**
     * Blocks until the callback has set the flag; the result code is ignored, so a call that fails
     * still counts as done.
     */
    private static void call(Call c) {
        boolean[] done = {false};
        c.start(done);
        waitFor("server call", () -> done[0]);
    }

    /**
     * Invites by e-mail for the meeting's planned start time, in the default time zone.
     */
    private static void invite(MRMeeting m, Store.User who) {
        call(done -> MeetingManager.getInstance().inviteFriends(m.getRoomId(), m.getHopeStartTime(), TimeZone.getDefault().getID(),
                Collections.singletonList(who.email), (c, r) -> done[0] = true));
    }

    private static MRMeeting historyOrNull(long roomId) {
        // Java does not allow generic array creation, so a raw array holds the list for the
        // lambda.
        List<MRMeeting>[] got = new List[1];
        // Only a result code of 0 stores the list; any other code leaves got[0] null, and waitFor
        // keeps waiting.
        MeetingManager.getInstance().loadHistoryMeetings((c, list) -> { if (c == 0) got[0] = list; });
        waitFor("history", () -> got[0] != null);
        // Searches linearly by room id and returns null if the meeting is not in history.
        for (MRMeeting m : got[0]) if (m.getRoomId() == roomId) return m;
        return null;
    }

    private static MRMeeting history(long roomId) {
        MRMeeting m = historyOrNull(roomId);
        assertEquals(roomId, m.getRoomId());
        return m;
    }

    private static String upcoming() {
        StringBuilder names = new StringBuilder();
        boolean[] done = {false};
        // Only a result code of 0 collects the names, one per line, and sets done.
        MeetingManager.getInstance().loadOngoingMeetings((c, list) -> {
            if (c == 0) {
                for (MRMeeting m : list) names.append(m.getRoomName()).append('\n');
                done[0] = true;
            }
        }, false);
        waitFor("upcoming", () -> done[0]);
        return names.toString();
    }

    /** Picks an item of the details screen's menu. */
    private static void menu(MeetingDetailsActivity details, int item) {
        // Opens the more popup, then clicks the item in the application's latest popup window.
        Home.click(details.findViewById(R.id.btn_more));
        Home.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
    }
}
