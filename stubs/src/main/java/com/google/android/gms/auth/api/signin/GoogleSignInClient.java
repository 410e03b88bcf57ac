// Stand-in for Google Play services sign-in (com.google.android.gms:play-services-auth).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * The real signOut returns a Task; this one returns nothing.
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return GoogleSignIn.signInIntent(options);
    }

    /** Nothing is kept between sign-ins, so there is nothing to clear. */
    public void signOut() {
    }
}
