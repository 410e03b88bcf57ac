/*
 * Connects a WebinarJoinFragment to its inflated layout. bind finds each required view by resource
 * id and casts it into the matching field of the target. Clicks on the root layout and on the join
 * text are routed to the fragment's onClick through debouncing listeners. Those two views are also
 * kept in a FragmentUnbinder, which bind returns so the fragment can later detach the listeners
 * and null every bound field in one call. Each bind allows one unbind; a second unbind throws.
 */
package com.galratra.android.fragments;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class WebinarJoinFragment$$ViewBinder<T extends WebinarJoinFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    FragmentUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string only feeds the error message raised when the id is missing from the
    // source. findRequiredView throws rather than returning null, so either every field below is
    // set or binding stops.
    view = finder.findRequiredView(source, R.id.layout_root, "field 'mRootLayout' and method 'onClick'");
    target.mRootLayout = finder.castView(view, R.id.layout_root, "field 'mRootLayout'");
    // Kept here so releaseViews can still reach the view to remove its listener, even though that
    // method also nulls the target's field.
    unbinder.rootView = view;
    // Taps reach the fragment's onClick through the debouncing wrapper, which collapses rapid
    // repeated taps into one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mIdEt = finder.castView(finder.findRequiredView(source, R.id.et_webinar_id, "field 'mIdEt'"), R.id.et_webinar_id, "field 'mIdEt'");
    target.mFirstNameEt = finder.castView(finder.findRequiredView(source, R.id.et_first_name, "field 'mFirstNameEt'"), R.id.et_first_name, "field 'mFirstNameEt'");
    target.mLastNameEt = finder.castView(finder.findRequiredView(source, R.id.et_last_name, "field 'mLastNameEt'"), R.id.et_last_name, "field 'mLastNameEt'");
    target.mEmailEt = finder.castView(finder.findRequiredView(source, R.id.et_email, "field 'mEmailEt'"), R.id.et_email, "field 'mEmailEt'");
    target.mCodeEt = finder.castView(finder.findRequiredView(source, R.id.et_webinar_code, "field 'mCodeEt'"), R.id.et_webinar_code, "field 'mCodeEt'");
    target.mRegisterTv = finder.castView(finder.findRequiredView(source, R.id.tv_register, "field 'mRegisterTv'"), R.id.tv_register, "field 'mRegisterTv'");
    target.mIdTil = finder.castView(finder.findRequiredView(source, R.id.til_webinar_id, "field 'mIdTil'"), R.id.til_webinar_id, "field 'mIdTil'");
    target.mFirstNameTil = finder.castView(finder.findRequiredView(source, R.id.til_first_name, "field 'mFirstNameTil'"), R.id.til_first_name, "field 'mFirstNameTil'");
    target.mLastNameTil = finder.castView(finder.findRequiredView(source, R.id.til_last_name, "field 'mLastNameTil'"), R.id.til_last_name, "field 'mLastNameTil'");
    target.mEmailTil = finder.castView(finder.findRequiredView(source, R.id.til_email, "field 'mEmailTil'"), R.id.til_email, "field 'mEmailTil'");
    target.mCodeTil = finder.castView(finder.findRequiredView(source, R.id.til_webinar_code, "field 'mCodeTil'"), R.id.til_webinar_code, "field 'mCodeTil'");
    view = finder.findRequiredView(source, R.id.tv_webinar_join, "field 'mJoinTv' and method 'onClick'");
    target.mJoinTv = finder.castView(view, R.id.tv_webinar_join, "field 'mJoinTv'");
    // Same reason as rootView: the listener on the join view has to be removed at unbind time.
    unbinder.joinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Overridable factory, so a subclass of this binder can return its own FragmentUnbinder whose
   * releaseViews clears extra fields.
   */
  protected FragmentUnbinder<T> createUnbinder(T target) {
    return new FragmentUnbinder<>(target);
  }

  /**
   * Holds the fragment until unbind. A null target marks an unbinder that has already been used.
   */
  protected static class FragmentUnbinder<T extends WebinarJoinFragment> implements Unbinder {
    private T target;

    View rootView;

    View joinView;

    protected FragmentUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind finds target null and fails here instead of clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }

    /**
     * Listeners are removed as well as fields nulled, so the views no longer hold anonymous
     * listeners that captured the fragment.
     */
    protected void releaseViews(T target) {
      rootView.setOnClickListener(null);
      target.mRootLayout = null;
      target.mIdEt = null;
      target.mFirstNameEt = null;
      target.mLastNameEt = null;
      target.mEmailEt = null;
      target.mCodeEt = null;
      target.mRegisterTv = null;
      target.mIdTil = null;
      target.mFirstNameTil = null;
      target.mLastNameTil = null;
      target.mEmailTil = null;
      target.mCodeTil = null;
      joinView.setOnClickListener(null);
      target.mJoinTv = null;
    }
  }
}
