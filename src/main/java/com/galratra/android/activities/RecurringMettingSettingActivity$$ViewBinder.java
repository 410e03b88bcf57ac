/*
 * Connects RecurringMettingSettingActivity to its layout using Butter Knife. bind looks up the
 * recurring switch, the back button and the recurring setting view in source, assigns them to the
 * target's fields, and routes back-button clicks to target.onClick through a debouncing listener.
 * The returned ActivityUnbinder keeps the back button view so that unbind can remove its listener
 * and clear all three fields.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;
import com.galratra.android.view.RecurringSettingView;

// Generated code from Butter Knife. Do not modify!
public class RecurringMettingSettingActivity$$ViewBinder<T extends com.galratra.android.activities.RecurringMettingSettingActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created before any lookup so the back button view can be recorded on it for later listener
    // removal.
    ActivityUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is not in source, and castView checks that the found
    // view fits the field's type.
    target.mRecurringSw = finder.castView(finder.findRequiredView(source, R.id.sw_recurring, "field 'mRecurringSw'"), R.id.sw_recurring, "field 'mRecurringSw'");
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mBackBtn' and method 'onClick'");
    target.mBackBtn = finder.castView(view, R.id.btn_back, "field 'mBackBtn'");
    unbinder.backButtonView = view;
    // The debouncing listener drops repeated clicks until the main thread has run again, then
    // forwards each accepted click to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRsv = finder.castView(finder.findRequiredView(source, R.id.rsv_setting, "field 'mRsv'"), R.id.rsv_setting, "field 'mRsv'");
    return unbinder;
  }

  protected ActivityUnbinder<T> createUnbinder(T target) {
    return new ActivityUnbinder<>(target);
  }

  /**
   * Holds the target only until the first unbind; a second call finds it null and throws.
   */
  protected static class ActivityUnbinder<T extends com.galratra.android.activities.RecurringMettingSettingActivity> implements Unbinder {
    private T target;

    View backButtonView;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      this.target = null;
    }

    protected void releaseViews(T target) {
      target.mRecurringSw = null;
      // The listener is cleared through the saved view because mBackBtn is set to null on the next
      // line.
      backButtonView.setOnClickListener(null);
      target.mBackBtn = null;
      target.mRsv = null;
    }
  }
}
