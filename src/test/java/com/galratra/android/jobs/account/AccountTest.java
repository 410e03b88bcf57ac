/*
 * Drives the account flows end to end through the app's screens. They are logging out, the About
 * screen's hidden test-server switch, being kicked out by a login elsewhere, the conflict prompt
 * at login, and the profile forms for name and password. Most tests begin with Account.home, which
 * resets static state, creates an account and logs in through the hub. profile() then reaches
 * PersonalDataActivity through the Me tab. Checks combine what screens show with the native
 * session state (LoginParam, UserManager) and what the servers report.
 */
package com.galratra.android.jobs.account;

import static com.galratra.android.jobs.account.Account.PASSWORD;
import static com.galratra.android.jobs.account.Account.follow;
import static com.galratra.android.jobs.account.Account.press;
import static com.galratra.android.jobs.account.Account.type;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.settle;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.AboutActivity;
import com.galratra.android.activities.EditUserInfoActivity;
import com.galratra.android.activities.PersonalDataActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.activities.SplashActivity;
import com.galratra.android.activities.UpdatePasswdActivity;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.receiver.BeenKickedOutDialogActivity;
import com.galratra.android.utils.AppPreferences;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Log out, the test-server switch, kicked out and the login conflict (A8, H6, I4, I5), and the profile (A9). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The Me tab's account entry. */
    static PersonalDataActivity profile(PersonalHomeActivity home) {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(4).select();
        // Selecting the tab only starts the switch; settling lets its content appear before the
        // account entry is clicked.
        settle(300);
        home.findViewById(R.id.pmore_account_layout).performClick();
        return follow(home, PersonalDataActivity.class);
    }

    @Test
    public void logOutEndsTheSessionAndTheNextStartShowsTheHub() {
        PersonalHomeActivity home = Account.home("ola");
        // Taken while still logged in, so the IM server can be asked about this user after the
        // logout.
        long id = UserManager.native_getAccountUserId();
        PersonalDataActivity data = profile(home);
        data.findViewById(R.id.pinfo_logout).performClick();
        // The logout asks first; the positive button confirms it.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SelectActivity.class.getName(), Account.next(data).getComponent().getClassName());
        // An empty key code shows the local session was dropped.
        assertTrue(LoginParam.native_getKeyCode().isEmpty());
        // The IM logout reaches the server asynchronously, hence the wait rather than a direct
        // check.
        waitFor("the IM logout", () -> !StandInServers.im().isOnline(id));
        // A fresh start through the launcher must go from Splash to the hub, so nothing is left
        // that logs back in on its own.
        follow(open(SplashActivity.class, Account.launcher()).get(), SelectActivity.class);
    }

    @Test
    public void aboutsHiddenSwitchMovesToTheTestServerAndRestarts() {
        Account.home("tia");
        AboutActivity about = open(AboutActivity.class, null).get();
        tapThenHold(about, 3);
        assertNull(Account.dialog()); // three taps are not the gesture
        // Four taps on the protocol text followed by the long press open the server dialog.
        tapThenHold(about, 4);
        // dialog() is read again for each click because it always answers the latest dialog shown.
        Account.dialog().findViewById(R.id.rb_test).performClick();
        Account.dialog().findViewById(R.id.btn_ok).performClick();

        // Choosing the test server is stored in preferences and clears the session, the saved
        // password and every per-user "contacts_" database.
        assertTrue(new AppPreferences(about).getUseTestServer());
        Intent restart = Account.next(about);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent clears the task, so no screen of the old session survives.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(LoginParam.native_getKeyCode().isEmpty());
        assertFalse(about.getSharedPreferences("config", 0).contains("lastLoginPwd"));
        for (String db : about.databaseList()) assertFalse(db, db.startsWith("contacts_"));
    }

    /**
     * Taps the protocol text the given number of times, then long-presses the icons; settling lets
     * any dialog show before the caller looks.
     */
    private static void tapThenHold(AboutActivity about, int taps) {
        for (int i = 0; i < taps; i++) about.findViewById(R.id.tv_protocol).performClick();
        about.findViewById(R.id.icons_layout).performLongClick();
        settle(100);
    }

    @Test
    public void loginElsewhereKicksTheAppOut() {
        Account.home("kai");
        // The server reports a login of the same user from elsewhere; the app reacts outside any
        // activity, hence followFromApp.
        StandInServers.im().loginElsewhere(UserManager.native_getAccountUserId());
        ActivityController<BeenKickedOutDialogActivity> kicked = Account.followFromApp(BeenKickedOutDialogActivity.class);
        assertTrue(LoginParam.native_getKeyCode().isEmpty());
        // The default true means the assertion only passes if autoLogin was actually written as
        // false.
        assertFalse(kicked.get().getSharedPreferences("config", 0).getBoolean("autoLogin", true));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SelectActivity.class.getName(), Account.next(kicked.get()).getComponent().getClassName());
        kicked.destroy(); // it counts itself as shown until then
    }

    /** The account is on another device: logging in asks first, and staying takes the account over. */
    @Test
    public void loginConflictAsksBeforeTakingTheAccountOver() {
        Store.User u = Account.account("cy");
        // Marked online elsewhere before this app logs in, so the login runs into the conflict.
        StandInServers.im().loginElsewhere(u.id);
        SelectActivity hub = Account.submitLogin(Account.hub(), u.email, PASSWORD);
        // The prompt comes after the asynchronous login attempt. Account.message answers "" until
        // then, so the condition just keeps polling.
        waitFor("the conflict dialog", () -> Account.message(Account.dialog()).equals(hub.getString(R.string.EZ00537)));
        // While the prompt waits, the app has not taken the account over on the IM server.
        assertFalse(StandInServers.im().isOnline(u.id));
        // In this prompt the negative button is the one that goes on with the login and takes the
        // account over.
        press(DialogInterface.BUTTON_NEGATIVE);
        follow(hub, PersonalHomeActivity.class);
        assertTrue(StandInServers.im().isOnline(u.id));
    }

    @Test
    public void profileShowsTheAccountEditsTheNameAndChangesThePassword() {
        PersonalDataActivity data = profile(Account.home("ann"));
        String email = LoginParam.native_getCurrentLoginAccount();
        // The name TestSupport.account gives the account "ann" reads "ann Tester" here.
        assertEquals("ann Tester", text(data, R.id.pdata_name));
        assertEquals(email, text(data, R.id.pdata_account));

        data.findViewById(R.id.pdata_account_layout).performClick();
        EditUserInfoActivity edit = follow(data, EditUserInfoActivity.class);
        type(edit, R.id.pdata_firstname, "Anna");
        type(edit, R.id.pdata_lastname, "Smith");
        edit.findViewById(R.id.userinfoedit_save).performClick();
        // The edit screen finishes only after the save is done, so isFinishing is the signal to
        // wait for.
        waitFor("the saved name", edit::isFinishing);
        // Robolectric does not return results by itself, so the edit screen's result code is
        // handed to the profile, which then shows the new name.
        returnResult(data, edit);
        assertEquals("Anna Smith", text(data, R.id.pdata_name));
        // The server's record changed too, not only the screen.
        assertEquals("Anna", Account.user(email).firstName);

        data.findViewById(R.id.personal_info_update_passwd).performClick();
        UpdatePasswdActivity password = follow(data, UpdatePasswdActivity.class);
        type(password, R.id.updatepasswd_currpasswd, PASSWORD);
        type(password, R.id.updatepasswd_newpasswd, "newpass99");
        password.findViewById(R.id.updatepasswd_done).performClick();
        waitFor("the new password", password::isFinishing);

        SelectActivity hub = Account.hub();
        // The old password must now be refused, which the app shows as a toast.
        Account.submitLogin(hub, email, PASSWORD);
        waitFor("the refusal", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        // A second hub logs in with the new password and reaches home, proving the change took
        // effect on the server.
        follow(Account.submitLogin(Account.hub(), email, "newpass99"), PersonalHomeActivity.class);
    }

    /**
     * Takes the intent the caller started for a result and delivers the finished screen's result
     * code with no data; the caller must have started it with startActivityForResult.
     */
    private static void returnResult(Activity caller, Activity finished) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(), null);
    }

    @Test
    public void profileFormsRefuseBadInput() {
        Account.home("bo");
        EditUserInfoActivity edit = open(EditUserInfoActivity.class, null).get();
        View save = edit.findViewById(R.id.userinfoedit_save);
        // A valid name enables saving, so each bad value below is what turns it off.
        assertTrue(save.isEnabled());
        // An empty name, punctuation, a non-letter symbol and a 32-letter name must each disable
        // saving.
        for (String bad : Arrays.asList("", "Bo!", "B\u263a", "Abcdefghijklmnopqrstuvwxyzabcdef")) {
            type(edit, R.id.pdata_firstname, bad);
            assertFalse(bad, save.isEnabled());
        }

        UpdatePasswdActivity password = open(UpdatePasswdActivity.class, null).get();
        View done = password.findViewById(R.id.updatepasswd_done);
        // The form checks the current password before enabling done: a wrong one keeps it off even
        // with a valid new password.
        type(password, R.id.updatepasswd_currpasswd, "notmypassword");
        type(password, R.id.updatepasswd_newpasswd, "newpass99");
        assertFalse(done.isEnabled());
        type(password, R.id.updatepasswd_currpasswd, PASSWORD);
        assertTrue(done.isEnabled());
        // "short" has five characters and turns done off again, while the nine-character
        // "newpass99" was accepted.
        type(password, R.id.updatepasswd_newpasswd, "short");
        assertFalse(done.isEnabled());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
