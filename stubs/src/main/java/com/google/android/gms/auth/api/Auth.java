// Stand-in for Google Play services sign-in (com.google.android.gms:play-services-auth).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return GoogleSignIn.signInIntent((GoogleSignInOptions) client.getApiOptions());
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // Like the service, no result data gives no result.
            return data == null ? null : GoogleSignIn.signInResult(data);
        }

        // Does nothing and returns nothing; the real API signs out and returns a pending status
        // result.
        @Override
        public void signOut(GoogleApiClient client) {
        }
    };
}
