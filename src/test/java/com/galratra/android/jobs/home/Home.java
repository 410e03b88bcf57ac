/*
 * Static helpers shared by the home-screen tests: they create and log in accounts through
 * TestSupport, create meetings and bind devices through the app's MeetingManager and RoomManager,
 * and read dialogs and visible texts. The manager calls report back through callbacks. Each helper
 * therefore stores the callback's result in a one-element array and blocks in waitFor until the
 * callback has fired, so callers always get a finished result.
 */
package com.galratra.android.jobs.home;

import static com.galratra.android.testing.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratra.android.bean.MRMeeting;
import com.galratra.android.http.bean.DeviceInfo;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.Store;

import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.TimeZone;

/** What the home-screen job tests share: a user logged in as the app's login screen does it, and view lookups. */
final class Home {

    /**
     * Every account made through these helpers shares this password, which lets login(Store.User)
     * log any of them in again later, for example after switching users.
     */
    static final String PASSWORD = "secret12";

    private Home() {
    }

    /** A new account, logged in to the web services and the IM server (LoginFragment.performLogin's steps). */
    static Store.User login(String who) {
        return login(TestSupport.account(who, PASSWORD));
    }

    /** Logs the account in (its password being PASSWORD). */
    static Store.User login(Store.User u) {
        return TestSupport.login(u, PASSWORD);
    }

    /** A meeting scheduled through the app's MeetingManager (rule "" = not recurring). */
    static MRMeeting schedule(String topic, long start, String rule) {
        // A one-element array lets the lambda hand back the created meeting; the callback's code
        // is ignored, so a meeting that is never created leaves it null and waitFor keeps waiting.
        final MRMeeting[] made = {null};
        // Every meeting lasts one hour in the device's default time zone: for a start of 1,000 ms
        // the end is 3,601,000 ms.
        MeetingManager.getInstance().addMeeting(topic, "", start, start + 3600_000L, TimeZone.getDefault().getID(), rule, 0,
                (code, m) -> made[0] = m);
        waitFor("meeting " + topic, () -> made[0] != null);
        return made[0];
    }

    /** Clicks the view and lets the click's posted work run (ButterKnife drops a second click in the same frame). */
    static void click(View v) {
        v.performClick();
        // Idling the main looper runs the work the click posted, so a later click lands in a new
        // frame.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog showing last, or null. */
    static String dialogMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so isShowing filters it out; a dialog
        // without an android.R.id.message view also gives null.
        TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** An A2 box (type 4) bound to the logged-in account, and the account's room list loaded as after a login. */
    static void bindBox(int systemId, String name) {
        TestSupport.servers().addDevice(systemId, name, 4);
        // One counter serves both calls: it is 1 after binding and 2 after the room list refresh,
        // so the fetch starts only once the binding has finished.
        int[] done = {0};
        RoomManager.getInstance().addDevices(Collections.singletonList(new DeviceInfo(systemId)), (c, r) -> done[0]++);
        waitFor("box bound", () -> done[0] == 1);
        RoomManager.getInstance().fetchRooms(true, (c, r) -> done[0]++);
        waitFor("rooms", () -> done[0] == 2);
    }

    /** Every text shown under the view, one per line. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden or gone views are skipped together with everything beneath them.
        if (v.getVisibility() != View.VISIBLE) return;
        // Subclasses of TextView, such as buttons and edit texts, count too.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
