/*
 * Robolectric tests that drive the login hub, the sign-up screens and the personal home against
 * StandInServers and StandInEngine. Each test prepares servers or a user through the Account
 * helper, submits forms on the screens and checks the results in three places: the native login
 * state (LoginParam, UserManager), the "config" shared preferences and the IM server. Results that
 * arrive asynchronously, such as toasts, dialogs, the IM login and the background login, are
 * polled with waitFor rather than asserted at once.
 */
package com.galratra.android.jobs.account;

import static com.galratra.android.jobs.account.Account.PASSWORD;
import static com.galratra.android.jobs.account.Account.follow;
import static com.galratra.android.jobs.account.Account.hub;
import static com.galratra.android.jobs.account.Account.submitLogin;
import static com.galratra.android.jobs.account.Account.type;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.galratra.android.R;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.RegisterActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.activities.T2RegisterActivity;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** Logging in with e-mail and password (A4), registering (A6) and the background re-login (A7). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void emailAndPasswordLogInToTheWebServicesTheEngineAndTheImServer() {
        // Account.account prepares the user; the display name asserted below is the given name
        // followed by " Tester".
        Store.User u = Account.account("kim");
        // submitLogin fills the hub's e-mail and password fields and taps login, and follow then
        // expects the next started screen to be the personal home.
        follow(submitLogin(hub(), u.email, PASSWORD), PersonalHomeActivity.class);
        assertEquals(u.id, UserManager.native_getAccountUserId());
        assertEquals("kim Tester", LoginParam.native_getLoggedUserName());
        // A non-empty key code marks a live engine session; the wrong-password test below checks
        // that it stays empty.
        assertFalse(LoginParam.native_getKeyCode().isEmpty());
        // The IM login finishes after the home screen opens, so it is polled rather than asserted
        // straight away.
        waitFor("the IM login", () -> StandInServers.im().isOnline(u.id));
        SharedPreferences prefs = Account.app().getSharedPreferences("config", 0);
        // The remembered account and the autoLogin flag are what the background re-login tests
        // further down start from.
        assertEquals(u.email, prefs.getString("lastLoginAccount", ""));
        assertTrue(prefs.getBoolean("autoLogin", false));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordGetTheAppsMessages() {
        Store.User u = Account.account("pat");
        // With an empty password the login button stays disabled, so nothing is sent; the same hub
        // is reused for the next attempts.
        SelectActivity hub = submitLogin(hub(), u.email, "");
        assertFalse(hub.findViewById(R.id.tv_login).isEnabled());

        // A blank e-mail with a filled password gets past the button's check and is refused with
        // the EZ00257 toast.
        submitLogin(hub, "   ", PASSWORD);
        waitFor("the message", () -> ShadowToast.getLatestToast() != null);
        assertEquals(hub.getString(R.string.EZ00257), ShadowToast.getTextOfLatestToast());

        // Without this wait the second toast would not appear and shownToastCount would stay at 1.
        TestSupport.settle(1100); // the fragment shows one toast a second
        submitLogin(hub, u.email, "wrong-one");
        // The count is checked instead of a non-null toast, because the earlier toast is still the
        // latest one until the new one arrives.
        waitFor("the message", () -> ShadowToast.shownToastCount() == 2);
        // The wrong-password text is EZ00261, then "(0045)", then EZ00262, joined with nothing in
        // between.
        assertEquals(hub.getString(R.string.EZ00261) + "(0045)" + hub.getString(R.string.EZ00262), ShadowToast.getTextOfLatestToast());
        assertTrue(LoginParam.native_getKeyCode().isEmpty());
    }

    @Test
    public void registeredAccountLogsInOnceActivated() throws Exception {
        // Only the servers are prepared and no account exists yet; the sign-up screen creates it.
        Account.servers();
        // A fresh address, so the sign-up isn't refused as taken the way signUpChecksItsField's
        // second attempt is.
        String email = TestSupport.uniqueEmail("reg");
        SelectActivity hub = hub();
        hub.findViewById(R.id.select_signup).performClick();
        RegisterActivity register = follow(hub, RegisterActivity.class);
        type(register, R.id.et_email, email);
        register.findViewById(R.id.tv_signup).performClick();
        // The confirmation dialog shows EZ00269 formatted with the address just entered.
        waitFor("the confirmation", () -> Account.message(Account.dialog()).equals(register.getString(R.string.EZ00269, email)));

        // before the mail's activation link is opened the account can't log in
        submitLogin(hub, email, PASSWORD);
        waitFor("the message", () -> ShadowToast.getLatestToast() != null);
        // EZ00019 is the hub's refusal for an account whose activation link hasn't been opened.
        assertEquals(hub.getString(R.string.EZ00019), ShadowToast.getTextOfLatestToast());

        // The activation link, with the password appended, is requested directly; reading one byte
        // waits for the server's answer, and try-with-resources closes the stream.
        try (InputStream in = new URL(Account.user(email).activationLink() + "&password=" + PASSWORD).openStream()) {
            in.read();
        }
        follow(submitLogin(hub(), email, PASSWORD), PersonalHomeActivity.class);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void boxSignsUpOnItsOwnScreen() {
        // The sw600dp qualifier gives a tablet-width screen, so the same sign-up tap opens
        // T2RegisterActivity rather than RegisterActivity.
        Account.servers();
        String email = TestSupport.uniqueEmail("box");
        SelectActivity hub = hub();
        hub.findViewById(R.id.select_signup).performClick();
        T2RegisterActivity register = follow(hub, T2RegisterActivity.class);
        type(register, R.id.et_email, email);
        register.findViewById(R.id.tv_signup).performClick();
        waitFor("the confirmation", () -> Account.message(Account.dialog()).equals(register.getString(R.string.EZ00269, email)));
        // Only the server's record is checked here; no login is attempted.
        assertFalse(Account.user(email).isActive()); // until its activation link is opened
    }

    @Test
    public void signUpChecksItsField() {
        Store.User taken = Account.account("taken");
        RegisterActivity register = open(RegisterActivity.class, null).get();
        // The sign-up button starts disabled while the e-mail field is empty.
        assertFalse(register.findViewById(R.id.tv_signup).isEnabled());
        type(register, R.id.et_email, "no-at-sign");
        register.findViewById(R.id.tv_signup).performClick();
        // An address without an at sign is refused with EZ00271. Pressing the positive button
        // dismisses that dialog so the next refusal can be told apart.
        waitFor("the refusal", () -> Account.message(Account.dialog()).equals(register.getString(R.string.EZ00271)));
        Account.press(DialogInterface.BUTTON_POSITIVE);

        // The address of an already registered account is refused with EZ00272.
        type(register, R.id.et_email, taken.email);
        register.findViewById(R.id.tv_signup).performClick();
        waitFor("the refusal", () -> Account.message(Account.dialog()).equals(register.getString(R.string.EZ00272)));
    }

    /** A restarted app has the saved login but no key code: the home screen logs in again in the background. */
    @Test
    public void homeLogsInAgainWhenTheKeyCodeIsEmpty() {
        // The key code and user id from the first login are kept so they can be compared after the
        // engine is reset.
        PersonalHomeActivity first = Account.home("joe");
        String oldKey = LoginParam.native_getKeyCode();
        long userId = UserManager.native_getAccountUserId();
        // Only the engine is reset; the app's shared preferences still hold the saved login.
        StandInEngine.reset();
        open(PersonalHomeActivity.class, null);
        waitFor("the background login", () -> !LoginParam.native_getKeyCode().isEmpty());
        // A different key code shows that a real new login happened rather than the old session
        // being kept.
        assertNotEquals(oldKey, LoginParam.native_getKeyCode());
        assertEquals(userId, UserManager.native_getAccountUserId());
        // The new key code is also written to "config" under loginKeyCode.
        assertEquals(LoginParam.native_getKeyCode(), first.getSharedPreferences("config", 0).getString("loginKeyCode", ""));
    }

    /** The saved password no longer works: the session-expired dialog can only lead back to the hub. */
    @Test
    public void failedBackgroundLoginSendsTheUserBackToTheHub() {
        Account.home("max");
        // Changing the server's md5 for the current account makes the saved credentials fail at
        // the background login.
        Account.user(LoginParam.native_getCurrentLoginAccount()).md5 = "changed-elsewhere";
        StandInEngine.reset();
        PersonalHomeActivity home = open(PersonalHomeActivity.class, null).get();
        waitFor("the dialog", () -> Account.dialog() != null && Account.dialog().isShowing());
        assertEquals(home.getString(R.string.EZ00534), Account.message(Account.dialog()));
        Account.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SelectActivity.class.getName(), Account.next(home).getComponent().getClassName());
        // The default passed to getBoolean is true, so the assertion passes only if autoLogin was
        // stored as false.
        assertFalse(home.getSharedPreferences("config", 0).getBoolean("autoLogin", true));
    }
}
