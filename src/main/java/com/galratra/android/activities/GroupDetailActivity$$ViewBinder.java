/*
 * Binds GroupDetailActivity's view fields from the layout, wires its back and leave buttons to the
 * activity's onClick, and returns an unbinder that reverses this. bind looks up each required view
 * by id through the Finder and casts it into the target's field. It also records the two clickable
 * views in the unbinder so their listeners can be removed later.
 */
package com.galratra.android.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class GroupDetailActivity$$ViewBinder<T extends com.galratra.android.activities.GroupDetailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so bind can store the clickable views in it as it goes.
    // createUnbinder is the hook that chooses the unbinder's type.
    com.galratra.android.activities.GroupDetailActivity$$ViewBinder.ActivityUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string goes into the error that findRequiredView reports when the id is
    // absent from the layout, so a missing view stops binding instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.groupdetail_back, "field 'groupdetailBack' and method 'onClick'");
    target.groupdetailBack = finder.castView(view, R.id.groupdetail_back, "field 'groupdetailBack'");
    unbinder.backView = view;
    // Both buttons call the same target.onClick, which tells them apart by view id. The debouncing
    // listener drops rapid repeated clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.etGroupname = finder.castView(finder.findRequiredView(source, R.id.groupdetail_et_groupname, "field 'etGroupname'"), R.id.groupdetail_et_groupname, "field 'etGroupname'");
    target.tvGroupname = finder.castView(finder.findRequiredView(source, R.id.groupdetail_tv_groupname, "field 'tvGroupname'"), R.id.groupdetail_tv_groupname, "field 'tvGroupname'");
    target.membercount = finder.castView(finder.findRequiredView(source, R.id.groupdetail_membercount, "field 'membercount'"), R.id.groupdetail_membercount, "field 'membercount'");
    target.rvMemberPreview = finder.castView(finder.findRequiredView(source, R.id.groupdetail_rv_member_preview, "field 'rvMemberPreview'"), R.id.groupdetail_rv_member_preview, "field 'rvMemberPreview'");
    target.btnDelmember = finder.castView(finder.findRequiredView(source, R.id.groupdetail_delmember, "field 'btnDelmember'"), R.id.groupdetail_delmember, "field 'btnDelmember'");
    target.switchMute = finder.castView(finder.findRequiredView(source, R.id.groupdetail_switch_mute, "field 'switchMute'"), R.id.groupdetail_switch_mute, "field 'switchMute'");
    view = finder.findRequiredView(source, R.id.groupdetail_leave, "field 'btnLeave' and method 'onClick'");
    target.btnLeave = finder.castView(view, R.id.groupdetail_leave, "field 'btnLeave'");
    unbinder.leaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.editTextWraperLayout = finder.castView(finder.findRequiredView(source, R.id.groupdetail_editor_wraper, "field 'editTextWraperLayout'"), R.id.groupdetail_editor_wraper, "field 'editTextWraperLayout'");
    return unbinder;
  }

  protected com.galratra.android.activities.GroupDetailActivity$$ViewBinder.ActivityUnbinder<T> createUnbinder(
      T target) {
    return new com.galratra.android.activities.GroupDetailActivity$$ViewBinder.ActivityUnbinder<T>(target);
  }

  /**
   * Holds the target and the two views that got click listeners. unbind works only once: it nulls
   * target afterwards, and a second call throws.
   */
  protected static class ActivityUnbinder<T extends com.galratra.android.activities.GroupDetailActivity> implements Unbinder {
    private T target;

    View backView;

    View leaveView;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }

    /**
     * Clears the listeners on the back and leave views and nulls every field that bind set, so the
     * activity no longer refers to the views.
     */
    protected void releaseViews(T target) {
      backView.setOnClickListener(null);
      target.groupdetailBack = null;
      target.etGroupname = null;
      target.tvGroupname = null;
      target.membercount = null;
      target.rvMemberPreview = null;
      target.btnDelmember = null;
      target.switchMute = null;
      leaveView.setOnClickListener(null);
      target.btnLeave = null;
      target.editTextWraperLayout = null;
    }
  }
}
