/*
 * Helpers that put the app under test into a meeting the way its screens would, and that bring in
 * other participants. The app side runs through real activities opened with TestSupport.open, and
 * entered() waits for the native app step to reach 6 before it hands a screen back. The other side
 * is StandInEngine.Client objects entering rooms, plus OtherApp bundles that call the web services
 * over HTTP with their own key code. Tapping helpers search the activity's views, its extra
 * windows, the latest pop-up window or the latest dialog. The text helpers flatten list rows into
 * '|'-joined strings so tests can match rows by name, and all web calls go through web(), which
 * unwraps the data object when there is one.
 */
package com.galratra.android.jobs.meeting;

import static com.galratra.android.testing.TestSupport.account;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.settle;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingUserListActivity;
import com.galratra.android.activities.UserListActivity;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.utils.StringUtils;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Brings the app into a meeting the way its screens do, and a second participant into the same room. */
public final class InMeeting {

    private InMeeting() {
    }

    /** On a phone with a camera, logs in as the login screen does: the web-service login, then the IM server. */
    public static Store.User login(String who) {
        // The same fixed password goes to account() and to TestSupport.login, so the two must stay
        // in step.
        Store.User u = account(who, "secret1");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        return TestSupport.login(u, "secret1");
    }

    /** Starts an instant video meeting on this phone, as the Meetings tab's float menu does. */
    public static MeetingHomeActivity startInstant() {
        // The current room is set to -1 and START_MEETING is false here, whereas joinRoom sets the
        // real number and passes true.
        MeetingManager.getInstance().setCurrentRoomByNumber(-1L);
        Intent intent = new Intent().putExtra("START_MEETING", false).putExtra("start_meeting_type", 0);
        return entered(open(MeetingHomeActivity.class, intent));
    }

    /** Joins a meeting by its number as a meeting list's join does (START_MEETING, the room set as current). */
    static MeetingHomeActivity joinRoom(long number) {
        // The intent carries no room number, so both the native login room number and the
        // manager's current room must hold it before the screen opens.
        LoginParam.native_setLoginRoomNumber(number);
        MeetingManager.getInstance().setCurrentRoomByNumber(number);
        return entered(open(MeetingHomeActivity.class, new Intent().putExtra("START_MEETING", true)));
    }

    static MeetingHomeActivity entered(ActivityController<MeetingHomeActivity> controller) {
        // Waits for the native container to report app step 6, then settles so the screen can
        // build its fragments before the activity is returned.
        waitFor("meeting entered", () -> ConfDataContainer.getInstance().native_getAppStep() == 6);
        settle(300);
        return controller.get();
    }

    /** Opens the meeting's "more" menu and taps one of its buttons. */
    static void menu(MeetingHomeActivity home, int buttonId) {
        // The click opens the menu in a separate window, which is why the button is looked up by
        // tapInWindows and not on the activity.
        home.findViewById(R.id.meetingdefault_more_layout).performClick();
        tapInWindows(home, buttonId);
    }

    /** Taps a shown view of the screen's extra windows (menus, floating toolbars) by id. */
    static void tapInWindows(Activity activity, int id) {
        // The shadowed window manager lists every window the activity added; only the first view
        // with the id that is also shown gets clicked, so hidden copies are passed over, and no
        // match fails the test.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            View button = window.findViewById(id);
            if (button != null && button.isShown()) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no such view shown");
    }

    /** Taps the meeting's share button and one of the actions its pop-up offers. */
    static void share(MeetingHomeActivity home, int actionId) {
        home.findViewById(R.id.meetingdefault_android_share).performClick();
        // The share pop-up is the application's latest pop-up window, and the action is looked up
        // in its content view; settle lets the action run before the caller checks.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(actionId).performClick();
        settle(200);
    }

    /** Opens the participant list from the meeting's bottom bar. */
    public static MeetingUserListActivity users(MeetingHomeActivity home) {
        home.findViewById(R.id.meetingdefault_userlist).performClick();
        // getNextStartedActivity consumes the intent the meeting screen started, so a later lookup
        // does not find it again.
        return open(MeetingUserListActivity.class, shadowOf(home).getNextStartedActivity()).get();
    }

