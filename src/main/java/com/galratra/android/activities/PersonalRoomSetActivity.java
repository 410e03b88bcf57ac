/*
 * Meeting settings screen with switches for default camera, microphone and speaker, default mute,
 * speak permission, voice energy and message bubbles, plus an entry into camera resolution
 * settings. onCreate binds the views and reads each switch's initial state from AppConstants,
 * AudioEnergyManager or ConfigManager. onCheckedChanged writes each toggle back to the same store,
 * inverting the mute and speak-permission values. Opening CameraSetActivity requires the camera
 * permission, and every activity result refreshes the resolution label from ResolutionManager.
 */
package com.galratra.android.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.galratra.android.manager.AudioEnergyManager;
import com.galratra.android.manager.ConfigManager;
import com.galratra.android.manager.MessageToastManager;
import com.galratra.android.manager.PermissionManager;
import com.galratra.android.manager.ResolutionManager;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

/**
 * 会议设置界面.<br>
 * 可设置会议默认音视频状态等参数.
 */
public class PersonalRoomSetActivity extends EZLoginUserBaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.set_switch_camera)
    Switch setSwitchCamera;
    @BindView(R.id.set_switch_mic)
    Switch setSwitchMic;
    @BindView(R.id.set_switch_speaker)
    Switch setSwitchSpeaker;
    @BindView(R.id.mc_switch_camera)
    RelativeLayout mVideoResolutionLayout;
    @BindView(R.id.mc_tv_state)
    TextView mVideoResolutionState;
    @BindView(R.id.sw_default_mute)
    Switch mSwitchDefaultMute;
    @BindView(R.id.sw_speak_permission)
    Switch mSwitchSpeakPermission;
    @BindView(R.id.layout_audio_set)
    ViewGroup mAudioSetLayout;

    @BindView(R.id.sw_voice_energy)
    Switch mVoiceEnergy;
    @BindView(R.id.sw_bubble)
    Switch mMsgBubble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.PersonalRoomSetActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_roomset);
        ButterKnife.bind(this);
        // These three listeners are attached before the initial setChecked calls below, so
        // restoring a true value fires onCheckedChanged, which stores the same value back into
        // AppConstants.
        setSwitchCamera.setOnCheckedChangeListener(this);
        setSwitchMic.setOnCheckedChangeListener(this);
        setSwitchSpeaker.setOnCheckedChangeListener(this);

        mVideoResolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera permission is requested on every tap; only onGranted opens
                // CameraSetActivity, and a denial does nothing.
                PermissionManager.getInstance().requestPermission(PersonalRoomSetActivity.this, Manifest.permission.CAMERA,
                        new PermissionManager.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(PersonalRoomSetActivity.this, CameraSetActivity.class);
                                // Any result from this activity, including a cancel, reaches
                                // onActivityResult, which refreshes the resolution label without
                                // checking the request code.
                                startActivityForResult(intent, 16);
                                overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                            }

                            @Override
                            public void onDenied() {
                            }
                        });

            }
        });

        setSwitchCamera.setChecked(AppConstants.cameraEnabled);
        // Without a camera, both the camera switch and the resolution entry are disabled, though
        // the switch still shows the stored value.
        if (DeviceUtils.isCameraSupported()) {
            setSwitchCamera.setEnabled(true);
            mVideoResolutionLayout.setEnabled(true);
        } else {
            setSwitchCamera.setEnabled(false);
            mVideoResolutionLayout.setEnabled(false);
        }

        setSwitchMic.setChecked(AppConstants.micEnabled);
        setSwitchSpeaker.setChecked(AppConstants.speakerEnabled);

        // These two switches show the inverse of their stored flags: defaultMute true shows
        // unchecked. onCheckedChanged inverts back, so checking the switch stores defaultMute
        // false.
        mSwitchDefaultMute.setChecked(!AppConstants.defaultMute);
        mSwitchSpeakPermission.setChecked(!AppConstants.speakPermission);
        // These listeners come after setChecked, so restoring the state does not run
        // onCheckedChanged.
        mSwitchDefaultMute.setOnCheckedChangeListener(this);
        mSwitchSpeakPermission.setOnCheckedChangeListener(this);

        // The audio settings group is shown only when the socket is connected or an auto-login
        // config exists; otherwise it is GONE and takes no space.
        mAudioSetLayout.setVisibility(
                UserAccountManager.getInstance().isSocketConnected() || UserAccountManager.getInstance().hasAutoLoginConfig()
                        ? View.VISIBLE : View.GONE);

        mVoiceEnergy.setChecked(AudioEnergyManager.getInstance().isEnabled());
        mVoiceEnergy.setOnCheckedChangeListener(this);

        // The bubble setting is stored as an int under TYPE_BUBBLE_SWTICH and defaults to 1. Any
        // nonzero value shows as checked, and onCheckedChanged writes back 1 or 0.
        mMsgBubble.setChecked(ConfigManager.getInstance().getIntWithDefault("TYPE_BUBBLE_SWTICH", 1) == 0 ? false : true);
        mMsgBubble.setOnCheckedChangeListener(this);

        refreshVideoResolution();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override follows the back press so that the exit plays the fade and slide
        // animations.
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    @OnClick(R.id.roomset_back)
    public void onClick() {
        AppUtils.finishWithTransition(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        LogUtil.logDebug("PersonalRoomSetActivity ", "state = " + isChecked);
        // Each switch writes only its own setting. Voice energy updates both AudioEnergyManager
        // and AppConstants.voiceEnergy, and the bubble toggle both persists to ConfigManager and
        // switches MessageToastManager on or off.
        switch (buttonView.getId()) {
            case R.id.set_switch_camera:
                AppConstants.cameraEnabled = isChecked;
                break;

            case R.id.set_switch_mic:
                AppConstants.micEnabled = isChecked;
                break;

            case R.id.set_switch_speaker:
                AppConstants.speakerEnabled = isChecked;
                break;

            case R.id.sw_default_mute:
                AppConstants.defaultMute = !isChecked;
                break;

            case R.id.sw_speak_permission:
                AppConstants.speakPermission = !isChecked;
                break;
            case R.id.sw_voice_energy:
                AudioEnergyManager.getInstance().setEnabled(isChecked);
                AppConstants.voiceEnergy = isChecked;
                break;

            case R.id.sw_bubble:
                ConfigManager.getInstance().putInt("TYPE_BUBBLE_SWTICH", isChecked == true ? 1 : 0);
                MessageToastManager.getInstance().setEnabled(isChecked);
                break;

            default:
                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshVideoResolution();
    }

    private void refreshVideoResolution() {
        // Asks ResolutionManager for the description that matches the current AppState, so the
        // label shows whatever CameraSetActivity last selected.
        String videoResolutionStr = ResolutionManager.getInstance().getSelectedDescription(
                AppState.getState()
        );
        mVideoResolutionState.setText(videoResolutionStr);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.PersonalRoomSetActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.PersonalRoomSetActivity");
        super.onStart();
    }
}
