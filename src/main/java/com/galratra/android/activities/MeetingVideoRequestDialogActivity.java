/*
 * Shows an accept/reject dialog for an incoming video request. The nested broadcast receiver
 * launches the activity in a new task and copies every extra from the broadcast. The boolean extra
 * "key_video_request" drives the screen. If it is true, one dialog instance is built and shown. If
 * it is false at creation, the activity finishes at once, and if it is false on a later intent,
 * the dialog is dismissed. A button press goes to a static listener set through setListener, which
 * every instance shares, and then the dialog is dismissed and the activity finishes.
 */
package com.galratra.android.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galratra.android.R;
import com.google.firebase.perf.metrics.AppStartTrace;

/**
 * <p>
 * 视频请求Dialog页面
 * </p>
 */

public class MeetingVideoRequestDialogActivity extends BaseActivity {

    /**
     * Static, so it outlives any single instance and stays set until setListener replaces it. It
     * must be set before a button press for accept or reject to reach anyone.
     */
    private static VideoRequestListener listener;
    private boolean videoRequest;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingVideoRequestDialogActivity");
        super.onCreate(savedInstanceState);
        // A missing extra reads as false, so the activity closes without showing a dialog.
        videoRequest = getIntent().getBooleanExtra("key_video_request", false);
        if (!videoRequest) {
            finish();
        } else {
            startRefresh();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            videoRequest = intent.getBooleanExtra("key_video_request", false);
            if (videoRequest) {
                startRefresh();
            } else {
                // A false request only dismisses the dialog; the activity stays open.
                stopRefresh();
            }
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingVideoRequestDialogActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingVideoRequestDialogActivity");
        super.onStart();
    }

    private void startRefresh() {

        // The dialog is built once per instance, so later requests reuse the same object and
        // listeners.
        if (dialog == null) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage(R.string.EZ01248);
            builder.setPositiveButton(R.string.EZ10177,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener is static and may be unset; with none, the buttons just
                            // dismiss and close the activity.
                            if (listener != null) {
                                listener.accept();
                            }
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNegativeButton(R.string.EZ00493,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.reject();
                            }
                            dialog.dismiss();
                            finish();
                        }
                    });
            // Neither the back key nor a touch outside can close the dialog, which leaves the two
            // buttons as the only way out.
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
        }
        // Stops a repeated true request from calling show on a dialog that is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void stopRefresh() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void setListener(VideoRequestListener listener) {
        MeetingVideoRequestDialogActivity.listener = listener;
    }

    public interface VideoRequestListener {
        void accept();

        void reject();
    }

    public static class VideoRequestBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                // The receiver's context is not an activity, so the new-task flag is needed to
                // start one. Copying all extras carries "key_video_request" across.
                Intent startIntent = new Intent(context, MeetingVideoRequestDialogActivity.class);
                startIntent.putExtras(intent);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startIntent);
            }
        }
    }
}
