/*
 * Asks the user, through a non-cancelable AlertDialog that names the vote's creator, whether to
 * open the vote passed as "vote_info". The positive button opens MeetingVoteDetailActivity with
 * the same info, and both buttons dismiss the dialog and finish. A static receiver forwards a
 * broadcast's extras to this activity in a new task. When a running instance gets a new intent,
 * the dialog that is already showing gets a new message instead of a second dialog being stacked
 * on it.
 */
package com.galratra.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.galratra.android.R;
import com.galratra.android.http.bean.MeetingVoteDetailInfo;
import com.google.firebase.perf.metrics.AppStartTrace;

public class MeetingVoteDialogActivity extends BaseActivity {
    private AlertDialog dialog;
    private MeetingVoteDetailInfo voteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingVoteDialogActivity");
        super.onCreate(savedInstanceState);
        voteInfo = getIntent().getParcelableExtra("vote_info");
        if (voteInfo == null) {
            finish();
            return;
        }
        updateTimeZone();
    }

    /**
     * If the dialog is already showing, only its message changes; the positive button reads the
     * voteInfo field, so it forwards the newest vote.
     */
    private void updateTimeZone() {
        if (dialog != null && dialog.isShowing()) {
            String text = voteInfo.getCreateUserName();
            dialog.setMessage(getString(R.string.EZ00931, text));
        } else {
            String text = voteInfo.getCreateUserName();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.EZ00931, text));
            builder.setPositiveButton(R.string.EZ00932, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent(getApplication(), MeetingVoteDetailActivity.class);
                    intent.putExtra("vote_info", voteInfo);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_top_in4, R.anim.push_top_out4);
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(R.string.EZ00274, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            // Back and outside touches cannot dismiss it, so the activity ends only through one of
            // the two buttons.
            builder.setCancelable(false);
            dialog = builder.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only a new intent that carries vote_info refreshes the dialog.
        if (intent != null) {
            voteInfo = intent.getParcelableExtra("vote_info");
            if (voteInfo != null) {
                updateTimeZone();
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingVoteDialogActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingVoteDialogActivity");
        super.onStart();
    }


    /**
     * Copies every extra of the broadcast, including vote_info, onto an explicit intent;
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the receiver's non-Activity
     * context.
     */
    public static class VoteBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            Intent activityIntent = new Intent(context, MeetingVoteDialogActivity.class);
            activityIntent.putExtras(intent);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }
    }

}
