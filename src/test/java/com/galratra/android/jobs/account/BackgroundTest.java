/*
 * Tests the work the app does without the user acting on a screen. It reconnects when the network
 * returns and keeps incoming IM messages and groups. It turns a push into a notification, shows
 * alert screens for meeting links and rings for invitations. It also fetches rooms after login,
 * removes cancelled meetings from the device calendar and sets up crash reports. Tests log in
 * through the Account helpers, make the servers, ImPeer clients or web calls act, and poll with
 * waitFor until the app's singletons show the result. The @After hook clears RoomManager's current
 * room, which outlives each test.
 */
package com.galratra.android.jobs.account;

import static com.galratra.android.jobs.account.Account.follow;
import static com.galratra.android.testing.TestSupport.nextStarted;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.IMChatActivity;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingJoinActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.activities.SplashActivity;
import com.galratra.android.database.bean.Group;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.gen.MessageDao;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.service.PushMessagingService;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.receiver.AlertUserDialogActivity;
import com.galratra.android.receiver.DirectMeetingDialogActivity;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.testing.CalendarStandIn;
import com.galratra.android.testing.ImPeer;
import com.galratra.android.testing.TestSupport;
import com.galratra.android.utils.AppInfoUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.socketclient.protocolbuffers.ImBase;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.standin.sdk.ShadowCrashReport;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The parts that run in the background (I1-I3, I6-I9). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /** The room the phone is registered as lives in the process: drop it for the tests that follow. */
    @After
    public void forgetTheRoom() {
        // Set through reflection with Account.set; without it a later test would start with the
        // room this class's network test assigned.
        Account.set(RoomManager.class, RoomManager.getInstance(), "currentRoom", null);
    }

    @Test
    public void networkComingBackReconnectsTheImServerAndPollsTheRoom() {
        Account.home("net");
        long id = UserManager.native_getAccountUserId();
        // A fresh device id, set before the polling token is read on the next lines, keeps this
        // run from sharing a device with earlier tests.
        Settings.Secure.putString(Account.app().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-" + System.nanoTime());
        // Boxes here fall in 50000–59999, apart from the 60000–69999 range of the rooms test, so
        // the two never share a device.
        int box = 50000 + (int) (System.nanoTime() % 10000);
        StandInServers.store().addDevice(box, "Huddle", 1).code = AppInfoUtils.getPollingToken(); // this phone is a room
        IMSocketHelper.getInstance().stopReconnect(); // the network went away
        waitFor("the IM connection lost", () -> !StandInServers.im().isOnline(id));

        // The connectivity broadcast is what makes the app reconnect and poll again.
        Account.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the IM login", () -> StandInServers.im().isOnline(id));
        // The current room carrying the new box's id shows the poll recognised this phone as that
        // device.
        waitFor("the room", () -> RoomManager.getInstance().getCurrentRoom().getSystemId() == box);
    }

    @Test
    public void incomingMessagesAndGroupEventsAreKept() throws Exception {
        Account.home("amy");
        long me = UserManager.native_getAccountUserId();
        // ImPeer is a second IM client logged in as its own user; closing it ends its session when
        // the block leaves.
        try (ImPeer bob = new ImPeer("bob")) {
            bob.message(me, ImUser.IMMsgData.newBuilder().setMsgtype(0).setChattype(0).setContent(ByteString.copyFromUtf8("Hello Amy")));
            // Stored messages are looked up by sender id, so the wait ends once bob's message is
            // in the local cache.
            waitFor("the kept message", () -> !messagesFrom(bob.user.id).isEmpty());
            assertEquals("Hello Amy", messagesFrom(bob.user.id).get(0).getContent());

            // A group created by bob with this user as a member must reach the local group cache.
            bob.createGroup("Team", me);
            waitFor("the kept group", () -> group("Team") != null);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Message2> messagesFrom(long userId) {
        return DatabaseManager.getInstance().getMessageCache().queryWhere(MessageDao.Properties.FromId.eq(userId));
    }

    /**
     * Linear scan by exact name; it answers the first match or null, which is what the waitFor
     * condition tests.
     */
    private static Group group(String name) {
        for (Object g : DatabaseManager.getInstance().getGroupCache().loadAll()) {
            if (name.equals(((Group) g).getName())) return (Group) g;
        }
        return null;
    }

    /** A chat push becomes a notification; tapping it opens the chat with the sender. */
    @Test
    public void pushMessageIsNotifiedAndItsTapOpensTheChat() throws Exception {
        Store.User u = Account.account("pia");
        // Logging in from Splash with the launcher intent runs the app as a cold start, the path
        // push delivery relies on.
        SelectActivity hub = follow(open(SplashActivity.class, Account.launcher()).get(), SelectActivity.class);
        follow(Account.submitLogin(hub, u.email, Account.PASSWORD), PersonalHomeActivity.class);
        // A user id above zero is the sign that the IM login finished (Account.servers reset it to
        // 0).
        waitFor("the IM login", () -> IMSocketHelper.getInstance().userId > 0);

        // The payload carries the text, a message id, a text type, a single-chat source and the
        // sender id 777, which becomes the chat to open.
        Bundle data = new Bundle();
        data.putString("message", "Are you coming?");
        data.putString("msgid", "42");
        data.putString("mt", String.valueOf(ImBase.MsgType.MT_TEXT_VALUE));
        data.putString("source", String.valueOf(ImBase.MsgSource.MS_SINGLE_VALUE));
        data.putString("fid", "777");
        // The service is built by Robolectric and handed the message directly, so no real push
        // delivery is involved.
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) Account.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Are you coming?", shadowOf(shown.get(0)).getContentText().toString());

        // Sending the notification's PendingIntent starts the chat from the application, so
        // followFromApp picks it up.
        shown.get(0).contentIntent.send();
        IMChatActivity chat = Account.followFromApp(IMChatActivity.class).get();
        // The default -1 makes a missing extra fail instead of passing by accident.
        assertEquals(777L, chat.getIntent().getLongExtra("chatId ", -1));
    }

    /** In a meeting, a link to another one asks first, then leaves for it; a plain alert leads home. */
    @Test
    public void alertsAskBeforeFollowingAMeetingLinkAndOtherwiseLeadHome() {
        // No login here, only the servers and a cleared process state.
        Account.servers();
        StandInEngine.app().appStep = 6; // in a meeting
        open(SplashActivity.class, StartTest.link("cmd=1;roomNum=87654321;nickname=Guest"));
        AlertUserDialogActivity alert = Account.followFromApp(AlertUserDialogActivity.class).get();
        // While in a meeting, the link raises an alert asking first, with the given string as its
        // message.
        assertEquals(alert.getString(R.string.EZ00027), Account.message(Account.dialog()));
        Account.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MeetingHomeActivity.class.getName(), nextStarted(alert).getComponent().getClassName());
        // Accepting leaves for MeetingHomeActivity with the room number taken from the link.
        assertEquals(87654321L, LoginParam.native_getLoginRoomNumber());

        // With appStep 0 the same kind of link still raises an alert, but accepting opens
        // MeetingJoinActivity instead.
        StandInEngine.app().appStep = 0;
        open(SplashActivity.class, StartTest.link("cmd=1;roomNum=1234;nickname=Guest"));
        AlertUserDialogActivity plain = Account.followFromApp(AlertUserDialogActivity.class).get();
        Account.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MeetingJoinActivity.class.getName(), nextStarted(plain).getComponent().getClassName());
    }

    @Test
    public void meetingInvitationRingsAndJoiningAnswersTheInviter() throws Exception {
        Account.home("ivy");
        long me = UserManager.native_getAccountUserId();
        try (ImPeer host = new ImPeer("host"); ImPeer eve = new ImPeer("eve")) {
            // The host invites this user to room 81112222; the app starts the ringing screen on
            // its own.
            host.invite(me, 81112222L, "Weekly");
            ActivityController<DirectMeetingDialogActivity> ringing = Account.followFromApp(DirectMeetingDialogActivity.class);
            // The ringing screen is destroyed in finally so it ends even when an assertion fails.
            try {
                waitFor("the inviter's name", () -> "Peer host".contentEquals(((TextView) ringing.get().findViewById(R.id.direct_meeting_displayname)).getText()));
                eve.invite(me, 83334444L, "Weekly"); // a second caller meets a busy line
                // last(257) answers the newest message of that kind the peer received; the wait
                // ends when eve gets her reply.
                waitFor("the busy answer", () -> eve.last(257) != null);
                // The busy reply carries accept 2, while the join reply to the host below carries
                // 1.
                assertEquals(2, ImUser.MeetingInviteRsp.parseFrom(eve.last(257).getContent()).getAccept());
                ringing.get().findViewById(R.id.direct_meeting_join).performClick();
                assertEquals(MeetingHomeActivity.class.getName(), nextStarted(ringing.get()).getComponent().getClassName());
                // Joining uses the host's room, not the number eve offered while the line was
                // busy.
                assertEquals(81112222L, LoginParam.native_getLoginRoomNumber());
                waitFor("the answer", () -> host.last(257) != null);
                assertEquals(1, ImUser.MeetingInviteRsp.parseFrom(host.last(257).getContent()).getAccept());
            } finally {
                ringing.destroy();
            }
        }
    }

    @Test
    public void roomsOfTheAccountAreFetchedAfterLogin() {
        Store.User u = Account.account("ron");
        // Boxes here fall in 60000–69999, apart from the network test's range.
        int box = 60000 + (int) (System.nanoTime() % 10000);
        // The device is bound to the user before login, so the room list fetched after login must
        // include it.
        StandInServers.store().addDevice(box, "Board room", 1).boundUsers.add(u.id);
        follow(Account.submitLogin(Account.hub(), u.email, Account.PASSWORD), PersonalHomeActivity.class);
        waitFor("the account's rooms", () -> {
            // getRooms answers raw objects, so each is cast to RoomsDetailRsp to read its system
            // id.
            for (Object room : RoomManager.getInstance().getRooms()) {
                if (((com.galratra.android.http.bean.RoomsDetailRsp) room).getSystemId() == box) return true;
            }
            return false;
        });
    }

    /** The owner cancels a meeting the user was invited to: its events leave the user's calendar. */
    @Test
    public void cancelledMeetingLeavesTheCalendar() throws Exception {
        CalendarStandIn.install();
        Store.User me = Account.account("cal");
        // A second user on the server owns the meeting and acts through the web service.
        Store.User owner = StandInServers.store().addUser(TestSupport.uniqueEmail("own"), Account.PASSWORD, "Own", "Er");
        // Logs the owner in as another app would: the password goes as the lowercase MD5 of
        // PASSWORD, and the answered keyCode authorises the later calls.
        String key = web("cli/user/login", null, "{loginName:'" + owner.email + "',password:'" + StringUtils.md5Lower(Account.PASSWORD) + "'}").get("keyCode").getAsString();
        JsonObject meeting = web("cli/meeting/add", key, "{roomName:'Planning'}");
        // The add call answers the meeting's server id and the number users join with; the
        // calendar events below refer to the number.
        String roomId = meeting.get("roomId").getAsString(), number = meeting.get("loginRoomNo").getAsString();
        web("cli/meeting/invite", key, "{roomId:" + roomId + ",users:['" + me.email + "']}");
        ContentResolver calendar = Account.app().getContentResolver();
        // the second event is another meeting's; the third's number only starts with this one
        for (String n : new String[]{number, "89990000", number + "1"}) {
            // Three events with descriptions "Meeting ID:<n>" under this app's package as account
            // name; only the first is this meeting's.
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.DESCRIPTION, "Meeting ID:" + n);
            event.put(CalendarContract.Events.ACCOUNT_NAME, Account.app().getPackageName());
            calendar.insert(CalendarContract.Events.CONTENT_URI, event);
        }
        // Logging in after the events exist lets the app load the invited meeting.
        follow(Account.submitLogin(Account.hub(), me.email, Account.PASSWORD), PersonalHomeActivity.class);
        waitFor("the meeting listed", () -> MeetingManager.getInstance().findMeetingByNumber(Long.parseLong(number)) != null);

        web("cli/meeting/cancel", key, "{roomId:" + roomId + "}");
        // Cancelling must remove exactly one of the three events, so the count drops to 2.
        waitFor("the calendar cleaned", () -> events(calendar) == 2);
        java.util.Set<String> kept = new java.util.HashSet<>();
        try (Cursor left = calendar.query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            while (left.moveToNext()) {
                kept.add(left.getString(left.getColumnIndex(CalendarContract.Events.DESCRIPTION)));
            }
        }
        // The event whose number only starts with this meeting's is kept, so the match is on the
        // whole number, not a prefix.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Meeting ID:89990000", "Meeting ID:" + number + "1")), kept);
    }

    /**
     * Counts every event row; the cursor is closed when the method returns.
     */
    private static int events(ContentResolver calendar) {
        try (Cursor c = calendar.query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** A web-service call as another person's app makes it; answers the data. */
    private static JsonObject web(String path, String key, String json) throws Exception {
        // The path is appended to the server's base URL under the meeting API.
        HttpURLConnection c = (HttpURLConnection) new URL(Store.BASE_URL + "cumeetingApi/api/" + path).openConnection();
        // Enabling output makes the connection send the JSON body as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Only calls made after the owner's login carry the key; the login itself sends none.
        if (key != null) c.setRequestProperty("key_code", key);
        // Gson reads the relaxed JSON written in the test (single quotes, bare names) and writes
        // it out strictly before sending.
        c.getOutputStream().write(JsonParser.parseString(json).toString().getBytes(StandardCharsets.UTF_8));
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            // Answers the envelope's "data" member; when it is not an object, an empty JsonObject
            // comes back so callers that ignore it don't fail.
            JsonElement data = JsonParser.parseReader(in).getAsJsonObject().get("data");
            return data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        }
    }

    @Test
    public void crashReportsAreSetUpAndNameTheLoggedInUser() {
        // The app id is recorded at start-up, before any login.
        assertEquals("YOUR_BUGLY_APP_ID", ShadowCrashReport.appId);
        Account.home("cal");
        // After login the crash reports name the account's user id, compared as text.
        waitFor("the crash-report user", () -> String.valueOf(UserManager.native_getAccountUserId()).equals(ShadowCrashReport.userId));
        // Extra user data is recorded along with the id.
        assertFalse(ShadowCrashReport.USER_DATA.isEmpty());
    }
}
