package com.galratra.android.jobs.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.galratra.android.R;
import com.galratra.android.activities.ContactsInfoNewActivity;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.NoticeDetailsActivity;
import com.galratra.android.activities.SearchActivity;
import com.galratra.android.activities.SearchSingleTypeActivity;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.testing.ImPeer;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs E7 and E8: meeting notices with joining the meeting named, and searching. */
@RunWith(RobolectricTestRunner.class)
public class NoticeSearchJobsTest {

    @Test
    public void meetingNoticeIsFetchedShownAndItsMeetingJoined() throws Exception {
        Store.User me = Social.login("Mia");
        try (ImPeer bob = new ImPeer("bob")) {
            long start = System.currentTimeMillis();
            // The meeting starts at the moment of sending, which fixes the status text checked
            // further down.
            ImUser.MeetingInfo info = ImUser.MeetingInfo.newBuilder().setSubject("Budget review").setHostid(bob.user.id)
                    .setStarttime(start).build();
            // The invite response carries accept 1 and the MeetingInfo as its content, under
            // meeting id 87654321, which the screen must later show as text.
            ImUser.IMMsgData sent = bob.message(me.id, ImUser.IMMsgData.newBuilder()
                    .setMsgtype(ImBase.MsgType.MT_MEETING_INVITE_RSP_VALUE).setChattype(ImBase.MsgSource.MS_SINGLE_VALUE)
                    .setMeetingid(87654321L).setContent(ImUser.MeetingInviteRsp.newBuilder().setAccept(1).setMinfo(info)
                            .build().toByteString()));

            // The msgid, meeting id and source match the sent message, so the screen can fetch
            // this notice from the server.
            Intent open = new Intent().putExtra("msgid", sent.getMsgid()).putExtra("meetingid", 87654321L)
                    .putExtra("source", ImBase.MsgSource.MS_SINGLE_VALUE);
            NoticeDetailsActivity notice = TestSupport.open(NoticeDetailsActivity.class, open).get();
            // The subject arrives asynchronously, so the test polls until the first visible text
            // of the subject view matches.
            TestSupport.waitFor("the notice from the server",
                    () -> "Budget review".equals(Social.texts(notice.findViewById(R.id.noticedetail_subject)).get(0)));
            assertEquals("87654321", Social.texts(notice.findViewById(R.id.noticedetail_id)).get(0));
            assertEquals(notice.getString(R.string.EZ00668), Social.texts(notice.findViewById(R.id.noticedetail_meetingstatus)).get(0));

            View join = notice.findViewById(R.id.noticedetail_joinmeeting);
            assertEquals(View.VISIBLE, join.getVisibility());
            TestSupport.click(join);
            // peekNextStartedActivity leaves the intent in place, so the next line can still take
            // it and check which screen was started.
            TestSupport.waitFor("the meeting", () -> shadowOf(notice).peekNextStartedActivity() != null);
            assertEquals(MeetingHomeActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Sets the keyword, gives the screen 1300 ms to run the search, and then reads every result
     * row as text.
     */
    private static List<String> search(SearchActivity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.et_search)).setText(keyword);
        TestSupport.settle(1300);
        return Social.rows(screen.findViewById(R.id.rv_search));
    }

    @Test
    public void searchFindsContactsGroupsMessagesAndMeetings() throws Exception {
        Store.User me = Social.login("Mia");
        try (ImPeer zorro = new ImPeer("zorro")) {
            Social.friends(me, zorro);
            long groupId = zorro.createGroup("Masked riders", me.id);
            zorro.sendText(me.id, 0, ImBase.MsgSource.MS_SINGLE_VALUE, "See the zorro mark");
            AtomicReference<MRMeeting> meeting = new AtomicReference<>();
            // The meeting is scheduled one hour ahead and lasts one hour. The callback hands over
            // the created meeting, so the wait below ends once the server has answered.
            long start = System.currentTimeMillis() + 3600000;
            MeetingManager.getInstance().addMeeting("Zorro planning", "", start, start + 3600000,
                    TimeZone.getDefault().getID(), "", 0, (code, m) -> meeting.set(m));
            TestSupport.waitFor("the meeting", () -> meeting.get() != null);
            // Loads the scheduled meetings and ignores the result.
            MeetingManager.getInstance().loadScheduledMeetings((code, list) -> { }, false);
            // Searching before the group is cached and the one message is counted as new could
            // miss rows, so the test waits for both.
            TestSupport.waitFor("the group and the message", () -> DatabaseManager.getInstance().getGroupCache().load(groupId) != null
                    && DatabaseManager.getInstance().getContact(zorro.user.id).getNewMsgCount() == 1);
            TestSupport.settle(500);

            SearchActivity screen = TestSupport.open(SearchActivity.class, null).get();
            // "zorro" must match "Zorro planning", so matching ignores case. It finds the meeting
            // subject, the message text and the contact's e-mail.
            String rows = String.join("\n", search(screen, "zorro"));
            assertTrue(rows, rows.contains("Zorro planning"));
            assertTrue(rows, rows.contains("See the zorro mark"));
            assertTrue(rows, rows.contains(zorro.user.email));
            RecyclerView results = screen.findViewById(R.id.rv_search);
            // Every row is built and bound afresh, and the one showing zorro's e-mail is clicked;
            // Social.row attaches the click listeners even though nothing is laid out.
            for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
                View row = Social.row(results, i);
                if (Social.texts(row).contains(zorro.user.email)) {
                    row.performClick();
                }
            }
            Intent contact = shadowOf(screen).getNextStartedActivity();
            assertEquals(ContactsInfoNewActivity.class.getName(), contact.getComponent().getClassName());
            assertEquals((long) zorro.user.id, contact.getLongExtra("userid", 0));

            assertTrue(String.join("\n", search(screen, "riders")).contains("Masked riders"));

            String nothing = screen.getString(R.string.EZ00937);
            // A keyword with no match gives four rows, each holding the same empty-result string.
            assertEquals(java.util.Arrays.asList(nothing, nothing, nothing, nothing), search(screen, "qwxz"));
            // Clearing the keyword hides the results list and brings the type layout back.
            search(screen, "");
            assertEquals(View.INVISIBLE, results.getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_type).getVisibility());

            // Search type 4 with the key "zorro" must list zorro's e-mail on the single-type
            // screen.
            Intent more = new Intent().putExtra("key_search_type", 4).putExtra("key_search_key", "zorro");
            SearchSingleTypeActivity single = TestSupport.open(SearchSingleTypeActivity.class, more).get();
            TestSupport.settle(500);
            assertTrue(String.join("\n", Social.rows(single.findViewById(R.id.rv_search))).contains(zorro.user.email));
        }
    }
}
