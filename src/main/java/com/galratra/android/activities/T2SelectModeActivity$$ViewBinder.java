/*
 * Binds the mode-selection screen's views into the activity's fields and sends clicks on three
 * views to the activity's OnClick method, each through a debouncing listener. The returned
 * unbinder keeps a reference to every clicked view, so unbind can detach their listeners and clear
 * the fields. Unbind works once; a second call throws IllegalStateException.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class T2SelectModeActivity$$ViewBinder<T extends T2SelectModeActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each clickable view can be recorded in it as soon as it is
    // bound.
    SelectModeUnbinder<T> unbinder = createUnbinder(target);
    target.mTimeInfoTc = finder.castView(finder.findRequiredView(source, R.id.tc_time_info, "field 'mTimeInfoTc'"), R.id.tc_time_info, "field 'mTimeInfoTc'");
    target.mDateInfoTv = finder.castView(finder.findRequiredView(source, R.id.tv_date_info, "field 'mDateInfoTv'"), R.id.tv_date_info, "field 'mDateInfoTv'");
    View view;
    // One lookup serves both the field and the click listener, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.iv_more, "field 'mMoreIv' and method 'OnClick'");
    target.mMoreIv = finder.castView(view, R.id.iv_more, "field 'mMoreIv'");
    // Kept so unbindViews can remove this listener later.
    unbinder.moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // ll_galratra and ll_mic get only a click listener and no field, so the unbinder's reference
    // is the only way back to them.
    view = finder.findRequiredView(source, R.id.ll_galratra, "method 'OnClick'");
    unbinder.galraTraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_mic, "method 'OnClick'");
    unbinder.micView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Subclasses can override this factory to supply their own unbinder.
   */
  protected SelectModeUnbinder<T> createUnbinder(T target) {
    return new SelectModeUnbinder<>(target);
  }

  /**
   * Holds the clicked views for as long as the binding lasts, because the activity fields alone do
   * not reference ll_galratra or ll_mic.
   */
  protected static class SelectModeUnbinder<T extends T2SelectModeActivity> implements Unbinder {
    private T target;

    View moreView;

    View galraTraView;

    View micView;

    protected SelectModeUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulling target after unbinding marks the binding as cleared, which makes a repeated call
     * fail.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * Clears the three fields and detaches the three listeners. The order does not matter because
     * each step touches a different view or field.
     */
    protected void unbindViews(T target) {
      target.mTimeInfoTc = null;
      target.mDateInfoTv = null;
      moreView.setOnClickListener(null);
      target.mMoreIv = null;
      galraTraView.setOnClickListener(null);
      micView.setOnClickListener(null);
    }
  }
}
