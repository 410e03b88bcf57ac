/*
 * Meeting audio settings screen that closes at once unless the meeting home screen is initialized.
 * startRefresh looks up the views and sets the two switches from the shared AppConstants flags. It
 * writes each switch change back to those flags and to the native side, and sets which panels are
 * visible from the app state and user ids. Video is attached to mcLayout on resume and detached on
 * pause, and the static isVisible flag is true from the end of onCreate until onDestroy.
 */
package com.galratra.android.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.manager.ConfigManager;
import com.galratra.android.nativeclass.RoomUserInfo;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

public class MeetingAudioSetActivity extends MeetingBaseActivity {

    private LinearLayout mcLayout;
    private ViewGroup settingsLayout;

    private Switch muteSwitch;
    private Switch speakSwitch;
    private Button phoneButton;

    private ImageButton backButton;

    private View audioSourceView;

    /**
     * Public and static, so it can be read without an instance; set true after setup in onCreate
     * and false in onDestroy.
     */
    public static boolean isVisible = false;

    private ViewGroup audioSetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingAudioSetActivity");
        super.onCreate(savedInstanceState);

        // Returning before setContentView means no views are looked up and isVisible is not set.
        if (!MeetingHomeActivity.isInitialized) {
            finish();
            return;
        }

        setContentView(R.layout.activity_meeting_audioset);
        startRefresh();
        isVisible = true;
    }

    /**
     * Shows the red marker only when the config value TYPE_MEETING_PONE_TIP is 0; the null check
     * allows a layout without that view.
     */
    private void updateTimeZone() {
        ImageView hot = (ImageView) findViewById(R.id.iv_hot_red);
        if (hot != null) {
            hot.setVisibility(ConfigManager.getInstance().getInt("TYPE_MEETING_PONE_TIP") == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void startRefresh() {
        mcLayout = (LinearLayout) MeetingAudioSetActivity.this.findViewById(R.id.mc_layout);

        audioSourceView = findViewById(R.id.mc_audio_source);

        settingsLayout = (ViewGroup) MeetingAudioSetActivity.this.findViewById(R.id.mc_a2_settings);
        muteSwitch = (Switch) MeetingAudioSetActivity.this.findViewById(R.id.sw_default_mute);
        // The switch is the inverse of the flag: checked means enterAutoBroAudio is false. Turning
        // the switch on sets the flag to false and passes false to the native layer.
        muteSwitch.setChecked(!AppConstants.enterAutoBroAudio);

        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0,
                                         boolean arg1) {
                AppConstants.enterAutoBroAudio = !arg1;
                RoomUserInfo.native_setEnterAutoBroAudio(AppConstants.enterAutoBroAudio);
            }
        });

        speakSwitch = (Switch) MeetingAudioSetActivity.this.findViewById(R.id.sw_speak_permission);
        // Same inversion for enableAutoBroAudio: checked means the flag is false.
        speakSwitch.setChecked(!AppConstants.enableAutoBroAudio);
        speakSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0,
                                         boolean arg1) {
                AppConstants.enableAutoBroAudio = !arg1;
                RoomUserInfo.native_setEnableAutoBroAudio(AppConstants.enableAutoBroAudio);
            }
        });

        phoneButton = (Button) MeetingAudioSetActivity.this.findViewById(R.id.btn_phone);

        // The extra settings are shown only when the app state is 1 and the local user's bound id
        // is 0 or less; in every other case they are hidden.
        if (AppState.getState() == 1) {
            long uid = UserManager.native_getUserBindedIdById(UserManager.native_getLocalUserId());
            if (uid <= 0) {
                settingsLayout.setVisibility(View.VISIBLE);
            } else {
                settingsLayout.setVisibility(View.GONE);
            }
        } else {
            settingsLayout.setVisibility(View.GONE);
        }

        backButton = (ImageButton) findViewById(R.id.meet_control_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes with the same fade and slide as the back key in onBackPressed.
                MeetingAudioSetActivity.this.finish();
                MeetingAudioSetActivity.this.overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
            }
        });

        audioSourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startActivityWithTransition(MeetingAudioSetActivity.this, SetA2AudioSourceActivity.class);
            }
        });

        phoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.startActivityWithTransition(MeetingAudioSetActivity.this, MeetingPhoneActivity.class);
            }
        });

        audioSetLayout = (ViewGroup) findViewById(R.id.layout_audio_set);
        // Visible only when the local user id equals the id returned by native_getChiarUserId.
        audioSetLayout.setVisibility(UserManager.native_getLocalUserId() != UserManager.native_getChiarUserId() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.MeetingAudioSetActivity");
        LogUtil.logDebug("MeetingControlActivity", "MeetingControlActivity onResume");

        // The surface is added before super.onResume and removed in onPause before super.onPause,
        // so it exists only while the screen is resumed.
        if (MeetingHomeActivity.cameraOn) {
            AppUtils.addVideoSurface(this, mcLayout, AppState.getState() == 1);
        }
        updateTimeZone();

        super.onResume();
    }

    @Override
    protected void onPause() {
        AppUtils.removeVideoSurface(mcLayout, AppState.getState() == 1);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisible = false;
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.MeetingAudioSetActivity");
        super.onStart();
    }
}
