/*
 * Binds a PersonalWebinarFragment's view fields by resource id and routes clicks from three of
 * those views to its OnClick method. It returns an unbinder that reverses the binding. Every field
 * is filled inside bind, so a missing or wrongly typed view fails there rather than later. The
 * unbinder keeps its own references to the clickable views because their fragment fields are
 * nulled on unbind. unbind must follow bind and may run only once.
 */
package com.galratra.android.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class PersonalWebinarFragment$$ViewBinder<T extends PersonalWebinarFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Created first so each clickable view can be stored on it as it is found; createUnbinder is
    // the hook a subclass can override to supply its own unbinder.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView(finder.findRequiredView(source, R.id.layout_refreshSrl, "field 'mSwipeRefreshLayout'"), R.id.layout_refreshSrl, "field 'mSwipeRefreshLayout'");
    target.mListView = (RecyclerView) finder.castView(finder.findRequiredView(source, R.id.rv_webinar_list, "field 'mListView'"), R.id.rv_webinar_list, "field 'mListView'");
    target.mListViewLayout = (ViewGroup) finder.castView(finder.findRequiredView(source, R.id.layout_webinar_list, "field 'mListViewLayout'"), R.id.layout_webinar_list, "field 'mListViewLayout'");
    target.mNoResultLayout = (ViewGroup) finder.castView(finder.findRequiredView(source, R.id.layout_webinar_no_result, "field 'mNoResultLayout'"), R.id.layout_webinar_no_result, "field 'mNoResultLayout'");
    View view;
    // The description names both the field and the click method, so a failure for this view
    // reports both bindings that depend on it.
    view = finder.findRequiredView(source, R.id.tv_webinar_more, "field 'mLearnMoreTv' and method 'OnClick'");
    target.mLearnMoreTv = (TextView) finder.castView(view, R.id.tv_webinar_more, "field 'mLearnMoreTv'");
    // Kept on the unbinder because target.mLearnMoreTv is cleared on unbind, after which the
    // listener could no longer be reached through the fragment.
    unbinder.learnMoreView = view;
    // All three clickable views share the fragment's single OnClick; the debouncing base class
    // drops rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_webinar_shedule, "field 'mScheduleBtn' and method 'OnClick'");
    target.mScheduleBtn = (Button) finder.castView(view, R.id.btn_webinar_shedule, "field 'mScheduleBtn'");
    unbinder.scheduleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_float, "field 'mFloatBtn' and method 'OnClick'");
    target.mFloatBtn = (ImageButton) finder.castView(view, R.id.btn_float, "field 'mFloatBtn'");
    unbinder.floatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends PersonalWebinarFragment> implements Unbinder {
    private T target;

    View learnMoreView;

    View scheduleView;

    View floatView;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks the unbinder as spent, so a second unbind throws instead of touching
      // fields that are already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      this.target = null;
    }

    protected void unbindViews(T target) {
      target.mSwipeRefreshLayout = null;
      target.mListView = null;
      target.mListViewLayout = null;
      target.mNoResultLayout = null;
      // Listeners are detached through the stored views, not the target's fields, so the views
      // stop calling back into the fragment after unbind.
      learnMoreView.setOnClickListener(null);
      target.mLearnMoreTv = null;
      scheduleView.setOnClickListener(null);
      target.mScheduleBtn = null;
      floatView.setOnClickListener(null);
      target.mFloatBtn = null;
    }
  }
}
