/*
 * Reads each fact fresh on every call from the application context that AppEntry provides, so
 * nothing is cached and every method needs that context to exist. The name and version come from
 * the package manager and the product id from AppEntry.getProductId. The device id is the system's
 * ANDROID_ID, which also serves as the polling token.
 */
package com.galratra.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.galratra.android.AppEntry;

/**
 * Facts about this app and device that are sent to servers and the engine.
 */
public class AppInfoUtils {

    public static String getAppName() {
        Context context = AppEntry.getAppContext();
        // loadLabel gives the label shown in the launcher, resolved for the current locale, and
        // falls back to the package name when no label is set.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersion() {
        return AppUtils.getVersionName(AppEntry.getAppContext());
    }

    /**
     * The product id from the server config, as a number.
     */
    public static int getPackageId() {
        // trim tolerates surrounding whitespace, so " 12 " gives 12; any non-numeric text throws
        // NumberFormatException to the caller.
        return Integer.parseInt(AppEntry.getProductId(AppEntry.getAppContext()).trim());
    }

    public static String getDeviceId() {
        // ANDROID_ID stays the same across app restarts but changes after a factory reset.
        return Settings.Secure.getString(AppEntry.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The phone polls for the room registered to it under its device id.
     */
    public static String getPollingToken() {
        return getDeviceId();
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static ActivityInfo getActivityInfo(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null when the activity's component is not registered with the package
            // manager.
            return null;
        }
    }
}
