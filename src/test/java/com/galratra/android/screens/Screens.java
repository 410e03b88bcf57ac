package com.galratra.android.screens;

import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.galratra.android.AppEntry;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.testing.TestSupport;
import com.galratra.android.utils.StringUtils;
import com.galratra.standin.server.Store;

import org.robolectric.RuntimeEnvironment;

/** What the screen tests share: a user logged in the way LoginFragment.performLogin does it. */
final class Screens {

    private Screens() {
    }

    /** A new account logged in to the web services and the IM server. */
    static Store.User login(String who) {
        Store.User u = TestSupport.account(who, "secret1");
        String md5 = StringUtils.md5Lower("secret1");
        LoginParam.native_setLoginAccount(u.email);
        LoginParam.native_setPassword(md5);
        int[] result = {-99};
        UserAccountManager.getInstance().oldLogin("YOUR_APP_KEY", u.email, md5, "1", (code, rsp) -> result[0] = code);
        waitFor("web login", () -> result[0] != -99);
        assertEquals(UserAccountManager.resultOk, result[0]);
        UserAccountManager.getInstance().saveLoginInfo();
        boolean[] im = {false};
        AppEntry app = (AppEntry) RuntimeEnvironment.getApplication();
        app.setLoginCallback(new AppEntry.LoginCallback() {
            @Override public void onLoginSuccess() { im[0] = true; }
            @Override public void onLoginFailure() { }
            @Override public void onLoginConflict() { }
        });
        if (IMSocketHelper.getInstance().isConnected()) app.loginImServer(); else IMSocketHelper.getInstance().resume();
        waitFor("IM login", () -> im[0]);
        return u;
    }
}
