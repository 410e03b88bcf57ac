/*
 * Runs the app's socket helpers against the test's running servers, started through
 * TestSupport.servers() and inspected through its Store. The IM tests first log in over the web
 * with Calls.login, then start the app's own IM login through appImLogin(). That helper registers
 * AppEntry's login callbacks and records which one fires. A second account or device is brought
 * online with secondClient(), a separate helper instance logged in directly. Results are checked
 * on the server side, in the local message database via stored(), and in the Store's device
 * records for A2 control.
 */
package com.galratra.android.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galratra.android.AppEntry;
import com.galratra.android.database.bean.Message2;
import com.galratra.android.database.gen.MessageDao;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.socketclient.protocolbuffers.ImUser;
import com.galratra.android.testing.TestSupport;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.Socket;
import java.util.List;

/**
 * The socket servers through the app's own helpers: the app's IM login (and its login conflict), delivery
 * of a message between two accounts, and control of an A2 box.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketServersTest {

    private final AppEntry app = (AppEntry) RuntimeEnvironment.getApplication();

    /** Runs the app's IM login as the login screen starts it; returns which callback answered. */
    private String appImLogin(boolean force) {
        // The one-element array gives the anonymous callbacks something they can write to. A null
        // value means no callback has answered yet, which is what the wait loop tests for.
        String[] outcome = {null};
        // The force flag must be set before the login starts, because AppEntry reads it when
        // deciding how to answer a login conflict.
        app.setForceLogin(force);
        app.setLoginCallback(new AppEntry.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                outcome[0] = "success";
            }

            @Override
            public void onLoginFailure() {
                outcome[0] = "failure";
            }

            @Override
            public void onLoginConflict() {
                outcome[0] = "conflict";
            }
        });
        // If the singleton is already connected, the login is sent at once. Otherwise resume()
        // brings the connection back, and the code waits for the login that follows.
        if (IMSocketHelper.getInstance().isConnected()) {
            app.loginImServer();
        } else {
            IMSocketHelper.getInstance().resume();
        }
        TestSupport.waitFor("the app's IM login", () -> outcome[0] != null);
        return outcome[0];
    }

    /** The account logged into the IM server from a second client. */
    private IMSocketHelper secondClient(Store.User u, String password) throws Exception {
        IMSocketHelper im = ReflectionHelpers.callConstructor(IMSocketHelper.class);
        // The second client uses the same ImServer addresses the app reads from its configuration,
        // so both clients reach the same server.
        im.connect(app, AppUtils.readConfigValues(app, "ImServer"));
        im.startReconnect();
        TestSupport.waitFor("second IM connection", im::isConnected);
        Calls.Result<ImUser.UserLoginRsp> in = new Calls.Result<>();
        // Logs in with the lower-case MD5 of the password and a separate device id, so the server
        // sees a second, distinct client for the account.
        im.login("test", u.id, StringUtils.md5Lower(password), false, "second-device", in);
        assertEquals(0, in.await("second IM login").code);
        return im;
    }

    @Test
    public void twoAccountsLogIntoImAndAMessageReachesTheOther() throws Exception {
        TestSupport.servers();
        Store.User bob = TestSupport.account("bob", "pw-b");
        Store.User ann = TestSupport.account("ann", "pw-a");
        // The web login has to succeed before the app's IM login, which is then expected to end in
        // the success callback.
        assertEquals(0, Calls.login(bob.email, "pw-b").code);
        assertEquals("success", appImLogin(false));
        assertTrue(StandInServers.im().isOnline(bob.id));
        // the connection stays as it is while it answers
        Socket connection = IMSocketHelper.getInstance().socketClient.getSocket();
        TestSupport.settle(6000);
        assertSame(connection, IMSocketHelper.getInstance().socketClient.getSocket());

        IMSocketHelper annIm = secondClient(ann, "pw-a");
        Calls.Result<ImUser.IMMsgData> sent = new Calls.Result<>();
        annIm.sendTextToUser("test", bob.id, "Hello Bob", sent);
        assertEquals(0, sent.await("message sent").code);

        // Bob's app keeps it in his conversation with Ann
        TestSupport.waitFor("message stored", () -> !stored(sent.data.getMsgid()).isEmpty());
        Message2 row = stored(sent.data.getMsgid()).get(0);
        assertEquals("Hello Bob", row.getContent());
        assertEquals(ann.id, row.getFromid());
        // For a received message, the conversation (contact id) is the sender, Ann.
        assertEquals(ann.id, row.getContactid());
        // Stops the second client's reconnect loop so it does not keep dialling after the test.
        annIm.stopReconnect();
    }

    @Test
    public void loginWhileTheAccountIsOnElsewhereConflictsUntilForcedThenKicksTheOther() throws Exception {
        TestSupport.servers();
        Store.User bob = TestSupport.account("bob", "pw-b");
        IMSocketHelper elsewhere = secondClient(bob, "pw-b");
        // Starts at -1 so the wait below can tell "not kicked yet" apart from any kick code. The
        // test expects code 1.
        int[] kicked = {-1};
        elsewhere.addImListener(new IMSocketHelper.ImListener() {
            @Override
            public void onUserStateSync(ImUser.UserStateInfos info) {
            }

            @Override
            public void onKicked(int code, int devicetype) {
                kicked[0] = code;
            }

            @Override
            public void onMeetingInvite(ImUser.IMMsgData msgData, ImUser.MeetingInviteReq join) {
            }

            @Override
            public void onMeetingInviteRsp(ImUser.IMMsgData msgData, ImUser.MeetingInviteRsp info) {
            }
        });

        assertEquals(0, Calls.login(bob.email, "pw-b").code);
        // Without force, the account already online on the second client produces the conflict
        // callback. With force, the same login succeeds and the server kicks the other client.
        assertEquals("conflict", appImLogin(false));
        assertEquals("success", appImLogin(true));
        TestSupport.waitFor("the other client kicked out", () -> kicked[0] == 1);
        elsewhere.stopReconnect();
    }

    @SuppressWarnings("unchecked")
    private static List<Message2> stored(long msgId) {
        // queryWhere returns an untyped list, hence the unchecked cast. The filter matches on the
        // server-assigned message id.
        return (List<Message2>) DatabaseManager.getInstance().getMessageCache().queryWhere(MessageDao.Properties.MessageId.eq(msgId));
    }

    @Test
    public void appTakesControlOfARoomBoxAndSetsItsVolume() {
        Store store = TestSupport.servers();
        // Adds a per-run varying part to the base id, so devices added in different runs do not
        // reuse the same system id.
        int systemId = 600000 + (int) (System.nanoTime() % 100000);
        Store.Device box = store.addDevice(systemId, "Huddle", 5);
        // The neighbouring id is marked offline so the first control request has a box to be
        // refused on.
        store.addDevice(systemId + 1, "Switched off", 5).state = A2Base.A2StateType.A2ST_OFFLINE_VALUE;
        SocketHelper a2 = SocketHelper.getInstance();
        // Reopens the connection each time it is seen disconnected while waiting, so the singleton
        // ends up connected whatever state an earlier test left it in.
        TestSupport.waitFor("A2 connection", () -> {
            if (a2.isDisconnected()) {
                a2.openConnection();
            }
            return a2.isConnected();
        });

        Calls.Result<A2User.GetA2ControlRsp> refused = new Calls.Result<>();
        a2.requestControlSimple(systemId + 1, "phone-1", "", refused);
        // A box that is off answers with code 1. The working box then answers 0, and its state in
        // the Store switches to A2ST_USED.
        assertEquals(1, refused.await("control of a box that is off").code);
        Calls.Result<A2User.GetA2ControlRsp> control = new Calls.Result<>();
        a2.requestControlSimple(systemId, "phone-1", "", control);
        assertEquals(0, control.await("control").code);
        assertEquals(systemId, control.data.getA2Id());
        assertEquals(A2Base.A2StateType.A2ST_USED, control.data.getState());
        assertEquals(A2Base.A2StateType.A2ST_USED_VALUE, box.state);
        Calls.Result<Boolean> volume = new Calls.Result<>();
        // setVolume goes to the box under control, and the Store's record shows the new value 30.
        a2.setVolume(30, volume);
        assertEquals(0, volume.await("volume").code);
        assertEquals(30, box.getVolume());
    }
}
