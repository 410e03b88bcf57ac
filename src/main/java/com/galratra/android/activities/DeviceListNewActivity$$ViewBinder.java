/*
 * Ties DeviceListNewActivity's annotated fields and its click handler to views in the inflated
 * layout. bind looks up the recycler view, the add button and the refresh layout by id, stores
 * them in the activity, and sends add-button clicks to the activity's onClick(). The returned
 * unbinder later clears those fields and removes the listener, so unbind must follow bind and
 * works only once.
 */
package com.galratra.android.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class DeviceListNewActivity$$ViewBinder<T extends DeviceListNewActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field text if the id is absent, so a removed or
    // renamed view breaks at bind time.
    target.devicesRecyclerview = finder.castView(finder.findRequiredView(source, R.id.devices_recyclerview, "field 'devicesRecyclerview'"), R.id.devices_recyclerview, "field 'devicesRecyclerview'");
    view = finder.findRequiredView(source, R.id.devices_add, "field 'devicesAdd' and method 'onClick'");
    target.devicesAdd = finder.castView(view, R.id.devices_add, "field 'devicesAdd'");
    // Keeping the add button here lets unbindViews detach its listener even after the field is
    // cleared.
    unbinder.rootView = view;
    // The debouncing listener drops rapid repeated taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
    target.swipeLayout = finder.castView(finder.findRequiredView(source, R.id.devices_refresh, "field 'swipeLayout'"), R.id.devices_refresh, "field 'swipeLayout'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends DeviceListNewActivity> implements Unbinder {
    private T target;

    /** View that carries the bound click listener. */
    View rootView;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled by the first unbind, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      this.target = null;
    }

    protected void unbindViews(T target) {
      target.devicesRecyclerview = null;
      rootView.setOnClickListener(null);
      target.devicesAdd = null;
      target.swipeLayout = null;
    }
  }
}
