/*
 * Orders ConfigBean entries so the one matching the currently connected Wi-Fi network comes first,
 * then by descending startIndex, then by label.
 */
package com.galratra.android.utils;

import android.net.wifi.WifiInfo;

import com.galratra.android.bean.ConfigBean;

import java.util.Comparator;

public class WifiSsidComparator implements Comparator {
    private WifiInfo wifiInfo = null;

    @Override
    public int compare(Object o1, Object o2) {
        return compareBySsid((ConfigBean) o1, (ConfigBean) o2);
    }

    public WifiSsidComparator(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public int compareBySsid(ConfigBean b1, ConfigBean b2) {
        int order = 1;
        String connectedWiFiName = this.wifiInfo.getSSID();
        // getSSID's first and last characters, the quotes around a UTF-8 SSID, are stripped before
        // comparing labels. If b2 is the connected network, b1 sorts after it.
        if (!b2.label.equals(connectedWiFiName.substring(1, connectedWiFiName.length() - 1))) {
            if (b1.label.equals(connectedWiFiName.substring(1, connectedWiFiName.length() - 1))) {
                order = -1;
            } else if (b2.startIndex > b1.startIndex) {
                order = 1;
            } else if (b2.startIndex < b1.startIndex) {
                order = -1;
            } else {
                order = b1.label.toString().compareTo(b2.label.toString());
            }
        }
        return order;
    }
}
