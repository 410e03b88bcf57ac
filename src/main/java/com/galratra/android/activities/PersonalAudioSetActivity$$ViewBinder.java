/*
 * Binds four switches and a layout to a PersonalAudioSetActivity and sends clicks on the back view
 * to its onClick. The returned unbinder keeps the back view, so unbind can both null the fields
 * and detach the click listener. After unbind the target is dropped, and a second call throws.
 */
package com.galratra.android.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class PersonalAudioSetActivity$$ViewBinder<T extends PersonalAudioSetActivity> implements ViewBinder<T> {

    protected static class PersonalAudioSetUnbinder<T extends PersonalAudioSetActivity> implements Unbinder {
        /**
         * Kept only so that clearViews can remove the listener set in bind.
         */
        View backButton;
        private T target;

        protected PersonalAudioSetUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A null target means unbind has already run.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            clearViews(this.target);
            this.target = null;
        }

        protected void clearViews(T target) {
            target.setSwitchMic = null;
            target.setSwitchSpeaker = null;
            target.mSwitchDefaultMute = null;
            target.mSwitchSpeakPermission = null;
            target.mAudioSetLayout = null;
            // Removing the listener stops later clicks on the back view from reaching the released
            // activity.
            this.backButton.setOnClickListener(null);
        }
    }

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        PersonalAudioSetUnbinder<T> unbinder = createUnbinder(target);
        target.setSwitchMic = (Switch) finder.castView((View) finder.findRequiredView(source, R.id.set_switch_mic, "field 'setSwitchMic'"), R.id.set_switch_mic, "field 'setSwitchMic'");
        target.setSwitchSpeaker = (Switch) finder.castView((View) finder.findRequiredView(source, R.id.set_switch_speaker, "field 'setSwitchSpeaker'"), R.id.set_switch_speaker, "field 'setSwitchSpeaker'");
        target.mSwitchDefaultMute = (Switch) finder.castView((View) finder.findRequiredView(source, R.id.sw_default_mute, "field 'mSwitchDefaultMute'"), R.id.sw_default_mute, "field 'mSwitchDefaultMute'");
        target.mSwitchSpeakPermission = (Switch) finder.castView((View) finder.findRequiredView(source, R.id.sw_speak_permission, "field 'mSwitchSpeakPermission'"), R.id.sw_speak_permission, "field 'mSwitchSpeakPermission'");
        target.mAudioSetLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.layout_audio_set, "field 'mAudioSetLayout'"), R.id.layout_audio_set, "field 'mAudioSetLayout'");
        // The back view gets no field; it is looked up only to attach the listener, and its
        // description names the method it drives.
        View view = (View) finder.findRequiredView(source, R.id.roomset_back, "method 'onClick'");
        unbinder.backButton = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession after one has
        // been handled, so rapid taps do not call onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        return unbinder;
    }

    /**
     * Factory hook that a subclass of this binder can override.
     */
    protected PersonalAudioSetUnbinder<T> createUnbinder(T target) {
        return new PersonalAudioSetUnbinder(target);
    }
}
