/*
 * Ties DisplayRangeSetActivity's annotated fields and its click handler to views in the inflated
 * layout. bind looks up the back button, the CropImageView preview and its container by id, stores
 * them in the activity, and forwards back-button clicks, together with the clicked view, to
 * onClick(View). The returned unbinder removes that listener and clears the fields, and it can run
 * only once after bind.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;
import com.galratra.android.view.CropImageView;

public class DisplayRangeSetActivity$$ViewBinder<T extends DisplayRangeSetActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted text if the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.displayrangeset_back, "field 'displayrangesetBack' and method 'onClick'");
    target.displayrangesetBack = finder.castView(view, R.id.displayrangeset_back, "field 'displayrangesetBack'");
    // Kept so unbindViews can remove the listener from the back button.
    unbinder.rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The clicked view is passed on because the activity's onClick switches on its id.
        target.onClick(p0);
      }
    });
    target.previewImage = finder.castView(finder.findRequiredView(source, R.id.displayrangeset_preview, "field 'previewImage'"), R.id.displayrangeset_preview, "field 'previewImage'");
    target.previewContainer = finder.castView(finder.findRequiredView(source, R.id.displayrangeset_preview_container, "field 'previewContainer'"), R.id.displayrangeset_preview_container, "field 'previewContainer'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends DisplayRangeSetActivity> implements Unbinder {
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
      rootView.setOnClickListener(null);
      target.displayrangesetBack = null;
      target.previewImage = null;
      target.previewContainer = null;
    }
  }
}
