// Stand-in for the Microsoft Graph SDK for Android 1.x (com.microsoft.graph:msgraph-sdk-android), not on Maven Central (the MSA auth adapter):
// login signs in a test account at once and calls back on the main thread; requests then carry its access token.
package com.microsoft.graph.authentication;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.graph.concurrency.ICallback;

import java.net.HttpURLConnection;

public abstract class MSAAuthAndroidAdapter implements IAuthenticationAdapter {
    private String accessToken;

    public MSAAuthAndroidAdapter(Application application) {
    }

    public abstract String getClientId();

    public abstract String[] getScopes();

    @Override
    public void login(Activity activity, final ICallback<Void> callback) {
        // getClientId and getScopes are never consulted and the activity is unused; the token is
        // fixed and no sign-in screen appears.
        accessToken = "test-msgraph-access-token";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(null);
            }
        });
    }

    @Override
    public void authenticateRequest(HttpURLConnection request) {
        if (accessToken != null) {
            request.setRequestProperty("Authorization", "Bearer " + accessToken);
        }
    }
}
