/*
 * Checks two unrelated behaviours with Robolectric. First, the search screen filters the logged-in
 * user's local contacts, groups and messages by a case-insensitive part of a name or text. Second,
 * the start screen asks for the phone-state permission and reacts to a grant or a refusal. The
 * search test fills the caches through CoreDatabaseTest's builders, types into the field and reads
 * back the names shown on screen with names. The permission tests share two helpers: askedAtStart
 * checks and consumes the start request, and answer feeds one result for every asked permission
 * back to the activity.
 */
package com.galratra.android.core;

import static com.galratra.android.core.CoreDatabaseTest.contact;
import static com.galratra.android.core.CoreDatabaseTest.group;
import static com.galratra.android.core.CoreDatabaseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.SearchActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.activities.SplashActivity;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.testing.TestSupport;
import com.galratra.android.utils.EntityTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search over the user's local store, and the permission requests of the start screen. */
@RunWith(RobolectricTestRunner.class)
public class CoreSearchPermissionTest {

    @Test
    @Config(qualifiers = "h2000dp") // room for every section of the result list
    public void searchFindsContactsGroupsAndMessagesByPartOfTheirNames() {
        // The account id is the owner of both groups and one party of the message below, so all of
        // them belong to the logged-in user's store.
        long me = TestSupport.account("Seeker", "pw").id;
        DatabaseManager db = CoreDatabaseTest.loggedIn(me);
        db.getContactCache().saveAll(Arrays.asList(contact(11, "Rena", "rena", 1), contact(12, "Otto", "otto", 1)));
        db.getGroupCache().saveAll(Arrays.asList(group(5003, "Arena crew", me), group(5004, "Chess", me)));
        // The text contains "arena", so "REN" matches it, and the message is listed under the chat
        // with contact 12, Otto.
        db.getMessageCache().save(EntityTools.toMessage(text(1, 12, me, 0, 100, "see you at the arena")));
        SearchActivity search = TestSupport.open(SearchActivity.class, null).get();
        EditText field = search.findViewById(R.id.et_search);
        View results = search.findViewById(R.id.rv_search);

        // Worked example for "REN". Otto's name does not match, but his chat's message does, so
        // Otto appears once, under messages. Contact 11 shows as "rena" and "Arena crew" matches,
        // while "Chess" does not. The result is the list asserted below, in section order.
        field.setText("REN");
        // Results arrive after the text changes. The condition needs both a visible list and a
        // non-empty one, so it never reads the list before the first answer.
        TestSupport.waitFor("results", () -> results.getVisibility() == View.VISIBLE && !names(results).isEmpty());
        // sections: meetings (none), messages (by chat), contacts, groups
        assertEquals(Arrays.asList("Otto", "rena", "Arena crew"), names(results));

        field.setText("zzz");
        TestSupport.waitFor("no results", () -> names(results).isEmpty());
        // A blank query does not just empty the list, it makes it INVISIBLE. Idling the main
        // looper runs the posted work before the visibility check.
        field.setText(" ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, results.getVisibility());
    }

    /**
     * Walks the tree depth-first and keeps the text of every shown tv_name view, in layout order,
     * so the list follows the on-screen section order. isShown drops rows whose view or an
     * ancestor is hidden.
     */
    private static List<String> names(View root) {
        List<String> names = new ArrayList<>();
        if (root.getId() == R.id.tv_name && root.isShown()) {
            names.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                names.addAll(names(((ViewGroup) root).getChildAt(i)));
            }
        }
        return names;
    }

    private static ShadowActivity.PermissionsRequest askedAtStart(SplashActivity splash) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        List<String> asked = Arrays.asList(request.requestedPermissions);
        // Consuming this intent keeps it out of the way of later nextStarted calls, which should
        // then see only the app's own starts.
        TestSupport.nextStarted(splash); // the system's permission screen
        assertTrue(asked.contains(Manifest.permission.READ_PHONE_STATE));
        assertFalse(asked.contains(Manifest.permission.CAMERA)); // optional ones wait for their screens
        return request;
    }

    private static void answer(SplashActivity splash, ShadowActivity.PermissionsRequest request, int result) {
        // The same result goes to every requested permission, so a denial test refuses all of them
        // at once.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // The request's own code is passed back so that the activity recognises the answer as the
        // one to its request.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedPhoneStateExplainsWhyAndLeadsToTheAppSettings() {
        SplashActivity splash = TestSupport.open(SplashActivity.class, null).get();
        answer(splash, askedAtStart(splash), PackageManager.PERMISSION_DENIED);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.EZ01134), shadowOf(rationale).getMessage().toString());
        // Even after 1.5 s of settling, a refusal alone must start nothing; only the dialog's
        // button may leave the app.
        TestSupport.settle(1500);
        assertNull(TestSupport.nextStarted(splash));

        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = TestSupport.nextStarted(splash);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app: the intent's data URI carries the package
        // name as its scheme-specific part.
        assertEquals(splash.getPackageName(), settings.getData().getSchemeSpecificPart());
    }

    @Test
    public void grantedPermissionsLetTheStartGoOn() {
        SplashActivity splash = TestSupport.open(SplashActivity.class, null).get();
        answer(splash, askedAtStart(splash), PackageManager.PERMISSION_GRANTED);
        // The start happens later, so peekNextStartedActivity polls without consuming, and
        // nextStarted then takes the intent for the check.
        TestSupport.waitFor("next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(SelectActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
    }
}
