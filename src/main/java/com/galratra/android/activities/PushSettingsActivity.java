/*
 * Push notification settings screen. Three switches mirror values kept in AppPreferences, and the
 * sound and details rows are shown only while the main push switch is on. The main and sound
 * switches save straight to preferences. The details switch first sends the choice and a language
 * flag through IMSocketHelper, and saves only when the reply reports success. On failure, and only
 * while the activity is between onResume and onPause, it shows a toast and flips the switch back.
 * The toolbar serves as the action bar, with its navigation icon acting as back.
 */
package com.galratra.android.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.utils.AppPreferences;
import com.galratra.android.utils.LogUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.Locale;

public class PushSettingsActivity extends EZLoginUserBaseActivity implements CompoundButton.OnCheckedChangeListener {
    
    /**
     * Created in onCreate before any listener is attached, so onCheckedChanged can rely on it.
     */
    private AppPreferences pushPreferences;
    
    private boolean resumed = false; // 界面在前台时才提示失败
    
    @BindView(R.id.switch_push)
    Switch switchPush;
    @BindView(R.id.switch_push_sound)
    Switch switchPushSound;
    @BindView(R.id.switch_push_details)
    Switch switchPushDetails;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.PushSettingsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_settings);
        ButterKnife.bind(this);
        
        // Sets up the toolbar. It needs the content view, so it follows setContentView.
        updateTimeZone();
        
        pushPreferences = new AppPreferences(this);
        
        // The switches load before their listeners are attached, so restoring saved states causes
        // no writes and no socket request.
        switchPush.setChecked(pushPreferences.getMessageSwitchStatus());
        switchPushSound.setChecked(pushPreferences.getRingStatus());
        switchPushDetails.setChecked(pushPreferences.getShowDetailsStatus());
        // Hides or shows the sub-option rows to match the loaded main switch.
        setSubOptionsVisible(switchPush.isChecked());
        
        switchPush.setOnCheckedChangeListener(this);
        switchPushSound.setOnCheckedChangeListener(this);
        switchPushDetails.setOnCheckedChangeListener(this);
        
    }
    
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.PushSettingsActivity");
        super.onResume();
        resumed = true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }
    
    private void updateTimeZone() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_activity_pushsetting_toolbar);
        // setSupportActionBar must come first so that getSupportActionBar returns this toolbar's
        // bar. The up arrow is shown and the title is hidden.
        setSupportActionBar(toolbar);
        ActionBar  mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
        }
        // The up arrow goes through onBackPressed, so it gets the same exit animation as the back
        // key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }
    
    /**
     * Changes each switch's parent rather than the switch itself, so the whole row container
     * appears or disappears. GONE also frees the rows' space.
     */
    private void setSubOptionsVisible(boolean visible) {
        if (visible) {
            ((View)switchPushSound.getParent()).setVisibility(View.VISIBLE);
            ((View)switchPushDetails.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) switchPushDetails.getParent()).setVisibility(View.GONE);
            ((View) switchPushSound.getParent()).setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Resources resources;
        Configuration configuration;
        int lang;
        switch (buttonView.getId()) {
            case R.id.switch_push:
                pushPreferences.setMessageSwitchStatus(isChecked);
                // The sub-options follow the main switch at once; their own stored values stay
                // unchanged while hidden.
                setSubOptionsVisible(isChecked);
                break;
            case R.id.switch_push_sound:
                pushPreferences.setRingStatus(isChecked);
                break;
            case R.id.switch_push_details:
                resources = this.getResources();
                configuration = resources.getConfiguration();
                //获取设置的语言信息
                Locale locale = configuration.locale;
                String language = locale.getLanguage();
                // 看看是不是中文
                lang = 0;
                // getLanguage gives a code such as "zh" or "en": "zh" yields lang 1, and "en"
                // leaves it at 0.
                if (language.endsWith("zh")) {
                    lang = 1;
                }
                // The details preference is written only inside this callback, so the saved value
                // changes only after the reply confirms success.
                IMSocketHelper.getInstance().setPushSwitch(
                    "PushSettingsActivity",
                    isChecked,
                    lang,
                    new IMSocketHelper.ResultCallback<Boolean>() {
                        @Override
                        public void onResult(int eventId, Boolean result) {
    
                            LogUtil.logError(
                                "PushSettingsActivity",
                                "toSetPushDetails aBoolean = " + ((result == null) ? "null" : result)
                            );
                            // A null result counts as failure, the same as false.
                            if (result != null && result) {
                                pushPreferences.setShowDetailsStatus(isChecked);
                            } else {
                                // While paused, no toast is shown and the switch is not flipped
                                // back; the preference is left as it was.
                                if (resumed) {
                                    Toast.makeText(PushSettingsActivity.this, R.string.EZ00379, Toast.LENGTH_SHORT).show();
                                    // The listener is detached while reverting the switch, so no
                                    // new request is sent.
                                    switchPushDetails.setOnCheckedChangeListener(null);
                                    // Restores the state held before the tap. For example, the
                                    // user turned details on and the request failed, so the switch
                                    // goes back to off.
                                    switchPushDetails.setChecked(!isChecked);
                                    switchPushDetails.setOnCheckedChangeListener(PushSettingsActivity.this);
                                }
                            }
                        }
                    }
                );
                
                break;
            default:
                break;
        }
        
    }
    
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.PushSettingsActivity");
        super.onStart();
    }
}