    /** Taps a participant's row (found by name) and answers the action sheet it opens. */
    public static Dialog actions(UserListActivity users, String name) {
        // Rows are matched by substring, so a name that is part of another, such as Bob inside
        // Bobby, stops at the first such row; the row is rebuilt, clicked, and the dialog it shows
        // is returned.
        ListView list = users.findViewById(R.id.userfragment_userlist);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (rowText(list, row).contains(name)) {
                list.getAdapter().getView(row, null, list).performClick();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** The visible texts of an item of a recycler list as its adapter draws it, joined by '|'. */
    static String itemText(android.support.v7.widget.RecyclerView list, int position) {
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created for the item's view type and bound directly, so positions the
        // list has not laid out can be read too.
        android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        StringBuilder text = new StringBuilder();
        collect(holder.itemView, text);
        return text.toString();
    }

    /** The visible texts of a list row, joined by '|'. */
    static String rowText(ListView list, int row) {
        StringBuilder text = new StringBuilder();
        // getView gets no recycled view, so every call builds a new row from the adapter.
        collect(list.getAdapter().getView(row, null, list), text);
        return text.toString();
    }

    private static void collect(View v, StringBuilder text) {
        // Only visible TextViews count and each is followed by '|', so a row showing Bob and
        // (Host) gives Bob|(Host)|; children are walked depth-first in order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) text.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text);
        }
    }

    /** Another participant's app: its account, its engine client and, once started, its meeting. */
    static final class OtherApp {
        final Store.User user;
        /**
         * Sent as the key_code header on every web call of this app; roomId and roomNumber stay 0
         * until startOnOtherApp fills them.
         */
        final String keyCode;
        final StandInEngine.Client engine = new StandInEngine.Client();
        long roomId, roomNumber;

        OtherApp(Store.User user, String keyCode) {
            this.user = user;
            this.keyCode = keyCode;
            // The engine client carries this account's id and display name, so it enters the room
            // as this user.
            engine.accountUserId = user.id;
            engine.loggedName = user.displayName();
        }

        JsonObject web(String path, String json) {
            return InMeeting.web(path, keyCode, json);
        }
    }

    /** Another user logs in on their own app and starts an instant meeting (the room opened on the server and entered). */
    static OtherApp startOnOtherApp(String who) {
        // A unique e-mail keeps repeated calls with the same name from clashing in the store.
        Store.User u = StandInServers.store().addUser(TestSupport.uniqueEmail(who), "secret2", who, "");
        // The login sends the lower-case MD5 of the password, and the keyCode from its answer is
        // kept for this app's later calls.
        JsonObject login = web("cumeetingApi/api/cli/user/login", "", "{\"loginName\":\"" + u.email + "\",\"password\":\""
                + StringUtils.md5Lower("secret2") + "\"}");
        OtherApp app = new OtherApp(u, login.get("keyCode").getAsString());
        // room_id is the value web calls name the room by; login_room_no is the number the engine
        // client enters.
        JsonObject room = app.web("api/local/room/create", "{\"room_name\":\"" + who + "'s meeting\"}");
        app.roomId = room.get("room_id").getAsLong();
        app.roomNumber = room.get("login_room_no").getAsLong();
        assertEquals(0, app.engine.enter(app.roomNumber, "", ""));
        return app;
    }

    /** A call to the web services as another app makes it (key code in the header); answers the data (an object) or the whole answer. */
    public static JsonObject web(String path, String keyCode, String json) {
        // Every call is a JSON POST to Store.BASE_URL plus the path, with key_code set even when
        // empty; a new client is built for each call, and try-with-resources closes the response.
        Request request = new Request.Builder().url(Store.BASE_URL + path).header("key_code", keyCode)
                .post(RequestBody.create(MediaType.get("application/json"), json)).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            JsonObject answer = new JsonParser().parse(r.body().string()).getAsJsonObject();
            // When data is an object it alone is returned; when data is missing or is not an
            // object, such as an array, the whole answer comes back, so callers must know which
            // level they read.
            return answer.get("data") != null && answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : answer;
        } catch (IOException e) {
            // A network failure fails the test on the spot.
            throw new AssertionError(e);
        }
    }

    /** Presses a button of a shown dialog and lets its click run. */
    static void press(android.support.v7.app.AlertDialog dialog, int which) {
        // settle lets the button's click handler run before the caller checks anything.
        dialog.getButton(which).performClick();
        settle(100);
    }

    /** A second participant (its own engine client) entering the room the app is in. */
    public static StandInEngine.Client join(long userId, String name) {
        // The room is the one the app is in now, read from StandInEngine.app(); settle lets the
        // app receive the new participant's entry.
        StandInEngine.Client other = enter(userId, name, StandInEngine.app().currentRoomNumber);
        settle(100);
        return other;
    }

    /** Another engine client entering the given room. */
    public static StandInEngine.Client enter(long userId, String name, long room) {
        StandInEngine.Client other = new StandInEngine.Client();
        other.accountUserId = userId;
        other.loggedName = name;
        // Each call makes a new client that enters with empty password and name; any result other
        // than 0 fails the test.
        assertEquals(0, other.enter(room, "", ""));
        return other;
    }
}
