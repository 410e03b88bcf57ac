/*
 * Binds the edit-profile screen's views to the activity's fields and sends taps on the back and
 * save buttons to the activity's onClick. bind looks up each required view in the source by id,
 * casts it into the matching activity field, and attaches debouncing click listeners to the two
 * buttons. It returns an unbinder that keeps those two button views, so unbind can detach their
 * listeners and then null all eight bound fields. Each unbinder can be unbound only once.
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
import com.galratra.android.view.OldColorCircleView;

public class EditUserInfoActivity$$ViewBinder<T extends EditUserInfoActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    ActivityUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent, and the description string names the field and
    // method so that the failure points at this binding.
    view = finder.findRequiredView(source, R.id.userinfoedit_back, "field 'userinfoeditBack' and method 'onClick'");
    target.userinfoeditBack = finder.castView(view, R.id.userinfoedit_back, "field 'userinfoeditBack'");
    // The raw view is stored in the unbinder so unbind can remove this listener without reading
    // the activity field.
    unbinder.backButtonView = view;
    // Butter Knife's debouncing listener filters rapid repeat taps, so a burst of taps reaches
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.pdataIcon = finder.castView(finder.findRequiredView(source, R.id.pdata_icon, "field 'pdataIcon'"), R.id.pdata_icon, "field 'pdataIcon'");
    target.pdataFirstname = finder.castView(finder.findRequiredView(source, R.id.pdata_firstname, "field 'pdataFirstname'"), R.id.pdata_firstname, "field 'pdataFirstname'");
    target.pdataLastname = finder.castView(finder.findRequiredView(source, R.id.pdata_lastname, "field 'pdataLastname'"), R.id.pdata_lastname, "field 'pdataLastname'");
    target.pdataAccount = finder.castView(finder.findRequiredView(source, R.id.pdata_account, "field 'pdataAccount'"), R.id.pdata_account, "field 'pdataAccount'");
    view = finder.findRequiredView(source, R.id.userinfoedit_save, "field 'userinfoeditSave' and method 'onClick'");
    target.userinfoeditSave = finder.castView(view, R.id.userinfoedit_save, "field 'userinfoeditSave'");
    unbinder.saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.pdataFirstnameError = finder.castView(finder.findRequiredView(source, R.id.pdata_firstname_error, "field 'pdataFirstnameError'"), R.id.pdata_firstname_error, "field 'pdataFirstnameError'");
    target.pdataLastnameError = finder.castView(finder.findRequiredView(source, R.id.pdata_lastname_error, "field 'pdataLastnameError'"), R.id.pdata_lastname_error, "field 'pdataLastnameError'");
    return unbinder;
  }

  /**
   * Protected, so a subclass binder can supply its own unbinder subclass.
   */
  protected ActivityUnbinder<T> createUnbinder(T target) {
    return new ActivityUnbinder<T>(target);
  }

  /**
   * Holds the bound activity from bind until unbind, plus the two views that carry click
   * listeners.
   */
  protected static class ActivityUnbinder<T extends EditUserInfoActivity> implements Unbinder {
    private T activity;

    View backButtonView;

    View saveButtonView;

    protected ActivityUnbinder(T activity) {
      this.activity = activity;
    }

    /**
     * A second call throws, because activity is set to null after the first unbindFields.
     */
    @Override public final void unbind() {
      if (activity == null) throw new IllegalStateException("Bindings already cleared.");
      unbindFields(activity);
      activity = null;
    }

    /**
     * Click listeners are removed through the stored views, and then each field the binder set is
     * cleared.
     */
    protected void unbindFields(T activity) {
      backButtonView.setOnClickListener(null);
      activity.userinfoeditBack = null;
      activity.pdataIcon = null;
      activity.pdataFirstname = null;
      activity.pdataLastname = null;
      activity.pdataAccount = null;
      saveButtonView.setOnClickListener(null);
      activity.userinfoeditSave = null;
      activity.pdataFirstnameError = null;
      activity.pdataLastnameError = null;
    }
  }
}
