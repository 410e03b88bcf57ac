/*
 * In-meeting video settings screen. It shows the selected resolution description, opens camera
 * setup after the camera permission is granted, toggles the video parameter overlay and toggles
 * message bubbles. The screen is built only when MeetingHomeActivity.isInitialized is set;
 * otherwise it finishes at once. The static isRunning flag becomes true after the screen is built
 * and false in onDestroy. The local video surface is added to the container on resume while the
 * camera is on, and removed on pause. Any return from camera setup refreshes the description.
 */
package com.galratra.android.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.LocalVideoView;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.custom.RemoteVideoView;
import com.galratra.android.manager.ConfigManager;
import com.galratra.android.manager.MessageToastManager;
import com.galratra.android.manager.PermissionManager;
import com.galratra.android.manager.ResolutionManager;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

/**
 * <p>
 * 会议中视频设置页面
 * </p>
 */

public class MeetingVideoSetActivity extends MeetingBaseActivity {
    /**
     * Static, so other code can check it without an instance. It is set only after the layout is
     * built, and cleared on every destroy.
     */
    public static boolean isRunning = false;
    private ImageButton backButton;
    private LinearLayout containerLayout;
    private RelativeLayout switchCameraLayout;
    private TextView stateText;
    private Switch videoInfoSwitch;
    private Switch bubbleSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingVideoSetActivity");
        super.onCreate(savedInstanceState);
        // Finishing here leaves every view field null. The layout is built only on this branch.
        if (MeetingHomeActivity.isInitialized) {
            setContentView(R.layout.activity_meeting_videoset);
            updateTimeZone();
            isRunning = true;
        } else {
            finish();
        }
    }

    private void updateTimeZone() {
        containerLayout = (LinearLayout) findViewById(R.id.mc_layout);
        switchCameraLayout = (RelativeLayout) findViewById(R.id.mc_switch_camera);
        stateText = (TextView) findViewById(R.id.mc_tv_state);
        videoInfoSwitch = (Switch) findViewById(R.id.sw_video_info);
        // Runs after stateText is looked up, because startRefresh writes into it.
        startRefresh();
        backButton = (ImageButton) findViewById(R.id.meet_control_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(
                        android.R.anim.fade_in,
                        R.anim.tran_lr_out);
            }
        });
        switchCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is requested on each tap. When granted, camera setup opens with
                // request code 16; when denied, nothing happens.
                PermissionManager.getInstance().requestPermission(MeetingVideoSetActivity.this, Manifest.permission.CAMERA, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent i = new Intent(MeetingVideoSetActivity.this, CameraSetActivity.class);
                        MeetingVideoSetActivity.this.startActivityForResult(i, 16);
                        MeetingVideoSetActivity.this.overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                    }

                    @Override
                    public void onDenied() {

                    }
                });

            }
        });
        // The row cannot be tapped when DeviceUtils reports no camera.
        switchCameraLayout.setEnabled(DeviceUtils.isCameraAvailable());
        // The switch starts from the shared static flag, so its state carries across screens that
        // read AppConstants.showVideoParamInfo.
        videoInfoSwitch.setChecked(AppConstants.showVideoParamInfo);
        videoInfoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A toggle updates the static flag and both video view classes at once. Only while
                // AppState.getState() is 1 is it also sent through SocketHelper, and the reply is
                // just logged.
                AppConstants.showVideoParamInfo = isChecked;
                RemoteVideoView.setShowVideoParamInfo(isChecked);
                LocalVideoView.setShowVideoParamInfo(isChecked);
                if (AppState.getState() == 1) {
                    SocketHelper.getInstance().setVideoInfo(isChecked, new SocketHelper.Callback2<Boolean>() {
                        @Override
                        public void onResult(int status, Boolean b) {
                            LogUtil.logDebug("MeetingControlActivity", "toSetShowVideoInfo - status = " + status + " b = " + b);
                        }
                    });
                }
            }
        });
        bubbleSwitch = (Switch) findViewById(R.id.sw_bubble);
        // The stored int is read with a default of 1, so the switch shows checked until a value
        // has been saved. The key spelling must match the one written below.
        bubbleSwitch.setChecked(ConfigManager.getInstance().getIntWithDefault("TYPE_BUBBLE_SWTICH", 1) != 0);
        bubbleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves 1 or 0 under the same key and applies the change to MessageToastManager
                // right away.
                ConfigManager.getInstance().putInt("TYPE_BUBBLE_SWTICH", isChecked ? 1 : 0);
                MessageToastManager.getInstance().setEnabled(isChecked);
            }
        });
    }

    private void startRefresh() {
        // The text depends on the current AppState value, so it is re-read on each refresh rather
        // than cached.
        String desc = ResolutionManager.getInstance().getSelectedDescription(AppState.getState());
        stateText.setText(desc);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingVideoSetActivity");
        LogUtil.logDebug("MeetingControlActivity", "MeetingControlActivity onResume");
        // The surface is added only while the camera is on. The removal in onPause runs whatever
        // cameraOn is.
        if (MeetingHomeActivity.cameraOn) {
            AppUtils.addVideoSurface(this, containerLayout, AppState.getState() == 1);
        }
        super.onResume();

    }

    @Override
    protected void onPause() {
        AppUtils.removeVideoSurface(containerLayout, AppState.getState() == 1);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared after super.onDestroy, including when onCreate finished early
        // without setting it.
        super.onDestroy();
        isRunning = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in,
                R.anim.tran_lr_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes for any request or result code, including a cancelled camera setup.
        startRefresh();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingVideoSetActivity");
        super.onStart();
    }

}
