/*
 * Binds WebinarDetailActivity's view fields and click handling from a view source, and undoes that
 * on request. bind looks up each view by its layout id with findRequiredView, casts it into the
 * matching field of the target, and gives the four clickable views (back, start, more, copy) a
 * debouncing listener that forwards to target.onClick. Those four views are also recorded in the
 * ViewUnbinder that bind returns. Calling its unbind once clears those listeners and nulls every
 * bound field, and a second call throws.
 */
package com.galratra.android.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class WebinarDetailActivity$$ViewBinder<T extends WebinarDetailActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The unbinder is created before any lookup so each clickable view can be recorded in it
        // as soon as it is bound; subclasses can override createUnbinder to supply their own
        // ViewUnbinder.
        ViewUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails instead of returning null when the id is absent, so every id used
        // here must exist in the source's layout; the quoted text names the field and method in
        // that failure.
        view = finder.findRequiredView(source, R.id.btn_back, "field 'mBackBtn' and method 'onClick'");
        target.mBackBtn = finder.castView(view, R.id.btn_back, "field 'mBackBtn'");
        // The view is kept separately because releaseViews nulls target.mBackBtn but still needs
        // the view to detach its listener.
        unbinder.backView = view;
        // The debouncing listener drops repeat clicks that arrive before the main thread has run
        // again after the first, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All four listeners call the same onClick, and the activity tells them apart by
                // view id.
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_webinar_logo, "field 'mLogoIv'");
        target.mLogoIv = finder.castView(view, R.id.iv_webinar_logo, "field 'mLogoIv'");
        view = finder.findRequiredView(source, R.id.tv_webinar_title, "field 'mTitleTv'");
        target.mTitleTv = finder.castView(view, R.id.tv_webinar_title, "field 'mTitleTv'");
        view = finder.findRequiredView(source, R.id.tv_webinar_status, "field 'mStatusTv'");
        target.mStatusTv = finder.castView(view, R.id.tv_webinar_status, "field 'mStatusTv'");
        view = finder.findRequiredView(source, R.id.tv_webinar_id, "field 'mIdTv'");
        target.mIdTv = finder.castView(view, R.id.tv_webinar_id, "field 'mIdTv'");
        view = finder.findRequiredView(source, R.id.tv_webinar_time, "field 'mTimeTv'");
        target.mTimeTv = finder.castView(view, R.id.tv_webinar_time, "field 'mTimeTv'");
        view = finder.findRequiredView(source, R.id.tv_webinar_live_participants, "field 'mLiveParticipantsTv'");
        target.mLiveParticipantsTv = finder.castView(view, R.id.tv_webinar_live_participants, "field 'mLiveParticipantsTv'");
        view = finder.findRequiredView(source, R.id.tv_webinar_total_participants, "field 'mTotalParticipantsTv'");
        target.mTotalParticipantsTv = finder.castView(view, R.id.tv_webinar_total_participants, "field 'mTotalParticipantsTv'");
        view = finder.findRequiredView(source, R.id.tv_webinar_start, "field 'mStartTv' and method 'onClick'");
        target.mStartTv = finder.castView(view, R.id.tv_webinar_start, "field 'mStartTv'");
        unbinder.startView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_webinar_more, "field 'mMoreTv' and method 'onClick'");
        target.mMoreTv = finder.castView(view, R.id.tv_webinar_more, "field 'mMoreTv'");
        unbinder.moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_webinar_copy, "field 'mCopyTv' and method 'onClick'");
        target.mCopyTv = finder.castView(view, R.id.tv_webinar_copy, "field 'mCopyTv'");
        unbinder.copyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_webinar_type, "field 'mTypeTv'");
        target.mTypeTv = finder.castView(view, R.id.tv_webinar_type, "field 'mTypeTv'");
        return unbinder;
    }

    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    /**
     * The target reference is the only state that marks the bindings as live; a null target means
     * unbind has already run.
     */
    protected static class ViewUnbinder<T extends WebinarDetailActivity> implements Unbinder {
        private T target;

        View backView;

        View startView;

        View moreView;

        View copyView;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind throws rather than silently doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            releaseViews(target);
            // Dropping the target releases the activity reference and makes any later unbind call
            // throw.
            this.target = null;
        }

        protected void releaseViews(T target) {
            // Each listener is detached through the view saved during bind, before or alongside
            // nulling the field that pointed to the same view.
            backView.setOnClickListener(null);
            target.mBackBtn = null;
            target.mLogoIv = null;
            target.mTitleTv = null;
            target.mStatusTv = null;
            target.mIdTv = null;
            target.mTimeTv = null;
            target.mLiveParticipantsTv = null;
            target.mTotalParticipantsTv = null;
            startView.setOnClickListener(null);
            target.mStartTv = null;
            moreView.setOnClickListener(null);
            target.mMoreTv = null;
            copyView.setOnClickListener(null);
            target.mCopyTv = null;
            target.mTypeTv = null;
        }
    }
}
