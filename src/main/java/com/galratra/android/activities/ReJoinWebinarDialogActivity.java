/*
 * The activity is only a non-cancelable AlertDialog. The positive button starts
 * WebinarHomeAcitivty with the webinar_password extra copied from this activity's own intent, and
 * both buttons finish the activity. onDestroy dismisses the dialog so its window does not outlive
 * the activity.
 */
package com.galratra.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.galratra.android.R;
import com.google.firebase.perf.metrics.AppStartTrace;

/**
 * Shown after the webinar room was left because the local user's role changed: joining again
 * opens the current webinar anew, with the new role and the invitation code it was entered with.
 */
public class ReJoinWebinarDialogActivity extends BaseActivity {

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.ReJoinWebinarDialogActivity");
        super.onCreate(savedInstanceState);
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.EZ01132)
                .setMessage(R.string.EZ00491)
                .setPositiveButton(R.string.EZ00492, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(ReJoinWebinarDialogActivity.this, WebinarHomeAcitivty.class);
                        // The extra is copied as it is, so if this intent had none, null is passed
                        // on.
                        intent.putExtra("webinar_password", getIntent().getStringExtra("webinar_password"));
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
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
        // Covers the activity being destroyed while the dialog still shows, which a button's
        // finish alone does not.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
