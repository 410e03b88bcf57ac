/*
 * Wires T2VoiceTestPlaybackFragment's views. bind looks up the play button, time text and voice
 * line by id, assigns them to the target's fields and sends debounced play-button clicks to
 * target.onClick; the returned unbinder reverses this.
 */
package com.galratra.android.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;
import com.galratra.android.view.VoiceLineView;

public class T2VoiceTestPlaybackFragment$$ViewBinder<T extends T2VoiceTestPlaybackFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    FragmentUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted description names the field and method that need this view and appears in the
    // failure if the id is missing.
    view = finder.findRequiredView(source, R.id.play_back_btn, "field 'playBackBtn' and method 'onClick'");
    target.playBackBtn = finder.castView(view, R.id.play_back_btn, "field 'playBackBtn'");
    // rootView holds the play button view, so clearFields can remove its click listener.
    unbinder.rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.timeText = finder.castView(finder.findRequiredView(source, R.id.play_back_time_text, "field 'timeText'"), R.id.play_back_time_text, "field 'timeText'");
    target.mVoiceView = finder.castView(finder.findRequiredView(source, R.id.voicLine, "field 'mVoiceView'"), R.id.voicLine, "field 'mVoiceView'");
    return unbinder;
  }

  protected FragmentUnbinder<T> createUnbinder(T target) {
    return new FragmentUnbinder<T>(target);
  }

  protected static class FragmentUnbinder<T extends T2VoiceTestPlaybackFragment> implements Unbinder {
    private T target;

    View rootView;

    protected FragmentUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag: the first unbind nulls it, so a second unbind throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(T target) {
      rootView.setOnClickListener(null);
      target.playBackBtn = null;
      target.timeText = null;
      target.mVoiceView = null;
    }
  }
}
