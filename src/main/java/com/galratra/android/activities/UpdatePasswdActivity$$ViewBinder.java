/*
 * Wires the password-change screen's views into an UpdatePasswdActivity and undoes that wiring
 * later. bind looks up six required views by id, stores them in the activity's fields and attaches
 * click forwarding to the back and done buttons. It returns a ViewUnbinder that keeps the two
 * clickable views, so unbind can detach their listeners and null every field in one pass; unbind
 * may run only once.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class UpdatePasswdActivity$$ViewBinder<T extends UpdatePasswdActivity> implements ViewBinder<T> {
  /**
   * Each view is found with findRequiredView and then cast to its field's type; each description
   * string names the field, and method where one is wired, that the lookup serves.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.updatepasswd_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = finder.castView(view, R.id.updatepasswd_back, "field 'btnBack'");
    // Kept in the unbinder because target.btnBack is nulled during unbind, yet this view's
    // listener must still be removed.
    unbinder.view1 = view;
    // Both buttons forward to the same target.onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.updatepasswd_done, "field 'btnDone' and method 'onClick'");
    target.btnDone = finder.castView(view, R.id.updatepasswd_done, "field 'btnDone'");
    unbinder.view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The remaining four views get no listeners, so the unbinder keeps no reference to them.
    view = finder.findRequiredView(source, R.id.updatepasswd_currpasswd, "field 'etCurrpasswd'");
    target.etCurrpasswd = finder.castView(view, R.id.updatepasswd_currpasswd, "field 'etCurrpasswd'");
    view = finder.findRequiredView(source, R.id.updatepasswd_currpasswderror, "field 'tvCurrpasswderror'");
    target.tvCurrpasswderror = finder.castView(view, R.id.updatepasswd_currpasswderror, "field 'tvCurrpasswderror'");
    view = finder.findRequiredView(source, R.id.updatepasswd_newpasswd, "field 'etNewpasswd'");
    target.etNewpasswd = finder.castView(view, R.id.updatepasswd_newpasswd, "field 'etNewpasswd'");
    view = finder.findRequiredView(source, R.id.updatepasswd_newpasswdwornglen, "field 'tvNewpasswdwornglen'");
    target.tvNewpasswdwornglen = finder.castView(view, R.id.updatepasswd_newpasswdwornglen, "field 'tvNewpasswdwornglen'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends UpdatePasswdActivity> implements Unbinder {
    private T target;

    View view1;

    View view2;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A null target marks an unbinder that was already used, so a second unbind fails instead of
      // touching released views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearBindings(target);
      target = null;
    }

    protected void clearBindings(T target) {
      view1.setOnClickListener(null);
      target.btnBack = null;
      view2.setOnClickListener(null);
      target.btnDone = null;
      target.etCurrpasswd = null;
      target.tvCurrpasswderror = null;
      target.etNewpasswd = null;
      target.tvNewpasswdwornglen = null;
    }
  }
}
