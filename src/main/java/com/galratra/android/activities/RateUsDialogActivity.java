/*
 * The only content of this activity is an AlertDialog holding a five-star RatingBar. Every button
 * path ends in finish(), and onDestroy dismisses the dialog so it does not outlive the activity.
 * The nested RateUsBroadcastReceiver is the entry point: any broadcast it receives starts this
 * activity in a new task.
 */
package com.galratra.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;

import com.galratra.android.R;
import com.google.firebase.perf.metrics.AppStartTrace;

/**
 * Asks, once after a meeting, for a star rating of the app; a rating opens the app's store page.
 */
public class RateUsDialogActivity extends BaseActivity {

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.RateUsDialogActivity");
        super.onCreate(savedInstanceState);
        final RatingBar ratingBar = new RatingBar(this);
        ratingBar.setNumStars(5);
        // Step size 1 allows only whole stars, from 0 to 5.
        ratingBar.setStepSize(1);
        // The dialog is not cancelable, so back or an outside tap cannot close it and leave the
        // empty activity behind; only the two buttons end it.
        dialog = new AlertDialog.Builder(this)
                .setView(ratingBar)
                .setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Zero stars means none was chosen, so the store is skipped and the dialog
                        // just closes.
                        if (ratingBar.getRating() > 0) {
                            Intent store = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + getPackageName()));
                            // With no app that handles market: links, startActivity would throw,
                            // so the store page opens only when an activity resolves.
                            if (store.resolveActivity(getPackageManager()) != null) {
                                startActivity(store);
                            }
                        }
                        finish();
                    }
                })
                .setNegativeButton(R.string.EZ00274, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from leaking when the activity is destroyed
        // while the dialog is showing.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Opens the rating dialog when a meeting screen asks for it.
     */
    public static class RateUsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent dialogIntent = new Intent(context, RateUsDialogActivity.class);
            // A receiver's context is not an activity, so NEW_TASK is needed.
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialogIntent);
        }
    }
}
