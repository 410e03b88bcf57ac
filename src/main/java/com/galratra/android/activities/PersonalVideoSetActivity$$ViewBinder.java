/*
 * Connects a PersonalVideoSetActivity to its layout. bind looks up four required views by id,
 * casts each into the matching target field, and hooks the back button to the target's onClick.
 * The returned unbinder keeps the target and the back-button view, so that one later unbind call
 * can null those fields and detach the listener.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class PersonalVideoSetActivity$$ViewBinder<T extends PersonalVideoSetActivity> implements ViewBinder<T> {

  /**
   * Each lookup passes a description string, which Finder uses to name the binding if the view
   * cannot be found or cast. Fields are assigned one after another, in this order.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    PersonalVideoSetActivityUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.set_switch_camera, "field 'setSwitchCamera'");
    target.setSwitchCamera = finder.castView(view, R.id.set_switch_camera, "field 'setSwitchCamera'");
    view = finder.findRequiredView(source, R.id.mc_switch_camera, "field 'mVideoResolutionLayout'");
    target.mVideoResolutionLayout = finder.castView(view, R.id.mc_switch_camera, "field 'mVideoResolutionLayout'");
    view = finder.findRequiredView(source, R.id.mc_tv_state, "field 'mVideoResolutionState'");
    target.mVideoResolutionState = finder.castView(view, R.id.mc_tv_state, "field 'mVideoResolutionState'");
    view = finder.findRequiredView(source, R.id.sw_bubble, "field 'mMsgBubble'");
    target.mMsgBubble = finder.castView(view, R.id.sw_bubble, "field 'mMsgBubble'");
    view = finder.findRequiredView(source, R.id.roomset_back, "method 'onClick'");
    // Kept on the unbinder because releaseViews needs this view to detach its listener, and the
    // activity holds no field for it.
    unbinder.backButton = view;
    // The debouncing listener filters rapid repeated taps before doClick reaches the target's
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {

        target.onClick();
      }
    });
    return unbinder;
  }

  /**
   * Protected factory, so a subclass binder can return its own unbinder type.
   */
  protected PersonalVideoSetActivityUnbinder<T> createUnbinder(T target) {
    return new PersonalVideoSetActivityUnbinder<T>(target);
  }

  protected static class PersonalVideoSetActivityUnbinder<T extends PersonalVideoSetActivity> implements Unbinder {
    private T target;

    View backButton;

    protected PersonalVideoSetActivityUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final, so the one-shot rule holds: a second call finds target null and throws instead of
     * touching fields that were already released.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }

    protected void releaseViews(T target) {
      target.setSwitchCamera = null;
      target.mVideoResolutionLayout = null;
      target.mVideoResolutionState = null;
      target.mMsgBubble = null;

      backButton.setOnClickListener(null);
    }
  }
}
