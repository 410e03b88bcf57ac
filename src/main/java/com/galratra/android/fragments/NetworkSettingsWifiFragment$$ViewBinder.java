/*
 * Binds the Wi‑Fi settings fragment's network list view and sync button to views in its layout,
 * and routes sync-button clicks to the fragment's onClick. The returned unbinder detaches that
 * click listener and nulls both fields. It can be used once only, and a second unbind throws
 * IllegalStateException.
 */
package com.galratra.android.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class NetworkSettingsWifiFragment$$ViewBinder<T extends NetworkSettingsWifiFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created before the lookups so the sync view can be stored on it before its listener is
    // attached.
    WifiViewUnbinder<T> unbinder = createUnbinder(target);
    target.mWifiListView = finder.castView(finder.findRequiredView(source, R.id.wifi_setting_listview, "field 'mWifiListView'"), R.id.wifi_setting_listview, "field 'mWifiListView'");
    View view;
    view = finder.findRequiredView(source, R.id.wifi_settings_sync, "field 'syncWifiBtn' and method 'onClick'");
    target.syncWifiBtn = finder.castView(view, R.id.wifi_settings_sync, "field 'syncWifiBtn'");
    // Kept so clearFields can remove the listener from this exact view.
    unbinder.syncView = view;
    // Butter Knife's debouncing listener passes each accepted click to the fragment's onClick and
    // suppresses rapid repeats.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected WifiViewUnbinder<T> createUnbinder(T target) {
    return new WifiViewUnbinder<>(target);
  }

  protected static class WifiViewUnbinder<T extends NetworkSettingsWifiFragment> implements Unbinder {
    private T target;

    View syncView;

    protected WifiViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a repeated call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(T target) {
      target.mWifiListView = null;

      // Uses the view captured at bind time, so the listener is detached even though the field is
      // nulled next.
      syncView.setOnClickListener(null);
      target.syncWifiBtn = null;
    }
  }
}
