/*
 * Shows an upgrade screen and, 500 ms after creation, asks UpdateUtils to install a pending
 * update. The nested receiver starts this screen for any broadcast it gets, except when the native
 * app step is 6.
 */
package com.galratra.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.galratra.android.R;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.utils.UpdateUtils;

public class T2UpgradeDialogActivity extends Activity {

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upgrade_t2);
        handler = new Handler();
        // The install is posted to run 500 ms after onCreate, once the layout has been set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateUtils.installPendingUpdate(T2UpgradeDialogActivity.this);
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public static class T2UpgradeBrocastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConfDataContainer conf = ConfDataContainer.getInstance();
            // When the native step reports 6, the receiver returns without showing anything.
            if(conf.native_getAppStep() == 6) return;

            Intent showIntent = new Intent(context, T2UpgradeDialogActivity.class);
            // NEW_TASK is needed because a receiver's context is not an Activity, and Android
            // requires this flag to start one from such a context.
            showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(showIntent);
        }
    }
}
