/*
 * Looks up the contact edit screen's views in the given source and stores five of them in the
 * activity's fields. It routes clicks on five buttons to the activity's single onClick method,
 * which tells them apart by view id. The returned unbinder keeps each clickable view, so a later
 * unbind() can detach the listeners and clear the fields. unbind() succeeds once, and a second
 * call throws.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class ContactsInfoEditActivity$$ViewBinder<T extends ContactsInfoEditActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that each clickable view can be recorded on it
    // as soon as it is found.
    ActivityUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView takes a description naming the field or method, which it uses when
    // reporting a view that is absent from the layout.
    view = finder.findRequiredView(source, R.id.et_remark_name, "field 'mRemarkNameEt'");
    target.mRemarkNameEt = finder.castView(view, R.id.et_remark_name, "field 'mRemarkNameEt'");
    view = finder.findRequiredView(source, R.id.ll_operation, "field 'mOperationLl'");
    target.mOperationLl = finder.castView(view, R.id.ll_operation, "field 'mOperationLl'");
    view = finder.findRequiredView(source, R.id.btn_block, "field 'mBlockBtn' and method 'onClick'");
    target.mBlockBtn = finder.castView(view, R.id.btn_block, "field 'mBlockBtn'");
    // The raw view is kept apart from the target field so unbindViews can still clear its listener
    // after the field is set to null.
    unbinder.blockView = view;
    // DebouncingOnClickListener drops rapid repeated clicks, and all five listeners forward the
    // same view to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_unblock, "field 'mUnBlockBtn' and method 'onClick'");
    target.mUnBlockBtn = finder.castView(view, R.id.btn_unblock, "field 'mUnBlockBtn'");
    unbinder.unBlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'mDeleteBtn' and method 'onClick'");
    target.mDeleteBtn = finder.castView(view, R.id.btn_delete, "field 'mDeleteBtn'");
    unbinder.deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Back and save have no target field, so only the view is kept for clearing its listener.
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_save, "method 'onClick'");
    unbinder.saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected so that a subclass binder can return its own unbinder type.
   */
  protected ActivityUnbinder<T> createUnbinder(T target) {
    return new ActivityUnbinder<T>(target);
  }

  protected static class ActivityUnbinder<T extends ContactsInfoEditActivity> implements Unbinder {
    private T target;

    View blockView;

    View unBlockView;

    View deleteView;

    View backView;

    View saveView;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind() has already run; target is set to null only after the views
      // are cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    /**
     * Listeners are cleared through the stored views, because the matching target fields are set
     * to null at this point.
     */
    protected void unbindViews(T target) {
      target.mRemarkNameEt = null;
      target.mOperationLl = null;
      blockView.setOnClickListener(null);
      target.mBlockBtn = null;
      unBlockView.setOnClickListener(null);
      target.mUnBlockBtn = null;
      deleteView.setOnClickListener(null);
      target.mDeleteBtn = null;
      backView.setOnClickListener(null);
      saveView.setOnClickListener(null);
    }
  }
}
