/*
 * Resolves a resource name to its id at run time via getIdentifier, searching only the app's own
 * package.
 */
package com.galratra.android.utils;

import android.content.Context;

/**
 * Looks up resources by name.
 */
public class ResourceUtils {

    /**
     * The id of the string resource named name, or 0 when there is none.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
