/*
 * Binds the four views of DeviceAddOtherNetActivity by resource id into the activity's fields, and
 * returns an unbinder that nulls them again. bind looks up each view in source, casts it to the
 * field's declared type and assigns it. The ActivityUnbinder it returns holds the target until
 * unbind clears those same fields, which it can do only once.
 */
package com.galratra.android.activities;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

// Generated code from Butter Knife. Do not modify!
public class DeviceAddOtherNetActivity$$ViewBinder<T extends DeviceAddOtherNetActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    ActivityUnbinder<T> unbinder = createUnbinder(target);

    View view;
    // Each lookup is a required one, so a layout lacking any of these ids makes binding fail; the
    // quoted text names the field in that failure.
    view = finder.findRequiredView(source, R.id.netset_wifi_type, "field 'netAddWifiType'");
    target.netAddWifiType = finder.castView(view, R.id.netset_wifi_type, "field 'netAddWifiType'");
    view = finder.findRequiredView(source, R.id.netadd_wifi_password, "field 'netAddWifiPwd'");
    target.netAddWifiPwd = finder.castView(view, R.id.netadd_wifi_password, "field 'netAddWifiPwd'");
    view = finder.findRequiredView(source, R.id.netadd_name, "field 'netAddWifiName'");
    target.netAddWifiName = finder.castView(view, R.id.netadd_name, "field 'netAddWifiName'");
    view = finder.findRequiredView(source, R.id.netadd_next, "field 'netAddNext'");
    target.netAddNext = finder.castView(view, R.id.netadd_next, "field 'netAddNext'");
    return unbinder;
  }

  protected ActivityUnbinder<T> createUnbinder(T target) {
    // The returned unbinder keeps a reference to target, which bind hands back to its caller.
    return new ActivityUnbinder<>(target);
  }

  protected static class ActivityUnbinder<T extends DeviceAddOtherNetActivity> implements Unbinder {
    private T target;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Target is set to null after the first clearing, so unbind works once per bind and a second
      // call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(T target) {
      // Clears the same four fields that bind assigns, so no field keeps a view after unbind.
      target.netAddWifiType = null;
      target.netAddWifiPwd = null;
      target.netAddWifiName = null;
      target.netAddNext = null;
    }
  }
}
