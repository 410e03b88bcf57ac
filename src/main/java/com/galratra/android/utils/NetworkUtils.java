/*
 * Answers connectivity questions from the default network reported by ConnectivityManager, and
 * reads the Wi-Fi band from WifiManager; several public methods are plain aliases. ping alone is
 * asynchronous: it probes a socket on a new thread and posts its boolean to the caller's Handler,
 * so the callback runs on that handler's thread.
 */
package com.galratra.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connection state from ConnectivityManager, and a reachability check of a server address.
 */
public class NetworkUtils {

    private static final int PING_TIMEOUT_MS = 3000;

    /**
     * Returns null when the device has no default network; every caller checks for that.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Only the default network counts. With Wi-Fi and Ethernet both up, only the one the system
     * routes through can match type.
     */
    private static boolean isActiveType(Context context, int type) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean isWifiConnected(Context context) {
        return isActiveType(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isActiveType(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isEthernetConnected(Context context) {
        return isActiveType(context, ConnectivityManager.TYPE_ETHERNET);
    }

    public static boolean isWired(Context context) {
        return isEthernetConnected(context);
    }

    /**
     * The connected Wi-Fi network is on the 5 GHz band.
     */
    public static boolean is5G(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // getFrequency is in MHz, so the 4900 threshold separates the 2.4 GHz channels from the 5
        // GHz ones.
        return info != null && info.getFrequency() > 4900;
    }

    /**
     * Checks on a worker thread whether a TCP connection to address ("host:port") can be opened
     * within 3 s, and reports the result on handler's thread. A null address fails.
     */
    public static void ping(final Handler handler, final String address, final PingCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reachable = false;
                if (address != null) {
                    int colon = address.lastIndexOf(':');
                    Socket socket = new Socket();
                    try {
                        // The InetSocketAddress constructor resolves the host name before connect,
                        // so that step is not bounded by the 3 s timeout. Any failure, including a
                        // non-numeric port, lands in the catch and leaves reachable false.
                        socket.connect(new InetSocketAddress(address.substring(0, colon),
                                Integer.parseInt(address.substring(colon + 1).trim())), PING_TIMEOUT_MS);
                        reachable = true;
                    } catch (Exception e) {
                        LogUtil.logDebug("NetworkUtils", "ping " + address + " failed: " + e);
                    } finally {
                        try {
                            socket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Copied into a final local because the anonymous Runnable can capture only final
                // variables.
                final boolean result = reachable;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPingResult(result);
                    }
                });
            }
        }).start();
    }

    public interface PingCallback {
        void onPingResult(boolean isPingSucceed);
    }
}
