/*
 * Binds three required views of the voice test screen into the activity's fields. No listeners are
 * set, so the unbinder needs only the target, and unbind just nulls the three fields. Unbind may
 * run once; a second call throws IllegalStateException because the target has already been
 * cleared.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class T2VoiceTestActivity$$ViewBinder<T extends T2VoiceTestActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder holds only the target, since there are no views or listeners to release.
    VoiceTestUnbinder<T> unbinder = createUnbinder(target);
    target.recordBtn = finder.castView(finder.findRequiredView(source, R.id.voice_test_record_btn, "field 'recordBtn'"), R.id.voice_test_record_btn, "field 'recordBtn'");
    target.recordTagTaxt = finder.castView(finder.findRequiredView(source, R.id.voice_record_tag, "field 'recordTagTaxt'"), R.id.voice_record_tag, "field 'recordTagTaxt'");
    target.centerFragmentContainer = finder.castView(finder.findRequiredView(source, R.id.voice_test_center_fragment, "field 'centerFragmentContainer'"), R.id.voice_test_center_fragment, "field 'centerFragmentContainer'");
    return unbinder;
  }

  /**
   * Subclasses can override this factory to supply their own unbinder.
   */
  protected VoiceTestUnbinder<T> createUnbinder(T target) {
    return new VoiceTestUnbinder<>(target);
  }

  protected static class VoiceTestUnbinder<T extends T2VoiceTestActivity> implements Unbinder {
    private T target;

    protected VoiceTestUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulling target after the fields are cleared marks the binding as released.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * Only the activity's references are dropped; the views themselves are left untouched.
     */
    protected void unbindViews(T target) {
      target.recordBtn = null;
      target.recordTagTaxt = null;
      target.centerFragmentContainer = null;
    }
  }
}
