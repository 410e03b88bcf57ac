/*
 * Hosts the join-meeting screen. onCreate makes the status bar transparent and lets the layout
 * extend under the system bars where supported. It then inflates the layout, binds the back
 * button, and on a fresh start places MeetingJoinFragment in its container. The back button's
 * click reaches OnClick, which performs a normal back press.
 */
package com.galratra.android.activities;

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
import com.galratra.android.fragments.MeetingJoinFragment;
import com.galratra.android.utils.DeviceUtils;
import com.google.firebase.perf.metrics.AppStartTrace;

public class MeetingJoinActivity extends EZLoginUserBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingJoinActivity");
        super.onCreate(savedInstanceState);

        // Runs only on Lollipop and later, where setStatusBarColor exists, and on devices without
        // the status-bar flag issue; other devices keep the default window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DeviceUtils.hasStatusBarFlagIssue()) {

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            //布局延伸到状态栏和导航栏下面
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);

            //修改原先FLAG_TRANSLUCENT_STATUS修改为FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS表明状态栏的背景颜色由我们自己绘制
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //设置状态栏的颜色为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }


        setContentView(R.layout.activity_meeting_join);
        ButterKnife.bind(this);

        // Devices with either status-bar issue get white status bar text.
        if (DeviceUtils.hasStatusBarFlagIssue() || DeviceUtils.hasStatusTextIssue()) {
            setStatusTextColor(getResources().getColor(R.color.whitetxt));
        }

        // After recreation the fragment manager restores the fragment, so it is added only on a
        // fresh start; replacing it then would discard the restored instance.
        if (savedInstanceState == null) {
            updateTimeZone();
        }
    }


    /**
     * Replaces whatever is in layout_meeting_join with a new MeetingJoinFragment; the commit runs
     * asynchronously.
     */
    private void updateTimeZone() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.layout_meeting_join, new MeetingJoinFragment());
        fragmentTransaction.commit();
    }

    /**
     * Bound to tv_back through the view binder; any other id falls through and does nothing.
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
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingJoinActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingJoinActivity");
        super.onResume();
    }
}
