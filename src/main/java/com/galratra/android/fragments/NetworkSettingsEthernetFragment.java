/*
 * Runs an Ethernet settings screen with five address fields (IP, mask, router, two DNS servers)
 * and a switch that is checked for DHCP and unchecked for static addressing. The fragment must be
 * built through newInstance with a SessionController. It registers with that controller in
 * onCreateView and unregisters in onDestroyView. run() re-reads the controller state into the
 * views and is posted on every resume. A connect starts either from the button (a static config
 * goes through applyStaticIp with a 10 s timeout) or from switching DHCP on (start()).
 * pendingConnect links that start to the next run(), which posts connectFinishedTask to stop the
 * host's progress indicator and report the result.
 */
package com.galratra.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.bean.TextBundle;
import com.galratra.android.e.ShareController;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.NetworkUtils;
import com.galratra.android.utils.SessionController;
import com.galratra.android.view.T2IpAddressInputEditText;

public class NetworkSettingsEthernetFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, SessionController.SessionListener, Runnable {
    @BindView(R.id.netset_ip)
    T2IpAddressInputEditText netsetIp;
    @BindView(R.id.netset_mask)
    T2IpAddressInputEditText netsetMask;
    @BindView(R.id.netset_router)
    T2IpAddressInputEditText netsetRouter;
    @BindView(R.id.netset_dns1)
    T2IpAddressInputEditText netsetDns1;
    @BindView(R.id.netset_dns2)
    T2IpAddressInputEditText netsetDns2;
    @BindView(R.id.static_ip_switch)
    Switch staticIpSwich;
    @BindView(R.id.ethernet_connect_btn)
    Button connectButton;

    /**
     * Set only by newInstance. It must be present before onCreateView, which calls addListener on
     * it.
     */
    private SessionController ethernetManager;

    /**
     * Created on the thread that builds the fragment and bound to that thread's Looper, so all
     * posted tasks run on that thread.
     */
    private Handler handler = new Handler();
    private EthernetConnectTimeout connectTimeoutTask = new EthernetConnectTimeout();
    /**
     * Raised before a programmatic setChecked so onCheckedChanged can tell a refresh from a user
     * toggle. refreshState lowers it again after setChecked, which covers the case where the
     * switch already had that state and no callback fired.
     */
    private boolean justSetChecked;
    /**
     * Mirrors the switch: true when the controller reports running (DHCP), false for static.
     */
    private boolean dhcpMode;
    private boolean ethernetAvailable;
    private boolean applying;
    private boolean applyResult;
    /**
     * The host activity, set in onAttach and cleared in onDetach, so it is null whenever the
     * fragment is detached.
     */
    EthernetFragmentListener callback;


