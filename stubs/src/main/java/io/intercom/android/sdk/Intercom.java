// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk), AndroidX-only when served: keeps the settings, user and
// listeners it is given; nothing is sent and no screen is shown.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.List;

public class Intercom {
    public enum Visibility {VISIBLE, GONE}

    private static Intercom client;
    private static int logLevel;

    private final String apiKey;
    private final String appId;
    private Visibility launcherVisibility = Visibility.VISIBLE;
    private final List<UnreadConversationCountListener> unreadListeners = new ArrayList<>();
    private Registration registration;
    private boolean unidentifiedUser;
    private UserAttributes userAttributes;

    private Intercom(String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(apiKey, appId);
    }

    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Please call Intercom.initialize() before requesting the client.");
        }
        return client;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }

    /**
     * Listeners are only stored and never called in this stub, while Intercom calls them whenever
     * the unread conversation count changes.
     */
    public void addUnreadConversationCountListener(UnreadConversationCountListener listener) {
        unreadListeners.add(listener);
    }

    /** Push messages go nowhere here, so there is none to hand on. */
    public void handlePushMessage() {
    }

    public void registerUnidentifiedUser() {
        unidentifiedUser = true;
        registration = null;
    }

    public void registerIdentifiedUser(Registration registration) {
        unidentifiedUser = false;
        this.registration = registration;
    }

    public void updateUser(UserAttributes attributes) {
        userAttributes = attributes;
    }

    public void reset() {
        unidentifiedUser = false;
        registration = null;
        userAttributes = null;
    }

    public void displayConversationsList() {
    }

    public void displayHelpCenter() {
    }
}
