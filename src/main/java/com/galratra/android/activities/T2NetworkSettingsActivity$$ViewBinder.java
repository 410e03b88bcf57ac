/*
 * Wires the network-settings screen's views into the activity's fields. bind looks up each
 * required view by id and casts it into the matching field. For the Ethernet, Wi-Fi and skip views
 * it also installs a debouncing click listener that forwards to target.onClick. The unbinder
 * returned by bind keeps those three views so it can later detach their listeners and null the
 * activity's fields. The back button is bound to a field only, with no listener.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class T2NetworkSettingsActivity$$ViewBinder<T extends T2NetworkSettingsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so each clickable view can be stored on it as soon as it is
    // bound. createUnbinder is protected, so a subclass binder can supply its own unbinder.
    T2NetworkSettingsActivity$$ViewBinder.NetworkSettingsUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is absent from the source, and uses this description in
    // its message to name the field and method that need the view.
    view = finder.findRequiredView(source, R.id.netset_ethernet, "field 'netsetEthernet' and method 'onClick'");
    target.netsetEthernet = finder.castView(view, R.id.netset_ethernet, "field 'netsetEthernet'");
    unbinder.ethernetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.netset_wifi, "field 'netsetWifi' and method 'onClick'");
    target.netsetWifi = finder.castView(view, R.id.netset_wifi, "field 'netsetWifi'");
    unbinder.wifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.title_right_skip, "field 'rightSkipBtn' and method 'onClick'");
    target.rightSkipBtn = finder.castView(view, R.id.title_right_skip, "field 'rightSkipBtn'");
    unbinder.skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Field binding only: clicks on this button are not routed to onClick by this binder.
    view = finder.findRequiredView(source, R.id.net_settings_title_left_btn, "field 'backButton'");
    target.backButton = finder.castView(view, R.id.net_settings_title_left_btn, "field 'backButton'");
    return unbinder;
  }

  protected T2NetworkSettingsActivity$$ViewBinder.NetworkSettingsUnbinder<T> createUnbinder(T target) {
    return new T2NetworkSettingsActivity$$ViewBinder.NetworkSettingsUnbinder<T>(target);
  }

  protected static class NetworkSettingsUnbinder<T extends T2NetworkSettingsActivity> implements Unbinder {
    private T target;

    View ethernetView;

    View wifiView;

    View skipView;

    protected NetworkSettingsUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is cleared after the first unbind, so a second call throws instead of touching the
      // views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    /**
     * Listeners are removed through the unbinder's own view references, not the activity's fields,
     * and each removal comes before its field is nulled.
     */
    protected void unbindViews(T target) {
      ethernetView.setOnClickListener(null);
      target.netsetEthernet = null;
      wifiView.setOnClickListener(null);
      target.netsetWifi = null;
      skipView.setOnClickListener(null);
      target.rightSkipBtn = null;
      target.backButton = null;
    }
  }
}
