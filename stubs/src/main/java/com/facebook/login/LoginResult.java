// Stand-in for the Facebook Android SDK 4.x (com.facebook:facebook-login).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    /**
     * No getters exist here; the SDK's result also offers getAccessToken and the recently granted
     * and denied permissions.
     */
    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
