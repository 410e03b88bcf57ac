/*
 * Binds the direct-meeting dialog's seven view fields from its layout, sends clicks on the reject
 * and join buttons to the activity's onClick, and returns an unbinder that undoes both. bind looks
 * up each view by id as required, casts it to the field's type, and records the two clickable
 * views on the unbinder so their listeners can be detached later. unbind may be called once only,
 * because the unbinder drops its target after clearing and a second call throws.
 */
package com.galratra.android.receiver;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;
import com.galratra.android.view.OldColorCircleView;
import com.galratra.android.view.WaveView;

public class DirectMeetingDialogActivity$$ViewBinder<T extends DirectMeetingDialogActivity>
    implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is made first so that the reject and join views can be stored on it as they are
    // found.
    ActivityUnbinder<T> unbinder = createUnbinder(target);
    View view;
    target.directMeetingAvatar = finder.castView(finder.findRequiredView(source, R.id.direct_meeting_avatar, "field 'directMeetingAvatar'"), R.id.direct_meeting_avatar, "field 'directMeetingAvatar'");
    target.directMeetingDisplayname = finder.castView(finder.findRequiredView(source, R.id.direct_meeting_displayname, "field 'directMeetingDisplayname'"), R.id.direct_meeting_displayname, "field 'directMeetingDisplayname'");
    target.waveView = finder.castView(finder.findRequiredView(source, R.id.wave, "field 'waveView'"), R.id.wave, "field 'waveView'");
    // This view is looked up once and then used for both the field and the click listener.
    view = finder.findRequiredView(source, R.id.direct_meeting_reject, "field 'directMeetingReject' and method 'onClick'");
    target.directMeetingReject = finder.castView(view, R.id.direct_meeting_reject, "field 'directMeetingReject'");
    unbinder.rejectView = view;
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.direct_meeting_join, "field 'directMeetingJoin' and method 'onClick'");
    target.directMeetingJoin = finder.castView(view, R.id.direct_meeting_join, "field 'directMeetingJoin'");
    unbinder.joinView = view;
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.directMeetingMessageP1 = finder.castView(finder.findRequiredView(source, R.id.direct_meeting_message_p1, "field 'directMeetingMessageP1'"), R.id.direct_meeting_message_p1, "field 'directMeetingMessageP1'");
    target.directMeetingMessageP2 = finder.castView(finder.findRequiredView(source, R.id.direct_meeting_message_p2, "field 'directMeetingMessageP2'"), R.id.direct_meeting_message_p2, "field 'directMeetingMessageP2'");
    return unbinder;
  }

  /**
   * Subclasses can override this to supply their own unbinder for the same target.
   */
  protected ActivityUnbinder<T> createUnbinder(T target) {
    return new ActivityUnbinder<>(target);
  }

  /**
   * Keeps the two views that received listeners, because clearViews must detach those listeners
   * after the activity fields are nulled.
   */
  protected static class ActivityUnbinder<T extends DirectMeetingDialogActivity> implements Unbinder {
    private T target;

    View rejectView;

    View joinView;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled at the end of the first unbind, so a repeat call reaches this check
      // and fails.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Nulls every field that bind set and removes both click listeners, so neither button keeps a
     * path back to the activity.
     */
    protected void clearViews(T target) {
      target.directMeetingAvatar = null;
      target.directMeetingDisplayname = null;
      target.waveView = null;
      rejectView.setOnClickListener(null);
      target.directMeetingReject = null;
      joinView.setOnClickListener(null);
      target.directMeetingJoin = null;
      target.directMeetingMessageP1 = null;
      target.directMeetingMessageP2 = null;
    }
  }
}
