/*
 * Drives a full-screen microphone mode showing a clock, the date with the time zone id, a volume
 * seek bar tied to the device volume, a mic mute icon and a More menu. Volume keys move the seek
 * bar in steps of 10. The seek bar listener writes each change through AudioUtils and refreshes
 * the volume icon. The mute key toggles microphone mute and the mic icon. The More popup offers
 * network settings, an audio test and a mode switch that asks for confirmation first.
 */
package com.galratra.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.AudioUtils;
import com.galratra.android.utils.LaunchHelper;

import java.util.TimeZone;

/**
 * MicMode 活动界面
 *
 */
public class T2MicModeActivity extends BaseActivity {

    @BindView(R.id.tc_time_info)
    TextClock mTimeInfoTc;
    @BindView(R.id.tv_date_info)
    TextView mDateInfoTv;
    @BindView(R.id.iv_more)
    ImageView mMoreIv;
    @BindView(R.id.iv_volume)
    ImageView mVolumeIv;
    @BindView(R.id.sb_volume)
    SeekBar mVolumeSb;
    @BindView(R.id.iv_mic)
    ImageView mMicIv;

    /**
     * Current More menu; it is replaced on each opening and dismissed through loadStatusIcons.
     */
    private PopupWindow morePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        setContentView(R.layout.activity_mic_mode_t2);
        ButterKnife.bind(this);
        stopRefresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before views are bound, every key is reported as unhandled without reaching super.
        if (null == mVolumeSb)
            return false;

        // Steps by 10, clamped to 0..100; for example, progress 95 plus volume up gives 105,
        // stored as 100.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int volume = mVolumeSb.getProgress();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                volume -= 10;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                volume += 10;
            }
            if (volume > 100){
                volume = 100;
            }else if (volume < 0){
                volume = 0;
            }
            // setProgress fires the seek bar listener when the value changes, which applies the
            // volume and updates its icon.
            mVolumeSb.setProgress(volume);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MUTE){
            // Flips mute from its current state, then redraws the mic icon to match.
            AudioUtils.setMicrophoneMute2(this, !AudioUtils.isMicrophoneMute2(this));
            updateTimeZone();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateTimeZone() {
        // A muted microphone shows the mic-off icon.
        boolean isOpenMice = AudioUtils.isMicrophoneMute2(T2MicModeActivity.this);
        mMicIv.setImageResource(isOpenMice ? R.drawable.mode_mic_off : R.drawable.mode_mic_on);
    }

    /**
     * Picks the icon from AudioUtils.getVolume: 0 or less, below 30, below 60, otherwise the
     * highest; 45 selects mode_volume_2.
     */
    private void startRefresh() {
        int volume = AudioUtils.getVolume(this);
        if (volume <= 0){
            mVolumeIv.setImageResource(R.drawable.mode_volume_0);
        }else if (volume < 30){
            mVolumeIv.setImageResource(R.drawable.mode_volume_1);
        }else if (volume < 60){
            mVolumeIv.setImageResource(R.drawable.mode_volume_2);
        }else {
            mVolumeIv.setImageResource(R.drawable.mode_volume_3);
        }
    }

    private void stopRefresh() {
        // The date and time zone id are set only here, when the screen is created.
        String date = DateFormatManager.getInstance().getDefaultDate().format(System.currentTimeMillis());
        TimeZone tz = TimeZone.getDefault();
        String timeZone = tz.getID();
        mDateInfoTv.setText(date + " " + timeZone);
        // The listener is attached before the initial setProgress, so that call also applies the
        // volume and icon when it changes the value.
        mVolumeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AudioUtils.setVolume(T2MicModeActivity.this, progress);
                startRefresh();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mVolumeSb.setMax(100);
        mVolumeSb.setProgress(AudioUtils.getVolume(this));
        // These explicit refreshes cover the case where the initial setProgress leaves the value
        // unchanged and fires no callback.
        updateTimeZone();
        startRefresh();
    }

    /**
     * The view binder wires only iv_more to this handler.
     */
    @OnClick(R.id.iv_more)
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_more:
                getMobileIcon();
                break;
        }
    }

    /**
     * 切换模式的确认对话框
     */
    private void updateNetworkStatus() {
        // Cancel only dismisses the dialog; confirm dismisses it and hands routing to
        // LaunchHelper.checkLoginAndRoute.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.EZ01169);
        builder.setNegativeButton(R.string.EZ00041, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LaunchHelper.checkLoginAndRoute(T2MicModeActivity.this);
            }
        });
        builder.show();
    }

    /**
     * 在更多按钮下方显示更多菜单
     */
    private void getMobileIcon() {
        // A fresh content view and popup are built on every opening. The popup is focusable and,
        // with a background set, closes on outside touches.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_mic_mode_more, null);
        morePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setOutsideTouchable(true);

        Button setNetWorkBtn = (Button)contentView.findViewById(R.id.btn_set_network);
        setNetWorkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu action first dismisses the popup, then acts.
                loadStatusIcons();
                AppUtils.startActivityWithTransition(T2MicModeActivity.this, T2NetworkSettingsActivity.class);
            }
        });

        Button switchModeBtn = (Button)contentView.findViewById(R.id.btn_switch_mode);
        switchModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStatusIcons();
                updateNetworkStatus();
            }
        });

        Button audioTestBtn = (Button)contentView.findViewById(R.id.btn_audio_test);
        audioTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStatusIcons();
                AppUtils.startActivityWithTransition(T2MicModeActivity.this, T2VoiceTestActivity.class);
            }
        });

        int[] loc = new int[2];
        mMoreIv.getLocationOnScreen(loc);

        // A freshly inflated view is unmeasured, so it is measured without constraints to get its
        // natural size.
        if (morePopup.getContentView().getMeasuredWidth() == 0) {
            morePopup.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        // Right-aligns the popup with the More icon and places it just below. For an icon at x 900
        // and 60 wide, a 300-wide popup gets x 660, so both right edges meet at 960.
        int rawX = loc[0] - morePopup.getContentView().getMeasuredWidth() + mMoreIv.getMeasuredWidth();
        int rawY = loc[1] + mMoreIv.getMeasuredHeight();
        morePopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, rawX, rawY);
    }

    /**
     * Dismisses the More popup only if one exists and is showing; otherwise does nothing.
     */
    private void loadStatusIcons() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }
}
