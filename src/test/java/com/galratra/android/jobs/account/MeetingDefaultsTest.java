/*
 * Checks that the camera and microphone switches on the personal settings screens carry into the
 * next meeting, and that the rate-us prompt follows the first finished meeting but not a later
 * one. startMeeting opens MeetingHomeActivity and hands back its controller, so a test can end the
 * meeting by driving its lifecycle. The defaults are static fields in AppConstants and persist
 * between tests, so restoreDefaults sets them back to true after every test, the state the next
 * test expects the switches to start in.
 */
package com.galratra.android.jobs.account;

import static com.galratra.android.testing.TestSupport.nextStarted;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.settle;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Switch;

import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.MeetingHomeBaseActivity;
import com.galratra.android.activities.PersonalAudioSetActivity;
import com.galratra.android.activities.PersonalVideoSetActivity;
import com.galratra.android.activities.RateUsDialogActivity;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.standin.engine.StandInEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The video and audio defaults the next meeting uses (H2) and the rate-us prompt after a meeting (H9). */
@RunWith(RobolectricTestRunner.class)
public class MeetingDefaultsTest {

    /** The defaults live in the process, which Robolectric keeps from test to test. */
    @After
    public void restoreDefaults() {
        AppConstants.defaultCameraOn = true;
        AppConstants.defaultBroSelfAudio = true;
    }

    /** Starts a meeting of the user's own as a meeting link's log-in-and-start does (no start type given). */
    static ActivityController<MeetingHomeActivity> startMeeting() {
        // The current room is set to number -1 before the meeting screen opens, and the intent
        // carries only START_MEETING=false.
        MeetingManager.getInstance().setCurrentRoomByNumber(-1);
        ActivityController<MeetingHomeActivity> meeting = open(MeetingHomeActivity.class, new Intent().putExtra("START_MEETING", false));
        // The engine's app step is polled until it reads 6; settle then gives the screen 300 ms
        // more before the controller is returned.
        waitFor("the meeting", () -> ConfDataContainer.getInstance().native_getAppStep() == 6);
        settle(300);
        return meeting;
    }

    @Test
    public void cameraAndMicrophoneSettingsAreKeptAndUsedByTheNextMeeting() {
        Account.home("val");
        // The package manager is told the device has a camera before the video settings screen is
        // opened.
        shadowOf(Account.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Switch camera = open(PersonalVideoSetActivity.class, null).get().findViewById(R.id.set_switch_camera);
        assertTrue(camera.isChecked());
        camera.setChecked(false);
        Switch mic = open(PersonalAudioSetActivity.class, null).get().findViewById(R.id.set_switch_mic);
        assertTrue(mic.isChecked());
        mic.setChecked(false);
        // Reopening the video settings still shows the camera off, so the choice was stored and
        // not only set on the switch.
        assertFalse(((Switch) open(PersonalVideoSetActivity.class, null).get().findViewById(R.id.set_switch_camera)).isChecked());

        startMeeting();
        // The next meeting takes both choices: MeetingHomeBaseActivity.cameraOn and the engine's
        // broSelfAudio are both false.
        assertFalse(MeetingHomeBaseActivity.cameraOn);
        assertFalse(StandInEngine.app().broSelfAudio);
    }

    @Test
    public void rateUsIsAskedOnceAfterAMeetingAndLeadsToTheStore() {
        Account.home("rae");
        // Pausing, stopping and destroying the controller ends the meeting, after which the app
        // starts the rate-us screen.
        startMeeting().pause().stop().destroy();
        RateUsDialogActivity rate = Account.followFromApp(RateUsDialogActivity.class).get();
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + rate.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.example.store";
        storeApp.activityInfo.name = "Store";
        // The market intent is given a resolving activity, so the rating screen finds something to
        // open for the store link.
        shadowOf(rate.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        // The rating bar is found by walking the dialog's view tree, since no id is used to reach
        // it.
        ratingBar(Account.dialog().getWindow().getDecorView()).setRating(4);
        Account.press(DialogInterface.BUTTON_POSITIVE);
        // A rating of 4 followed by the positive button opens the market page for this app's own
        // package.
        assertEquals(store.getData(), nextStarted(rate).getData());

        startMeeting().pause().stop().destroy();
        settle(300);
        Intent next;
        // Every activity started after the second meeting is drained, and none may be
        // RateUsDialogActivity. An intent without a component compares as "", so it never throws.
        while ((next = shadowOf(Account.app()).getNextStartedActivity()) != null) {
            assertFalse(next.toString(), RateUsDialogActivity.class.getName().equals(next.getComponent() == null ? "" : next.getComponent().getClassName()));
        }
    }

    /**
     * A depth-first search returns the first RatingBar in the tree, or null if there is none.
     */
    private static RatingBar ratingBar(View v) {
        if (v instanceof RatingBar) return (RatingBar) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RatingBar r = ratingBar(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
