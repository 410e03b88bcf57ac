/*
 * Polls on the main thread for a newer package of this app in the update file and, once one is
 * there, sends the UpgradeNotify broadcast; installPendingUpdate later hands that same file to the
 * system installer. checkForUpdate and cancelAutoCheck share the single static autoCheck runnable,
 * so at most one poll is pending at a time. Both the poll and the install go through
 * hasPendingUpdate, which accepts only this package with a higher versionCode.
 */
package com.galratra.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galratra.android.AppEntry;

import java.io.File;

/**
 * Upgrades of the T2 box: a newer package of the app placed in the app's external files directory
 * as "update.apk" (the box's daemon downloads it there) is announced with the UpgradeNotify
 * broadcast, which opens T2UpgradeDialogActivity, and installed from there.
 */
public class UpdateUtils {

    private static final String UPDATE_FILE = "update.apk";

    /**
     * Bound to the main looper, so every check runs on the UI thread and cannot run in the middle
     * of a cancelAutoCheck made from that thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static Runnable autoCheck;

    /**
     * Checks after delayMs, and again every delayMs while repeat is set, until cancelAutoCheck.
     */
    public static void checkForUpdate(final boolean repeat, final long delayMs) {
        // Drops any earlier schedule first, so calling this again replaces the poll instead of
        // adding a second one.
        cancelAutoCheck();
        autoCheck = new Runnable() {
            @Override
            public void run() {
                Context context = AppEntry.getAppContext();
                if (hasPendingUpdate(context)) {
                    context.sendBroadcast(new Intent("action.receiver.galratra.UpgradeNotify"));
                } else if (repeat) {
                    // Re-posts the same runnable object, which is why removeCallbacks(autoCheck)
                    // also stops later rounds; once an update is found the runnable is not posted
                    // again.
                    handler.postDelayed(this, delayMs);
                }
            }
        };
        handler.postDelayed(autoCheck, delayMs);
    }

    /**
     * Stops the automatic check, e.g. while a meeting runs.
     */
    public static void cancelAutoCheck() {
        if (autoCheck != null) {
            handler.removeCallbacks(autoCheck);
            autoCheck = null;
        }
    }

    private static File updateFile(Context context) {
        // getExternalFilesDir returns null while external storage is unavailable; the internal
        // files dir is then used instead.
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), UPDATE_FILE);
    }

    private static boolean hasPendingUpdate(Context context) {
        File file = updateFile(context);
        if (!file.exists()) {
            return false;
        }
        PackageInfo update = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        PackageInfo current = AppUtils.getPackageInfo2(context);
        // Example: installed versionCode 41 and archive 42 gives true; equal codes, another
        // package name or an archive that cannot be parsed all give false.
        return update != null && current != null && context.getPackageName().equals(update.packageName)
                && update.versionCode > current.versionCode;
    }

    /**
     * Hands the downloaded package to the system installer.
     */
    public static void installPendingUpdate(Activity activity) {
        if (hasPendingUpdate(activity)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(updateFile(activity)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        // Runs whether or not an update was found, so the calling screen always closes.
        activity.finish();
    }
}
