/*
 * Runs a hold-to-record voice test. Pressing the record button starts recording in the record
 * fragment, and releasing it stops the recording. If at least one second was captured, the centre
 * area switches to a playback fragment for the same cache file. Both fragments are created once in
 * onCreate and share that path, and fragment swaps happen only while the activity is resumed. On
 * API levels above Jelly Bean, resuming moves the sound card to I2S when it is on USB, and pausing
 * moves it back to USB when it is not.
 */
package com.galratra.android.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galratra.android.R;
import com.galratra.android.fragments.T2VoiceTestPlaybackFragment;
import com.galratra.android.fragments.T2VoiceTestRecordFragment;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.AudioUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.FragmentUtils;

public class T2VoiceTestActivity extends BaseActivity implements View.OnTouchListener, T2VoiceTestPlaybackFragment.PlaybackListener {

    /**
     * A fixed file in the app's cache directory, given to both fragments so playback reads what
     * was recorded.
     */
    public String audioFilePath;

    /**
     * True only between onResume and onPause; showFragment checks it before starting a
     * transaction.
     */
    private boolean resumed;

    private T2VoiceTestRecordFragment recordFragment;

    private T2VoiceTestPlaybackFragment playbackFragment;

    @BindView(R.id.voice_test_record_btn)
    ImageButton recordBtn;

    @BindView(R.id.voice_record_tag)
    TextView recordTagTaxt;

    @BindView(R.id.voice_test_center_fragment)
    RelativeLayout centerFragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t2_activity_voice_test);
        ButterKnife.bind(this);

        audioFilePath = getCacheDir().getAbsolutePath() + "/voice_test.pcm";

        recordFragment = T2VoiceTestRecordFragment.newInstance(audioFilePath);
        // Playback gets the duration at creation, before anything is recorded; finishRecording
        // later updates it through setPlaybackTime.
        playbackFragment = T2VoiceTestPlaybackFragment.newInstance(audioFilePath, recordFragment.getDuration(), recordFragment.volumes);

        recordBtn.setOnTouchListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The record fragment is shown on every resume, so a playback view left before pausing is
        // replaced.
        showFragment(recordFragment);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (AudioUtils.isSwitchToUsb(this)) {
                AudioUtils.switchSoundCardToI2s(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (!AudioUtils.isSwitchToUsb(this)) {
                AudioUtils.switchSoundCardToUsb(this);
            }
        }
    }

    private void showFragment(Fragment fragment) {
        // Requests made while paused are dropped, not queued.
        if (resumed == true) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.voice_test_center_fragment, fragment);
            transaction.commit();
        }
    }

    public void back_onclick(View view) {
        AppUtils.finishWithTransition(this);
    }

    /**
     * Always returns false so the event is not consumed and the button keeps its own touch
     * handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            finishRecording();
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The tag is highlighted on every press, even when the microphone is muted and
            // recording is refused with a message.
            recordTagTaxt.setTextColor(Color.parseColor("#b9d9f1"));
            if (AudioUtils.isMicrophoneMute2(this)) {
                DeviceUtils.showMessage(this, getString(R.string.EZ01026));
                return false;
            }
            // If playback is on top, it is stopped and the record fragment is shown again before
            // recording into the same file starts.
            if (FragmentUtils.getTopFragment(getSupportFragmentManager()) == playbackFragment) {
                playbackFragment.stopPlayback();
                showFragment(recordFragment);
            }
            recordFragment.startRecording();
        }
        return false;
    }

    private void finishRecording() {
        // Acts only when the microphone is not muted and a recording is actually running.
        if (!AudioUtils.isMicrophoneMute2(this)) {
            recordTagTaxt.setTextColor(Color.parseColor("#ffffff"));
            if (recordFragment.recording) {
                recordFragment.stopRecording();

                // Recordings shorter than one second are rejected
                if (recordFragment.getDuration() < 1000) {
                    DeviceUtils.showMessage(this, getString(R.string.EZ01017));
                    return;
                }

                // Example: a 2500 ms recording sets the playback time to 2500 and shows playback,
                // while 800 ms shows the message and keeps the record fragment.
                playbackFragment.setPlaybackTime(recordFragment.getDuration());
                showFragment(playbackFragment);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing the mute key during a recording ends it as releasing the button would; the key
        // still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MUTE && recordFragment.recording) {
            finishRecording();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * PlaybackListener callback that returns the current volume from AudioUtils.
     */
    @Override
    public int getVolume() {
        return AudioUtils.getVolume(this);
    }
}
