/*
 * Gathers the helpers the account tests in this package share. servers() resets static singletons
 * that outlive a test and starts the servers, and account() creates a user with PASSWORD. hub()
 * and submitLogin() drive the log-in form. follow() and followFromApp() wait for the intent the
 * app starts and open that screen with it. home() chains these into a logged-in home screen; the
 * dialog helpers read and press the latest dialog of either AlertDialog kind.
 */
package com.galratra.android.jobs.account;

import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.manager.CrashReportManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** What the account job tests share: the launcher, following the app's own starts, and logging in through its screens. */
final class Account {

    /**
     * Every account made by account() uses this password, so tests can log in again or check a
     * password change against it.
     */
    static final String PASSWORD = "secret12";

    private Account() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's MAIN/LAUNCHER intent, as the home screen starts the app. */
    static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Waits until the activity starts another one and answers that intent. */
    static Intent next(Activity from) {
        // A one-slot array holds the intent because the lambda cannot assign a local, and the
        // condition both searches and records.
        final Intent[] next = new Intent[1];
        // Each poll consumes started intents, so an intent skipped here is gone for later calls.
        waitFor("a screen started by " + from.getClass().getSimpleName(), () -> {
            next[0] = TestSupport.nextStarted(from);
            // the system's permission screen is not one of the app's
            while (next[0] != null && next[0].getComponent() == null) next[0] = TestSupport.nextStarted(from);
            return next[0] != null;
        });
        return next[0];
    }

    /** Waits for the next screen, checks it is the expected one and runs it as the app started it. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = next(from);
        // Fails at once when a different screen was started; the started intent itself is then
        // given to open so the screen gets its extras.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return TestSupport.open(expected, intent).get();
    }

    /** Waits until the app starts the given screen from anywhere (a receiver, the application) and runs it. */
    static <T extends Activity> ActivityController<T> followFromApp(Class<T> expected) {
        // Reads the application's queue rather than an activity's, because these starts come from
        // receivers or the application.
        final Intent[] next = new Intent[1];
        waitFor(expected.getSimpleName(), () -> {
            Intent i;
            // Each poll drains the whole queue and keeps the last matching intent; every other
            // started intent is thrown away.
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName())) next[0] = i;
            }
            return next[0] != null;
        });
        return TestSupport.open(expected, next[0]);
    }

    /** Types into a field of the screen. */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the log-in fragment of the pre-login hub and submits the account and password. */
    static SelectActivity submitLogin(SelectActivity select, String email, String password) {
        select.findViewById(R.id.btn_login).performClick();
        // The log-in fragment appears after the click, and settling first lets its fields exist
        // before they are typed into.
        TestSupport.settle(300);
        type(select, R.id.et_email, email);
        type(select, R.id.et_password, password);
        View login = select.findViewById(R.id.tv_login);
        if (login.isEnabled()) login.performClick(); // a user can't press it while it is off
        return select;
    }

    static SelectActivity hub() {
        return TestSupport.open(SelectActivity.class, null).get();
    }

    /**
     * Starts the servers as TestSupport does, for a new app process. Robolectric makes a new application per
     * test but keeps the static state of the class's earlier tests: UserAccountManager keeps the application
     * it first saw, the IM helper the user it last logged in, CrashReportManager skips a login like the last
     * one it saw, and ButterKnife stays deaf after a test that ended on a click.
     */
    static Store servers() {
        set(UserAccountManager.class, null, "instance", null);
        set(CrashReportManager.class, CrashReportManager.getInstance(), "lastAction", null);
        set(DebouncingOnClickListener.class, null, "enabled", true);
        // Zero means no IM user, which BackgroundTest uses as its sign that the IM login has not
        // happened yet.
        IMSocketHelper.getInstance().userId = 0;
        return TestSupport.servers();
    }

    /**
     * Passing null as target sets a static field. Any reflection failure becomes an
     * AssertionError, so the test fails plainly without checked-exception handling at each call.
     */
    static void set(Class<?> owner, Object target, String field, Object value) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Store.User account(String who) {
        // Resetting first means every new account starts from a clean process state, whatever the
        // class's earlier tests left behind.
        servers();
        return TestSupport.account(who, PASSWORD);
    }

    /** A new account logged in through the app's log-in screen, on its home screen. */
    static PersonalHomeActivity home(String who) {
        Store.User u = account(who);
        // Runs the whole path: reset and create the account, submit the form on the hub, then wait
        // until PersonalHomeActivity is started and open it.
        return follow(submitLogin(hub(), u.email, PASSWORD), PersonalHomeActivity.class);
    }

    /** The dialog shown last (platform or support-library). */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message text of a dialog. */
    static String message(Dialog d) {
        // A missing dialog or one without a message view gives "", so waitFor conditions can
        // compare without null checks.
        TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    static void press(int which) {
        Dialog d = dialog();
        // Tries the support-library AlertDialog first and otherwise casts to the platform one; any
        // other dialog kind makes the cast throw.
        Button b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        // Settling lets the click's posted work run before the caller checks its effects.
        TestSupport.settle(100);
    }

    static Store.User user(String email) {
        // The server's own record for the email, used to check what was stored, not what a screen
        // shows.
        return StandInServers.store().user(email);
    }
}
