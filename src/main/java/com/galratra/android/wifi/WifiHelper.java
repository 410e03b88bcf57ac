/*
 * Wraps WifiManager to turn Wi-Fi on and return scan results with duplicates removed, strongest
 * first. getFilteredScanResults compares every pair of results and marks the weaker of any two
 * that share an SSID and a getSecurityType value. It then removes the marked results and sorts the
 * rest with WifiSignalComparator.
 */
package com.galratra.android.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galratra.android.utils.LogUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiHelper {

    private final WifiSignalComparator comparator;

    private WifiManager wifiManager;

    /**
     * Creating the helper switches Wi-Fi on if it is off.
     */
    public WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        comparator = new WifiSignalComparator();
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public List<ScanResult> getFilteredScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        Set<ScanResult> detectedSSID = new HashSet();
        LogUtil.logDebug("WifiConnection", "result.size() = " + results.size());
        // Mark entries sharing an SSID and security type for removal by signal strength
        for (ScanResult result : results) {
            // Every ordered pair is visited, so n results cost about n squared comparisons.
            for (ScanResult temp : results) {
                if (result != temp) {
                    if (result.SSID.equals(temp.SSID)
                            && getSecurityType(temp) == getSecurityType(result)) {
                        int level = WifiManager.compareSignalLevel(result.level, temp.level);
                        // This amounts to level below zero, meaning result is weaker and is
                        // marked; for example, result at -70 and temp at -50 marks result.
                        if (level <= 0 && level != 0) {
                            detectedSSID.add(result);
                        } else if (level > 0 || !detectedSSID.contains(result)) {
                            // On equal signal, keep result unless it is already marked.
                            detectedSSID.add(temp);
                        }
                    }
                }
            }
        }
        // Removing and sorting change the list that WifiManager returned in place.
        results.removeAll(detectedSSID);
        Collections.sort(results, comparator);
        LogUtil.logDebug("WifiConnection", "result.size() = " + results.size());
        return results;
    }

    /**
     * Checks for WEP, then PSK, then EAP in the capabilities text and returns 1, 2, 3, or 0 when
     * none is found; for example, [WPA2-PSK-CCMP][ESS] gives 2.
     */
    public int getSecurityType(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return 1;
        } else if (result.capabilities.contains("PSK")) {
            return 2;
        } else if (result.capabilities.contains("EAP")) {
            return 3;
        }
        return 0;
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }
}
