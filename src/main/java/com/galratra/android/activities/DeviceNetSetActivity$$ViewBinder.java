/*
 * Wires the views of DeviceNetSetActivity's layout into its fields and routes clicks on three of
 * them to its onClick. bind looks up each view by id in the given source, casts it to the field's
 * type and assigns it, then returns a BindingReleaser that remembers the three clickable views.
 * Calling unbind on that releaser detaches the click listeners and nulls every field bind set, so
 * bind must come before unbind, and unbind works once per releaser.
 */
package com.galratra.android.activities;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;
import com.galratra.android.view.T2IpAddressInputEditText;
import com.galratra.android.view.PasswordEditText;

/**
 * Generic over T so subclasses of the activity reuse the same binding; every assignment writes a
 * target field directly from this class, so those fields cannot be private.
 */
public class DeviceNetSetActivity$$ViewBinder<T extends DeviceNetSetActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The releaser is created first so the clickable views can be stored on it as they are
        // found; the same object is returned at the end.
        BindingReleaser<T> bindings = createUnbinder(target);

        // findRequiredView fails with an exception carrying the description string when the id is
        // absent from the source, and castView fails likewise when the view is not of the field's
        // type, so a layout change that drops or retypes a view breaks here at bind time rather
        // than later.
        target.netsetWifiSsid = (Spinner) finder.castView((View) finder.findRequiredView(source, R.id.netset_wifi_ssid, "field 'netsetWifiSsid'"), R.id.netset_wifi_ssid, "field 'netsetWifiSsid'");
        // Clickable views are kept on the releaser, not only on the target, so their listeners can
        // still be removed after the target's fields have been nulled.
        bindings.cableView = (View) finder.findRequiredView(source, R.id.netset_cable, "field 'netsetCable' and method 'onClick'");
        target.netsetCable = (TextView) finder.castView(bindings.cableView, R.id.netset_cable, "field 'netsetCable'");
        // DebouncingOnClickListener filters out rapid repeated clicks; all three clickable views
        // forward to the same target.onClick, which tells them apart by view id.
        bindings.cableView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        bindings.wifiView = (View) finder.findRequiredView(source, R.id.netset_wifi, "field 'netsetWifi' and method 'onClick'");
        target.netsetWifi = (TextView) finder.castView(bindings.wifiView, R.id.netset_wifi, "field 'netsetWifi'");
        bindings.wifiView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.netsetWifiPwd = (PasswordEditText) finder.castView((View) finder.findRequiredView(source, R.id.netset_wifi_pwd, "field 'netsetWifiPwd'"), R.id.netset_wifi_pwd, "field 'netsetWifiPwd'");
        target.netsetProxySwitch = (Switch) finder.castView((View) finder.findRequiredView(source, R.id.netset_proxy_switch, "field 'netsetProxySwitch'"), R.id.netset_proxy_switch, "field 'netsetProxySwitch'");
        target.netsetCableLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.netset_cable_layout, "field 'netsetCableLayout'"), R.id.netset_cable_layout, "field 'netsetCableLayout'");
        target.netsetWifiLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.netset_wifi_layout, "field 'netsetWifiLayout'"), R.id.netset_wifi_layout, "field 'netsetWifiLayout'");
        target.netsetProxyLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.netset_proxy_layout, "field 'netsetProxyLayout'"), R.id.netset_proxy_layout, "field 'netsetProxyLayout'");
        target.netsetCabUnavaLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.netset_cable_unava_layout, "field 'netsetCabUnavaLayout'"), R.id.netset_cable_unava_layout, "field 'netsetCabUnavaLayout'");
        target.netsetVpnSwitchLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.netset_vpn_switch_layout, "field 'netsetVpnSwitchLayout'"), R.id.netset_vpn_switch_layout, "field 'netsetVpnSwitchLayout'");
        bindings.nextView = (View) finder.findRequiredView(source, R.id.netset_next, "field 'netsetNext' and method 'onClick'");
        target.netsetNext = (Button) finder.castView(bindings.nextView, R.id.netset_next, "field 'netsetNext'");
        bindings.nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.netsetVPNType = (Spinner) finder.castView((View) finder.findRequiredView(source, R.id.netset_vpn_type, "field 'netsetVPNType'"), R.id.netset_vpn_type, "field 'netsetVPNType'");
        target.scrolllayout = (ScrollView) finder.castView((View) finder.findRequiredView(source, R.id.netset_layout, "field 'scrolllayout'"), R.id.netset_layout, "field 'scrolllayout'");
        target.netsetIp = (T2IpAddressInputEditText) finder.castView((View) finder.findRequiredView(source, R.id.netset_ip, "field 'netsetIp'"), R.id.netset_ip, "field 'netsetIp'");
        target.netsetMask = (T2IpAddressInputEditText) finder.castView((View) finder.findRequiredView(source, R.id.netset_mask, "field 'netsetMask'"), R.id.netset_mask, "field 'netsetMask'");
        target.netsetRouter = (T2IpAddressInputEditText) finder.castView((View) finder.findRequiredView(source, R.id.netset_router, "field 'netsetRouter'"), R.id.netset_router, "field 'netsetRouter'");
        target.netsetDns1 = (T2IpAddressInputEditText) finder.castView((View) finder.findRequiredView(source, R.id.netset_dns1, "field 'netsetDns1'"), R.id.netset_dns1, "field 'netsetDns1'");
        target.netsetDns2 = (T2IpAddressInputEditText) finder.castView((View) finder.findRequiredView(source, R.id.netset_dns2, "field 'netsetDns2'"), R.id.netset_dns2, "field 'netsetDns2'");
        target.netsetVpnName = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.netset_vpn_name, "field 'netsetVpnName'"), R.id.netset_vpn_name, "field 'netsetVpnName'");
        target.netsetVpnServer = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.netset_vpn_server, "field 'netsetVpnServer'"), R.id.netset_vpn_server, "field 'netsetVpnServer'");
        target.netsetVpnAccount = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.netset_vpn_account, "field 'netsetVpnAccount'"), R.id.netset_vpn_account, "field 'netsetVpnAccount'");
        target.netsetVpnPwd = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.netset_vpn_pwd, "field 'netsetVpnPwd'"), R.id.netset_vpn_pwd, "field 'netsetVpnPwd'");
        target.choose = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.netset_choose, "field 'choose'"), R.id.netset_choose, "field 'choose'");
        target.vpnKey = (TextInputLayout) finder.castView((View) finder.findRequiredView(source, R.id.netset_vpn_key, "field 'vpnKey'"), R.id.netset_vpn_key, "field 'vpnKey'");
        // The caller must keep this releaser to undo the bindings later.
        return bindings;
    }

    /**
     * Overridable hook so a subclass binder can supply a releaser that also clears its own fields.
     */
    protected BindingReleaser<T> createUnbinder(T target) {
        return new BindingReleaser<>(target);
    }

    /**
     * Holds the target plus the three views that received click listeners; a null target marks the
     * bindings as already released.
     */
    protected static class BindingReleaser<T extends DeviceNetSetActivity> implements Unbinder {
        private T target;

        View cableView;

        View wifiView;

        View nextView;

        protected BindingReleaser(T target) {
            this.target = target;
        }

        /**
         * Final so the single-use check cannot be skipped; subclasses extend clearFields instead.
         */
        @Override
        public final void unbind() {
            // A second call finds target null and throws rather than clearing twice.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            clearFields(target);
            // Dropped after clearing so the releaser no longer holds the activity and any later
            // unbind call is rejected.
            target = null;
        }

        /**
         * Mirrors bind field for field: each listener is removed from its stored view and each
         * bound field of the target is set to null, so any field added to bind needs a matching
         * line here.
         */
        protected void clearFields(T target) {
            target.netsetWifiSsid = null;
            cableView.setOnClickListener(null);
            target.netsetCable = null;
            wifiView.setOnClickListener(null);
            target.netsetWifi = null;
            target.netsetWifiPwd = null;
            target.netsetProxySwitch = null;
            target.netsetCableLayout = null;
            target.netsetWifiLayout = null;
            target.netsetProxyLayout = null;
            target.netsetCabUnavaLayout = null;
            target.netsetVpnSwitchLayout = null;
            nextView.setOnClickListener(null);
            target.netsetNext = null;
            target.netsetVPNType = null;
            target.scrolllayout = null;
            target.netsetIp = null;
            target.netsetMask = null;
            target.netsetRouter = null;
            target.netsetDns1 = null;
            target.netsetDns2 = null;
            target.netsetVpnName = null;
            target.netsetVpnServer = null;
            target.netsetVpnAccount = null;
            target.netsetVpnPwd = null;
            target.choose = null;
            target.vpnKey = null;
        }
    }
}
