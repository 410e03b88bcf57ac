/*
 * Wraps each subclass layout in a shared frame with a status strip (time zone, clock, date,
 * network icon), but only when DeviceUtils says a status bar should show and the subclass has not
 * turned it off. setContentView builds the frame and fills the time zone and network icon once.
 * onStart then schedules a timer that refreshes the icon on the UI thread every 5 seconds, and
 * onStop or onDestroy cancel it. Icon sets are loaded once into static arrays shared by all
 * instances, and each instance picks one from its status text color. The saved locale is reapplied
 * on create and on every configuration change.
 */
package com.galratra.android.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.bean.ConfigBean;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LanguageHelper;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.WifiUtil;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity {

    /**时间区域*/
    private TextView timeZoneView;

    /**时间*/
    private TextClock timeView;

    /**日期*/
    private TextClock dateView;

    /**网络状态*/
    private ImageView networkStatusView;

    /**容器*/
    private ViewGroup containerView;

    /**
     * Set false in onCreate and true in onDestroy; isActive combines it with isFinishing so late
     * callbacks can skip UI work after teardown.
     */
    private boolean destroyed;

    /**
     * Null whenever refresh is stopped. stopRefresh clears both fields so startRefresh builds a
     * new timer and task, since a cancelled java.util.Timer or TimerTask cannot be scheduled
     * again.
     */
    private Timer refreshTimer;

    private TimerTask refreshTask;

    /**
     * Created on the first update that finds Wi-Fi connected, and released in onDestroy.
     */
    private WifiUtil wifiUtil;

    /**文字颜色*/
    private int textColor;

    /**状态栏*/
    private View statusBarView;

    /**状态栏象形*/
    private static int[] whiteStatusIcons;

    /**
     * Static, so the resource arrays are read once per process and shared by every activity using
     * this base class.
     */
    private static int[] blackStatusIcons;

    /**
     * Points at either the white or the black array. Entries 0 to 4 are Wi-Fi signal levels (see
     * getSignalIcon), and the last entry is the mobile-data icon.
     */
    private int[] statusIcons;

    /**
     * Read by setContentView and startRefresh, so it must be changed before setContentView to
     * affect the layout.
     */
    private boolean statusBarEnabled = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        // setLayoutDirection needs API 17. Forcing the English locale's direction gives a
        // left-to-right layout before the context is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            Configuration configuration = newBase.getResources().getConfiguration();
            configuration.setLayoutDirection(Locale.ENGLISH);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied after super so the saved language survives rotation and other configuration
        // changes.
        applyLocale();
    }

    /**界面显示*/
    public boolean isActive() {
        return !destroyed && !isFinishing();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        applyLocale();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer here stops it from posting icon updates to a destroyed activity.
        super.onDestroy();
        destroyed = true;
        stopRefresh();
        if (wifiUtil != null)
            wifiUtil.release();
    }

    @Override
    public void setContentView(int layoutResID) {
        // This is the same test startRefresh uses, so the periodic refresh runs only when the
        // status views exist.
        if (DeviceUtils.shouldShowStatusBar() && statusBarEnabled) {
            View layout = View.inflate(this,
                                       R.layout.activity_base,
                                       null);
            containerView = (ViewGroup) layout.findViewById(R.id.rl_container);
            statusBarView = layout.findViewById(R.id.rl_status_bar);
            networkStatusView = (ImageView) layout.findViewById(R.id.iv_network_status);
            timeZoneView = (TextView) layout.findViewById(R.id.tv_timezone_info);
            timeView = (TextClock) layout.findViewById(R.id.tc_time);
            dateView = (TextClock) layout.findViewById(R.id.tc_date);

            // Inflated with no parent, so the root's own layout_ attributes are dropped. addView
            // below supplies MATCH_PARENT params instead.
            View contentView = View.inflate(this, layoutResID, null);
            // 为状态栏留出顶部空间
            contentView.setPadding(contentView.getPaddingLeft(),
                                   (70 + contentView.getPaddingTop()),
                                   contentView.getPaddingRight(),
                                   contentView.getPaddingBottom());
            containerView.addView(contentView,
                                  new ViewGroup.LayoutParams(
                                          ViewGroup.LayoutParams.MATCH_PARENT,
                                          ViewGroup.LayoutParams.MATCH_PARENT));
            super.setContentView(layout);
            // Fills the strip at once rather than waiting 5 s for the first timer tick.
            updateTimeZone();
            updateNetworkStatus();
        } else {
            // Status views stay null on this path, so the null checks in the update and color
            // methods turn them into no-ops.
            super.setContentView(layoutResID);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopRefresh();
    }

    public void applyLocale() {
        LanguageHelper.applyLocale(this,
                                     this.getResources(),
                                     LanguageHelper.loadSavedLocale(this),
                                     false);
    }

    private void updateTimeZone() {
        if (timeZoneView != null) {
            // Shows the zone ID string, such as "Europe/London", not a formatted offset.
            timeZoneView.setText(TimeZone.getDefault().getID());
        }
    }

    private void startRefresh() {
        if (DeviceUtils.shouldShowStatusBar() && statusBarEnabled) {
            if (refreshTimer == null) {
                // Timer runs tasks on its own background thread, which is why the view update is
                // posted through runOnUiThread.
                refreshTimer = new Timer();
                refreshTask = new TimerTask() {
                    @Override
                    public void run() {
                        BaseActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateNetworkStatus();
                            }
                        });
                    }
                };
            }
            // First run comes 5000 ms after onStart, then every 5000 ms.
            refreshTimer.schedule(refreshTask, 5000, 5000);
        }
    }

    private void stopRefresh() {
        if (refreshTimer != null) {
            refreshTask.cancel();
            refreshTimer.cancel();
            refreshTask = null;
            refreshTimer = null;
        }
    }

    private void updateNetworkStatus() {
        if (statusIcons == null) {
            // Fills the shared static arrays on first use. selectStatusIcons runs on every update,
            // so the chosen set follows the current textColor.
            loadStatusIcons();
        }
        selectStatusIcons();
        if (networkStatusView != null) {
            if (NetworkUtils.isWifiConnected(this)) {
                if (wifiUtil == null) {
                    wifiUtil = new WifiUtil(this);
                }
                WifiInfo info = wifiUtil.getConnectionInfo();
                List<ConfigBean> configBeanList = wifiUtil.getAvailableNetworks();
                if (info == null || configBeanList == null) {
                    networkStatusView.setImageResource(getSignalIcon(0));
                } else {
                    // Connection info reports the SSID in double quotes, so "\"Office\"" becomes
                    // Office before it is compared with each ConfigBean label.
                    String strCurrentWifi = info.getSSID()
                                                .replace("\"", "");
                    ConfigBean bean = null;
                    for (ConfigBean e : configBeanList) {
                        if (e.label.equals(strCurrentWifi)) {
                            bean = e;
                            break;
                        }
                    }
                    if (bean != null) {
                        // The matched bean's startIndex is used as the signal level and clamped to
                        // 0–4. An unmatched SSID shows level 0.
                        int level = bean.startIndex;
                        networkStatusView.setImageResource(getSignalIcon(level));
                    } else {
                        networkStatusView.setImageResource(getSignalIcon(0));
                    }
                }
            } else if (NetworkUtils.isMobileConnected(this)) {
                networkStatusView.setImageResource(getMobileIcon());
            } else {
                networkStatusView.setImageResource(getSignalIcon(0));
            }
        }
    }

    private int getSignalIcon(int level) {
        // Clamps to the five Wi-Fi slots: 7 becomes 4, and -2 becomes 0. Both icon arrays
        // therefore need at least five entries.
        if (level < 0) {
            level = 0;
        } else if (level > 4) {
            level = 4;
        }
        return statusIcons[level];
    }

    private int getMobileIcon() {
        return statusIcons[statusIcons.length - 1];
    }

    protected void setStatusTextColor(int textColor) {
        this.textColor = textColor;
        if (timeView != null) {
            timeView.setTextColor(textColor);
        }
        if (timeZoneView != null) {
            timeZoneView.setTextColor(textColor);
        }

        if (dateView != null) {
            dateView.setTextColor(textColor);
        }
        // Re-renders the network icon so its white or black set matches the new text color.
        updateNetworkStatus();
    }

    private void loadStatusIcons() {
        // Both arrays load together. A missing resource entry yields id 0 through getResourceId's
        // default.
        if (blackStatusIcons == null || whiteStatusIcons == null) {
            TypedArray arrayIcons = getResources().obtainTypedArray(
                    R.array.network_status_white_images);
            int length = arrayIcons.length();
            whiteStatusIcons = new int[length];
            for (int i = 0; i < length; ++i) {
                whiteStatusIcons[i] = arrayIcons.getResourceId(i, 0);
            }
            // The TypedArray must be recycled before the variable is reused for the black array.
            arrayIcons.recycle();
            arrayIcons = getResources().obtainTypedArray(R.array.network_status_black_images);
            length = arrayIcons.length();
            blackStatusIcons = new int[length];
            for (int i = 0; i < length; ++i) {
                blackStatusIcons[i] = arrayIcons.getResourceId(i, 0);
            }
            arrayIcons.recycle();
        }
    }

    private void selectStatusIcons() {
        // Exact match with the whitetxt color picks white icons. Any other color, including
        // near-white shades, picks black.
        if (textColor == getResources().getColor(R.color.whitetxt)) {
            statusIcons = whiteStatusIcons;
        } else {
            statusIcons = blackStatusIcons;

        }
    }

    protected void setStatusBarEnabled(boolean statusBarEnabled) {
        this.statusBarEnabled = statusBarEnabled;
    }

    protected boolean isStatusBarEnabled() {
        return statusBarEnabled;
    }
}
