/*
 * Checks the webinar join form on the start screen step by step. An unknown webinar ID gets an
 * error; a known ID reveals the code field; leaving the first name empty shows an error and
 * disables join. A wrong invitation code lets the webinar screen open but ends in a refusal dialog
 * that closes it. The right code then enters the room with the guest's name and e-mail. Every
 * field change is followed by a short settle, so the form's asynchronous checks run before the
 * next assertion.
 */
package com.galratra.android.jobs.home;

import static com.galratra.android.testing.TestSupport.nextStarted;
import static com.galratra.android.testing.TestSupport.open;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.galratra.android.R;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.activities.WebinarHomeAcitivty;
import com.galratra.android.fragments.WebinarJoinFragment;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** D3: a guest joins a webinar from the start screen with its ID, name, e-mail and invitation code. */
@RunWith(RobolectricTestRunner.class)
public class WebinarJoinTest {

    @Test
    public void unknownIdEmptyNameAndWrongCodeAreRefusedThenTheGuestJoins() {
        Store store = TestSupport.servers();
        // Creates the webinar with invitation code 4321; the returned number is the ID typed below
        // and the room number checked at the end.
        int id = store.addWebinar(TestSupport.account("Ann", Home.PASSWORD), "Launch", System.currentTimeMillis(), 4321);
        SelectActivity select = open(SelectActivity.class, null).get();
        Home.click(select.findViewById(R.id.layout_webinar_join));
        View form = form(select);

        // An ID that matches no webinar puts the EZ01049 error on the ID field.
        type(form, R.id.et_webinar_id, "123456789");
        waitFor("unknown id", () -> select.getString(R.string.EZ01049).equals(error(form, R.id.til_webinar_id)));
        type(form, R.id.et_webinar_id, String.valueOf(id));
        // A known ID shows the invitation code field.
        waitFor("code field", () -> form.findViewById(R.id.et_webinar_code).getVisibility() == View.VISIBLE);
        // Moving focus from the first name to the last name with the first name empty raises the
        // EZ01040 error and keeps join disabled.
        form.findViewById(R.id.et_first_name).requestFocus();
        form.findViewById(R.id.et_last_name).requestFocus();
        assertEquals(select.getString(R.string.EZ01040), error(form, R.id.til_first_name));
        assertFalse(form.findViewById(R.id.tv_webinar_join).isEnabled());

        type(form, R.id.et_first_name, "Gil");
        type(form, R.id.et_last_name, "Guest");
        type(form, R.id.et_email, "gil@example.com");
        type(form, R.id.et_webinar_code, "1111");
        // With a wrong code, join still starts the webinar screen; the refusal comes afterwards as
        // a dialog there.
        WebinarHomeAcitivty refused = open(WebinarHomeAcitivty.class, join(select, form)).get();
        waitFor("wrong code", () -> select.getString(R.string.EZ01046).equals(Home.dialogMessage()));
        Home.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming the dialog finishes the refused webinar screen.
        waitFor("left", refused::isFinishing);

        type(form, R.id.et_webinar_code, "4321");
        open(WebinarHomeAcitivty.class, join(select, form));
        waitFor("entered the webinar", () -> StandInEngine.app().room != null);
        // Joining with the right code enters the webinar's own room number.
        assertEquals(id, StandInEngine.app().currentRoomNumber);
        // The display name is the first and last name joined by one space.
        assertEquals("Gil Guest", StandInEngine.app().self.name);
        assertEquals("gil@example.com", StandInEngine.app().self.email);
    }

    /**
     * Returns the view of the WebinarJoinFragment; if no such fragment is attached, it throws
     * AssertionError.
     */
    private static View form(SelectActivity select) {
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebinarJoinFragment) return f.getView();
        }
        throw new AssertionError("no webinar join form");
    }

    /**
     * Settles after each edit so that validation and any server lookup finish.
     */
    private static void type(View form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
        TestSupport.settle(100);
    }

    /**
     * Returns null when the field has no error.
     */
    private static String error(View form, int layout) {
        CharSequence e = ((TextInputLayout) form.findViewById(layout)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Asserts that join is enabled, clicks it and returns the started intent for the caller to
     * open.
     */
    private static Intent join(SelectActivity select, View form) {
        assertTrue(form.findViewById(R.id.tv_webinar_join).isEnabled());
        Home.click(form.findViewById(R.id.tv_webinar_join));
        waitFor("webinar screen", () -> shadowOf(select).peekNextStartedActivity() != null);
        Intent started = nextStarted(select);
        assertEquals(WebinarHomeAcitivty.class.getName(), started.getComponent().getClassName());
        return started;
    }
}
