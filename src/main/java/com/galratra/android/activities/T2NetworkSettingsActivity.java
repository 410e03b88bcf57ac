/*
 * Lets the user choose between Ethernet and Wi-Fi setup by swapping one of two fragments into a
 * container, and checks server reachability by pinging a configured address. The activity is
 * itself a Runnable: onCreate and onResume post it on the Handler, run pings and reposts itself
 * every 5000 ms, and onPause removes it. The fragments call back through onConnectFinished and
 * onWifiConnected, which start a ping, and through startRefresh and stopRefresh, which show and
 * dismiss a loading dialog. A successful ping dismisses the dialog and, depending on mode and on
 * whether a connect action started the ping, closes the screen.
 */
package com.galratra.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.fragments.NetworkSettingsEthernetFragment;
import com.galratra.android.fragments.NetworkSettingsWifiFragment;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.SessionController;
import com.galratra.android.utils.WifiUtil;
import com.galratra.android.view.LoadingDialog2;

public class T2NetworkSettingsActivity extends BaseActivity
		implements NetworkSettingsEthernetFragment.EthernetFragmentListener,
		NetworkSettingsWifiFragment.WifiFragmentListener, Runnable{

	@BindView(R.id.netset_ethernet)
	TextView netsetEthernet;
	@BindView(R.id.netset_wifi)
	TextView netsetWifi;
	@BindView(R.id.title_right_skip)
	Button rightSkipBtn;
	@BindView(R.id.net_settings_title_left_btn)
	ImageButton backButton;
	/**
	 * startRefresh creates this dialog, and stopRefresh and updateTimeZone read it; it stays
	 * assigned after it is dismissed.
	 */
	public LoadingDialog2 progressDialog;
	private SessionController networkHelper;
	private WifiUtil wifiUtil2;
	private NetworkSettingsEthernetFragment ethernetFragment;
	private NetworkSettingsWifiFragment wifiFragment;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Read from the "mode" intent extra, which defaults to 0. Value 1 shows skip instead of back
	 * and makes any successful ping finish the activity.
	 */
	private int mode;
	
	/**
	 * Bound to the looper of the thread that constructs the activity. It schedules the ping loop
	 * and is also handed to NetworkUtils.ping.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t2_activity_network_settings);
		// bind must follow setContentView so the bound ids exist in the inflated layout; the
		// fields are used right below.
		ButterKnife.bind(this);
		setStatusTextColor(getResources().getColor(R.color.whitetxt));
		mode = getIntent().getIntExtra("mode", 0);
		// mode 1 shows the skip button instead of the back button
		if (mode == 1) {
			rightSkipBtn.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
		} else {
			rightSkipBtn.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
		}
		networkHelper = new SessionController(this);
		wifiUtil2 = new WifiUtil(this);
		// Both fragments are created once and reused by every switchFragment call. Each one gets
		// the helper that onDestroy later releases or stops.
		wifiFragment = NetworkSettingsWifiFragment.newInstance(wifiUtil2);
		ethernetFragment = NetworkSettingsEthernetFragment.newInstance(networkHelper);
		handler.postDelayed(this, 5000);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already posted a ping, so removing before posting keeps at most one
		// pending, and the 5000 ms wait restarts from the resume.
		handler.removeCallbacks(this);
		handler.postDelayed(this, 5000);
		// The initial tab follows the live connection: Ethernet when it is connected, Wi-Fi
		// otherwise.
		if (NetworkUtils.isEthernetConnected(this)) {
			netsetEthernet.setSelected(true);
			netsetWifi.setSelected(false);
			switchFragment(ethernetFragment);
		} else {
			netsetEthernet.setSelected(false);
			netsetWifi.setSelected(true);
			switchFragment(wifiFragment);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the ping loop. onResume posts it again when the screen returns.
		handler.removeCallbacks(this);
	}

	@Override
	protected void onDestroy() {
		Log.e("T2NetworkSettingsActivity", "onDestroy");
		// Releases the helpers given to the fragments before the superclass tears the activity
		// down.
		if (null != wifiUtil2) {
			wifiUtil2.release();
		}
		if (null != networkHelper) {
			networkHelper.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A finger lift that no child view consumed hides the soft keyboard; netsetEthernet is
		// passed as the view argument.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			DeviceUtils.hideSoftKeyboard(T2NetworkSettingsActivity.this, netsetEthernet);
		}
		return super.onTouchEvent(event);
	}

	public void back_onclick(View view){
		AppUtils.finishWithTransition(this);
	}

	@OnClick({R.id.netset_ethernet, R.id.netset_wifi, R.id.title_right_skip})
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.netset_ethernet:
				netsetEthernet.setSelected(true);
				netsetWifi.setSelected(false);
				switchFragment(ethernetFragment);
				break;

			case R.id.netset_wifi:
				// Only the Wi-Fi branch hides the keyboard before switching.
				DeviceUtils.hideSoftKeyboard(T2NetworkSettingsActivity.this, netsetEthernet);
				netsetEthernet.setSelected(false);
				netsetWifi.setSelected(true);
				switchFragment(wifiFragment);
				break;

			case R.id.title_right_skip:
				// Skip finishes only in mode 1; in other modes the button is hidden and the call
				// does nothing.
				updateNetworkStatus();
				break;

			default:
				break;
		}
	}

	private void updateNetworkStatus() {
		if(mode == 1){
			finish();
		}
	}

	private void switchFragment(Fragment fragment){
		// A committed transaction cannot be reused, so each switch begins a new one; replace
		// detaches whatever fragment the container held.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.network_settings_fragments, fragment);
		fragmentTransaction.commit();
	}



	@Override
	public void run() {
		pingServer(false);
		handler.removeCallbacks(this);
		handler.postDelayed(this, 5000);
	};

	/**
	 * Cached server address; it stays null until a config read succeeds.
	 */
	private String serverAddress;
	private void pingServer(final boolean showMsg) {
		Log.e("T2NetworkSettingsActivity", "pingServer");
		NetworkUtils.ping(handler, getServerAddress(), new NetworkUtils.PingCallback() {
			@Override
			public void onPingResult(boolean isPingSucceed) {
				if (isPingSucceed) {
					Log.e("T2NetworkSettingsActivity",  "Ping 通啦 ~ 啦 ~ 啦 ~ showMsg = " + showMsg);
					stopRefresh();
					// showMsg is true only for pings started by onWifiConnected, or by
					// onConnectFinished after a button click. So in mode 0 the periodic ping never
					// closes the screen.
					if(showMsg && mode != 1) {
						finish();
					}
					updateNetworkStatus();
				} else {
					Log.e("T2NetworkSettingsActivity",  "坑爹啊, Ping 不通哇!! showMsg = " + showMsg);
					if(showMsg) {
					}
				}
			}
		});

	}

	private String getServerAddress(){
		// A failed read prints the exception and returns null. The cache stays null, so the next
		// call tries the read again.
		if(serverAddress == null) {
			try {
				serverAddress =
						(String) AppUtils.readConfigValues(getApplicationContext(),
								"ImServer").get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return serverAddress;

	}


	@Override
	public void onConnectFinished(boolean isAfterConnectBtnClick) {
		Log.e("T2NetworkSettingsActivity",  "OnEthernetConnected !!!  isAfterConnectBtnClick = " + isAfterConnectBtnClick);
		// The fragment's flag decides whether a successful ping may finish the screen in mode 0.
		pingServer(isAfterConnectBtnClick);
	}

	@Override
	public void onWifiConnected(String ssid) {
		Log.e("T2NetworkSettingsActivity",  "OnWifiNetworkConnected ssid = " + ssid);
		Log.w("T2NetworkSettingsActivity", "OnWifiNetworkConnected : " + this, new RuntimeException("here").fillInStackTrace());
		pingServer(true);
	}

	@Override
	public boolean updateTimeZone() {
		// True only while the loading dialog is visible: false before the first startRefresh and
		// after stopRefresh.
		return progressDialog != null && progressDialog.isShowing();
	}

	@Override
	public void startRefresh() {
		// A dialog is created only when none is visible, so repeated startRefresh calls from the
		// fragments don't stack dialogs.
		if(progressDialog == null || !progressDialog.isShowing()) {
			Log.d("T2NetworkSettingsActivity", "onShow Dialog : " + this,
					new RuntimeException("here").fillInStackTrace());
			progressDialog = LoadingDialog2.show(this, netsetEthernet, "connecting…");
		}
	}

	@Override
	public void stopRefresh() {
		// Dismisses only a dialog that is showing. The reference is kept, so updateTimeZone then
		// returns false.
		if(progressDialog != null && progressDialog.isShowing()) {
			Log.d("T2NetworkSettingsActivity", "onDismiss Dialog : " + this,
					new RuntimeException("here").fillInStackTrace());
			progressDialog.dismiss();
		}
	}
}
