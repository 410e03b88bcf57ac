// Stand-in for the Facebook Android SDK 4.x (com.facebook:facebook-core), not served for the support-library era.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        // Only the application context is kept; the SDK also reads the app ID and other settings
        // from the manifest here.
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
