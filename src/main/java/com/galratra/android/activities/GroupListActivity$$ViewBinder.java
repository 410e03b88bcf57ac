/*
 * Connects GroupListActivity's annotated fields and its click handler to the inflated layout, and
 * undoes that connection later. bind looks up each required view by id and casts it into the
 * matching field. For the back and create buttons it also installs a debounced listener that
 * forwards to target.onClick. Those two views are kept on the returned ViewUnbinder because unbind
 * needs them to detach the listeners.
 */
package com.galratra.android.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class GroupListActivity$$ViewBinder<T extends GroupListActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created first so the two clickable views can be recorded on it as they are found.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.grouplist_back, "field 'grouplistBack' and method 'onClick'");
    target.grouplistBack = finder.castView(view, R.id.grouplist_back, "field 'grouplistBack'");
    unbinder.backView = view;
    // DebouncingOnClickListener calls doClick, which hands the clicked view to the activity's
    // single onClick; the activity tells the buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.grouplist_create, "field 'grouplistCreate' and method 'onClick'");
    target.grouplistCreate = finder.castView(view, R.id.grouplist_create, "field 'grouplistCreate'");
    unbinder.createView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These three views get no listeners, so they are only assigned to fields and not stored on
    // the unbinder.
    view = finder.findRequiredView(source, R.id.grouplist_list, "field 'rvGrouplist'");
    target.rvGrouplist = finder.castView(view, R.id.grouplist_list, "field 'rvGrouplist'");
    view = finder.findRequiredView(source, R.id.grouplist_swiprefresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.grouplist_swiprefresh, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.id_activity_group_emptyview, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.id_activity_group_emptyview, "field 'emptyView'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends GroupListActivity> implements Unbinder {
    private T target;

    View backView;

    View createView;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Nulling target after the first unbind makes a second call fail with IllegalStateException
      // instead of touching the activity again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    protected void unbindViews(T target) {
      // Listeners are removed through the stored views, because the matching target fields are
      // nulled right after.
      backView.setOnClickListener(null);
      target.grouplistBack = null;
      createView.setOnClickListener(null);
      target.grouplistCreate = null;
      target.rvGrouplist = null;
      target.swipeRefreshLayout = null;
      target.emptyView = null;
    }
  }
}
