/*
 * Wires a RoomsCalendarActivity to its layout. bind looks up each required view by id and stores
 * it in the activity's fields. It also routes clicks on the date text, the rooms text and the back
 * button to the activity's single OnClick handler through debouncing listeners. The returned
 * unbinder keeps the three clickable views, so unbind can later detach their listeners and null
 * the activity fields.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;
import com.galratra.android.view.TimeLinePicker;

public class RoomsCalendarActivity$$ViewBinder<T extends RoomsCalendarActivity>
    implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    RoomsCalendarUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the given description if the id is absent, so a layout without
    // tv_time cannot be bound.
    target.mTimeTv = finder.castView(finder.findRequiredView(source, R.id.tv_time, "field 'mTimeTv'"), R.id.tv_time, "field 'mTimeTv'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'mDateTv' and method 'OnClick'");
    target.mDateTv = finder.castView(view, R.id.tv_date, "field 'mDateTv'");
    // The view is kept on the unbinder so that clearViews can remove this listener even after the
    // activity field is set to null.
    unbinder.dateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_rooms, "field 'mRoomsTv' and method 'OnClick'");
    target.mRoomsTv = finder.castView(view, R.id.tv_rooms, "field 'mRoomsTv'");
    unbinder.roomsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.mRoomsTimeTlp = finder.castView(finder.findRequiredView(source, R.id.tlp_time, "field 'mRoomsTimeTlp'"), R.id.tlp_time, "field 'mRoomsTimeTlp'");
    // The back button has no field on the activity. Only its listener is bound, so the unbinder's
    // reference is the only handle for clearing it.
    view = finder.findRequiredView(source, R.id.btn_back, "method 'OnClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * This factory is protected so a subclass binder can supply its own unbinder.
   */
  protected RoomsCalendarUnbinder<T> createUnbinder(T target) {
    return new RoomsCalendarUnbinder<T>(target);
  }

  protected static class RoomsCalendarUnbinder<T extends RoomsCalendarActivity> implements Unbinder {
    private T target;

    View dateView;

    View roomsView;

    View backView;

    protected RoomsCalendarUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind works once. A second call throws because target was set to null after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Listeners are cleared through the stored views rather than through the target's fields,
     * which matters for the back view because it has no field.
     */
    protected void clearViews(T target) {
      target.mTimeTv = null;
      dateView.setOnClickListener(null);
      target.mDateTv = null;
      roomsView.setOnClickListener(null);
      target.mRoomsTv = null;
      target.mRoomsTimeTlp = null;
      backView.setOnClickListener(null);
    }
  }
}
