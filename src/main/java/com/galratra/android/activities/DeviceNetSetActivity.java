/*
 * Lets the user choose how a device, identified by an id from the launching intent, should join a
 * network, then hands the choice to QRcodeActivity. onCreate binds the views, fills a Wi-Fi
 * spinner from a scan plus a final entry that opens DeviceAddOtherNetActivity, and for a positive
 * id asks SocketHelper for the device's info, whose callback prefills the address fields and sets
 * the a2Online and wiredNet flags. onClick switches between the cable and Wi-Fi panels, refusing
 * the Wi-Fi tab for an online wired device, and on the next button validates the visible panel and
 * the optional proxy fields into a Bundle. destroyed5, set in onDestroy, makes a late info
 * callback leave the views alone.
 */
package com.galratra.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.adapter.ProxyTypeAdapter;
import com.galratra.android.adapter.WifiResultAdapter;
import com.galratra.android.bean.WifiNetwork;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.socketclient.protocolbuffers.A2User;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.DeviceUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.StringUtils;
import com.galratra.android.view.T2IpAddressInputEditText;
import com.galratra.android.view.PasswordEditText;
import com.galratra.android.wifi.WifiHelper;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.List;

public class DeviceNetSetActivity extends EZLoginUserBaseActivity {

    @BindView(R.id.netset_wifi_ssid)
    Spinner netsetWifiSsid;
    @BindView(R.id.netset_cable)
    TextView netsetCable;
    @BindView(R.id.netset_wifi)
    TextView netsetWifi;
    @BindView(R.id.netset_wifi_pwd)
    PasswordEditText netsetWifiPwd;
    @BindView(R.id.netset_proxy_switch)
    Switch netsetProxySwitch;
    @BindView(R.id.netset_cable_layout)
    LinearLayout netsetCableLayout;
    @BindView(R.id.netset_wifi_layout)
    LinearLayout netsetWifiLayout;
    @BindView(R.id.netset_proxy_layout)
    LinearLayout netsetProxyLayout;
    @BindView(R.id.netset_cable_unava_layout)
    LinearLayout netsetCabUnavaLayout;
    @BindView(R.id.netset_vpn_switch_layout)
    LinearLayout netsetVpnSwitchLayout;
    @BindView(R.id.netset_next)
    Button netsetNext;
    @BindView(R.id.netset_vpn_type)
    Spinner netsetVPNType;
    @BindView(R.id.netset_layout)
    ScrollView scrolllayout;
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
    @BindView(R.id.netset_vpn_name)
    EditText netsetVpnName;
    @BindView(R.id.netset_vpn_server)
    EditText netsetVpnServer;
    @BindView(R.id.netset_vpn_account)
    EditText netsetVpnAccount;
    @BindView(R.id.netset_vpn_pwd)
    EditText netsetVpnPwd;

    /**
     * Taken from the "id" intent extra, or defaultId when that extra is missing or empty; passed
     * to DeviceAddOtherNetActivity and stored in the result bundle as "A2ID".
     */
    private String a2Id;
    private Bundle resultBundle;
    private final String defaultId = "000000000";

    /**
     * Null until the info callback delivers a response; startRefresh uses a fixed title while it
     * is null.
     */
    private A2User.GetA2InfoRsp a2Info;

    private boolean destroyed5;
    /**
     * Both flags start false and are set only by the info callback; only when both are true does
     * the Wi-Fi tab show the refusal dialog instead of switching panels.
     */
    private boolean a2Online;
    private boolean wiredNet;
    @BindView(R.id.netset_choose)
    TextView choose;
    @BindView(R.id.netset_vpn_key)
    TextInputLayout vpnKey;


