// Stand-in for the Microsoft Graph SDK for Android 1.x (com.microsoft.graph:msgraph-sdk-android), not on Maven Central.
package com.microsoft.graph.authentication;

import android.app.Activity;

import com.microsoft.graph.concurrency.ICallback;

public interface IAuthenticationAdapter extends IAuthenticationProvider {
    void login(Activity activity, ICallback<Void> callback);
}
