/*
 * Gives every test the same setup and timing tools. servers starts StandInServers, resets
 * StandInEngine and grants the app's permissions. account and login create a fresh user and sign
 * it in on both the web and IM servers. waitFor and settle advance the main looper while sleeping
 * in real time, so socket and HTTP threads can deliver results. open, click and nextStarted start
 * activities and read what they launched through Robolectric's shadows.
 */
package com.galratra.android.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.galratra.android.AppEntry;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.utils.StringUtils;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the server stand-ins (started once per run, state kept per test through
 * unique accounts), a fresh engine, the permissions a user allows, and waiting for the app's network
 * work to come back to the main thread.
 */
public final class TestSupport {

    /**
     * Counter that keeps addresses unique within a run even when two calls read the same nanoTime
     * remainder.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    private TestSupport() {
    }

    /** Starts the servers, resets the engine and allows every permission the app asks for. */
    public static Store servers() {
        StandInServers.start();
        StandInEngine.reset();
        Context context = RuntimeEnvironment.getApplication();
        try {
            String[] permissions = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Grants exactly the permissions the manifest requests; missing package info fails the
            // test with an AssertionError.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        return StandInServers.store();
    }

    /** A new e-mail address no other test uses. */
    public static String uniqueEmail(String who) {
        return who + "." + System.nanoTime() % 100000 + "." + SEQ.incrementAndGet() + "@example.com";
    }

    /** An account on the web services that can log in at once. */
    public static Store.User account(String who, String password) {
        // Goes through servers, so every new account also resets the engine.
        return servers().addUser(uniqueEmail(who), password, who, "Tester");
    }

    /** Logs the account in as LoginFragment.performLogin does: the web services, then the IM server. */
    public static Store.User login(Store.User u, String password) {
        String md5 = StringUtils.md5Lower(password);
        LoginParam.native_setLoginAccount(u.email);
        LoginParam.native_setPassword(md5);
        final int[] result = {Integer.MIN_VALUE};
        // The callback only stores the result code; MIN_VALUE marks that no answer has come yet.
        UserAccountManager.getInstance().oldLogin("YOUR_APP_KEY", u.email, md5, "1", (code, rsp) -> result[0] = code);
        waitFor("web login", () -> result[0] != Integer.MIN_VALUE);
        if (result[0] != UserAccountManager.resultOk) throw new AssertionError("login failed: " + result[0]);
        // The login info is saved before the IM step starts.
        UserAccountManager.getInstance().saveLoginInfo();
        final boolean[] im = {false};
        AppEntry app = (AppEntry) RuntimeEnvironment.getApplication();
        app.setLoginCallback(new AppEntry.LoginCallback() {
            @Override public void onLoginSuccess() { im[0] = true; }
            @Override public void onLoginFailure() { }
            @Override public void onLoginConflict() { }
        });
        // With the IM socket already up, the app is told to log in directly; otherwise the IM
        // helper is resumed, and the login callback set above must still report success.
        if (IMSocketHelper.getInstance().isConnected()) app.loginImServer(); else IMSocketHelper.getInstance().resume();
        // Checking the native user id as well keeps an earlier account's IM session from ending
        // the wait.
        waitFor("IM login", () -> im[0] && UserManager.native_getAccountUserId() == u.id);
        return u;
    }

    /** Runs the main looper and lets background work (HTTP, sockets) land until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // fail throws, ending the loop after 30 seconds of wall time.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // Each pass runs main-thread work due within 50 ms of looper time, then sleeps 20 ms
            // so other threads can post more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Runs whatever work arrived with the condition, so callers see its effects at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets posted and delayed work run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the looper clock by 100 ms but sleeps only 20 ms, so the looper
            // time covered exceeds millis; settle(300) makes up to about fifteen passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts an activity as the app would and runs it to resumed. */
    public static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // A supplied intent is changed in place to target cls and keeps its extras; null gets a
        // bare intent.
        Intent i = intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent.setClass(RuntimeEnvironment.getApplication(), cls);
        // setup takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Clicks a view as the user does and runs what the click posted. ButterKnife's click guard is
     * let go first: a test that ended right after a click leaves it shut (its re-opening was posted
     * to that test's looper), and it is static, so the next test's first click would be dropped.
     */
    public static void click(android.view.View view) {
        try {
            // Sets DebouncingOnClickListener's static enabled flag through reflection; a missing
            // class or field fails the test with an AssertionError.
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the given one started, or null. */
    public static Intent nextStarted(Activity from) {
        // Pops the oldest recorded start, so each intent is returned only once.
        return shadowOf(from).getNextStartedActivity();
    }
}