    /**
     * setContentView must come before ButterKnife.bind, since binding looks up views in the
     * content just set; every later step uses the bound fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.DeviceNetSetActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_netset);
        ButterKnife.bind(this);

        destroyed5 = false;

        WifiHelper wifiHelper = new WifiHelper(this);
        List<ScanResult> results = wifiHelper.getFilteredScanResults();

        // Each scan result becomes a WifiNetwork in scan order, so index i in results and in the
        // spinner name the same network; the extra entry added below sits after all of them.
        List<WifiNetwork> wifiNetworks = new ArrayList<>(results.size());
        for (ScanResult scanResult : results) {
            WifiNetwork wifiNetwork = new WifiNetwork();
            wifiNetwork.setSsid(scanResult.SSID);
            wifiNetwork.setLevel(scanResult.level);
            wifiNetworks.add(wifiNetwork);
        }

        // Add default item: select other item.
        WifiNetwork otherNetwork = new WifiNetwork();
        otherNetwork.setSsid(getString(R.string.EZ00314));
        otherNetwork.setLevel(-100);
        // The hidden flag is what the selection listener and the next button test to recognise
        // this entry, so it is never sent as a real SSID.
        otherNetwork.hidden = true;
        wifiNetworks.add(otherNetwork);

        final WifiResultAdapter wifiAdapter = new WifiResultAdapter(wifiNetworks);

        netsetWifiSsid.setAdapter(wifiAdapter);
        netsetWifiSsid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                wifiAdapter.setSelectedPosition(arg2);
                // Picking the hidden entry opens DeviceAddOtherNetActivity with the device id; the
                // spinner keeps that entry selected, so pressing next afterwards does nothing
                // until a scanned network is chosen.
                if (wifiAdapter.isItemHidden(arg2)) {

                    Intent intent = new Intent(DeviceNetSetActivity.this, DeviceAddOtherNetActivity.class);
                    intent.putExtra("A2ID", a2Id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // getSSID can wrap the name in double quotes, so they are stripped before comparing with
        // scan SSIDs; a connection reported with quotes around Home becomes Home and selects that
        // scan entry, and if several results share the name the last match wins.
        String ssid = wifiHelper.getConnectionInfo().getSSID().replace("\"", "");
        for (ScanResult result : results) {
            if (result.SSID.equals(ssid)) {
                netsetWifiSsid.setSelection(results.indexOf(result));
            }

        }

        final String[] protocols = getResources().getStringArray(R.array.proxy_types);
        final ProxyTypeAdapter proxyAdapter = new ProxyTypeAdapter(protocols);
        netsetVPNType.setAdapter(proxyAdapter);

        netsetVPNType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                proxyAdapter.setSelectedPosition(arg2);
                // Position 0 hides the key field and any other proxy type shows it; the next
                // button still reads the key text whatever this visibility is.
                if (arg2 == 0) {
                    vpnKey.setVisibility(View.GONE);
                } else {
                    vpnKey.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Checking the switch slides the proxy panel up into view and unchecking hides it at once;
        // both panel methods and the next button also read this switch.
        netsetProxySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    slideInView(netsetProxyLayout);
                } else {
                    hideView(netsetProxyLayout);
                }
            }
        });

        a2Id = getIntent().getStringExtra("id");
        if (StringUtils.isEmpty(a2Id)) {
            a2Id = defaultId;
        }

        // An id that does not parse as a long leaves deviceId at 0 after logging, and the default
        // id parses to 0 as well, so in both cases no device info is requested and the fields keep
        // their defaults.
        long deviceId = 0;
        try {
            deviceId = Long.valueOf(a2Id);
        } catch (Exception e) {
            Log.e("DeviceNetSetActivity ", "a2Id = " + a2Id);
            e.printStackTrace();
        }

        if (deviceId > 0) {
            SocketHelper.getInstance().getA2Info(deviceId, new SocketHelper.Callback2<A2User.GetA2InfoRsp>() {
                @Override
                public void onResult(int errCode, final A2User.GetA2InfoRsp getA2InfoRsp) {
                    // The response may arrive once the activity is finishing or destroyed; all
                    // view updates are skipped then.
                    if (destroyed5 || isFinishing()) {
                        return;
                    }

                    if (getA2InfoRsp != null) {
                        a2Info = getA2InfoRsp;

                        DeviceUtils.saveA2Info(getA2InfoRsp);

                        // Any state other than free, used or offline shows the busy dialog, whose
                        // button finishes this activity; only those three states prefill the form.
                        if (a2Info.getState() != A2Base.A2StateType.A2ST_FREE && a2Info.getState() != A2Base.A2StateType.A2ST_USED && a2Info.getState() != A2Base.A2StateType.A2ST_OFFLINE) {
                            DeviceUtils.showA2BusyDialog(DeviceNetSetActivity.this, getA2InfoRsp.getName(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AppUtils.finishWithTransition(DeviceNetSetActivity.this);
                                }
                            });
                        } else {

                            // Only the offline state counts as not online; free and used both set
                            // a2Online to true.
                            if (a2Info.getState() == A2Base.A2StateType.A2ST_OFFLINE) {
                                a2Online = false;
                            } else {
                                a2Online = true;
                            }

                            if (a2Info.getNettype() == A2Base.NetType.NT_WIRED) {
                                wiredNet = true;
                            } else {
                                wiredNet = false;
                            }

                            netsetIp.setIpAddress(getA2InfoRsp.getIp());
                            netsetMask.setIpAddress(getA2InfoRsp.getMask());
                            netsetRouter.setIpAddress(getA2InfoRsp.getGateway());

                            String setA2Info = getString(R.string.EZ00310, getA2InfoRsp.getName());
                            choose.setText(setA2Info);

                            try {
                                String dns = getA2InfoRsp.getDns();
                                // The DNS string holds up to two addresses separated by
                                // semicolons: "a;b" fills DNS1 with a and DNS2 with b, while "a"
                                // fills only DNS1. Any exception here is printed and leaves the
                                // fields already filled as they are.
                                String[] dnss = dns.split(";");
                                netsetDns1.setIpAddress(dnss[0]);
                                if (dnss.length > 1) {
                                    netsetDns2.setIpAddress(dnss[1]);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        LogUtil.logError("DeviceNetSetActivity ", "getA2InfoRsp = null");
                    }
                }
            });
        }

        // The screen starts on the Wi-Fi panel with its tab selected; the cable panel appears only
        // after its tab is clicked.
        stopRefresh();
        // Nothing in this class makes this layout visible again.
        netsetVpnSwitchLayout.setVisibility(View.GONE);

        // On finger lift inside the scroll area, focus moves to the choose label and the keyboard
        // hides; returning false lets the ScrollView still handle the touch.
        scrolllayout.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    loadStatusIcons();
                    updateTimeZone();
                }
                return false;
            }
        });

        netsetIp.setName(getString(R.string.EZ00324));
        netsetMask.setName(getString(R.string.EZ00325));
        netsetRouter.setName(getString(R.string.EZ00326));
        netsetDns1.setName(getString(R.string.EZ00327));
        netsetDns2.setName(getString(R.string.EZ00328));
        // Starting mask value; the next button later requires isValidNetmask on whatever this
        // field then holds.
        netsetMask.setIpAddress("255.255.0.0");
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the flag is already true for any callback that runs
        // afterwards.
        destroyed5 = true;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after super.onBackPressed has begun finishing, so the
        // custom animations replace the default exit.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    public void back_onclick(View v) {
        AppUtils.finishWithTransition(this);
    }

    @OnClick({R.id.netset_wifi, R.id.netset_cable, R.id.netset_next})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.netset_cable:

                // The cable tab always switches panels, unlike the Wi-Fi tab below.
                updateNetworkStatus();
                updateTimeZone();
                break;
            case R.id.netset_wifi:
                // An online device on a wired network cannot be switched to Wi-Fi here.
                if (a2Online && wiredNet) {
                    startRefresh();
                } else {
                    stopRefresh();
                    netsetCable.setSelected(false);
                    netsetWifi.setSelected(true);

                    updateTimeZone();
                }

                break;
            case R.id.netset_next:
                resultBundle = new Bundle();

                // Cable mode is picked by the cable panel being visible, not by the last tab
                // clicked, so every other state takes the Wi-Fi path; both DNS fields must pass.
                if (netsetCableLayout.getVisibility() == View.VISIBLE) {
                    // Stops at the first invalid field. The mask is checked with isValidNetmask
                    // rather than isValidFormat.
                    if (!netsetIp.isValidFormat()
                            || !netsetMask.isValidNetmask()
                            || !netsetRouter.isValidFormat()
                            || !netsetDns1.isValidFormat()
                            || !netsetDns2.isValidFormat()) {
                        return;
                    }

                    // These keys, with those set below, form the netData bundle; renaming one
                    // changes what the receiving activity finds.
                    resultBundle.putString("type", "Cable");
                    resultBundle.putString("IP", netsetIp.getIpAddress());
                    resultBundle.putString("MASK", netsetMask.getIpAddress());
                    resultBundle.putString("ROUTER", netsetRouter.getIpAddress());
                    resultBundle.putString("DNS1", netsetDns1.getIpAddress());
                    resultBundle.putString("DNS2", netsetDns2.getIpAddress());
                } else {

                    // An empty password is rejected, and its field tinted red by checkNotEmpty,
                    // before the selected network is looked at.
                    if (!checkNotEmpty(netsetWifiPwd)) {
                        return;
                    }

                    WifiNetwork wifiNetwork = (WifiNetwork) netsetWifiSsid.getSelectedItem();
                    // The hidden entry carries no real SSID, so next does nothing while it is
                    // selected.
                    if (wifiNetwork.hidden) {
                        return;
                    }
                    resultBundle.putString("type", "Wifi");
                    resultBundle.putString("SSID", wifiNetwork.getSsid());
                    resultBundle.putString("PWD", netsetWifiPwd.getText().toString());

                }

                if (netsetProxySwitch.isChecked()) {
                    // The || chain stops at the first empty field in the order account, password,
                    // name, server, so only that one is tinted red on this pass; later empty
                    // fields are recolored once it is filled.
                    if (!checkNotEmpty(netsetVpnAccount)
                            || !checkNotEmpty(netsetVpnPwd)
                            || !checkNotEmpty(netsetVpnName)
                            || !checkNotEmpty(netsetVpnServer)) {

                        return;
                    }


                    resultBundle.putBoolean("VPN", true);
                    resultBundle.putString("VPN_NAME", netsetVpnName.getText().toString());
                    resultBundle.putString("VPN_TYPE", (String) netsetVPNType.getSelectedItem());
                    resultBundle.putString("VPN_SERVER", netsetVpnServer.getText().toString());
                    resultBundle.putString("VPN_ACCOUNT", netsetVpnAccount.getText().toString());
                    resultBundle.putString("VPN_PWD", netsetVpnPwd.getText().toString());
                    // The key is written even when its field is hidden, holding whatever text it
                    // last had.
                    resultBundle.putString("VPN_KEY", vpnKey.getEditText().getText().toString());
                } else {
                    resultBundle.putBoolean("VPN", false);
                }

                // Added on every path, including the default id when no id was passed.
                resultBundle.putString("A2ID", a2Id);

                // The whole bundle travels as the single "netData" extra; this activity stays on
                // the back stack underneath.
                Intent intent = new Intent(this, QRcodeActivity.class);
                intent.putExtra("netData", resultBundle);
                startActivity(intent);

                overridePendingTransition(R.anim.tran_rl_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    // Hides the soft keyboard.
    private void updateTimeZone() {
        // choose only supplies the window token for the keyboard call.
        View view = choose;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Tells the user that the device's network type cannot be changed.
    private void startRefresh() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Fallback used when no device info has arrived; otherwise the device name goes into the
        // message.
        String title = "Onion";
        if (a2Info != null) {
            title = a2Info.getName();
        }
        builder.setMessage(getString(R.string.EZ00343, title));
        builder.setPositiveButton(R.string.EZ00040, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // Shows the Wi-Fi settings.
    private void stopRefresh() {
        netsetCabUnavaLayout.setVisibility(View.GONE);
        netsetCableLayout.setVisibility(View.GONE);
        netsetWifiLayout.setVisibility(View.VISIBLE);
        // Proxy panel visibility follows the switch so it stays consistent after a panel change.
        if (netsetProxySwitch.isChecked()) {
            netsetProxyLayout.setVisibility(View.VISIBLE);
        } else {
            netsetProxyLayout.setVisibility(View.GONE);
        }

        netsetWifi.setSelected(true);
        netsetCable.setSelected(false);
    }

    // Shows the cable settings.
    private void updateNetworkStatus() {


        netsetCabUnavaLayout.setVisibility(View.GONE);
        netsetCableLayout.setVisibility(View.VISIBLE);
        netsetWifiLayout.setVisibility(View.GONE);
        if (netsetProxySwitch.isChecked()) {
            netsetProxyLayout.setVisibility(View.VISIBLE);
        } else {
            netsetProxyLayout.setVisibility(View.GONE);
        }

        netsetCable.setSelected(true);
        netsetWifi.setSelected(false);
    }

    void slideInView(View view) {
        // Y moves from one view height below (1, relative to self) to its own place (0) while X
        // stays at 0, so the view slides up into position.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        // 500 ms; visibility is set before starting so the animated view is drawn.
        translateAnimation.setDuration(500);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(translateAnimation);
    }

    void hideView(View view) {
        view.setVisibility(View.GONE);
    }


    /**
     * Receives touches that no child view consumed; on finger lift it clears input focus and hides
     * the keyboard, as the scroll listener does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            loadStatusIcons();
            updateTimeZone();
        }

        return super.onTouchEvent(event);
    }

    // Moves the focus away from the input fields.
    private void loadStatusIcons() {
        choose.setFocusable(true);
        choose.setFocusableInTouchMode(true);
        choose.requestFocus();
    }

    private boolean checkNotEmpty(EditText editText) {
        // TextUtils.isEmpty treats null and zero-length text as empty, so a single space counts as
        // filled.
        boolean result = !TextUtils.isEmpty(editText.getText());
        LogUtil.logDebug("DeviceNetSetActivity ", "result = " + result);
        if (result) {
            // Filled input resets the underline tint to the current text color, clearing an
            // earlier red; empty input tints it red.
            editText.getBackground().setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(editText.getCurrentTextColor(), PorterDuff.Mode.SRC_IN));
        } else {
            editText.getBackground().setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN));
        }
        return result;
    }

    @Override
    protected void onResume() {
        // The start-trace timestamp is recorded before super, here as in onCreate and onStart.
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.DeviceNetSetActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.DeviceNetSetActivity");
        super.onStart();
    }
}
