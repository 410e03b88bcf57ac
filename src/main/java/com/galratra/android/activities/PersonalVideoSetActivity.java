/*
 * Personal video settings screen. A camera switch writes the shared AppConstants.defaultCameraOn
 * flag. A message-bubble switch is stored in ConfigManager under an int key and applied to
 * MessageToastManager. A row opens CameraSetActivity once camera permission is granted. The row's
 * label shows ResolutionManager's selected description for the current AppState; it is filled in
 * at creation and refreshed whenever a started activity returns. Both switches report to the
 * single onCheckedChanged, which branches on the view id.
 */
package com.galratra.android.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.manager.ConfigManager;
import com.galratra.android.manager.MessageToastManager;
import com.galratra.android.manager.PermissionManager;
import com.galratra.android.manager.ResolutionManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

public class PersonalVideoSetActivity extends EZLoginUserBaseActivity implements CompoundButton.OnCheckedChangeListener {
    
    
    @BindView(R.id.mc_switch_camera)
    RelativeLayout mVideoResolutionLayout;
    
    @BindView(R.id.mc_tv_state)
    TextView mVideoResolutionState;
    
    @BindView(R.id.sw_bubble)
    Switch mMsgBubble;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the create time with Firebase Performance before super runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.PersonalVideoSetActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_videoset);
        ButterKnife.bind(this);
        // Attached before the setChecked call below, so loading the initial value may call
        // onCheckedChanged, which only writes the same flag back.
        setSwitchCamera.setOnCheckedChangeListener(this);
    
        mVideoResolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    
                // CameraSetActivity opens only from onGranted, with request code 16. A denial does
                // nothing, and the user stays on this screen.
                PermissionManager.getInstance().requestPermission(
                    PersonalVideoSetActivity.this,
                    Manifest.permission.CAMERA,
                    new PermissionManager.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(PersonalVideoSetActivity.this, CameraSetActivity.class);
                            startActivityForResult(intent, 16);
                            overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                        }
    
                        @Override
                        public void onDenied() {
    
                        }
                    }
                );
                
                
            }
        });
        
        setSwitchCamera.setChecked(AppConstants.defaultCameraOn);
    
        // Without a camera, both the switch and the resolution row are disabled, so the switch
        // cannot be toggled and the row's click listener cannot fire.
        if (DeviceUtils.hasCamera()){
            setSwitchCamera.setEnabled(true);
            mVideoResolutionLayout.setEnabled(true);
        } else {
            setSwitchCamera.setEnabled(false);
            mVideoResolutionLayout.setEnabled(false);
        }
        
        // A stored 0 means off and any other value means on; with nothing stored, the default 1
        // turns the bubble on. The listener is attached only afterwards, so this load neither
        // writes the value back nor touches MessageToastManager.
        mMsgBubble.setChecked(ConfigManager.getInstance().getIntWithDefault("TYPE_BUBBLE_SWTICH", 1) == 0 ? false : true);
        mMsgBubble.setOnCheckedChangeListener(this);
        
        // Fills the resolution label. It needs mVideoResolutionState, so it must run after
        // ButterKnife.bind.
        updateTimeZone();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the fade-in/slide-out pair replaces the default transition for this
        // finish.
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }
    
    /**
     * Also reached through the binder's debounced back-button listener. It finishes through
     * AppUtils, not through onBackPressed.
     */
    @OnClick(R.id.roomset_back)
    public void onClick() {
        AppUtils.finishWithTransition(this);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtil.logDebug("PersonalVideoSetActivity ", "state = " + isChecked);
        switch (buttonView.getId()) {
            case R.id.set_switch_camera:
                AppConstants.defaultCameraOn = isChecked;
                break;
            case R.id.sw_bubble:
                // Stored as 1 or 0, matching the read in onCreate, where 0 means off.
                ConfigManager.getInstance().putInt("TYPE_BUBBLE_SWTICH", isChecked ? 1 : 0);
                MessageToastManager.getInstance().setEnabled(isChecked);
                break;
            default:
                break;
        }
    }
    
    /**
     * requestCode and resultCode are ignored, so any returning activity refreshes the label,
     * including CameraSetActivity opened with code 16.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateTimeZone();
    }
    
    @BindView(R.id.set_switch_camera)
    Switch setSwitchCamera;
    
    /**
     * Reads the selected description for AppState.getState() and shows it in the resolution row.
     */
    private void updateTimeZone() {
        
        String description =
            ResolutionManager.getInstance().getSelectedDescription(AppState.getState());
        
        mVideoResolutionState.setText(description);
    }
    
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.PersonalVideoSetActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.PersonalVideoSetActivity");
        super.onStart();
    }
}
