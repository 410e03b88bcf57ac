/*
 * Wires T2MicModeActivity's views into its fields by id and sends clicks on iv_more through a
 * debouncing listener to target.OnClick. bind fills the fields and returns a MicModeUnbinder that
 * remembers the clickable view. unbind clears every bound field and that click listener, and only
 * one call is allowed; a second throws IllegalStateException.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class T2MicModeActivity$$ViewBinder<T extends T2MicModeActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // Created before binding so the iv_more view can be stored on it for later listener
        // removal.
        MicModeUnbinder<T> unbinder = createUnbinder(target);
        target.mTimeInfoTc = finder.castView(finder.findRequiredView(source, R.id.tc_time_info, "field 'mTimeInfoTc'"), R.id.tc_time_info, "field 'mTimeInfoTc'");
        target.mDateInfoTv = finder.castView(finder.findRequiredView(source, R.id.tv_date_info, "field 'mDateInfoTv'"), R.id.tv_date_info, "field 'mDateInfoTv'");
        View view;
        // One lookup serves both the field binding and the click binding.
        view = finder.findRequiredView(source, R.id.iv_more, "field 'mMoreIv' and method 'OnClick'");
        target.mMoreIv = finder.castView(view, R.id.iv_more, "field 'mMoreIv'");
        unbinder.moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        target.mVolumeIv = finder.castView(finder.findRequiredView(source, R.id.iv_volume, "field 'mVolumeIv'"), R.id.iv_volume, "field 'mVolumeIv'");
        target.mVolumeSb = finder.castView(finder.findRequiredView(source, R.id.sb_volume, "field 'mVolumeSb'"), R.id.sb_volume, "field 'mVolumeSb'");
        target.mMicIv = finder.castView(finder.findRequiredView(source, R.id.iv_mic, "field 'mMicIv'"), R.id.iv_mic, "field 'mMicIv'");
        return unbinder;
    }

    protected MicModeUnbinder<T> createUnbinder(T target) {
        return new MicModeUnbinder<T>(target);
    }

    protected static class MicModeUnbinder<T extends T2MicModeActivity> implements Unbinder {
        /**
         * Set to null after unbind, which marks the bindings as cleared.
         */
        private T target;

        View moreView;

        protected MicModeUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            releaseViews(target);
            this.target = null;
        }

        /**
         * The listener is removed through the stored view, so this does not depend on mMoreIv,
         * which is cleared next.
         */
        protected void releaseViews(T target) {
            target.mTimeInfoTc = null;
            target.mDateInfoTv = null;
            moreView.setOnClickListener(null);
            target.mMoreIv = null;
            target.mVolumeIv = null;
            target.mVolumeSb = null;
            target.mMicIv = null;
        }
    }
}
