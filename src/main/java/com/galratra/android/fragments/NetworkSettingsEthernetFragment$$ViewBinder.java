/*
 * Binds the Ethernet settings fragment's view fields to views in its inflated layout and routes
 * connect-button clicks to the fragment's onClick. bind looks up each required view by id through
 * the Finder, casts it and assigns the matching field. It also hands the connect view to the
 * unbinder it returns. unbind detaches that click listener and nulls every bound field. It works
 * once only, because it clears its target and a second call throws IllegalStateException.
 */
package com.galratra.android.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class NetworkSettingsEthernetFragment$$ViewBinder<T extends NetworkSettingsEthernetFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so the connect view can be stored on it before the listener is
    // attached.
    EthernetViewUnbinder<T> unbinder = createUnbinder(target);
    target.netsetIp = finder.castView(finder.findRequiredView(source, R.id.netset_ip, "field 'netsetIp'"), R.id.netset_ip, "field 'netsetIp'");
    target.netsetMask = finder.castView(finder.findRequiredView(source, R.id.netset_mask, "field 'netsetMask'"), R.id.netset_mask, "field 'netsetMask'");
    target.netsetRouter = finder.castView(finder.findRequiredView(source, R.id.netset_router, "field 'netsetRouter'"), R.id.netset_router, "field 'netsetRouter'");
    target.netsetDns1 = finder.castView(finder.findRequiredView(source, R.id.netset_dns1, "field 'netsetDns1'"), R.id.netset_dns1, "field 'netsetDns1'");
    target.netsetDns2 = finder.castView(finder.findRequiredView(source, R.id.netset_dns2, "field 'netsetDns2'"), R.id.netset_dns2, "field 'netsetDns2'");
    target.staticIpSwich = finder.castView(finder.findRequiredView(source, R.id.static_ip_switch, "field 'staticIpSwich'"), R.id.static_ip_switch, "field 'staticIpSwich'");
    View view;
    // One lookup serves both the field and the click listener, so the description string names
    // both uses.
    view = finder.findRequiredView(source, R.id.ethernet_connect_btn, "field 'connectButton' and method 'onClick'");
    target.connectButton = finder.castView(view, R.id.ethernet_connect_btn, "field 'connectButton'");
    // Kept so clearFields can later remove the click listener from this exact view.
    unbinder.connectView = view;
    // Butter Knife's debouncing listener forwards each accepted click to doClick and suppresses
    // rapid repeats.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected factory, so a subclass binder can supply its own unbinder subclass.
   */
  protected EthernetViewUnbinder<T> createUnbinder(T target) {
    return new EthernetViewUnbinder<>(target);
  }

  protected static class EthernetViewUnbinder<T extends NetworkSettingsEthernetFragment> implements Unbinder {
    private T target;

    View connectView;

    protected EthernetViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first successful unbind, so any later call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(T target) {
      target.netsetIp = null;
      target.netsetMask = null;
      target.netsetRouter = null;
      target.netsetDns1 = null;
      target.netsetDns2 = null;
      target.staticIpSwich = null;

      // The listener is detached through the view captured at bind time, so the field can be
      // nulled safely afterwards.
      connectView.setOnClickListener(null);
      target.connectButton = null;
    }
  }
}
