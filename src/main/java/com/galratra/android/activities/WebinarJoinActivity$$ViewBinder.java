/*
 * Butter Knife binding for WebinarJoinActivity: bind looks up the required tv_back view, keeps it
 * in the unbinder and forwards its debounced clicks to target.OnClick; unbind removes that
 * listener and drops the target.
 */
package com.galratra.android.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class WebinarJoinActivity$$ViewBinder<T extends com.galratra.android.activities.WebinarJoinActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    JoinActivityUnbinder<T> provider = createUnbinder(target);

    // findRequiredView fails when tv_back is absent from the layout, and the description string
    // names the OnClick method in that error.
    provider.tvBack = finder.findRequiredView(source, R.id.tv_back, "method 'OnClick'");
    ((View) provider.tvBack).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    return provider;
  }

  protected JoinActivityUnbinder<T> createUnbinder(T target) {
    return new JoinActivityUnbinder<T>(target);
  }

  protected static class JoinActivityUnbinder<T extends com.galratra.android.activities.WebinarJoinActivity> implements Unbinder {
    private T target;

    View tvBack;

    protected JoinActivityUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws, because target is set to null after the first unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    protected void unbindViews(T target) {
      ((View) tvBack).setOnClickListener(null);
    }
  }
}
