/*
 * Remembers the last toast with its key and uptime, so a new notice with the same key cancels the
 * old one while it is inside SHOW_MS. Visibility is estimated from that window, not asked of the
 * Toast.
 */
package com.galratra.android.manager;

import android.os.SystemClock;
import android.widget.Toast;

import com.galratra.android.AppEntry;

/**
 * Short notices about participants. Notices of one kind (same key) shown in quick succession
 * replace each other instead of queueing.
 */
public class UserToastManager {

    private static final long SHOW_MS = 2000;

    private static final UserToastManager instance = new UserToastManager();

    private Toast toast;
    private String key;
    private long shownAt;

    public static UserToastManager getInstance() {
        return instance;
    }

    public boolean isShowing() {
        return toast != null && SystemClock.uptimeMillis() - shownAt < SHOW_MS;
    }

    /**
     * The text doubles as the key, so repeating the same text replaces the notice instead of
     * stacking it.
     */
    public void show(String text) {
        show(text, text);
    }

    /**
     * Shows text; a notice with the same key still on screen is replaced by it.
     */
    public void show(String text, String key) {
        // A different key, or a toast older than SHOW_MS, is left alone. key must not be null.
        if (isShowing() && key.equals(this.key)) {
            toast.cancel();
        }
        toast = Toast.makeText(AppEntry.getAppContext(), text, Toast.LENGTH_SHORT);
        toast.show();
        this.key = key;
        shownAt = SystemClock.uptimeMillis();
    }
}
