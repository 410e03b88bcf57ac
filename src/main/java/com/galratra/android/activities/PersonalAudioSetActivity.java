/*
 * Edits four audio settings that are held as static fields on AppConstants, using switches that
 * write each change straight back to those fields. Two switches map to their fields directly and
 * two are inverted: the default-mute switch is checked when defaultUnmuted is false, and the
 * speak-permission switch is checked when speakPermissionDisabled is false. The block holding the
 * last two switches is visible only when the socket is connected or an auto-login config exists.
 */
package com.galratra.android.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.constants.AppConstants;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

public class PersonalAudioSetActivity extends EZLoginUserBaseActivity implements CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.layout_audio_set)
    ViewGroup mAudioSetLayout;
    @BindView(R.id.sw_default_mute)
    Switch mSwitchDefaultMute;
    @BindView(R.id.sw_speak_permission)
    Switch mSwitchSpeakPermission;
    @BindView(R.id.set_switch_mic)
    Switch setSwitchMic;
    @BindView(R.id.set_switch_speaker)
    Switch setSwitchSpeaker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.PersonalAudioSetActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_audioset);
        ButterKnife.bind(this);
        // These two listeners are attached before setChecked, so setting the initial state can
        // call onCheckedChanged, which stores the same value back; the other two listeners are
        // attached after their initial state is set.
        this.setSwitchMic.setOnCheckedChangeListener(this);
        this.setSwitchSpeaker.setOnCheckedChangeListener(this);
        this.setSwitchMic.setChecked(AppConstants.defaultBroSelfAudio);
        this.setSwitchSpeaker.setChecked(AppConstants.speakerEnabled);
        this.mSwitchDefaultMute.setChecked(!AppConstants.defaultUnmuted);
        this.mSwitchSpeakPermission.setChecked(!AppConstants.speakPermissionDisabled);
        this.mSwitchDefaultMute.setOnCheckedChangeListener(this);
        this.mSwitchSpeakPermission.setOnCheckedChangeListener(this);
        // 0 and 8 are View.VISIBLE and View.GONE; this check runs only once, at creation.
        this.mAudioSetLayout.setVisibility((UserAccountManager.getInstance().isSocketConnected() || UserAccountManager.getInstance().hasAutoLoginConfig()) ? 0 : 8);
    }

    @Override
    public void onBackPressed() {
        // Finishes through the base class, then plays the fade-in and tran_lr_out animations.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    @OnClick({R.id.roomset_back})
    public void onClick() {
        AppUtils.finishWithTransition(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // z holds the inverted value for the two negated settings and is reset on each call. For
        // example, checking the default-mute switch (isChecked true) sets defaultUnmuted to false.
        boolean z = true;
        LogUtil.logDebug("PersonalAudioSetActivity ", "state = " + isChecked);
        switch (buttonView.getId()) {
            case R.id.set_switch_mic:
                AppConstants.defaultBroSelfAudio = isChecked;
                return;
            case R.id.set_switch_speaker:
                AppConstants.speakerEnabled = isChecked;
                return;
            case R.id.sw_default_mute:
                if (isChecked) {
                    z = false;
                }
                AppConstants.defaultUnmuted = z;
                return;
            case R.id.sw_speak_permission:
                if (isChecked) {
                    z = false;
                }
                AppConstants.speakPermissionDisabled = z;
                return;
            // Ids other than these four leave every setting unchanged.
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.PersonalAudioSetActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.PersonalAudioSetActivity");
        super.onStart();
    }
}
