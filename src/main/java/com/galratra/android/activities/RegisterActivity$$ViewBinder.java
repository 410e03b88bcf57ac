/*
 * Wires RegisterActivity's annotated view fields to the views in its layout, and undoes that
 * wiring later. bind finds each required view by id through the Finder, casts it to the field's
 * type and assigns it. For the back, sign-up and web-back views, bind also installs a listener
 * that forwards clicks to target.onClick. Those three views are kept in the BindingUnbinder that
 * bind returns. Calling unbind on it once removes their listeners and nulls every bound field on
 * the activity.
 */
package com.galratra.android.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;
import com.galratra.android.view.ClearEditText;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so that each clickable view can be recorded in it as soon as
    // it is found.
    BindingUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string goes into the exception the Finder raises when the id is missing, so
    // it names both the field and the method that need this view.
    view = finder.findRequiredView(source, R.id.tv_back, "field 'registerBack' and method 'onClick'");
    target.registerBack = finder.castView(view, R.id.tv_back, "field 'registerBack'");
    unbinder.registerBackView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before it calls doClick, which
    // hands the view to the activity's shared onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handler are cast and assigned in one step, and they get no unbinder
    // entry because no listener has to be detached from them.
    target.registerEmail = finder.castView(finder.findRequiredView(source, R.id.et_email, "field 'registerEmail'"), R.id.et_email, "field 'registerEmail'");
    view = finder.findRequiredView(source, R.id.tv_signup, "field 'registerSignup' and method 'onClick'");
    target.registerSignup = finder.castView(view, R.id.tv_signup, "field 'registerSignup'");
    unbinder.registerSignupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.registerTerms = finder.castView(finder.findRequiredView(source, R.id.register_terms, "field 'registerTerms'"), R.id.register_terms, "field 'registerTerms'");
    view = finder.findRequiredView(source, R.id.register_web_back, "field 'registerWebBack' and method 'onClick'");
    target.registerWebBack = finder.castView(view, R.id.register_web_back, "field 'registerWebBack'");
    unbinder.registerWebBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.registerWebTitle = finder.castView(finder.findRequiredView(source, R.id.register_web_title, "field 'registerWebTitle'"), R.id.register_web_title, "field 'registerWebTitle'");
    target.registerWebContent = finder.castView(finder.findRequiredView(source, R.id.register_web_content, "field 'registerWebContent'"), R.id.register_web_content, "field 'registerWebContent'");
    target.registerContentLayout = finder.castView(finder.findRequiredView(source, R.id.register_content_layout, "field 'registerContentLayout'"), R.id.register_content_layout, "field 'registerContentLayout'");
    target.registerWebLayout = finder.castView(finder.findRequiredView(source, R.id.register_web_layout, "field 'registerWebLayout'"), R.id.register_web_layout, "field 'registerWebLayout'");
    return unbinder;
  }

  /**
   * This method is protected so that a subclass binder can return its own BindingUnbinder
   * subclass.
   */
  protected BindingUnbinder<T> createUnbinder(T target) {
    return new BindingUnbinder<T>(target);
  }

  /**
   * Holds the activity until unbind runs, plus the three views whose listeners bind installed.
   */
  protected static class BindingUnbinder<T extends RegisterActivity> implements Unbinder {
    private T activity;

    View registerBackView;

    View registerSignupView;

    View registerWebBackView;

    protected BindingUnbinder(T target) {
      this.activity = target;
    }

    @Override
    public final void unbind() {
      // A null activity marks an unbinder that has already been used, so a second unbind fails.
      // activity is cleared only after clearBindings returns.
      if (activity == null) throw new IllegalStateException("Bindings already cleared.");
      clearBindings(activity);
      activity = null;
    }

    protected void clearBindings(T target) {
      // Listeners are removed through the stored views rather than through target's fields,
      // because those fields are nulled in this same pass.
      registerBackView.setOnClickListener(null);
      target.registerBack = null;
      target.registerEmail = null;
      registerSignupView.setOnClickListener(null);
      target.registerSignup = null;
      target.registerTerms = null;
      registerWebBackView.setOnClickListener(null);
      target.registerWebBack = null;
      target.registerWebTitle = null;
      target.registerWebContent = null;
      target.registerContentLayout = null;
      target.registerWebLayout = null;
    }
  }
}
