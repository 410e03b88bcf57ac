/*
 * Binds the registration screen's views into the activity's fields. The back, sign-up and web-back
 * views also get debouncing listeners that forward clicks to target.onClick. The email field,
 * terms text, web title and two layouts are bound as fields only. The returned unbinder holds the
 * three clickable views, so unbind can drop their listeners and null all eight fields.
 */
package com.galratra.android.activities;

import android.view.View;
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

public class T2RegisterActivity$$ViewBinder<T extends T2RegisterActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Created before any lookup so each clickable view can be recorded on it as soon as it is
    // found.
    T2RegisterActivity$$ViewBinder.RegisterUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A missing id makes findRequiredView throw, naming the field and method from this
    // description.
    view = finder.findRequiredView(source, R.id.tv_back, "field 'registerBack' and method 'onClick'");
    target.registerBack = finder.castView(view, R.id.tv_back, "field 'registerBack'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Lookup and cast are combined because a field-only view needs neither a listener nor a
    // reference on the unbinder.
    target.registerEmail = finder.castView(finder.findRequiredView(source, R.id.et_email, "field 'registerEmail'"), R.id.et_email, "field 'registerEmail'");
    view = finder.findRequiredView(source, R.id.tv_signup, "field 'registerSignup' and method 'onClick'");
    target.registerSignup = finder.castView(view, R.id.tv_signup, "field 'registerSignup'");
    unbinder.signupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.registerTerms = finder.castView(finder.findRequiredView(source, R.id.register_terms, "field 'registerTerms'"), R.id.register_terms, "field 'registerTerms'");
    view = finder.findRequiredView(source, R.id.register_web_back, "field 'registerWebBack' and method 'onClick'");
    target.registerWebBack = finder.castView(view, R.id.register_web_back, "field 'registerWebBack'");
    unbinder.webBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.registerWebTitle = finder.castView(finder.findRequiredView(source, R.id.register_web_title, "field 'registerWebTitle'"), R.id.register_web_title, "field 'registerWebTitle'");
    // The activity toggles between these two layouts when it shows or hides the web panel.
    target.registerContentLayout = finder.castView(finder.findRequiredView(source, R.id.register_content_layout, "field 'registerContentLayout'"), R.id.register_content_layout, "field 'registerContentLayout'");
    target.registerWebLayout = finder.castView(finder.findRequiredView(source, R.id.register_web_layout, "field 'registerWebLayout'"), R.id.register_web_layout, "field 'registerWebLayout'");
    return unbinder;
  }

  protected T2RegisterActivity$$ViewBinder.RegisterUnbinder<T> createUnbinder(T target) {
    return new T2RegisterActivity$$ViewBinder.RegisterUnbinder<T>(target);
  }

  protected static class RegisterUnbinder<T extends T2RegisterActivity> implements Unbinder {
    private T target;

    View backView;

    View signupView;

    View webBackView;

    protected RegisterUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is null after the first unbind, so a repeated call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }

    /**
     * Each listener removal is paired with its field. All eight fields end null, so the activity
     * must not use them after unbinding.
     */
    protected void unbindViews(T target) {
      backView.setOnClickListener(null);
      target.registerBack = null;
      target.registerEmail = null;
      signupView.setOnClickListener(null);
      target.registerSignup = null;
      target.registerTerms = null;
      webBackView.setOnClickListener(null);
      target.registerWebBack = null;
      target.registerWebTitle = null;
      target.registerContentLayout = null;
      target.registerWebLayout = null;
    }
  }
}
