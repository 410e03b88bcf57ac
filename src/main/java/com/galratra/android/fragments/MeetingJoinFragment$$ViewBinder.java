/*
 * Binds the join screen's views to a MeetingJoinFragment's fields and click handler, and can undo
 * that binding later. bind looks up each required view by id in source and casts it into the
 * matching target field. It sends clicks on the join button and the root layout through debouncing
 * listeners to target.onClick. It returns a ViewUnbinder that remembers those two views. Calling
 * unbind once nulls the fields and detaches both listeners. A second call throws, because the
 * first call clears the target reference.
 */
package com.galratra.android.fragments;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class MeetingJoinFragment$$ViewBinder<T extends MeetingJoinFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that each view that gets a listener can be
    // recorded on it as soon as it is found.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string goes into the error that ButterKnife raises when the id is absent or
    // the view has the wrong type.
    view = finder.findRequiredView(source, R.id.et_meeting_id, "field 'mMeetingIdEt'");
    target.mMeetingIdEt = finder.castView(view, R.id.et_meeting_id, "field 'mMeetingIdEt'");
    view = finder.findRequiredView(source, R.id.et_meeting_name, "field 'mMeetingNameEt'");
    target.mMeetingNameEt = finder.castView(view, R.id.et_meeting_name, "field 'mMeetingNameEt'");
    view = finder.findRequiredView(source, R.id.et_email, "field 'mEmailEt'");
    target.mEmailEt = finder.castView(view, R.id.et_email, "field 'mEmailEt'");
    view = finder.findRequiredView(source, R.id.til_meeting_id, "field 'mIdTil'");
    target.mIdTil = finder.castView(view, R.id.til_meeting_id, "field 'mIdTil'");
    view = finder.findRequiredView(source, R.id.til_meeting_name, "field 'mMeetingNameTil'");
    target.mMeetingNameTil = finder.castView(view, R.id.til_meeting_name, "field 'mMeetingNameTil'");
    view = finder.findRequiredView(source, R.id.til_email, "field 'mEmailTil'");
    target.mEmailTil = finder.castView(view, R.id.til_email, "field 'mEmailTil'");
    view = finder.findRequiredView(source, R.id.tv_meeting_join, "field 'mJoinTv' and method 'onClick'");
    target.mJoinTv = finder.castView(view, R.id.tv_meeting_join, "field 'mJoinTv'");
    // The view is kept separately because releaseViews nulls mJoinTv but still has to detach this
    // listener.
    unbinder.joinView = view;
    // ButterKnife's debouncing listener ignores a second click that arrives before the first one's
    // posted reset has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The root layout has no field, so this unbinder reference is the only way to reach it again
    // at unbind time.
    view = finder.findRequiredView(source, R.id.layout_root, "method 'onClick'");
    unbinder.rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends MeetingJoinFragment> implements Unbinder {
    private T target;

    View joinView;

    View rootView;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is cleared after the first unbind, so a repeated call lands here.
      if (target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }

      releaseViews(target);
      target = null;
    }

    /**
     * joinView and rootView were both set in bind before this unbinder was returned, so neither is
     * null here.
     */
    protected void releaseViews(T target) {
      target.mMeetingIdEt = null;
      target.mMeetingNameEt = null;
      target.mEmailEt = null;
      target.mIdTil = null;
      target.mMeetingNameTil = null;
      target.mEmailTil = null;
      joinView.setOnClickListener(null);
      target.mJoinTv = null;
      rootView.setOnClickListener(null);
    }
  }
}
