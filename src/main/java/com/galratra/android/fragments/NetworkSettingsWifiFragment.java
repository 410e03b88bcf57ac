/*
 * Shows nearby Wi‑Fi networks from WifiUtil and connects to or forgets the one the user picks. The
 * list is sorted by WifiSsidComparator and each entry is tagged with a status in sortIndex. It is
 * rebuilt every 3 s by run(), on the sync button, after connect or forget, and on every Wi‑Fi
 * state change. Tapping an entry opens WifiSettingsDialog, whose onConnect and onForget callbacks
 * add and enable, or remove, a network configuration. A connect is tracked through connectingSsid
 * and awaitingIp. Reaching CONNECTED after OBTAINING_IPADDR reports success to the host after 500
 * ms and cancels the 25 s timeout. If the timeout fires instead, it removes the network and may
 * reopen the dialog.
 */
package com.galratra.android.fragments;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.adapter.WifiListAdapter;
import com.galratra.android.bean.ConfigBean;
import com.galratra.android.e.ShareController;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.utils.WifiSsidComparator;
import com.galratra.android.utils.WifiUtil;

import java.util.Collections;
import java.util.List;

public class NetworkSettingsWifiFragment extends Fragment implements AdapterView.OnItemClickListener,
        WifiSettingsDialog.WifiDialogListener, WifiUtil.WifiStateListener, Runnable {

    /**
     * Set only through newInstance and used from onCreateView onward, so it must be present before
     * the view is created.
     */
    private WifiUtil wifiUtil;
    /**
     * refreshList refills this list in place rather than replacing it, then notifies the adapter
     * that was built with it.
     */
    private List<ConfigBean> wifiList;
    private WifiListAdapter wifiListAdapter;
    private NetworkSettingsWifiFragment.WifiFragmentListener callback;

    private WifiSettingsDialog settingsDialog;

    /**
     * Empty until the first onConnect. Each state change is compared with it to decide whether it
     * belongs to the current attempt.
     */
    private String connectingSsid = "";
    /**
     * Set when the connecting SSID reaches OBTAINING_IPADDR. It is reset at each onConnect, so a
     * CONNECTED state counts only after this attempt's IP phase.
     */
    private boolean awaitingIp;
    /**
     * Kept with selectedWifi so the timeout can remove the network and reopen the dialog with the
     * same password.
     */
    private String selectedPassword;
    private ConfigBean selectedWifi;
    private NetworkSettingsWifiFragment.WifiConnectTimeout connectTimeoutTask = new NetworkSettingsWifiFragment.WifiConnectTimeout();
    private Handler handler = new Handler();



    @BindView(R.id.wifi_setting_listview)
    ListView mWifiListView;
    @BindView(R.id.wifi_settings_sync)
    ImageView syncWifiBtn;

    public static NetworkSettingsWifiFragment newInstance(WifiUtil manager) {
        NetworkSettingsWifiFragment fragment = new NetworkSettingsWifiFragment();
        fragment.wifiUtil = manager;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e("NetworkSettingsWifiFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_network_settings_wifi, container, false);
        ButterKnife.bind(this,view);
        populateList();

        // The first automatic refresh runs 3000 ms after view creation. run() then re-posts itself
        // every 3000 ms until onDestroyView removes it.
        handler.postDelayed(this, 3000);
        wifiUtil.addListener(this);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(this);
        wifiUtil.removeListener(this);
        Log.e("NetworkSettingsWifiFragment", "onDestroyView");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NetworkSettingsWifiFragment.WifiFragmentListener) {
            callback = (NetworkSettingsWifiFragment.WifiFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Builds the list once per view: it reads the networks, sorts them, tags each entry, logs them
     * and attaches the adapter and click listener.
     */
    private void populateList() {
        wifiList = wifiUtil.getAvailableNetworks();
        WifiInfo connection = wifiUtil.getConnectionInfo();
        // Sorting happens before tagging, and the comparator receives the current connection info.
        Collections.sort(wifiList, new WifiSsidComparator(connection));

        String currentSsid = currentSsid();
        for (ConfigBean bean : wifiList) {
            updateItemStatus(bean, currentSsid);
        }
        for (ConfigBean tempBean : wifiList) {
            Log.w("NetworkSettingsWifiFragment", "info : " + tempBean.label + ", status = " + tempBean.endIndex);
        }

        wifiListAdapter = new WifiListAdapter(getActivity(), wifiList);
        mWifiListView.setAdapter(wifiListAdapter);
        mWifiListView.setOnItemClickListener(this);
    }

    /**
     * Requests a new scan, then rebuilds the shared list from the networks WifiUtil currently
     * reports, with the same sorting and tagging as populateList.
     */
    public void refreshList() {
        wifiUtil.startScan();
        List<ConfigBean> newList = wifiUtil.getAvailableNetworks();
        WifiInfo connection = wifiUtil.getConnectionInfo();
        Collections.sort(newList, new WifiSsidComparator(connection));

        wifiList.clear();
        wifiList.addAll(newList);
        String currentSsid = currentSsid();
        for (ConfigBean bean : wifiList) {
            updateItemStatus(bean, currentSsid);
        }
        wifiListAdapter.notifyDataSetChanged();
    }

    /**
     * Assigns the first matching rule in order. sortIndex is 0 when the label equals the current
     * SSID, 1 when detail is null, 2 when errorCode is not -1, and 3 otherwise. For example, an
     * entry labelled Lab while connected to Lab gets 0 whatever its other fields hold. Elsewhere
     * errorCode is used as the network id, with -1 meaning none.
     */
    private void updateItemStatus(ConfigBean bean, String currentSsid) {
        if (currentSsid.equals(bean.label)) {
            bean.sortIndex = 0;  // 0: connected
        } else if (bean.detail == null) {
            bean.sortIndex = 1;
        } else if (bean.errorCode != -1) {
            bean.sortIndex = 2;
        } else {
            bean.sortIndex = 3;
        }
    }

    /**
     * Returns an empty string when getConnectionInfo throws or returns null. Otherwise it drops
     * the first and last characters of getSSID, so a quoted "Home" becomes Home.
     */
    private String currentSsid() {

        WifiInfo connection = null;
        try {
            connection = wifiUtil.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String currentSsid = "";
        if (connection != null) {
            String wifiSsid = wifiUtil.getConnectionInfo().getSSID();
            currentSsid = wifiSsid.substring(1, wifiSsid.length() - 1);
        }
        return currentSsid;
    }

    @Override
    public void run() {
        refreshList();
        handler.postDelayed(this, 3000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks at positions past the end of the list.
        if (position < wifiList.size()) {
            showSettingsDialog(wifiList.get(position), "");
        }
    }

    /**
     * A non-empty password marks a retry after a failed attempt, so the EZ01008 toast is shown
     * first. A new dialog is constructed only when none exists or the previous one is no longer
     * showing, so dialogs are never stacked.
     */
    private void showSettingsDialog(ConfigBean wifiBean, String password) {
        if (!StringUtils.isEmpty(password)) {
            DeviceUtils.showToast(getActivity(), getActivity().getString(R.string.EZ01008));
        }
        if (settingsDialog == null || !settingsDialog.isShowing()) {
            settingsDialog = new WifiSettingsDialog(getActivity(), mWifiListView, password, wifiBean, this);
        }
    }

    /**
     * Records the choice for the timeout, restarts the 25 s timeout and starts the host's progress
     * indicator. It then builds a configuration: with no password the network is open
     * (KeyMgmt.NONE), otherwise a pre-shared key is set. In both cases the configuration is added
     * and the returned id is enabled.
     */
    @Override
    public void onConnect(ConfigBean wifiBean, String password) {
        Log.e("NetworkSettingsWifiFragment", "todo: onWifiSettingsDialogCallConnect");
        selectedWifi = wifiBean;
        selectedPassword = password;
        // Removing first guarantees that each attempt has at most one pending timeout.
        handler.removeCallbacks(connectTimeoutTask);
        handler.postDelayed(connectTimeoutTask, 25000);
        callback.startRefresh();
        awaitingIp = false;
        if (StringUtils.isEmpty(password)) {
            Log.e("NetworkSettingsWifiFragment", "password isEmpty !!!");
            connectingSsid = wifiBean.label;
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration expects a plain-text SSID wrapped in double quotes.
            config.SSID = "\"" + connectingSsid + "\"";
            config.hiddenSSID = false;
            config.status = WifiConfiguration.Status.ENABLED;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            int netId = wifiUtil.addNetwork(config);
            wifiUtil.enableNetwork(netId);
        } else {
            connectingSsid = wifiBean.label;
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + connectingSsid + "\"";
            // A quoted preSharedKey is taken as a text passphrase rather than a hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.hiddenSSID = false;
            config.status = WifiConfiguration.Status.ENABLED;
            int netId = wifiUtil.addNetwork(config);
            wifiUtil.enableNetwork(netId);
        }
        refreshList();
    }

    @Override
    public void onForget(ConfigBean wifiBean) {
        Log.e("NetworkSettingsWifiFragment", "todo: onWifiSettingsDialogCallFroget : " + wifiBean.label + ", id = " + wifiBean.errorCode);
        wifiUtil.removeNetwork(wifiBean.errorCode);
        refreshList();
    }

    /**
     * Refreshes immediately, then disables the button and shows the pressed icon for 3000 ms
     * before restoring both.
     */
    @OnClick({R.id.wifi_settings_sync})
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.wifi_settings_sync:
                refreshList();
                syncWifiBtn.setClickable(false);
                syncWifiBtn.setImageResource(R.drawable.sync_wifi_list_ps);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        syncWifiBtn.setClickable(true);
                        syncWifiBtn.setImageResource(R.drawable.sync_wifi_list);
                    }
                }, 3000);
        }
    }



    /**
     * Strips the SSID quotes the same way as currentSsid. Only events for connectingSsid advance
     * the connect flow, but the list is refreshed on every event whatever the SSID.
     */
    @Override
    public void onWifiStateChanged(WifiInfo connection, WifiUtil.WifiState state) {
        final String wifiSsid = connection.getSSID();
        final String wifi = wifiSsid.substring(1, wifiSsid.length() - 1);
        Log.e("NetworkSettingsWifiFragment", "CurrentWIfi:" + connectingSsid + "::wifi::" + wifi + "::state::::" + state);
        if (wifi.equals(connectingSsid)) {
            switch (state) {
                case BLOCKED:
                    Log.w("NetworkSettingsWifiFragment", "onConnectStateChange >> BLOCKED");
                    break;
                case CONNECTING:
                    Log.w("NetworkSettingsWifiFragment", "onConnectStateChange >> CONNECTING");
                    break;
                case AUTHENTICATING:
                    Log.w("NetworkSettingsWifiFragment", "onConnectStateChange >> AUTHENTICATING");
                    break;
                case OBTAINING_IPADDR:
                    Log.w("NetworkSettingsWifiFragment", "onConnectStateChange >> OBTAINING_IPADDR");
                    // Arms the success check so a later CONNECTED counts as the end of this
                    // attempt.
                    awaitingIp = true;
                    break;
                case CONNECTED:
                    Log.w("NetworkSettingsWifiFragment", "onConnectStateChange >> CONNECTED");
                    if (awaitingIp) {
                        awaitingIp = false;

                        // The progress indicator is stopped only when updateTimeZone returns true.
                        if (callback.updateTimeZone()){
                            callback.stopRefresh();
                        }
                        if (callback != null) {
                            // The success report is delayed by 500 ms, and callback is checked
                            // again inside because the host may detach in the meantime.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onWifiConnected(wifi);
                                    }
                                }
                            }, 500);
                        }
                        // Success cancels the pending 25 s timeout.
                        handler.removeCallbacks(connectTimeoutTask);
                    }
                    break;
                case DISCONNECTED:
                    Log.w("NetworkSettingsWifiFragment", "onConnectStateChange >> DISCONNECTED");
                    break;
            }
        }
        refreshList();
    }



    /**
     * Fires 25 s after onConnect unless a CONNECTED state after OBTAINING_IPADDR cancels it first.
     * It acts only when a host is attached and updateTimeZone returns true. It then shows a toast,
     * stops the indicator, removes the network using the id looked up by label, and reopens the
     * dialog if a password was entered.
     */
    private class WifiConnectTimeout implements Runnable {
        @Override
        public void run() {
            if (callback != null && callback.updateTimeZone()) {
                DeviceUtils.showToast(getActivity(), getString(R.string.EZ01008));
                callback.stopRefresh();
                wifiUtil.removeNetwork(findNetworkId(selectedWifi.label));
                if (!StringUtils.isEmpty(selectedPassword)) {
                    showSettingsDialog(selectedWifi, selectedPassword);
                }
            }


        }
    }

    /**
     * Scans wifiList linearly and returns the errorCode of the first entry whose label matches, or
     * -1 when none does. With duplicate labels, the one sorted first wins.
     */
    private int findNetworkId(String targetLabel) {
        for (ConfigBean bean : wifiList) {
            if (bean.label.equals(targetLabel)) {
                Log.e("NetworkSettingsWifiFragment", targetLabel + " = " + bean.errorCode);
                return bean.errorCode;
            }
        }
        return -1;
    }


    /**
     * startRefresh, stopRefresh and updateTimeZone, all called on callback, are inherited from
     * ShareController. Only the success report is declared here.
     */
    public interface WifiFragmentListener extends ShareController {
        void onWifiConnected(String ssid);
    }
}
