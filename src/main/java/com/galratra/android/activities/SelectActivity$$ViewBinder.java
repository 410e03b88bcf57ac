/*
 * Binds SelectActivity's layout views to its fields and sends their clicks to its single OnClick
 * method. bind looks up each view by resource id in the source through the Finder, casts it to the
 * field's type and assigns it straight to the target, so those fields must stay non-private and in
 * this package. Nine clickable views also get a debouncing listener, and each one is stored on a
 * ViewUnbinder so that unbind can later detach that listener. Call bind first; unbind may run once
 * per returned Unbinder, and a second call throws.
 */
package com.galratra.android.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

/**
 * Generic over T so the same bindings serve SelectActivity and any subclass of it.
 */
public class SelectActivity$$ViewBinder<T extends SelectActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // createUnbinder is an overridable hook, so a subclass of this binder can return its own
    // ViewUnbinder that clears extra bindings.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    // Reused as scratch for each clickable view, because that view is needed three times: for the
    // cast, for the unbinder and for the listener.
    View view;
    // findRequiredView fails if the id is absent from the source, so a layout that lacks any of
    // these ids breaks binding at this point; the description string names the field in that
    // error.
    target.mSelectRootLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_select_root, "field 'mSelectRootLayout'"), R.id.layout_select_root, "field 'mSelectRootLayout'");
    target.mMainLoginTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_select_login, "field 'mMainLoginTv'"), R.id.tv_select_login, "field 'mMainLoginTv'");
    target.mMainMeetingJoinTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_select_join_meeting, "field 'mMainMeetingJoinTv'"), R.id.tv_select_join_meeting, "field 'mMainMeetingJoinTv'");
    // The description names both the field and the click method, so an error for a missing view
    // points at both bindings.
    view = (View) finder.findRequiredView(source, R.id.select_signup, "field 'select_signup' and method 'OnClick'");
    target.select_signup = (TextView) finder.castView(view, R.id.select_signup, "field 'select_signup'");
    // The raw View is kept so that unbindViews can still remove the listener after the field on
    // the target has been nulled.
    unbinder.signUpView = view;
    // Each listener passes the clicked view to target.OnClick, which branches on the view id, so
    // all nine views share one handler; the debouncing base class drops a repeat click that
    // arrives before the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.select_more, "field 'select_more' and method 'OnClick'");
    target.select_more = (TextView) finder.castView(view, R.id.select_more, "field 'select_more'");
    unbinder.moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.mMainWebinarJoinTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_select_join_webinar, "field 'mMainWebinarJoinTv'"), R.id.tv_select_join_webinar, "field 'mMainWebinarJoinTv'");
    view = (View) finder.findRequiredView(source, R.id.btn_home, "field 'mHomeBtn' and method 'OnClick'");
    target.mHomeBtn = (ImageButton) finder.castView(view, R.id.btn_home, "field 'mHomeBtn'");
    unbinder.homeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_login, "field 'mLoginBtn' and method 'OnClick'");
    target.mLoginBtn = (ImageButton) finder.castView(view, R.id.btn_login, "field 'mLoginBtn'");
    unbinder.loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_meeting, "field 'mMeetingBtn' and method 'OnClick'");
    target.mMeetingBtn = (ImageButton) finder.castView(view, R.id.btn_meeting, "field 'mMeetingBtn'");
    unbinder.meetingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_webinar, "field 'mWebinarBtn' and method 'OnClick'");
    target.mWebinarBtn = (ImageButton) finder.castView(view, R.id.btn_webinar, "field 'mWebinarBtn'");
    unbinder.webinarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.mMainBgLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_main_bg, "field 'mMainBgLayout'"), R.id.layout_main_bg, "field 'mMainBgLayout'");
    target.mMainLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_main, "field 'mMainLayout'"), R.id.layout_main, "field 'mMainLayout'");
    target.mMainOptLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_main_opt, "field 'mMainOptLayout'"), R.id.layout_main_opt, "field 'mMainOptLayout'");
    target.mMenuLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_menu, "field 'mMenuLayout'"), R.id.layout_menu, "field 'mMenuLayout'");
    target.mMenuFragmentContainerLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_menu_fragment_container, "field 'mMenuFragmentContainerLayout'"), R.id.layout_menu_fragment_container, "field 'mMenuFragmentContainerLayout'");
    target.mMenuOptLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_menu_opt, "field 'mMenuOptLayout'"), R.id.layout_menu_opt, "field 'mMenuOptLayout'");
    target.mMenuBgLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_menu_bg, "field 'mMenuBgLayout'"), R.id.layout_menu_bg, "field 'mMenuBgLayout'");
    // This layout has no field on the target; it is bound only as a click source, so the unbinder
    // is the only holder of the reference.
    view = (View) finder.findRequiredView(source, R.id.layout_meeting_join, "method 'OnClick'");
    unbinder.meetingJoinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.layout_webinar_join, "method 'OnClick'");
    unbinder.webinarJoinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.layout_login, "method 'OnClick'");
    unbinder.loginJoinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // The returned unbinder holds the target until unbind is called.
    return unbinder;
  }

  /**
   * Protected so that subclasses of the binder can substitute a ViewUnbinder subclass.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  /**
   * Keeps the target and the nine clickable views that bind wired up, so their listeners can be
   * removed and the target's fields cleared.
   */
  protected static class ViewUnbinder<T extends SelectActivity> implements Unbinder {
    /**
     * Non-null from construction until the first unbind; being null is what marks the bindings as
     * cleared.
     */
    private T target;

    View signUpView;

    View moreView;

    View homeView;

    View loginView;

    View meetingView;

    View webinarView;

    View meetingJoinView;

    View webinarJoinView;

    View loginJoinView;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call throws here instead of clearing fields on a target that was already
      // released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      // Dropping the target releases this unbinder's reference to the activity and makes any later
      // unbind call throw.
      target = null;
    }

    /**
     * Listeners are removed through the stored views, not through the target's fields, because
     * three of the clickable layouts have no field at all.
     */
    protected void unbindViews(T target) {
      target.mSelectRootLayout = null;
      target.mMainLoginTv = null;
      target.mMainMeetingJoinTv = null;
      signUpView.setOnClickListener(null);
      target.select_signup = null;
      moreView.setOnClickListener(null);
      target.select_more = null;
      target.mMainWebinarJoinTv = null;
      homeView.setOnClickListener(null);
      target.mHomeBtn = null;
      loginView.setOnClickListener(null);
      target.mLoginBtn = null;
      meetingView.setOnClickListener(null);
      target.mMeetingBtn = null;
      webinarView.setOnClickListener(null);
      target.mWebinarBtn = null;
      target.mMainBgLayout = null;
      target.mMainLayout = null;
      target.mMainOptLayout = null;
      target.mMenuLayout = null;
      target.mMenuFragmentContainerLayout = null;
      target.mMenuOptLayout = null;
      target.mMenuBgLayout = null;
      meetingJoinView.setOnClickListener(null);
      webinarJoinView.setOnClickListener(null);
      loginJoinView.setOnClickListener(null);
    }
  }
}
