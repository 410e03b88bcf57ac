/*
 * Shows a non-cancelable dialog with two buttons that names a user and reports the choice to a
 * static listener before finishing. RotationRequestBroadcastReceiver starts it with the
 * broadcast's extras. A new intent with a name updates the same dialog's message, and one without
 * a name closes the activity. The listener is cleared in onDestroy, so it has to be set again for
 * a later instance.
 */
package com.galratra.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.galratra.android.R;
import com.galratra.android.utils.StringUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

/**
 * Meeting 的具体页面。
 */
public class RotationDialogActivity extends BaseActivity {


    private AlertDialog dialog;
    private String userName;
    /**
     * Static so a caller can set it before the activity exists. It is not tied to one instance.
     */
    private static RotationDialogListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.RotationDialogActivity");
        super.onCreate(savedInstanceState);

        userName = getIntent().getStringExtra("key_user_name");

        // A missing or empty name closes the activity without showing a dialog.
        if (StringUtils.isEmpty(userName)){
            finish();
            return;
        }

        showDialog();
    }

    /**
     * On a new intent, a name shows the dialog or updates its message, and no name closes the
     * activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        if (intent!=null) {
            userName = intent.getStringExtra("key_user_name");

            if (StringUtils.isEmpty(userName)) {
                startRefresh();
                return;
            }

            showDialog();
        }
    }

    /**
     * Dismisses the dialog before finishing.
     */
    private void startRefresh() {
        updateNetworkStatus();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateNetworkStatus();
        dialog = null;
        listener = null;
    }

    private void showDialog(){
        // The dialog is built once. Later calls only change the message, and the existing buttons
        // and listener calls stay in place.
        if (dialog==null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.EZ00633);
            builder.setMessage(getString(R.string.EZ00641,userName));
            builder.setPositiveButton(R.string.EZ10177, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener may never have been set or may have been cleared by onDestroy,
                    // hence the null check.
                    if (listener!=null) {
                        listener.onConfirm();
                    }

                    startRefresh();

                }
            });

            builder.setNegativeButton(R.string.EZ00493, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (listener!=null) {
                        listener.onCancel();
                    }

                    startRefresh();
                }
            });

            // Neither back nor a tap outside closes the dialog, so the user must answer with one
            // of the two buttons.
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
        }else {
            dialog.setMessage(getString(R.string.EZ00641,userName));
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }


    }

    private void updateNetworkStatus()  {
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public static void setListener(RotationDialogListener listener) {
        RotationDialogActivity.listener = listener;
    }

    public interface RotationDialogListener{
        void onConfirm();
        void onCancel();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.RotationDialogActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.RotationDialogActivity");
        super.onStart();
    }

    public static class RotationRequestBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context!=null && intent!=null) {

                // All extras of the broadcast are copied, so it must carry key_user_name or the
                // activity closes at once. NEW_TASK is needed because the start comes from a
                // receiver's Context, not from an activity.
                Intent newIntent = new Intent(context,RotationDialogActivity.class);
                newIntent.putExtras(intent);

                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            }
        }
    }
}
