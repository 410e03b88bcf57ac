/*
 * Exercises the web-service calls of UserAccountManager, MeetingManager and RoomManager, plus
 * AppEntry's version check, against the test HTTP server. setUp starts the servers and keeps the
 * Store, so each test can create accounts, devices and version records directly and then inspect
 * what the calls changed. Calls.Result gathers each asynchronous callback's code and data.
 * Calls.login performs a complete app login and returns the same kind of result.
 */
package com.galratra.android.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.bean.MRMeeting;
import com.galratra.android.constants.WebserviceMsgDef;
import com.galratra.android.http.bean.DeviceInfo;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.http.bean.UserRegisterRsp;
import com.galratra.android.http.client.RetrofitClient;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.testing.TestSupport;
import com.galratra.android.update.model.ClientVersionResponse;
import com.galratra.android.utils.ErrorCodeUtils;
import com.galratra.standin.server.HttpStandIn;
import com.galratra.standin.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The web services through the managers' own calls (UserAccountManager, MeetingManager, RoomManager,
 * the version check over ServiceClient) against the HTTP server on 127.0.0.1: their answers become the
 * managers' results, an error code of the wrapper reaches the user as the app's text, and an expired key
 * code is renewed (S06) with the call repeated.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

    private Store store;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The Store returned here is where tests create accounts, activate them, add devices and
        // set the latest version, all without going through the app.
        store = TestSupport.servers();
    }

    @Test
    public void accountIsRegisteredThenLogsInOnceActivated() {
        String email = TestSupport.uniqueEmail("reg");
        Calls.Result<UserRegisterRsp> reg = new Calls.Result<>();
        UserAccountManager.getInstance().register(email, "3", "en", reg);
        reg.await("registration");
        // Code 0 means the registration succeeded. The user id in the reply must be the one the
        // Store assigned to the new e-mail.
        assertEquals(0, reg.code);
        Store.User user = store.user(email);
        assertEquals(user.id, reg.data.getResult().getUser_id());

        // Until the account is activated, login is refused with EZ00019. Activation also sets the
        // password that the next login uses.
        assertEquals(WebserviceMsgDef.EZ00019, Calls.login(email, "s3cret").code);
        store.activate(email, "s3cret");
        Calls.Result<?> in = Calls.login(email, "s3cret");
        assertEquals(0, in.code);
        // the engine and both API clients now hold the keys the server handed out
        assertEquals(user.id, UserManager.native_getAccountUserId());
        assertFalse(LoginParam.native_getKeyCode().isEmpty());
        // The key code from the login result is the token the Retrofit client now sends.
        assertEquals(UserAccountManager.getInstance().getLoginResult().getKey_code(), RetrofitClient.getInstance().getToken());
    }

    @Test
    public void wrongPasswordOrUnknownAccountGetsTheLoginErrorText() {
        Store.User u = TestSupport.account("wrong", "right-pw");
        int code = Calls.login(u.email, "other-pw").code;
        assertEquals(WebserviceMsgDef.EZ00020, code);
        // An unknown account gets the same code as a wrong password.
        assertEquals(code, Calls.login(TestSupport.uniqueEmail("nobody"), "x").code);
        // The user-facing text is built from two app strings with "(0045)" between them.
        assertEquals(app.getString(R.string.EZ00261) + "(0045)" + app.getString(R.string.EZ00262),
                ErrorCodeUtils.getErrorMessage(app, code));
    }

    @Test
    public void meetingIsScheduledAndListedAndARoomDeviceAdded() {
        Store.User u = TestSupport.account("host", "pw");
        assertEquals(0, Calls.login(u.email, "pw").code);

        // The meeting starts one hour from now (3,600,000 ms) and lasts 30 minutes (1,800,000 ms).
        long start = System.currentTimeMillis() + 3600_000L;
        Calls.Result<MRMeeting> added = new Calls.Result<>();
        MeetingManager.getInstance().addMeeting("Weekly sync", "agenda", start, start + 1800_000L, "UTC", "", 0, added);
        added.await("meeting added");
        assertEquals(0, added.code);
        // The room id in the add result must match the meeting the Store holds under the returned
        // room number.
        assertEquals(added.data.getRoomId(), store.meetingByNumber(added.data.getRoomNumber()).getRoomId());
        Calls.Result<List<MRMeeting>> listed = new Calls.Result<>();
        MeetingManager.getInstance().loadOngoingMeetings(listed, false);
        listed.await("meeting list");
        assertEquals(0, listed.code);
        assertEquals(1, listed.data.size());
        assertEquals("Weekly sync", listed.data.get(0).getRoomName());
        // Only whole seconds are compared, so a round trip that drops the milliseconds still
        // passes.
        assertEquals(start / 1000, listed.data.get(0).getHopeStartTime() / 1000);

        // a room system looked up by its id, added to the signed-in account (as the room picker does) and listed back
        int systemId = 700000 + (int) (System.nanoTime() % 100000);
        store.addDevice(systemId, "Board room", 5);
        Calls.Result<RoomsDetailRsp> room = new Calls.Result<>();
        RoomManager.getInstance().fetchRoomDetail(systemId, room);
        room.await("room lookup");
        assertEquals("Board room", room.data.getHardwareName());
        Calls.Result<Void> bound = new Calls.Result<>();
        // Adds the looked-up room to the signed-in account. After that the device list holds
        // exactly that one system id.
        RoomManager.getInstance().addRoomWithCallback(room.data, true, bound);
        assertEquals(0, bound.await("device added").code);
        Calls.Result<List<DeviceInfo>> devices = new Calls.Result<>();
        RoomManager.getInstance().fetchDeviceList(devices);
        devices.await("device list");
        assertEquals(1, devices.data.size());
        assertEquals(systemId, devices.data.get(0).system_id);
    }

    @Test
    public void expiredKeysAreRenewedAndTheCallsRepeated() {
        Store.User u = TestSupport.account("renew", "pw");
        assertEquals(0, Calls.login(u.email, "pw").code);
        String token = RetrofitClient.getInstance().getToken();
        // Expires the server's sessions for this user, so the next calls come back with the
        // expired-key answer.
        HttpStandIn.expireSessions(u.id);

        Calls.Result<List<MRMeeting>> listed = new Calls.Result<>();
        MeetingManager.getInstance().loadOngoingMeetings(listed, false);
        assertEquals(0, listed.await("meeting list after S06").code);
        Calls.Result<List<DeviceInfo>> devices = new Calls.Result<>();
        RoomManager.getInstance().fetchDeviceList(devices);
        assertEquals(0, devices.await("device list after S06").code);
        // Both calls still finish with code 0, and the token has changed, which shows the key was
        // renewed and the calls sent again.
        assertNotEquals(token, RetrofitClient.getInstance().getToken());
    }

    @Test
    public void versionCheckReportsANewerForcedVersion() {
        // Sets a forced newer version with the note "Fixes". The finally block resets it so later
        // tests see no pending upgrade.
        store.setLatestVersion(2, true, "Fixes");
        try {
            ClientVersionResponse[] got = new ClientVersionResponse[1];
            ((AppEntry) app).checkAppUpgrade(null, new Handler(Looper.getMainLooper(), m -> {
                got[0] = (ClientVersionResponse) m.obj;
                return true;
            }));
            TestSupport.waitFor("version check", () -> got[0] != null);
            assertEquals("0", got[0].code);
            assertEquals("1", got[0].upgrade);
            assertEquals("Fixes", got[0].explains);
        } finally {
            store.setLatestVersion(0, false, "");
        }
    }
}
