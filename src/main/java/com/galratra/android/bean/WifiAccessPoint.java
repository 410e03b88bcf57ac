package com.galratra.android.bean;

/**
 * A scanned access point as WifiUtil lists it: signal level 0..4 and the configured network id
 * (-1 when the network is not saved).
 */
public class WifiAccessPoint {
    public String ssid;
    public String security;
    public int signalLevel;
    public int networkId = -1;
}
