/*
 * Shows a two-button confirmation dialog over the given activity. Only the positive button acts:
 * it moves the whole task to the background instead of finishing the activity.
 */
package com.galratra.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galratra.android.R;

/**
 * Leaving the home screen.
 */
public class ExitUtils {

    /**
     * Asks before closing; a confirmed close sends the app to the background, so the chat
     * connection stays up.
     */
    public static void confirmExit(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setPositiveButton(R.string.EZ00072, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passing true lets the task move back even when activity is not the root
                        // of its task.
                        activity.moveTaskToBack(true);
                    }
                })
                .setNegativeButton(R.string.EZ00041, null)
                .show();
    }
}
