// Stand-in for Google Play services sign-in (com.google.android.gms:play-services-auth).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;
}
