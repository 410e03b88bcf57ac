/*
 * Puts the three views the screen needs into the activity's fields and returns an Unbinder that
 * sets them back to null. bind looks up each view by id in the source and casts it to the field's
 * type. The Unbinder holds the target until unbind is called once.
 */
package com.galratra.android.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class NewFriendsActivity$$ViewBinder<T extends NewFriendsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is made before any lookup and keeps the target that unbind will clear later.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.newfriends_back, "field 'btnBack'");
    target.btnBack = (ImageButton) finder.castView(view, R.id.newfriends_back, "field 'btnBack'");
    view = finder.findRequiredView(source, R.id.id_newfriends_swipe_target, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.id_newfriends_swipe_target, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.id_newfriends_swipeRefreshLayout, "field 'mRefreshLayout'");
    target.mRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.id_newfriends_swipeRefreshLayout, "field 'mRefreshLayout'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends NewFriendsActivity> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call finds target null and throws, so each unbinder can be released only
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Resets the same three fields that bind assigned.
     */
    protected void clearViews(T target) {
      target.btnBack = null;
      target.mRecyclerView = null;
      target.mRefreshLayout = null;
    }
  }
}
