// Stand-in for Google Play services sign-in (com.google.android.gms:play-services-auth). The sign-in intent is the Google account
// screen, started by the app for a result; any result that carries data signs in the test account with the
// options of the last sign-in intent, a result without data is a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static GoogleSignInOptions requested = GoogleSignInOptions.DEFAULT_SIGN_IN;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The activity is ignored; the client keeps only the options.
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = signInResult(data);
        return result.isSuccess() ? new Task<>(result.getSignInAccount(), null)
                : new Task<GoogleSignInAccount>(null, new ApiException(result.getStatus()));
    }

    /** Stand-in internals, shared with Auth.GoogleSignInApi. */
    public static synchronized Intent signInIntent(GoogleSignInOptions options) {
        requested = options != null ? options : GoogleSignInOptions.DEFAULT_SIGN_IN;
        return new Intent(ACTION_SIGN_IN);
    }

    public static synchronized GoogleSignInResult signInResult(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign in action cancelled"));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(requested), new Status(0, null));
    }
}
