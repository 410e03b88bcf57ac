/*
 * Binds the ten settings views of the meeting settings screen into PersonalRoomSetActivity fields
 * and wires its back button. bind looks up each required id and casts the view to the field's
 * type. For the back button alone it keeps the view and attaches a debouncing listener that calls
 * the no-argument target.onClick. The returned RoomSetViewsUnbinder nulls those fields and removes
 * that listener, and it throws if unbind is called a second time.
 */
package com.galratra.android.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class PersonalRoomSetActivity$$ViewBinder<T extends PersonalRoomSetActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    PersonalRoomSetActivity$$ViewBinder.RoomSetViewsUnbinder<T> viewBinding = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.set_switch_camera, "field 'setSwitchCamera'");
    target.setSwitchCamera = finder.castView(view, R.id.set_switch_camera, "field 'setSwitchCamera'");
    view = finder.findRequiredView(source, R.id.set_switch_mic, "field 'setSwitchMic'");
    target.setSwitchMic = finder.castView(view, R.id.set_switch_mic, "field 'setSwitchMic'");
    view = finder.findRequiredView(source, R.id.set_switch_speaker, "field 'setSwitchSpeaker'");
    target.setSwitchSpeaker = finder.castView(view, R.id.set_switch_speaker, "field 'setSwitchSpeaker'");
    // The field mVideoResolutionLayout is bound to the mc_switch_camera id. castView checks the
    // view against the field's RelativeLayout type, so bind fails if the layout uses another class
    // there.
    view = finder.findRequiredView(source, R.id.mc_switch_camera, "field 'mVideoResolutionLayout'");
    target.mVideoResolutionLayout = finder.castView(view, R.id.mc_switch_camera, "field 'mVideoResolutionLayout'");
    view = finder.findRequiredView(source, R.id.mc_tv_state, "field 'mVideoResolutionState'");
    target.mVideoResolutionState = finder.castView(view, R.id.mc_tv_state, "field 'mVideoResolutionState'");
    view = finder.findRequiredView(source, R.id.sw_default_mute, "field 'mSwitchDefaultMute'");
    target.mSwitchDefaultMute = finder.castView(view, R.id.sw_default_mute, "field 'mSwitchDefaultMute'");
    view = finder.findRequiredView(source, R.id.sw_speak_permission, "field 'mSwitchSpeakPermission'");
    target.mSwitchSpeakPermission = finder.castView(view, R.id.sw_speak_permission, "field 'mSwitchSpeakPermission'");
    view = finder.findRequiredView(source, R.id.layout_audio_set, "field 'mAudioSetLayout'");
    target.mAudioSetLayout = finder.castView(view, R.id.layout_audio_set, "field 'mAudioSetLayout'");
    view = finder.findRequiredView(source, R.id.sw_voice_energy, "field 'mVoiceEnergy'");
    target.mVoiceEnergy = finder.castView(view, R.id.sw_voice_energy, "field 'mVoiceEnergy'");
    view = finder.findRequiredView(source, R.id.sw_bubble, "field 'mMsgBubble'");
    target.mMsgBubble = finder.castView(view, R.id.sw_bubble, "field 'mMsgBubble'");
    // roomset_back has no field on the activity, so only the unbinder keeps this view, which it
    // needs to remove the listener later.
    view = finder.findRequiredView(source, R.id.roomset_back, "method 'onClick'");
    viewBinding.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The clicked view is dropped because the activity's onClick takes no arguments.
        target.onClick();
      }
    });
    return viewBinding;
  }

  protected PersonalRoomSetActivity$$ViewBinder.RoomSetViewsUnbinder<T> createUnbinder(
      T target) {
    return new PersonalRoomSetActivity$$ViewBinder.RoomSetViewsUnbinder<T>(target);
  }

  /**
   * Tracks only backView, the single view this binder gives a listener; the activity attaches the
   * switches' change listeners itself.
   */
  protected static class RoomSetViewsUnbinder<T extends PersonalRoomSetActivity> implements Unbinder {
    View backView;

    private T target;

    protected RoomSetViewsUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is cleared after the first unbind, so a repeated call fails here instead of nulling
      // fields twice.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * The back view is reached through backView rather than a target field, since the activity has
     * no field for it.
     */
    protected void unbindViews(T target) {
      target.setSwitchCamera = null;
      target.setSwitchMic = null;
      target.setSwitchSpeaker = null;
      target.mVideoResolutionLayout = null;
      target.mVideoResolutionState = null;
      target.mSwitchDefaultMute = null;
      target.mSwitchSpeakPermission = null;
      target.mAudioSetLayout = null;
      target.mVoiceEnergy = null;
      target.mMsgBubble = null;

      backView.setOnClickListener(null);
    }
  }
}
