/*
 * Drives the webinar screens under Robolectric against the StandInServers store and the
 * StandInEngine room. Each test first seeds a webinar through webinar(), which puts it in room
 * status 2 with the given type. It then opens either the details screen through details(), which
 * fetches the webinar from WebinarManager and passes it on as a parcelable extra, or the room
 * through enter(), which waits until the engine holds a room with the expected number. Further
 * participants act through InMeeting's web calls and engine clients, and the test checks the
 * resulting views, toasts, clipboard and started intents. Every check waits on waitFor or settle,
 * so it runs only after the app's background work has delivered.
 */
package com.galratra.android.jobs.home;

import static com.galratra.android.testing.TestSupport.nextStarted;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.settle;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.ReJoinWebinarDialogActivity;
import com.galratra.android.activities.WebinarControlActivity;
import com.galratra.android.activities.WebinarDetailActivity;
import com.galratra.android.activities.WebinarHomeAcitivty;
import com.galratra.android.activities.WebinarUserListActivity;
import com.galratra.android.bean.Webinar;
import com.galratra.android.constants.MessageDef;
import com.galratra.android.manager.WebinarManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.jobs.meeting.InMeeting;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** D2 and D4: the host starts a webinar from its details; in the room, roles, the attendee list, settings, playback and the rejoin prompt. */
@RunWith(RobolectricTestRunner.class)
public class WebinarRoomTest {

