/*
 * Thin wrappers over android.util.Log, one per priority, that write only while the static enabled
 * switch is on and StringUtils.isEmpty reports the text as not empty; logDefault uses the fixed
 * tag "LogUtil".
 */
package com.galratra.android.utils;

import android.util.Log;

public class LogUtil {

    /**
     * Off by default, so nothing is logged until setEnabled(true) is called.
     */
    public static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        LogUtil.enabled = enabled;
    }

    public static void logVerbose(String tag, String arg) {
        if (enabled && (!StringUtils.isEmpty(arg)))
            Log.v(tag, arg);
    }

    public static void logDebug(String tag, String arg) {
        if (enabled && (!StringUtils.isEmpty(arg)))
            Log.d(tag, arg);
    }

    public static void logInfo(String tag, String arg) {
        if (enabled && (!StringUtils.isEmpty(arg)))
            Log.i(tag, arg);
    }

    public static void logWarn(String tag, String arg) {
        if (enabled && (!StringUtils.isEmpty(arg)))
            Log.w(tag, arg);
    }

    public static void logError(String tag, String arg) {
        if (enabled && (!StringUtils.isEmpty(arg)))
            Log.e(tag, arg);
    }

    public static void logDefault(String arg) {
        if (enabled && (!StringUtils.isEmpty(arg)))
            Log.d("LogUtil", arg);
    }
}
