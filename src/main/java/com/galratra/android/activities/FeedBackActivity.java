/*
 * Shows a feedback form fragment and, once sending succeeds, swaps it for a success fragment. Both
 * fragments report through one shared handler: message 0 swaps in the success fragment with an
 * animation, 1 shows a toast and -1 closes the activity. onDestroy removes any pending messages
 * with those three codes and drops the handler.
 */
package com.galratra.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.galratra.android.R;
import com.galratra.android.fragments.FeedbackFragment;
import com.galratra.android.fragments.FeedbackSucessFragment;
import com.google.firebase.perf.metrics.AppStartTrace;

public class FeedBackActivity extends FragmentActivity{

    private FeedbackFragment feedbackFragment;
    private FeedbackSucessFragment successFragment;
    private FragmentManager fragmentManager;

    /**
     * Dispatches on msg.what using the codes the fragments send; any other code is ignored, and
     * false is always returned.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (FeedBackActivity.this == null) {
                return false;
            }
            switch (msg.what) {
                case 0://发送成功
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.push_top_in4, R.anim.push_top_out4);
                    transaction.replace(R.id.layout_feedback, successFragment);
                    // commitAllowingStateLoss lets the swap go through even if the message arrives
                    // after the activity's state was saved, where a plain commit would throw.
                    transaction.commitAllowingStateLoss();
                    break;
                case 1:
                    Toast.makeText(FeedBackActivity.this, R.string.EZ00079, Toast.LENGTH_SHORT).show();
                    break;
                case -1://关闭
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(FeedBackActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedbackFragment = new FeedbackFragment();
        // Both fragments get the handler before the first transaction, so either can report as
        // soon as it is shown.
        feedbackFragment.setResultHandler(handler);
        successFragment = new FeedbackSucessFragment();
        successFragment.setResultHandler(handler);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The form is placed in the layout_feedback container, which the success fragment later
        // replaces.
        transaction.replace(R.id.layout_feedback, feedbackFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued messages for all three codes stops a late result from swapping fragments
        // or finishing after destroy.
        if (handler != null) {
            handler.removeMessages(-1);
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(FeedBackActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(FeedBackActivity.class.getName());
        super.onStart();
    }
}
