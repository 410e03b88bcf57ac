/*
 * Stores the chosen wired-network mode and the static addresses in preferences, and reads the live
 * link state from ConnectivityManager. The constructor registers a connectivity broadcast
 * receiver, so every instance must be paired with a call to stop(). Both the receiver and the mode
 * setters go through notifyListeners, which runs each listener on the calling thread (the main
 * thread for broadcasts).
 */
package com.galratra.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;

import com.galratra.android.bean.TextBundle;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The wired network of the T2 box: DHCP or static mode and the static addresses (kept in the
 * "ethernet" preferences), and the addresses the link actually has (from ConnectivityManager).
 * Addresses travel in a TextBundle as title = IP, url = mask, subtitle = router, iconUrl = DNS 1,
 * description = DNS 2. Listeners are run on every connectivity change and mode change.
 */
public class SessionController {

    private final Context context;
    private final SharedPreferences prefs;
    private final List<SessionListener> listeners = new ArrayList<SessionListener>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyListeners();
        }
    };

    public SessionController(Context context) {
        // The application context outlives any screen, so the registered receiver cannot keep an
        // activity alive.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("ethernet", Context.MODE_PRIVATE);
        // Any connectivity change, wired or not, triggers the listeners. Nothing is passed to
        // them, so they must re-read the state themselves.
        this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop() {
        context.unregisterReceiver(receiver);
        listeners.clear();
    }

    public void addListener(SessionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Iterates a copy so that a listener may remove itself while it runs.
        for (SessionListener listener : new ArrayList<SessionListener>(listeners)) {
            listener.run();
        }
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The box has a wired interface that is up.
     */
    public boolean isActive() {
        // isAvailable only says connectivity is possible; it does not mean the link is connected
        // or has an address.
        NetworkInfo info = connectivity().getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        return info != null && info.isAvailable();
    }

    /**
     * DHCP mode is on.
     */
    public boolean isRunning() {
        // The "static" flag defaults to false, so a box with no saved choice reports DHCP.
        return !prefs.getBoolean("static", false);
    }

    /**
     * Switches to DHCP mode.
     */
    public void start() {
        prefs.edit().putBoolean("static", false).apply();
        notifyListeners();
    }

    /**
     * Switches to static mode with the given addresses.
     */
    public boolean applyStaticIp(TextBundle info) {
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // getCurrentInfo sees the new values immediately. The method always returns true.
        prefs.edit().putBoolean("static", true)
                .putString("ip", info.title).putString("mask", info.url).putString("router", info.subtitle)
                .putString("dns1", info.iconUrl).putString("dns2", info.description).apply();
        notifyListeners();
        return true;
    }

    /**
     * The static addresses last applied.
     */
    public TextBundle getCurrentInfo() {
        TextBundle info = new TextBundle();
        info.title = prefs.getString("ip", "");
        info.url = prefs.getString("mask", "");
        info.subtitle = prefs.getString("router", "");
        info.iconUrl = prefs.getString("dns1", "");
        info.description = prefs.getString("dns2", "");
        return info;
    }

    /**
     * The addresses the wired link has now; empty fields when it has none.
     */
    public TextBundle getLastInfo() {
        TextBundle info = new TextBundle();
        // Every field starts as an empty string, so callers never see null when no wired link
        // exists.
        info.title = info.url = info.subtitle = info.iconUrl = info.description = "";
        ConnectivityManager cm = connectivity();
        // Each Ethernet network found overwrites the DNS fields, and also the IPv4 and router
        // fields when it has them, so the last network listed wins.
        for (Network network : cm.getAllNetworks()) {
            NetworkInfo networkInfo = cm.getNetworkInfo(network);
            LinkProperties link = cm.getLinkProperties(network);
            if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_ETHERNET || link == null) {
                continue;
            }
            for (LinkAddress address : link.getLinkAddresses()) {
                // Only the first IPv4 address is kept; IPv6 addresses are skipped.
                if (address.getAddress() instanceof Inet4Address) {
                    info.title = address.getAddress().getHostAddress();
                    info.url = prefixToMask(address.getPrefixLength());
                    break;
                }
            }
            for (RouteInfo route : link.getRoutes()) {
                // A default route with a gateway gives the router; routes without a gateway are
                // on-link and are skipped.
                if (route.isDefaultRoute() && route.getGateway() != null) {
                    info.subtitle = route.getGateway().getHostAddress();
                    break;
                }
            }
            List<InetAddress> dns = link.getDnsServers();
            info.iconUrl = dns.size() > 0 ? dns.get(0).getHostAddress() : "";
            info.description = dns.size() > 1 ? dns.get(1).getHostAddress() : "";
        }
        return info;
    }

    /**
     * 24 gives "255.255.255.0".
     */
    private static String prefixToMask(int prefix) {
        // Prefix 0 needs its own case because Java masks int shift counts to five bits, so -1 <<
        // 32 would stay -1. For a prefix of 20, -1 << 12 is 0xFFFFF000, whose bytes read
        // 255.255.240.0.
        int mask = prefix == 0 ? 0 : -1 << (32 - prefix);
        return ((mask >>> 24) & 0xff) + "." + ((mask >>> 16) & 0xff) + "." + ((mask >>> 8) & 0xff) + "." + (mask & 0xff);
    }

    /**
     * Run when the wired network or its mode changes.
     */
    public interface SessionListener extends Runnable {
    }
}