    @Test
    public void hostStartsFromTheDetailsAndSeesAttendeesAndSettings() {
        // Type 1 and no code, created for the account just logged in through Home, so the details
        // screen below belongs to the logged-in host.
        int id = webinar(Home.login("Ann"), 1);
        // A one-element array lets the callback in details() hand back the fetched webinar, whose
        // room URL the copy button must later put on the clipboard.
        Webinar[] w = {null};
        WebinarDetailActivity details = details(id, w);
        assertEquals("Launch", ((TextView) details.findViewById(R.id.tv_webinar_title)).getText().toString());
        assertEquals("Upcoming", ((TextView) details.findViewById(R.id.tv_webinar_status)).getText().toString());
        Home.click(details.findViewById(R.id.tv_webinar_copy));
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item must be exactly the room URL of the fetched webinar, and the
        // newest toast confirms the copy.
        assertEquals(w[0].getWebinar_room_url(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(details.getString(R.string.EZ00214), ShadowToast.getTextOfLatestToast());

        Home.click(details.findViewById(R.id.tv_webinar_start));
        // Start waits for the server before launching the room, so the test polls with peek, which
        // leaves the intent in place for nextStarted to take.
        waitFor("webinar screen", () -> shadowOf(details).peekNextStartedActivity() != null);
        Intent start = nextStarted(details);
        assertEquals(WebinarHomeAcitivty.class.getName(), start.getComponent().getClassName());
        // enter() also asserts that the engine's current room number equals id, which ties the
        // launched room to this webinar.
        WebinarHomeAcitivty room = enter(start, id);
        // a guest registered by the join form enters as an attendee
        InMeeting.web("cumeetingApi/api/uc/webinar/join", "", "{meeting_id:" + id + ",email:'bob@example.com',first_name:'Bob'}");
        // A separate engine client carrying the e-mail the join call just registered, so its entry
        // matches that registration; each entry in these tests must return 0.
        StandInEngine.Client bob = new StandInEngine.Client();
        bob.email = "bob@example.com";
        assertEquals(0, bob.enter(id, "", "Bob"));
        settle(200);

        // The title counts the host and the guest, so it must end in (2).
        Home.click(room.findViewById(R.id.meetingdefault_userlist));
        WebinarUserListActivity people = open(WebinarUserListActivity.class, nextStarted(room)).get();
        assertEquals(people.getString(R.string.EZ01034) + "(2)", ((TextView) people.findViewById(R.id.userfragment_title_text)).getText().toString());
        assertTrue(Home.texts(people.findViewById(R.id.userfragment_userlist)).contains("(Host, Me)"));
        // actions() taps the row found by name and returns the sheet it opens; for an attendee the
        // role button offers promotion.
        TextView makePanelist = InMeeting.actions(people, "Bob").findViewById(R.id.btn_webinar_role);
        assertEquals("Make panelist", makePanelist.getText().toString());
        Home.click(makePanelist);
        // The guest sees the promotion as a USERKICKED message with 8478 in arg2, and must then
        // enter again to take up the new role.
        waitFor("the guest put out to come back in", () -> bob.received.stream()
                .anyMatch(m -> m.what == MessageDef.USERKICKED && m.arg2 == 8478));
        // settle gives the list time to redraw after the re-entry, before its rows are read for
        // the panelist label.
        assertEquals(0, bob.enter(id, "", "Bob"));
        settle(200);
        assertTrue(Home.texts(people.findViewById(R.id.userfragment_userlist)).contains("(Panelist)"));
        people.finish();

        Home.click(room.findViewById(R.id.meetingdefault_more_layout));
        // The more menu opens in its own window, so the settings button is found by searching
        // every window root and not the room's own views.
        Home.click(windowView(R.id.btn_set));
        assertEquals(WebinarControlActivity.class.getName(), nextStarted(room).getComponent().getClassName());
    }

    @Test
    public void attendeeWatchesTheRecordingViewOnlyAndIsAskedToRejoin() {
        // Only an account is made for the host, with no login on this phone, because the app here
        // plays the guest; the host enters as an engine client.
        Store.User ann = TestSupport.account("Ann", Home.PASSWORD);
        // Type 2 with code 4821; the room entry below passes the same value as the
        // webinar_password extra.
        int id = webinar(ann, 2, 4821);
        InMeeting.enter(ann.id, "Ann", id);
        // A play URL in the room is what the player gets to show once the room status is posted as
        // 1.
        StandInEngine.room(id).playUrls.add("rtmp://127.0.0.1/vod/launch");
        // as the join screen leaves it: the webinar opened, the guest's name and e-mail set and kept
        LoginParam.native_setLoginRoomNumber(id);
        LoginParam.native_setUserNickName("Gil Guest");
        LoginParam.native_setUserEmailFromUC("gil@example.com");
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("lastjoinwebinarfirstname", "Gil").putString("lastjoinwebinaremail", "gil@example.com").commit();
        // The callback counts as opened only when its code is 0; the flag lets waitFor poll for
        // it.
        boolean[] opened = {false};
        WebinarManager.getInstance().openWebinar(id, true, (c, d) -> opened[0] = c == 0);
        waitFor("webinar opened", () -> opened[0]);
        WebinarHomeAcitivty room = enter(new Intent().putExtra("webinar_password", "4821"), id);
        // The guest counts as registered once the server's detail for this webinar reports
        // register_num 1.
        waitFor("registered", () -> InMeeting.web("cumeetingApi/api/uc/webinar/detail", "", "{meeting_id:" + id + "}").get("register_num").getAsInt() == 1);

        // A guest enters view-only: camera, microphone, user list and share controls are all
        // hidden.
        for (int control : new int[]{R.id.meetingdefault_camera, R.id.meetingdefault_micphone, R.id.meetingdefault_userlist, R.id.meetingdefault_android_share}) {
            assertEquals(View.GONE, room.findViewById(control).getVisibility());
        }
        // ROOMSTATUS with arg1 1 shows the play panel, with the player fully buffered; posting 0
        // afterwards hides it and brings back the normal layout.
        StandInEngine.app().post(MessageDef.ROOMSTATUS, 1, 0, null, null);
        settle(200);
        PLVideoTextureView player = room.findViewById(R.id.plv_webinar);
        assertEquals(View.VISIBLE, room.findViewById(R.id.rl_play).getVisibility());
        assertEquals(100, player.getBufferPercentage());
        StandInEngine.app().post(MessageDef.ROOMSTATUS, 0, 0, null, null);
        settle(200);
        assertEquals(View.GONE, room.findViewById(R.id.rl_play).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.rl_normal).getVisibility());

        // the host makes the guest a panelist, as the role button of the host's list sends it
        InMeeting.web("cumeetingApi/api/uc/webinar/register/update", "", "{room_id:" + WebinarManager.getInstance().getCurrentWebinar().getRoom_id()
                + ",email:'gil@example.com',type:1,presenter_status:1}");
        // The update names the room by the current webinar's room_id and the guest by e-mail; the
        // room screen finishing shows the app has left it for the rejoin prompt.
        waitFor("left for the rejoin prompt", room::isFinishing);
        ReJoinWebinarDialogActivity prompt = open(ReJoinWebinarDialogActivity.class, nextStarted(room)).get();
        // The positive button of the prompt's dialog starts the room screen again, and entering it
        // a second time gives the controls of a panelist.
        Home.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent again = nextStarted(prompt);
        assertEquals(WebinarHomeAcitivty.class.getName(), again.getComponent().getClassName());
        WebinarHomeAcitivty panelist = enter(again, id);
        // Share is not part of this check; only camera, microphone and user list must now be
        // visible.
        for (int control : new int[]{R.id.meetingdefault_camera, R.id.meetingdefault_micphone, R.id.meetingdefault_userlist}) {
            assertEquals(View.VISIBLE, panelist.findViewById(control).getVisibility());
        }
    }

    /** A recorded (type 2) webinar of the host, in the state whose details let the host start it. */
    @Test
    public void detailsCloseWhenTheServerClosesTheWebinar() {
        // The webinar starts in status 2 as webinar() sets it; when the server changes the status
        // to 4, the open details screen must finish without any tap.
        int id = webinar(Home.login("Ann"), 1);
        WebinarDetailActivity details = details(id, new Webinar[1]);
        TestSupport.servers().setWebinar(id, "webinar_room_status", 4);
        waitFor("details closed", details::isFinishing);
    }

    /**
     * Fetches through WebinarManager, waits until the callback fills w[0], then opens the details
     * with it as webinar_info; the caller keeps the array to read the fetched webinar.
     */
    private static WebinarDetailActivity details(int id, Webinar[] w) {
        WebinarManager.getInstance().getWebinarDetail(id, (c, d) -> w[0] = d);
        waitFor("webinar", () -> w[0] != null);
        return open(WebinarDetailActivity.class, new Intent().putExtra("webinar_info", (Parcelable) w[0])).get();
    }

    private static int webinar(Store.User host, int type) {
        // The short form passes 0 as the code.
        return webinar(host, type, 0);
    }

    private static int webinar(Store.User host, int type, int code) {
        Store store = StandInServers.store();
        // The webinar is titled Launch and starts now; room status 2 is then set directly in the
        // store, the state every test starts from.
        int id = store.addWebinar(host, "Launch", System.currentTimeMillis(), code);
        store.setWebinar(id, "webinar_room_status", 2);
        store.setWebinar(id, "webinar_type", type);
        return id;
    }

    /**
     * Opens the room, waits until StandInEngine.app() has a room, checks that its number is id,
     * then settles so the controls are laid out before any visibility is read.
     */
    private static WebinarHomeAcitivty enter(Intent intent, int id) {
        WebinarHomeAcitivty room = open(WebinarHomeAcitivty.class, intent).get();
        waitFor("entered the webinar", () -> StandInEngine.app().room != null);
        assertEquals(id, StandInEngine.app().currentRoomNumber);
        settle(300);
        return room;
    }

    /** A view in one of the app's windows (the meeting menu is a window of its own). */
    private static View windowView(int id) {
        // When several windows hold the id, the view from the last window in the list is returned;
        // null when none has it.
        View found = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(id) != null) found = root.findViewById(id);
        }
        return found;
    }
}
