/*
 * Splash variant whose next step is the mode-selection screen. When startNextActivity runs, it
 * launches that screen and finishes itself, so Back does not return to the splash.
 */
package com.galratra.android.activities;

import android.content.Intent;
import android.os.Bundle;

public class T2SplashActivity extends SplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void startNextActivity() {
            Intent launchIntent = new Intent(T2SplashActivity.this, T2SelectModeActivity.class);
            startActivity(launchIntent);
            finish();
    }
}
