/*
 * Builds the home screen: hides the status bar, binds the views, and writes the date followed by
 * the default time zone ID once in onCreate. The shown onResume only calls super, so that text
 * stays as it was at creation. Clicks are dispatched by view id: one opens a login check and
 * routing, one opens mic mode, and the more button opens a popup anchored under itself. The popup
 * is kept in morePopup so its single button can close it before opening network settings.
 */
package com.galratra.android.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextClock;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LaunchHelper;

import java.util.TimeZone;

/**
 * Home screen offering a choice between the GalraTra mode and the mic mode, with a clock, the
 * current date and time zone, and a menu holding network settings.
 */
public class T2SelectModeActivity extends BaseActivity {
    /**
     * Holds the most recently created popup and is replaced on each open. It stays null until the
     * more button is first tapped.
     */
    private PopupWindow morePopup;

    @BindView(R.id.tc_time_info)
    TextClock mTimeInfoTc;

    @BindView(R.id.tv_date_info)
    TextView mDateInfoTv;

    @BindView(R.id.iv_more)
    ImageView mMoreIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        setContentView(R.layout.activity_select_mode_t2);
        // Binding must come before updateTimeZone, which writes to mDateInfoTv.
        ButterKnife.bind(this);
        updateTimeZone();
    }

    private void updateTimeZone() {
        // The shared default date formatter gives the date part, and the zone ID is appended after
        // a space, for example "<date> Asia/Tokyo".
        String date = DateFormatManager.getInstance().getDefaultDate().format(System.currentTimeMillis());
        String zoneName = TimeZone.getDefault().getID();
        mDateInfoTv.setText(date + " " + zoneName);
    }

    @OnClick({R.id.ll_galratra, R.id.ll_mic,R.id.iv_more})
    public void OnClick(View v) {
        // Only the three ids wired by the binder arrive here; any other id falls through to the
        // empty default.
        switch (v.getId()) {
            case R.id.ll_galratra:
                LaunchHelper.checkLoginAndRoute(T2SelectModeActivity.this);
                break;

            case R.id.ll_mic:
                LaunchHelper.openMicMode(T2SelectModeActivity.this);
                break;
            case R.id.iv_more:
                showMorePopup();
                break;

            default:
                break;
        }
    }

    private void showMorePopup() {
        // A fresh content view and popup are built on every tap rather than reused.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_select_mode_more, null);
        morePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The empty background drawable together with setOutsideTouchable lets a tap outside the
        // popup dismiss it; the focusable flag passed above lets the popup take input.
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setOutsideTouchable(true);

        Button reset = (Button) contentView.findViewById(R.id.btn_set_network);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed before the settings screen starts.
                dismissMorePopup();
                openNetworkSettings();
            }
        });

        int[] location = new int[2];
        mMoreIv.getLocationOnScreen(location);

        // Freshly inflated content has not been laid out, so its measured width is 0. Measuring
        // with UNSPECIFIED specs gives its natural size, which the x offset needs.
        if (morePopup.getContentView().getMeasuredWidth() == 0) {
            morePopup.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }

        // Align the popup's right edge with the button's right edge, just below it
        int x = location[0] - morePopup.getContentView().getMeasuredWidth() + mMoreIv.getMeasuredWidth();
        // Example: a button at (900, 40) sized 48x48 with a popup 300 wide gives x = 900 - 300 +
        // 48 = 648 and y = 40 + 48 = 88.
        int y = location[1] + mMoreIv.getMeasuredHeight();
        // NO_GRAVITY makes x and y offsets from the screen's top-left corner. The decor view only
        // supplies the window to attach to.
        morePopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Does nothing when no popup has been created yet or when it is already closed.
     */
    private void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void openNetworkSettings() {
        AppUtils.startActivityWithTransition(T2SelectModeActivity.this, T2NetworkSettingsActivity.class);
    }
}
