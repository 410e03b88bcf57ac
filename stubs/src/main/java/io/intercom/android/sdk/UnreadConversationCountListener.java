// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk), AndroidX-only when served.
package io.intercom.android.sdk;

public interface UnreadConversationCountListener {
    void onCountUpdate(int count);
}
