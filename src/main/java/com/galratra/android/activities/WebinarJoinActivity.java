/*
 * Hosts WebinarJoinFragment in a screen whose system bars depend on the device: phones on Lollipop
 * or later draw edge to edge under a transparent status bar, while tablets and landscape devices
 * get whitetxt status text. The back view is bound through Butter Knife and acts as the back key.
 */
package com.galratra.android.activities;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.fragments.WebinarJoinFragment;
import com.galratra.android.utils.DeviceUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

public class WebinarJoinActivity extends EZLoginUserBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.WebinarJoinActivity");
        super.onCreate(savedInstanceState);

        // Window changes are made before setContentView, and only on phones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DeviceUtils.isTablet()) {
            mostForPhone();
        }

        setContentView(R.layout.activity_webinar_join);

        if(DeviceUtils.isTablet() || DeviceUtils.isLandscapeDevice()) {
            setStatusTextColor(getResources().getColor(R.color.whitetxt));
        }
        // Binding needs the inflated layout, so it follows setContentView, and the fragment is
        // added after it.
        ButterKnife.bind(this);
        addWebinarJoinFragment();
    }

    private void addWebinarJoinFragment() {
        // The fragment is added only when the container is empty; after recreation the fragment
        // manager restores the existing instance.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_webinar_join) != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.layout_webinar_join, new WebinarJoinFragment());
        ft.commit();
    }

    /**
     * Translucent flags are cleared because setStatusBarColor only applies with
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent status off; the layout flags let
     * content extend behind the status and navigation bars with stable insets.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void mostForPhone() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        int flag = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.getDecorView().setSystemUiVisibility(flag);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Only tv_back is bound to this handler, and it does the same as the system back key.
     */
    @OnClick({R.id.tv_back})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.WebinarJoinActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.WebinarJoinActivity");
        super.onStart();
    }
}
