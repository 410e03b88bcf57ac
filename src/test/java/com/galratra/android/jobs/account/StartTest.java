package com.galratra.android.jobs.account;

import static com.galratra.android.jobs.account.Account.follow;
import static com.galratra.android.jobs.account.Account.launcher;
import static com.galratra.android.testing.TestSupport.nextStarted;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Base64;

import com.galratra.android.R;
import com.galratra.android.activities.AboutActivity;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.RegisterActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.activities.SplashActivity;
import com.galratra.android.fragments.LoginFragment;
import com.galratra.android.fragments.MeetingJoinFragment;
import com.galratra.android.fragments.WebinarJoinFragment;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The start (issue 18), launch routing (A2) and the pre-login hub (A3). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheHubAndASavedLoginOpensHomeWithItsFiveTabs() {
        Store.User u = Account.account("lee");
        SelectActivity hub = follow(open(SplashActivity.class, launcher()).get(), SelectActivity.class);
        // The first login goes through the hub and reaches PersonalHomeActivity, which proves it
        // succeeded before the restart below.
        follow(Account.submitLogin(hub, u.email, Account.PASSWORD), PersonalHomeActivity.class);
        StandInEngine.reset(); // the app is started again: the engine's memory is gone, its preferences stay

        // On the second launch the splash finds the saved login, skips the hub and goes straight
        // to the home screen.
        PersonalHomeActivity home = follow(open(SplashActivity.class, launcher()).get(), PersonalHomeActivity.class);
        assertEquals(5, ((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void splashAsksForThePhonePermissionAndRoutesOnlyOnceAllowed() {
        Account.servers();
        // With READ_PHONE_STATE denied, the splash requests the permission instead of routing at
        // once.
        shadowOf(Account.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity refused = open(SplashActivity.class, launcher()).get();
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        // the optional ones (camera, microphone, calendar...) are not asked for here
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        // Answers the request as refused, then settle(1500) lets the splash's delayed work run.
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        settle(1500);
        // Takes the first started activity off the queue, so the next check shows whether anything
        // else was started.
        nextStarted(refused); // the system's permission screen
        // A refusal routes nowhere: nothing is started after the permission screen, and the only
        // result is a dialog with the EZ01134 text.
        assertNull(nextStarted(refused));
        assertEquals(refused.getString(R.string.EZ01134), Account.message(Account.dialog()));

        // A fresh launch asks again, and granting the permission this time lets the splash route
        // to the hub.
        SplashActivity allowed = open(SplashActivity.class, launcher()).get();
        asked = shadowOf(allowed).getLastRequestedPermission();
        allowed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        follow(allowed, SelectActivity.class);
    }

    /** A meeting link (its parameters Base64-encoded in the authority), opened from another app, joins the meeting under the name it carries. */
    @Test
    public void meetingLinkJoinsItsRoomAndABadOneIsReported() {
        Account.servers();
        // CATEGORY_BROWSABLE makes the intent look like one from a browser; resolving it with
        // MATCH_DEFAULT_ONLY checks that the manifest's filter sends it to SplashActivity.
        Intent view = link("cmd=1;roomNum=12345678;nickname=Guest").addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = Account.app().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        SplashActivity splash = open(SplashActivity.class, view).get();
        // The link's room number and nickname reach the native login parameters and the engine,
        // and the splash starts MeetingHomeActivity.
        assertEquals(MeetingHomeActivity.class.getName(), Account.next(splash).getComponent().getClassName());
        assertEquals(12345678L, LoginParam.native_getLoginRoomNumber());
        assertEquals("Guest", StandInEngine.app().nickName);

        // A room number of only four digits is not joined: the splash starts an alert screen whose
        // AlertMessageBody extra is the EZ00025 text.
        open(SplashActivity.class, link("cmd=1;roomNum=1234;nickname=Guest"));
        Intent alert = shadowOf(Account.app()).getNextStartedActivity();
        assertEquals(Account.app().getString(R.string.EZ00025), alert.getStringExtra("AlertMessageBody"));
    }

    static Intent link(String params) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("webcall://" + Base64.encodeToString(params.getBytes(), Base64.NO_WRAP)));
    }

    @Test
    public void hubShowsEachChoice() {
        Account.servers();
        SelectActivity hub = Account.hub();
        // Each hub button puts its own fragment into layout_menu_fragment_container, and shown
        // returns whatever fragment sits there after the click.
        assertTrue(shown(hub, R.id.layout_meeting_join) instanceof MeetingJoinFragment);
        assertTrue(shown(hub, R.id.btn_webinar) instanceof WebinarJoinFragment);
        assertTrue(shown(hub, R.id.btn_login) instanceof LoginFragment);

        // Sign-up does not swap a fragment; it starts RegisterActivity.
        hub.findViewById(R.id.select_signup).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
        settle(100); // ButterKnife takes one click per frame
        hub.findViewById(R.id.select_more).performClick();
        // The more button opens a popup window, and its about item starts AboutActivity.
        shadowOf(Account.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pageselect_more_about).performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
    }

    /**
     * Clicks the button, waits 300 ms so the fragment transaction can commit, then reads the
     * container; the result is null if nothing was committed.
     */
    private static Fragment shown(SelectActivity hub, int button) {
        hub.findViewById(button).performClick();
        settle(300);
        return hub.getSupportFragmentManager().findFragmentById(R.id.layout_menu_fragment_container);
    }
}
