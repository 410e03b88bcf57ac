// Stand-in for the Microsoft Graph SDK for Android 1.x (com.microsoft.graph:msgraph-sdk-android), not on Maven Central.
package com.microsoft.graph.authentication;

import java.net.HttpURLConnection;

public interface IAuthenticationProvider {
    /** Adds the signed-in account's credentials to a request. */
    void authenticateRequest(HttpURLConnection request);
}
