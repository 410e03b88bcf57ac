/*
 * Binds DeviceAddActivity's device-id field and commit button from a source view, and returns an
 * unbinder that releases them. bind looks up each required view and casts it into the target's
 * field. It keeps the button in the unbinder and routes its clicks through a
 * DebouncingOnClickListener to target.onClick. unbind clears both fields and the click listener.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class DeviceAddActivity$$ViewBinder<T extends com.galratra.android.activities.DeviceAddActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.adddevices_deviceid, "field 'adddevicesDeviceid'");
    target.adddevicesDeviceid = finder.castView(view, R.id.adddevices_deviceid, "field 'adddevicesDeviceid'");
    view = finder.findRequiredView(source, R.id.adddevices_addcommit, "field 'adddevicesAddcommit' and method 'onClick'");
    target.adddevicesAddcommit = finder.castView(view, R.id.adddevices_addcommit, "field 'adddevicesAddcommit'");
    // Kept so that releaseViews can remove the click listener even after the target's field has
    // been cleared.
    unbinder.commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.galratra.android.activities.DeviceAddActivity> implements Unbinder {
    private T target;

    View commitView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind works only once: a second call finds target null and throws. The target reference
      // is dropped only after its views have been released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }

    protected void releaseViews(T target) {
      target.adddevicesDeviceid = null;
      commitView.setOnClickListener(null);
      target.adddevicesAddcommit = null;
    }
  }
}
