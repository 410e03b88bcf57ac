/*
 * Plain holder filled by whoever builds the picker list. The hidden entry is told apart only by
 * the public hidden field, which has no accessor, unlike ssid and level.
 */
package com.galratra.android.bean;

/**
 * One entry of a Wi-Fi picker: a scanned network, or the hidden-network entry that opens manual
 * input (hidden = true).
 */
public class WifiNetwork {
    private String ssid;
    // signal level in dBm
    private int level;
    public boolean hidden;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
