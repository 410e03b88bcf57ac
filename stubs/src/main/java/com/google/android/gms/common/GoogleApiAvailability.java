// Stand-in for Google Play services (com.google.android.gms:play-services-base): Play services count as present, so the
// app's Google sign-in and push paths run against the other stand-ins; no dialog or notification is shown.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        // Always false, which callers read as an error that cannot be resolved.
        return false;
    }

    public void showErrorNotification(Context context, ConnectionResult result) {
    }
}
