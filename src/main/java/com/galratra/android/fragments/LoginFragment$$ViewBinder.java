/*
 * Binds the login screen's views to a LoginFragment and wires its clickable views to the
 * fragment's OnClick, then returns an unbinder that undoes both. bind looks up each required view
 * in source by id and casts it into the matching target field. For clickable views it also stores
 * the view on the unbinder and attaches a debouncing listener that forwards the click. The
 * returned unbinder must be called once. It clears every field and listener it recorded, and a
 * second call throws.
 */
package com.galratra.android.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each clickable view can be stored on it as soon
    // as it is found; unbindViews later needs those references to remove the listeners.
    LoginFragmentUnbinder<T> unbinder = createUnbinder(target);
    target.mEmailEt = finder.castView(finder.findRequiredView(source, R.id.et_email, "field 'mEmailEt'"), R.id.et_email, "field 'mEmailEt'");
    target.mPasswordEt = finder.castView(finder.findRequiredView(source, R.id.et_password, "field 'mPasswordEt'"), R.id.et_password, "field 'mPasswordEt'");
    View view;
    // findRequiredView fails with the given description when the id is absent from source, so
    // every id bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.tv_forget, "field 'mForgetTv' and method 'OnClick'");
    target.mForgetTv = finder.castView(view, R.id.tv_forget, "field 'mForgetTv'");
    unbinder.forgetView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before calling doClick, so a
    // quick double tap reaches target.OnClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_login, "field 'mLoginTv' and method 'OnClick'");
    target.mLoginTv = finder.castView(view, R.id.tv_login, "field 'mLoginTv'");
    unbinder.loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_facebook, "field 'mFacebookIv' and method 'OnClick'");
    target.mFacebookIv = finder.castView(view, R.id.iv_facebook, "field 'mFacebookIv'");
    unbinder.facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_google, "field 'mGoogleIv' and method 'OnClick'");
    target.mGoogleIv = finder.castView(view, R.id.iv_google, "field 'mGoogleIv'");
    unbinder.googleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.mProgressBar = finder.castView(finder.findRequiredView(source, R.id.pb_loading, "field 'mProgressBar'"), R.id.pb_loading, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.tv_signup, "field 'mSignUpTv' and method 'OnClick'");
    target.mSignUpTv = finder.castView(view, R.id.tv_signup, "field 'mSignUpTv'");
    unbinder.signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.mThirdLoginLayout = finder.castView(finder.findRequiredView(source, R.id.layout_third_login, "field 'mThirdLoginLayout'"), R.id.layout_third_login, "field 'mThirdLoginLayout'");
    // layout_root has no field on the fragment, only a click handler, so the view is kept solely
    // on the unbinder for listener removal.
    view = finder.findRequiredView(source, R.id.layout_root, "method 'OnClick'");
    unbinder.rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * A protected factory, so a subclass binder can return its own unbinder type while reusing bind.
   */
  protected LoginFragmentUnbinder<T> createUnbinder(T target) {
    return new LoginFragmentUnbinder<>(target);
  }

  /**
   * Holds the target and every view that received a listener until unbind runs; a null target
   * doubles as the already-unbound marker.
   */
  protected static class LoginFragmentUnbinder<T extends LoginFragment> implements Unbinder {
    private T target;

    View forgetView;

    View loginView;

    View facebookView;

    View googleView;

    View signUpView;

    View rootView;

    protected LoginFragmentUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null after the first successful unbind, so a repeated call fails here
      // instead of touching the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * Nulls each bound field and removes each listener so the fragment keeps no view references
     * after unbinding; rootView has only a listener to remove.
     */
    protected void unbindViews(T target) {
      target.mEmailEt = null;
      target.mPasswordEt = null;
      forgetView.setOnClickListener(null);
      target.mForgetTv = null;
      loginView.setOnClickListener(null);
      target.mLoginTv = null;
      facebookView.setOnClickListener(null);
      target.mFacebookIv = null;
      googleView.setOnClickListener(null);
      target.mGoogleIv = null;
      target.mProgressBar = null;
      signUpView.setOnClickListener(null);
      target.mSignUpTv = null;
      target.mThirdLoginLayout = null;
      rootView.setOnClickListener(null);
    }
  }
}
