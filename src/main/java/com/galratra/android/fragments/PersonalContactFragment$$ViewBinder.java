/*
 * Looks up each required view of the contact fragment's layout by id and stores it in the
 * fragment's fields, casting it when the field is not a plain View. Three of the views also get
 * debounced click listeners that forward to the fragment's onClick. The returned unbinder keeps
 * those three views so that unbind can detach their listeners and null every bound field. unbind
 * may run only once; a second call throws.
 */
package com.galratra.android.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class PersonalContactFragment$$ViewBinder<T extends com.galratra.android.fragments.PersonalContactFragment> implements ViewBinder<T> {
    /**
     * The description strings name the field, and the method where one exists, so that a missing
     * or wrongly typed view is reported against the member that needed it.
     */
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        ViewBinderUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.btn_float, "field 'mFloatBtn' and method 'onClick'");
        target.mFloatBtn = finder.castView(view, R.id.btn_float, "field 'mFloatBtn'");
        // Kept on the unbinder because clearReferences has to reach this view again to remove its
        // listener after the fragment's field is nulled.
        unbinder.floatView = view;
        // The debouncing listener drops a repeat click that arrives while an earlier one is still
        // being handled, so a double tap cannot open the menu twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onClick(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.vp_contact, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.vp_contact, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.tv_coming, "field 'mAllTv'");
        target.mAllTv = finder.castView(view, R.id.tv_coming, "field 'mAllTv'");
        view = finder.findRequiredView(source, R.id.tv_history, "field 'mGalratraTv'");
        target.mGalratraTv = finder.castView(view, R.id.tv_history, "field 'mGalratraTv'");
        view = finder.findRequiredView(source, R.id.v_coming_line, "field 'mAllLine'");
        // The field's type is View, so the found view is assigned without castView.
        target.mAllLine = view;
        view = finder.findRequiredView(source, R.id.v_history_line, "field 'mGalratraLine'");
        target.mGalratraLine = view;
        view = finder.findRequiredView(source, R.id.layout_coming, "field 'mAllLayout' and method 'onClick'");
        target.mAllLayout = view;
        unbinder.allLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onClick(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.layout_history, "field 'mGalratraLayout' and method 'onClick'");
        target.mGalratraLayout = view;
        unbinder.ezLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onClick(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.id_contacts_nonet, "field 'mNoNetLl'");
        target.mNoNetLl = finder.castView(view, R.id.id_contacts_nonet, "field 'mNoNetLl'");
        return unbinder;
      }

  /**
   * This is the one place the unbinder is built, and bind stores the three clickable views on
   * whatever it returns.
   */
  protected ViewBinderUnbinder<T> createUnbinder(T target) {
    return new ViewBinderUnbinder<>(target);
  }

  protected static class ViewBinderUnbinder<T extends com.galratra.android.fragments.PersonalContactFragment> implements Unbinder {
    private T target;

    View floatView;
    View allLayoutView;
    View ezLayoutView;

    protected ViewBinderUnbinder(T target) {
      this.target = target;
    }

    /**
     * target is nulled after the first call, so it doubles as the already-unbound flag.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearReferences(target);
      target = null;

    }

    /**
     * This depends on the three views saved by bind. Calling it on an unbinder that bind did not
     * fill would dereference null fields.
     */
    protected void clearReferences(T target) {
      floatView.setOnClickListener(null);
      target.mFloatBtn = null;
      target.mViewPager = null;
      target.mAllTv = null;
      target.mGalratraTv = null;
      target.mAllLine = null;
      target.mGalratraLine = null;
      allLayoutView.setOnClickListener(null);
      target.mAllLayout = null;
      ezLayoutView.setOnClickListener(null);
      target.mGalratraLayout = null;
      target.mNoNetLl = null;
    }
  }
}
