/*
 * Wraps the system Wi-Fi service: it reports connection state changes to registered listeners and
 * builds the list of visible networks as ConfigBean items. The constructor registers a broadcast
 * receiver on the given context, and release unregisters it. The receiver starts a scan when the
 * Wi-Fi state extra equals 3, and turns network detailed states into WifiState callbacks.
 * getAvailableNetworks refreshes the cached configured networks, the SSID-deduplicated scan
 * results and the connection info, then merges them into items with the connected network first.
 */
package com.galratra.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galratra.android.bean.ConfigBean;

import java.util.ArrayList;
import java.util.List;

public class WifiUtil {
	private Context context;
	private WifiManager wifiManager;

	/**
	 * These hold the last values fetched by the getters; getAvailableNetworks reads scanResults
	 * and configuredNetworks right after refreshing them.
	 */
	private WifiInfo connectionInfo;
	private List<ScanResult> scanResults;
	private List<WifiConfiguration> configuredNetworks;

	private ArrayList<WifiStateListener> listeners = new ArrayList();
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Scan result broadcasts need no work here, because results are read on demand through
			// getScanResults. Only the two Wi-Fi state actions below lead to any work.
			if (action.equals("android.net.wifi.SCAN_RESULTS")) {
				return;
			}

			if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
				int wifiState = intent.getIntExtra("wifi_state", 0);
				// A wifi_state of 3 starts a scan. A missing extra reads as 0 and does nothing.
				if (wifiState == 3) {
					WifiUtil.this.startScan();
				}
			} else if (action.equals("android.net.wifi.STATE_CHANGE")) {
				// Each mapped detailed state is passed on with fresh connection info from the
				// manager. States not listed, such as IDLE or SCANNING, are dropped.
				Parcelable parcelableExtra = intent.getParcelableExtra("networkInfo");
				if (parcelableExtra != null) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.DetailedState state = networkInfo.getDetailedState();
					switch (state) {
						case OBTAINING_IPADDR:
							notifyListeners(WifiUtil.this.getConnectionInfo(), WifiState.OBTAINING_IPADDR);
							break;
						case CONNECTING:
							notifyListeners(WifiUtil.this.getConnectionInfo(), WifiState.CONNECTING);
							break;
						case CONNECTED:
							notifyListeners(WifiUtil.this.getConnectionInfo(), WifiState.CONNECTED);
							break;
						case FAILED:
							notifyListeners(WifiUtil.this.getConnectionInfo(), WifiState.FAILED);
							break;
						case BLOCKED:
							notifyListeners(WifiUtil.this.getConnectionInfo(), WifiState.BLOCKED);
							break;
						case SUSPENDED:
							notifyListeners(WifiUtil.this.getConnectionInfo(), WifiState.SUSPENDED);
							break;
						case DISCONNECTING:
							notifyListeners(WifiUtil.this.getConnectionInfo(), WifiState.DISCONNECTING);
							break;
						case DISCONNECTED:
							notifyListeners(WifiUtil.this.getConnectionInfo(), WifiState.DISCONNECTED);
							break;
						case AUTHENTICATING:
							notifyListeners(WifiUtil.this.getConnectionInfo(), WifiState.AUTHENTICATING);
							break;
						default:
							break;
					}
				}
			}
		}
	};

	public enum WifiState {
		CONNECTING, CONNECTED, OBTAINING_IPADDR, FAILED, BLOCKED, SUSPENDED, DISCONNECTING, DISCONNECTED, AUTHENTICATING
	}

	public interface WifiStateListener {
		void onWifiStateChanged(WifiInfo info, WifiState state);
	}

	public WifiUtil(Context context) {
		this.context = context;
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

		IntentFilter wifiReceiverIntentFilter = new IntentFilter();
		wifiReceiverIntentFilter.addAction("android.net.wifi.SCAN_RESULTS");
		wifiReceiverIntentFilter.addAction("android.net.wifi.STATE_CHANGE");
		wifiReceiverIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		wifiReceiverIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver stays registered on this context until release is called.
		context.registerReceiver(wifiReceiver, wifiReceiverIntentFilter);
	}

	public WifiInfo getConnectionInfo() {
		connectionInfo = wifiManager.getConnectionInfo();
		return connectionInfo;
	}

	public List<WifiConfiguration> getConfiguredNetworks() {
		configuredNetworks = wifiManager.getConfiguredNetworks();
		return configuredNetworks;
	}

	public void startScan() {
		wifiManager.startScan();
	}

	public List<ScanResult> getScanResults() {
		// Results are deduplicated by SSID before being cached.
		scanResults = filterUniqueResults(wifiManager.getScanResults());
		return scanResults;
	}

	public int addNetwork(WifiConfiguration config) {
		return wifiManager.addNetwork(config);
	}

	public boolean enableNetwork(int index) {
		return wifiManager.enableNetwork(index, true);
	}

	public void removeNetwork(int index) {
	}

	/**
	 * Returns an empty list when either the scan results or the configured networks come back
	 * null.
	 */
	public List<ConfigBean> getAvailableNetworks() {
		List<ConfigBean> mAvailableNetworks;
		getConfiguredNetworks();
		getScanResults();
		WifiInfo connectedWifi = null;
		try {
			connectedWifi = getConnectionInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String connectedWiFiName = "";
		if (connectedWifi != null) {
			String connectedWiFiName_temp = getConnectionInfo().getSSID();
			// Drops the first and last characters, the quotes Android puts around a connected
			// SSID, so it can be compared with the unquoted scan SSIDs.
			connectedWiFiName = connectedWiFiName_temp.substring(1, connectedWiFiName_temp.length() - 1);
		}
		if (this.scanResults != null && this.configuredNetworks != null) {
			mAvailableNetworks = new ArrayList<ConfigBean>();

			for (int index = 0; index < scanResults.size(); index++) {
				ConfigBean item = new ConfigBean();

				// 过滤
				boolean isFilter = false;
				// Ad-hoc (IBSS) networks are skipped entirely.
				if (scanResults.get(index).capabilities.contains("[IBSS]")) {
					isFilter = true;
				}
				if (isFilter) {
					continue;
				}
				{
					// map the signal level to 0..4
					int configSignalStrength = Math.abs(scanResults.get(index).level);
					// The level is in dBm. For example, -72 gives 72, which is over 60 but not
					// over 80, so startIndex is 2; -35 gives 4.
					if (configSignalStrength > 100)
						item.startIndex = 0;
					else if (configSignalStrength > 80)
						item.startIndex = 1;
					else if (configSignalStrength > 60)
						item.startIndex = 2;
					else if (configSignalStrength > 40)
						item.startIndex = 3;
					else
						item.startIndex = 4;
				}

				// get ssid
				String ssid = scanResults.get(index).SSID;
				item.label = ssid;

				// get encrypt method
				boolean isWPA = scanResults.get(index).capabilities.contains("WPA-PSK");
				boolean isWPA2 = scanResults.get(index).capabilities.contains("WPA2-PSK");
				// When neither PSK form is advertised, such as on open or EAP networks, detail
				// stays unset.
				if (isWPA2 && isWPA) {
					item.detail = "WPA-PSK/WPA2-PSK";
				} else if (isWPA)
					item.detail = "WPA-PSK";
				else if (isWPA2)
					item.detail = "WPA2-PSK";

				{
					// add network id if the access point is configured in the OS
					for (int j = 0; j < configuredNetworks.size(); j++) {
						// errorCode takes the OS network id of the saved configuration with the
						// same SSID. The first match wins, and the field is left untouched when
						// none matches.
						String ssidAlreadyConfigured = configuredNetworks.get(j).SSID;
						String ssidAlreadyConfigured_1 = ssidAlreadyConfigured
								.substring(1, ssidAlreadyConfigured.length() - 1);
						if (ssidAlreadyConfigured_1.equals(ssid)) {
							item.errorCode = configuredNetworks.get(j).networkId;
							break;
						}
					}
				}
				// 判断是否为当前连接的网络
				if (ssid.equals(connectedWiFiName)) {
					// 添加在第一个
					mAvailableNetworks.add(0, item);
				} else {
					// Other networks keep their scan order after the connected one, which is
					// inserted at index 0.
					mAvailableNetworks.add(item);
				}
			}
		} else {
			mAvailableNetworks = new ArrayList();
		}

		return mAvailableNetworks;
	}

	// PRIVATE METHODS

	private List<ScanResult> filterUniqueResults(List<ScanResult> scanResults) {
		// Keeps the first result seen for each SSID and drops entries with an empty SSID, so of
		// two access points with the same name only the first listed survives. The nested
		// containsSsid search makes this quadratic in the number of results.
		List<ScanResult> uniqueScanResults = new ArrayList<ScanResult>();
		for (ScanResult scanResult : scanResults) {
			if (TextUtils.isEmpty(scanResult.SSID)) {
				continue;
			}

			if (!containsSsid(uniqueScanResults, scanResult.SSID)) {
				uniqueScanResults.add(scanResult);
			}
		}
		return uniqueScanResults;
	}

	/**
	 * Uses an exact, case-sensitive SSID match and skips entries whose SSID is empty.
	 */
	private boolean containsSsid(List<ScanResult> scanResults, String SSID) {
		boolean res = false;
		for (ScanResult scanResult : scanResults) {
			if (TextUtils.isEmpty(scanResult.SSID)) {
				continue;
			}
			if (scanResult.SSID.equals(SSID)) {
				res = true;
				break;
			}
		}
		return res;
	}

	private void notifyListeners(WifiInfo info, WifiState state) {
		// Iterating a copy lets a listener add or remove listeners inside its callback without a
		// ConcurrentModificationException.
		ArrayList<WifiStateListener> listeners = (ArrayList<WifiStateListener>) this.listeners.clone();
		for (WifiStateListener listener : listeners) {
			listener.onWifiStateChanged(info, state);
		}
	}

	public void addListener(WifiStateListener listener) {
		// Nothing prevents duplicates, so a listener added twice is called twice per change.
		listeners.add(listener);
	}

	public void removeListener(WifiStateListener listener) {
		listeners.remove(listener);
	}

	public void release() {
		// Clearing context makes a second call do nothing, since unregistering the same receiver
		// twice throws.
		if (this.context != null) {
			context.unregisterReceiver(wifiReceiver);
			this.context = null;
		}
	}
}
