/*
 * Wires the personal data screen's views into PersonalDataActivity and later undoes that wiring.
 * bind looks up each required view by id in the source and casts it into the matching activity
 * field. For the four clickable views it stores the view in the unbinder and attaches a debouncing
 * listener that forwards to target.onClick. The returned PersonalDataViewsUnbinder keeps those
 * views and the target, so unbind can detach the listeners and null every field exactly once.
 */
package com.galratra.android.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class PersonalDataActivity$$ViewBinder<T extends PersonalDataActivity> implements ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout missing any of these ids fails here with the
   * description string naming the field, instead of leaving a null field behind.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    PersonalDataActivity$$ViewBinder.PersonalDataViewsUnbinder<T> viewBinding = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.pinfo_back, "field 'pinfoBack' and method 'onClick'");
    target.pinfoBack = finder.castView(view, R.id.pinfo_back, "field 'pinfoBack'");
    viewBinding.pinfoBackView = view;
    // All four listeners call the same target.onClick with the clicked view, so the activity tells
    // the buttons apart by view id; DebouncingOnClickListener filters rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pinfo_logout, "field 'pinfoLogout' and method 'onClick'");
    target.pinfoLogout = finder.castView(view, R.id.pinfo_logout, "field 'pinfoLogout'");
    viewBinding.pinfoLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pdata_icon, "field 'pdataIcon'");
    target.pdataIcon = finder.castView(view, R.id.pdata_icon, "field 'pdataIcon'");
    view = finder.findRequiredView(source, R.id.pdata_name, "field 'pdataName'");
    target.pdataName = finder.castView(view, R.id.pdata_name, "field 'pdataName'");
    view = finder.findRequiredView(source, R.id.pdata_account, "field 'pdataAccount'");
    target.pdataAccount = finder.castView(view, R.id.pdata_account, "field 'pdataAccount'");
    view = finder.findRequiredView(source, R.id.personal_info_update_passwd, "field 'btnUpdatePasswd' and method 'onClick'");
    target.btnUpdatePasswd = finder.castView(view, R.id.personal_info_update_passwd, "field 'btnUpdatePasswd'");
    viewBinding.updatePasswdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pdata_account_layout, "field 'accountLayout' and method 'onClick'");
    // accountLayout is declared as a plain View, so it needs no cast.
    target.accountLayout = view;
    viewBinding.accountLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return viewBinding;
  }

  protected PersonalDataActivity$$ViewBinder.PersonalDataViewsUnbinder<T> createUnbinder(
      T target) {
    return new PersonalDataActivity$$ViewBinder.PersonalDataViewsUnbinder<T>(target);
  }

  /**
   * Holds only the views that got listeners; the other bound fields have nothing to detach, so
   * unbindViews just nulls them on the target.
   */
  protected static class PersonalDataViewsUnbinder<T extends PersonalDataActivity> implements Unbinder {
    View pinfoBackView;

    View pinfoLogoutView;

    View updatePasswdView;

    View accountLayoutView;

    private T target;

    protected PersonalDataViewsUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled after the first unbind, so a second call throws instead of touching an
      // activity whose fields are already cleared.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    protected void unbindViews(T target) {
      // Each listener is removed before its field is cleared, so these views stop holding
      // anonymous listeners that reference the activity.
      pinfoBackView.setOnClickListener(null);
      target.pinfoBack = null;

      pinfoLogoutView.setOnClickListener(null);
      target.pinfoLogout = null;

      target.pdataIcon = null;
      target.pdataName = null;
      target.pdataAccount = null;

      updatePasswdView.setOnClickListener(null);
      target.btnUpdatePasswd = null;

      accountLayoutView.setOnClickListener(null);
      target.accountLayout = null;
    }
  }
}
