/*
 * Binds the back view of MeetingJoinActivity. bind finds the required tv_back view, attaches a
 * debouncing click listener that forwards to the activity's OnClick, and returns an unbinder
 * holding that view. unbind removes the listener and drops the target; a second unbind throws
 * IllegalStateException.
 */
package com.galratra.android.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.galratra.android.R;

public class MeetingJoinActivity$$ViewBinder<T extends MeetingJoinActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        BindingUnbinder<T> unbinder = createUnbinder(target);
        unbinder.backView = (View) finder.findRequiredView(source, R.id.tv_back, "method 'OnClick'");
        unbinder.backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.OnClick(view);
            }
        });
        return unbinder;
    }


    /**
     * Overridable so a subclass can return its own unbinder type.
     */
    protected BindingUnbinder<T> createUnbinder(T target) {
        return new BindingUnbinder<>(target);
    }

    protected static class BindingUnbinder<T extends MeetingJoinActivity> implements Unbinder {
        View backView;
        private T target;

        protected BindingUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            clearListeners(target);
            target = null;
        }


        protected void clearListeners(T target) {
            backView.setOnClickListener(null);


        }
    }

}
