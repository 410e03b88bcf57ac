/*
 * Connects a PushSettingsActivity to its three push switches: bind finds each required view by id
 * and casts it into the target's field. No listeners are set here, so the unbinder only has to
 * null those fields, and it may do so only once. The activity attaches its own checked-change
 * listeners.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class PushSettingsActivity$$ViewBinder<T extends PushSettingsActivity> implements ViewBinder<T> {

  /**
   * Each description string lets Finder name the field if its view is missing or has the wrong
   * type.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    PushSettingsActivityUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.switch_push, "field 'switchPush'");
    target.switchPush = finder.castView(view, R.id.switch_push, "field 'switchPush'");
    view = finder.findRequiredView(source, R.id.switch_push_sound, "field 'switchPushSound'");
    target.switchPushSound = finder.castView(view, R.id.switch_push_sound, "field 'switchPushSound'");
    view = finder.findRequiredView(source, R.id.switch_push_details, "field 'switchPushDetails'");
    target.switchPushDetails = finder.castView(view, R.id.switch_push_details, "field 'switchPushDetails'");
    return unbinder;
  }

  /**
   * Protected, so a subclass binder can substitute its own unbinder.
   */
  protected PushSettingsActivityUnbinder<T> createUnbinder(T target) {
    return new PushSettingsActivityUnbinder<T>(target);
  }

  protected static class PushSettingsActivityUnbinder<T extends PushSettingsActivity> implements Unbinder {
    private T target;

    protected PushSettingsActivityUnbinder(T target) {
      this.target = target;
    }

    /**
     * A second unbind throws, because target is set to null after the first release.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }

    protected void releaseViews(T target) {
      target.switchPush = null;
      target.switchPushSound = null;
      target.switchPushDetails = null;
    }
  }
}
