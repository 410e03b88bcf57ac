// Stand-in for Google Play services sign-in (com.google.android.gms:play-services-auth).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    /**
     * Returns nothing here, where the real method returns a PendingResult of Status.
     */
    void signOut(GoogleApiClient client);
}
