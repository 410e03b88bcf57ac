/*
 * Helpers for this package's server tests: Result is one callback type that any of the managers'
 * callback interfaces accepts and that can be waited on, and login signs in the way the login
 * screen does, then blocks until the reply arrives.
 */
package com.galratra.android.proto;

import com.galratra.android.http.bean.UserOldLoginRsp;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.testing.TestSupport;
import com.galratra.android.update.ServiceClient;
import com.galratra.android.utils.StringUtils;

/** What the server tests of this package share: one callback for every manager's result, and the web login. */
final class Calls {

    private Calls() {
    }

    /** The result of one asynchronous call; the managers' cached answers (code -1 with data) are skipped. */
    static final class Result<T> implements UserAccountManager.ResultCallback<T>, com.galratra.android.callback.ResultCallback<T>,
            ServiceClient.ResultCallback<T>, IMSocketHelper.ResultCallback<T>, SocketHelper.Callback2<T> {
        /**
         * Written by whichever thread delivers the result and polled by await, hence volatile.
         */
        volatile boolean done;
        volatile int code;
        volatile T data;

        @Override
        public void onResult(int code, T data) {
            // Code -1 with data is a cached answer and is skipped so the real reply is awaited; -1
            // without data counts as a result and ends the wait.
            if (code != -1 || data == null) {
                this.code = code;
                this.data = data;
                done = true;
            }
        }

        Result<T> await(String what) {
            TestSupport.waitFor(what, () -> done);
            return this;
        }
    }

    /** Logs in as the login screen does: account and md5 password into the engine, then the web login. */
    static Result<UserOldLoginRsp> login(String email, String password) {
        // The engine and the web login both get the lowercase md5 of the password, never the
        // password itself.
        String md5 = StringUtils.md5Lower(password);
        LoginParam.native_setLoginAccount(email);
        LoginParam.native_setPassword(md5);
        Result<UserOldLoginRsp> r = new Result<>();
        UserAccountManager.getInstance().oldLogin("YOUR_APP_KEY", email, md5, "1", r);
        return r.await("login of " + email);
    }
}
