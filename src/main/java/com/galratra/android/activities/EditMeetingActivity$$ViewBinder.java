/*
 * Connects EditMeetingActivity's layout to its fields and to its click handler. bind looks up each
 * required view by id and casts it to the field's type. For clickable views it also installs a
 * listener that forwards to target.onClick and records the view in the returned
 * EditMeetingUnbinder. unbind later uses those records to detach the listeners and null the
 * activity's fields. bind must run after the activity's layout is set, and unbind may be called
 * only once.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;
import com.galratra.android.view.PickValueView;

/**
 * Binder for EditMeetingActivity and its subclasses; the type parameter lets the same assignments
 * fill the fields of whichever subclass is bound.
 */
public class EditMeetingActivity$$ViewBinder<T extends EditMeetingActivity> implements ViewBinder<T> {
  /**
   * The unbinder is created before any listener is attached, so each clickable view can be
   * recorded as it is wired. Every lookup is required: a missing id makes findRequiredView throw
   * with the quoted field or method description, so the layout and these ids must agree.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    EditMeetingActivity$$ViewBinder.EditMeetingUnbinder<T> unbinder = createUnbinder(target);
    // castView converts the found view to the field's declared type, here EditText; the id and
    // description are passed again so a type mismatch is reported against the right field.
    target.mMeetingSubjectEt = finder.castView(finder.findRequiredView(source, R.id.et_meeting_subject, "field 'mMeetingSubjectEt'"), R.id.et_meeting_subject, "field 'mMeetingSubjectEt'");
    target.mMeetingDescEt = finder.castView(finder.findRequiredView(source, R.id.et_meeting_desc, "field 'mMeetingDescEt'"), R.id.et_meeting_desc, "field 'mMeetingDescEt'");
    target.mCalenderSw = finder.castView(finder.findRequiredView(source, R.id.sw_calender, "field 'mCalenderSw'"), R.id.sw_calender, "field 'mCalenderSw'");
    // Reused for every view that also gets a click listener, because the same object is assigned
    // to the field, stored in the unbinder and given the listener.
    View view;
    view = finder.findRequiredView(source, R.id.tv_meeting_starttime, "field 'mMeetingStartTimeTv' and method 'onClick'");
    target.mMeetingStartTimeTv = finder.castView(view, R.id.tv_meeting_starttime, "field 'mMeetingStartTimeTv'");
    unbinder.startTimeView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before forwarding. All nine
    // clickable views share target.onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_meeting_duringtime, "field 'mMeetingDuringTimeTv' and method 'onClick'");
    target.mMeetingDuringTimeTv = finder.castView(view, R.id.tv_meeting_duringtime, "field 'mMeetingDuringTimeTv'");
    unbinder.durationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_meeting_timezone, "field 'mMeetingTimeZone' and method 'onClick'");
    target.mMeetingTimeZone = finder.castView(view, R.id.tv_meeting_timezone, "field 'mMeetingTimeZone'");
    unbinder.timeZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRecurringOpenStateTv = finder.castView(finder.findRequiredView(source, R.id.tv_switch, "field 'mRecurringOpenStateTv'"), R.id.tv_switch, "field 'mRecurringOpenStateTv'");
    target.mRecurringDescribeTv = finder.castView(finder.findRequiredView(source, R.id.tv_summary_content, "field 'mRecurringDescribeTv'"), R.id.tv_summary_content, "field 'mRecurringDescribeTv'");
    // layout_summary and layout_meeting_id are declared as plain View in the activity, so they are
    // assigned without a cast.
    target.mRecurringDescribeLayout = finder.findRequiredView(source, R.id.layout_summary, "field 'mRecurringDescribeLayout'");
    view = finder.findRequiredView(source, R.id.layout_notify_time, "field 'mMeetingNotifyTimeLayout' and method 'onClick'");
    // The notify-time layout field is also a plain View, so the found view is assigned directly.
    target.mMeetingNotifyTimeLayout = view;
    unbinder.notifyTimeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mNotifyTimeTv = finder.castView(finder.findRequiredView(source, R.id.tv_time, "field 'mNotifyTimeTv'"), R.id.tv_time, "field 'mNotifyTimeTv'");
    target.mMeetingNotifyTimePvv = finder.castView(finder.findRequiredView(source, R.id.pvv_time, "field 'mMeetingNotifyTimePvv'"), R.id.pvv_time, "field 'mMeetingNotifyTimePvv'");
    target.mMeetingIdTv = finder.castView(finder.findRequiredView(source, R.id.tv_meeting_id, "field 'mMeetingIdTv'"), R.id.tv_meeting_id, "field 'mMeetingIdTv'");
    target.mMeetingIdLayout = finder.findRequiredView(source, R.id.layout_meeting_id, "field 'mMeetingIdLayout'");
    target.mMeetingTitleTv = finder.castView(finder.findRequiredView(source, R.id.tv_title, "field 'mMeetingTitleTv'"), R.id.tv_title, "field 'mMeetingTitleTv'");
    target.mAdd2RoomSw = finder.castView(finder.findRequiredView(source, R.id.sw_add2room, "field 'mAdd2RoomSw'"), R.id.sw_add2room, "field 'mAdd2RoomSw'");
    view = finder.findRequiredView(source, R.id.tv_rooms_name, "field 'mRoomsNameTv' and method 'onClick'");
    target.mRoomsNameTv = finder.castView(view, R.id.tv_rooms_name, "field 'mRoomsNameTv'");
    unbinder.roomsNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The last four click targets have no field in the activity; the unbinder holds the only
    // reference, used later to remove their listeners.
    view = finder.findRequiredView(source, R.id.layout_container, "method 'onClick'");
    unbinder.containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_meeting_save, "method 'onClick'");
    unbinder.saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_recurring, "method 'onClick'");
    unbinder.recurringView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The caller keeps this unbinder as its only handle for undoing these bindings.
    return unbinder;
  }

  /**
   * Kept as a separate method so a subclass binder can return an unbinder that clears extra
   * bindings.
   */
  protected EditMeetingActivity$$ViewBinder.EditMeetingUnbinder<T> createUnbinder(T target) {
    return new EditMeetingActivity$$ViewBinder.EditMeetingUnbinder<T>(target);
  }

