// Stand-in for the Facebook Android SDK 4.x (com.facebook:facebook-login). logInWithReadPermissions starts the
// SDK's login screen for a result, as the SDK does; the result (RESULT_OK) signs in the test account and calls
// back onSuccess, any other result calls back onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class LoginManager {
    /** The SDK's request code for its login activity (CallbackManagerImpl.RequestCodeOffset.Login). */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final String LOGIN_ACTION = "com.facebook.LoginActivity";

    private static LoginManager instance;

    private Collection<String> permissions = Collections.emptySet();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Impl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Every non-OK result calls onCancel; onError is never called here, whereas the
                // SDK reports login failures through it.
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return true;
                }
                // The granted permissions are just the ones last requested, not what a login
                // screen returned.
                AccessToken token = new AccessToken("test-facebook-access-token", "1000000000000001", new HashSet<>(permissions));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        this.permissions = permissions;
        fragment.startActivityForResult(new Intent(LOGIN_ACTION), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
