/*
 * Every instance opens the same private "config" file, so values written through one instance are
 * seen through any other. Setters use apply, except the test-server switch; apply updates memory
 * at once and writes to disk in the background.
 */
package com.galratra.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push and server settings kept in the shared "config" preferences. Push switches default to on,
 * the test server to off.
 */
public class AppPreferences {

    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * The UUID AppEntry stores for this installation.
     */
    public String getDeviceIdentifier() {
        // Returns an empty string, not null, while no uuid has been stored.
        return prefs.getString("uuid", "");
    }

    public boolean getMessageSwitchStatus() {
        return prefs.getBoolean("pushMessageSwitch", true);
    }

    public void setMessageSwitchStatus(boolean on) {
        // apply updates the in-memory value before it returns, so a read right after sees the new
        // value even before the disk write finishes.
        prefs.edit().putBoolean("pushMessageSwitch", on).apply();
    }

    public boolean getRingStatus() {
        return prefs.getBoolean("pushRing", true);
    }

    public void setRingStatus(boolean on) {
        prefs.edit().putBoolean("pushRing", on).apply();
    }

    public boolean getShowDetailsStatus() {
        return prefs.getBoolean("pushShowDetails", true);
    }

    public void setShowDetailsStatus(boolean on) {
        prefs.edit().putBoolean("pushShowDetails", on).apply();
    }

    public boolean getUseTestServer() {
        return prefs.getBoolean("useTestServer", false);
    }

    /**
     * Written synchronously: the caller restarts the app right after.
     */
    public void setUseTestServer(boolean on) {
        // commit blocks until the disk write ends and returns whether it succeeded.
        prefs.edit().putBoolean("useTestServer", on).commit();
    }
}