  /**
   * Remembers the target and each view that received a click listener; the view fields are
   * package-private so bind can fill them directly.
   */
  protected static class EditMeetingUnbinder<T extends EditMeetingActivity> implements Unbinder {
    private T target;

    View startTimeView;

    View durationView;

    View timeZoneView;

    View notifyTimeLayoutView;

    View roomsNameView;

    View containerView;

    View backView;

    View saveView;

    View recurringView;

    protected EditMeetingUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so the once-only check cannot be bypassed: after the first call target is null, and a
     * second call throws IllegalStateException.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * Removes the click listeners, whose anonymous classes reference the activity, and nulls every
     * bound field of the target.
     */
    protected void unbindViews(T target) {
      target.mMeetingSubjectEt = null;
      target.mMeetingDescEt = null;
      target.mCalenderSw = null;
      startTimeView.setOnClickListener(null);
      target.mMeetingStartTimeTv = null;
      durationView.setOnClickListener(null);
      target.mMeetingDuringTimeTv = null;
      timeZoneView.setOnClickListener(null);
      target.mMeetingTimeZone = null;
      target.mRecurringOpenStateTv = null;
      target.mRecurringDescribeTv = null;
      target.mRecurringDescribeLayout = null;
      notifyTimeLayoutView.setOnClickListener(null);
      target.mMeetingNotifyTimeLayout = null;
      target.mNotifyTimeTv = null;
      target.mMeetingNotifyTimePvv = null;
      target.mMeetingIdTv = null;
      target.mMeetingIdLayout = null;
      target.mMeetingTitleTv = null;
      target.mAdd2RoomSw = null;
      roomsNameView.setOnClickListener(null);
      target.mRoomsNameTv = null;
      containerView.setOnClickListener(null);
      backView.setOnClickListener(null);
      saveView.setOnClickListener(null);
      recurringView.setOnClickListener(null);
    }
  }
}
