/*
 * Runs the third-party login from SelectActivity for each provider button. The click must start a
 * sign-in activity for result, the test answers it with RESULT_OK, and the app must then sync the
 * account and open PersonalHomeActivity. Afterwards the store must hold the account, and the
 * native login state must carry its address and the md5 the store kept.
 */
package com.galratra.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galratra.android.R;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** LoginFragment's Google and Facebook buttons: the SDK's sign-in, uc/user/thirdsync, then the usual login. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    private static final String ACCOUNT = "test.user@example.com";

    @Test
    public void googleSignInSyncsTheAccountAndLogsIn() {
        signInWith(R.id.iv_google);
    }

    @Test
    public void facebookSignInSyncsTheAccountAndLogsIn() {
        signInWith(R.id.iv_facebook);
    }

    private void signInWith(int button) {
        Store store = TestSupport.servers();
        SelectActivity select = TestSupport.open(SelectActivity.class, null).get();
        select.findViewById(R.id.btn_login).performClick();
        // Lets the login screen the button shows be set up before its provider buttons are looked
        // up.
        TestSupport.settle(300);
        select.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(select);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertNotNull("no sign-in screen started", signIn);
        // startActivityForResult also records the intent as a plain started activity; popping it
        // here leaves the home screen's intent as the next one nextStarted returns.
        shadow.getNextStartedActivity();
        // the SDK's screen answers with the signed-in test account
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        // A one-slot array, so the lambda below can hand the intent it found back to this method.
        final Intent[] next = new Intent[1];
        // Each poll pops one recorded intent, so the array keeps the one that ended the wait.
        TestSupport.waitFor("the home screen", () -> (next[0] = TestSupport.nextStarted(select)) != null);
        assertEquals(PersonalHomeActivity.class.getName(), next[0].getComponent().getClassName());
        // the account exists only because thirdsync made it; its password is the md5 thirdsync handed back
        Store.User user = store.user(ACCOUNT);
        assertNotNull(user);
        assertEquals(ACCOUNT, LoginParam.native_getCurrentLoginAccount());
        assertEquals(user.md5, LoginParam.native_getCurrentPassword());
    }
}
