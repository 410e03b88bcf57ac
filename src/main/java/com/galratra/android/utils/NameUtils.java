/*
 * Reads display names from the contact database and maps a user id to one of five colour
 * resources.
 */
package com.galratra.android.utils;

import android.support.v4.content.ContextCompat;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.manager.DatabaseManager;

/**
 * Names and avatar colours of users, from the contact cache.
 */
public class NameUtils {

    private static final int[] AVATAR_COLORS = {R.color.solid_blue, R.color.solid_green, R.color.solid_orange,
            R.color.solid_purple, R.color.solid_red};

    /**
     * The cached contact's display name, or "" for a user not in the cache.
     */
    public static String getDisplayName(long userId) {
        String name = DatabaseManager.getInstance().getContact(userId).getDisplayName();
        return name == null ? "" : name;
    }

    /**
     * A fixed colour per user, so the same user always gets the same avatar.
     */
    public static int getAvatarColor(long userId) {
        // The index is the absolute value of userId mod 5: id 7 or -7 gives index 2, solid_orange.
        // The application context resolves the resource, so no activity is needed.
        return ContextCompat.getColor(AppEntry.getAppContext(), AVATAR_COLORS[(int) (Math.abs(userId) % AVATAR_COLORS.length)]);
    }
}
