// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk), AndroidX-only when served: the push token is kept, not sent.
package io.intercom.android.sdk.push;

import android.app.Application;

import java.util.Map;

public class IntercomPushClient {
    private static String pushToken;

    public void sendTokenToIntercom(Application application, String token) {
        pushToken = token;
    }

    /** Intercom marks its own pushes with receiver = intercom_sdk. */
    public boolean isIntercomPush(Map<String, String> message) {
        return "intercom_sdk".equals(message.get("receiver"));
    }
}