    public static NetworkSettingsEthernetFragment newInstance(SessionController manager) {
        NetworkSettingsEthernetFragment fragment = new NetworkSettingsEthernetFragment();
        fragment.ethernetManager = manager;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e("NetworkSettingsEthernetFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_network_settings_ethernet, container, false);
        // Must come before the setName calls, which dereference the bound fields.
        ButterKnife.bind(this, view);

        netsetIp.setName(getString(R.string.EZ00324));
        netsetMask.setName(getString(R.string.EZ00325));
        netsetRouter.setName(getString(R.string.EZ00326));
        netsetDns1.setName(getString(R.string.EZ00327));
        netsetDns2.setName(getString(R.string.EZ00328));

        staticIpSwich.setOnCheckedChangeListener(this);
        ethernetManager.addListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers refreshState to a later message-loop pass instead of running it inside
        // onResume.
        handler.post(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("NetworkSettingsEthernetFragment", "onDestroyView");
        // Drops any queued refresh and any queued finish report so neither touches views after
        // they are unbound.
        handler.removeCallbacks(this);
        handler.removeCallbacks(connectFinishedTask);
        ethernetManager.removeListener(this);
    }


    @Override
    public void run() {
        // Raised before refreshState so the setChecked inside it is not treated as a user toggle.
        justSetChecked = true;
        refreshState();
        // Run again by SessionController when the network or its mode changed, so a connect the
        // user started has now finished.
        if (pendingConnect) {
            // The timeout is cancelled so it cannot also fire. An earlier queued finish is removed
            // so each connect yields one report.
            handler.removeCallbacks(connectTimeoutTask);
            handler.removeCallbacks(connectFinishedTask);
            handler.post(connectFinishedTask);
        }
    }

    /**
     * Reports the end of a user-started connect. It is posted only while pendingConnect is true,
     * and only this task clears that flag, so onConnectFinished normally receives true. If the
     * host has detached, the report is dropped but the flag is still cleared.
     */
    private final Runnable connectFinishedTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.stopRefresh();
                callback.onConnectFinished(pendingConnect);
            }
            pendingConnect = false;
        }
    };

    /**
     * Chooses one of three displays. If the controller is active, the network is connected and the
     * controller is running, it shows the DHCP lease from getLastInfo with the switch on and the
     * fields read-only. If active and connected but not running, it shows getCurrentInfo with the
     * switch off and the fields editable. Otherwise it clears all five fields, turns the switch
     * off and leaves them editable. The switch stays clickable in every case.
     */
    private void refreshState() {
        ethernetAvailable = ethernetManager.isActive();
        if (ethernetAvailable && NetworkUtils.isNetworkConnected(getActivity())) {
            dhcpMode = ethernetManager.isRunning();
            if (dhcpMode) {
                Log.e("NetworkSettingsEthernetFragment", "is DHCP Mode");
                showIpConfig(ethernetManager.getLastInfo());
                staticIpSwich.setChecked(true);
                staticIpSwich.setClickable(true);
                setIpFieldsEditable(false);
            } else {
                Log.e("NetworkSettingsEthernetFragment", "is Not DHCP Mode");
                showIpConfig(ethernetManager.getCurrentInfo());
                staticIpSwich.setChecked(false);
                staticIpSwich.setClickable(true);
                setIpFieldsEditable(true);
            }
            justSetChecked = false;
        } else {
            Log.e("NetworkSettingsEthernetFragment", "nEthernetAvaliable = " + ethernetAvailable);
            netsetIp.clearInputs();
            netsetMask.clearInputs();
            netsetRouter.clearInputs();
            netsetDns1.clearInputs();
            netsetDns2.clearInputs();

            staticIpSwich.setChecked(false);
            staticIpSwich.setClickable(true);
            setIpFieldsEditable(true);
            justSetChecked = false;
        }
    }
    /**
     * Maps TextBundle fields to inputs: title is the IP, url the mask, subtitle the router,
     * iconUrl DNS1 and description DNS2. submitIpConfig uses the same mapping in reverse.
     */
    private void showIpConfig(TextBundle ipBean) {
        netsetIp.setIpAddress(ipBean.title);
        netsetMask.setIpAddress(ipBean.url);
        netsetRouter.setIpAddress(ipBean.subtitle);
        netsetDns1.setIpAddress(ipBean.iconUrl);
        netsetDns2.setIpAddress(ipBean.description);
        // Only the IP field's alpha is checked. If it is at or below 0.1, all five fields are
        // restored to fully opaque together.
        if (netsetIp.getAlpha() <= 0.1) {
            netsetIp.setAlpha(1.0f);
            netsetMask.setAlpha(1.0f);
            netsetRouter.setAlpha(1.0f);
            netsetDns1.setAlpha(1.0f);
            netsetDns2.setAlpha(1.0f);
        }
    }

    /**
     * The connect button is enabled exactly when the fields are editable. Locking the fields also
     * hides the soft keyboard through the IP field.
     */
    private void setIpFieldsEditable(boolean editable) {
        netsetMask.setEditable(editable);
        netsetRouter.setEditable(editable);
        netsetDns1.setEditable(editable);
        netsetDns2.setEditable(editable);
        netsetIp.setEditable(editable);
        if (editable) {
            connectButton.setEnabled(true);
        } else {
            connectButton.setEnabled(false);
            DeviceUtils.hideSoftInput(getActivity(), netsetIp);
        }
    }

    /**
     * Every field must pass: the mask through isValidNetmask and the other four through
     * isValidFormat. If any fails, nothing is started and no message is shown.
     */
    private void submitIpConfig() {
        if (netsetIp.isValidFormat()
                && netsetMask.isValidNetmask()
                && netsetRouter.isValidFormat()
                && netsetDns1.isValidFormat()
                && netsetDns2.isValidFormat()) {

            callback.startRefresh();
            // Posted before the apply call. Unless run() cancels it first, EthernetConnectTimeout
            // fires after 10 000 ms (10 s).
            handler.postDelayed(connectTimeoutTask, 10000);

            TextBundle ipBean = new TextBundle();
            ipBean.title = netsetIp.getIpAddress();
            ipBean.url = netsetMask.getIpAddress();
            ipBean.subtitle = netsetRouter.getIpAddress();
            ipBean.iconUrl = netsetDns1.getIpAddress();
            ipBean.description = netsetDns2.getIpAddress();
            try {
                applying = true;
                applyResult = ethernetManager.applyStaticIp(ipBean);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "网络设置失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.e("NetworkSettingsEthernetFragment", "onCheckedChanged, mJustSetCheck = " + justSetChecked);
        // Consumes exactly one programmatic change and resets the flag.
        if (justSetChecked) {
            justSetChecked = false;
        } else {
            Log.e("NetworkSettingsEthernetFragment", "onCheckedChanged >> " + isChecked);

            // A user check (DHCP) locks the fields. A user uncheck unlocks them for static entry.
            setIpFieldsEditable(!isChecked);
            if (isChecked) {
                // DHCP is started only if it is not already running. pendingConnect makes the next
                // run() send the finish report.
                if (!ethernetManager.isRunning()) {
                    pendingConnect = true;
                    callback.startRefresh();
                    ethernetManager.start();
                    dhcpMode = true;
                }
            } else {
                // Unchecking changes only local state. A static config is applied only when the
                // connect button is pressed.
                dhcpMode = false;
            }
        }
    }


    /**
     * Reached through the binder's click listener. It marks a pending connect, then validates and
     * applies the static config.
     */
    @OnClick({R.id.ethernet_connect_btn})
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.ethernet_connect_btn:
                pendingConnect = true;
                submitIpConfig();
                break;
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EthernetFragmentListener, otherwise attaching throws a
        // RuntimeException.
        if (context instanceof EthernetFragmentListener) {
            callback = (EthernetFragmentListener) context;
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
     * Set when the user starts a connect from the button or by switching DHCP on. It is cleared
     * only by connectFinishedTask.
     */
    boolean pendingConnect = false;


    /**
     * startRefresh, stopRefresh and updateTimeZone, all called on callback, come from
     * ShareController. Only the finish report is declared here.
     */
    public interface EthernetFragmentListener extends ShareController {
        void onConnectFinished(boolean isStatic);
    }
    /**
     * Fires 10 s after a submit unless run() cancels it first. It stops the progress indicator and
     * shows the EZ01008 toast only when a host is attached and updateTimeZone returns true.
     */
    private class EthernetConnectTimeout implements Runnable {
        @Override
        public void run() {
            handler.removeCallbacks(connectTimeoutTask);
            if (callback != null && callback.updateTimeZone()) {
                callback.stopRefresh();
                DeviceUtils.showToast(getActivity(), getString(R.string.EZ01008));
            }
        }
    }
}
