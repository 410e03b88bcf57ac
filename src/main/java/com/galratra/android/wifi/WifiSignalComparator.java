/*
 * Orders ScanResult objects by signal strength, strongest first, for sorting scan lists.
 */
package com.galratra.android.wifi;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Comparator;

public class WifiSignalComparator implements Comparator {

    @Override
    public int compare(Object o, Object o2) {
        return compareSignal((ScanResult) o, (ScanResult) o2);
    }

    public int compareSignal(ScanResult wifiA, ScanResult wifiB) {
        int levelB = wifiB.level;
        int levelA = wifiA.level;
        // The arguments are swapped so that a stronger wifiB returns a positive value and sorts
        // ahead of wifiA.
        return WifiManager.compareSignalLevel(levelB, levelA);
    }
}
