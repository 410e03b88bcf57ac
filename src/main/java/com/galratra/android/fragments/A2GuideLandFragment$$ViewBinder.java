/*
 * Connects the fragment's annotated view fields to views looked up in an inflated layout, and
 * returns an unbinder that later sets those same fields to null. bind finds each required view by
 * id, casts it to the field's type and stores it on the target. createUnbinder supplies the object
 * that bind returns, so a subclass can override it. The unbinder keeps the target only until
 * unbind runs once.
 */
package com.galratra.android.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class A2GuideLandFragment$$ViewBinder<T extends A2GuideLandFragment> implements ViewBinder<T> {

    /**
     * Each lookup passes a field description so a missing or wrongly typed view can be reported by
     * name. The unbinder is created before any field is set.
     */
    public Unbinder bind(Finder finder, T target, Object source) {
        ViewUnbinder<T> unbinder = createUnbinder(target);
        target.a2guideBackToPhone = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.a2guide_backto_phone, "field 'a2guideBackToPhone'"), R.id.a2guide_backto_phone, "field 'a2guideBackToPhone'");
        target.a2guideIp = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.a2guide_ip, "field 'a2guideIp'"), R.id.a2guide_ip, "field 'a2guideIp'");
        target.a2guideName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.a2guide_name, "field 'a2guideName'"), R.id.a2guide_name, "field 'a2guideName'");
        target.dotLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.a2guide_dot_layout, "field 'dotLayout'"), R.id.a2guide_dot_layout, "field 'dotLayout'");
        target.imageLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.a2guide_image_layout, "field 'imageLayout'"), R.id.a2guide_image_layout, "field 'imageLayout'");
        target.a2VolumnLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.meetingdefault_bottom_volume, "field 'a2VolumnLayout'"), R.id.meetingdefault_bottom_volume, "field 'a2VolumnLayout'");
        target.a2VolumeSeekBar = (SeekBar) finder.castView((View) finder.findRequiredView(source, R.id.meetingdefault_a2volume_seekbar, "field 'a2VolumeSeekBar'"), R.id.meetingdefault_a2volume_seekbar, "field 'a2VolumeSeekBar'");
        target.a2VolumeDec = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.meetingdefault_a2volume_dec, "field 'a2VolumeDec'"), R.id.meetingdefault_a2volume_dec, "field 'a2VolumeDec'");
        target.a2VolumeInc = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.meetingdefault_a2volume_inc, "field 'a2VolumeInc'"), R.id.meetingdefault_a2volume_inc, "field 'a2VolumeInc'");
        return unbinder;
    }

    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    /**
     * Holds the target between bind and unbind; setting it to null is what marks the bindings as
     * cleared.
     */
    protected static class ViewUnbinder<T extends A2GuideLandFragment> implements Unbinder {
        private T target;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        /**
         * A second call finds target null and throws, so unbind may be called at most once per
         * bind.
         */
        public final void unbind() {
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                this.clearViews(this.target);
                this.target = null;
            }
        }

        /**
         * Nulls the same nine fields that bind set, so the fragment no longer holds those views
         * through them.
         */
        protected void clearViews(T target) {
            target.a2guideBackToPhone = null;
            target.a2guideIp = null;
            target.a2guideName = null;
            target.dotLayout = null;
            target.imageLayout = null;
            target.a2VolumnLayout = null;
            target.a2VolumeSeekBar = null;
            target.a2VolumeDec = null;
            target.a2VolumeInc = null;
        }
    }
}
