/*
 * Turns raw touches on a RecyclerView into item callbacks by passing each intercepted event to a
 * gesture detector without taking over the gesture. On a tap or long press it finds the row under
 * the finger, tests the holder's registered child click IDs in order, and reports the first
 * visible, enabled child containing the touch; if none matches, it reports the whole row. A down
 * event reports the row, or an outside press when it lands in the RecyclerView but on no row. The
 * callbacks are empty methods for a subclass to override, and every holder in the attached
 * RecyclerView must be a DelegateViewHolder, because each handler casts to it.
 */
package com.galratra.adapter.delegate;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat gestureDetector;

    private RecyclerView recyclerView;

    public RecyclerClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The gesture listener reads the field through the outer instance, not the constructor
        // argument.
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View childView = RecyclerClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    // This cast throws ClassCastException if the adapter produces a holder of any
                    // other class.
                    DelegateViewHolder vh = (DelegateViewHolder) RecyclerClickListener.this.recyclerView.getChildViewHolder(childView);
                    if (vh.getChildClickViewIds() != null && vh.getChildClickViewIds().size() > 0) {
                        // The first registered child that contains the touch wins; later IDs are
                        // not checked.
                        for (int id : vh.getChildClickViewIds()) {
                            View childView2 = vh.getView(id);
                            if (childView2 != null && isTouchInsideView(childView2, e)&& childView2.isEnabled()) {
                                onItemChildClick(childView2, vh);
                                return true;
                            }
                        }
                    }
                    // Reached when no registered child matched, so the tap counts as a click on
                    // the whole row.
                    onItemClick(vh);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = RecyclerClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) {
                    DelegateViewHolder vh = (DelegateViewHolder) RecyclerClickListener.this.recyclerView.getChildViewHolder(childView);
                    // Long presses test the same child click ID set as taps; the holder's
                    // long-click IDs are not consulted here.
                    if (vh.getChildClickViewIds() != null && vh.getChildClickViewIds().size() > 0) {
                        for (int id : vh.getChildClickViewIds()) {
                            View childView2 = vh.getView(id);
                            if (childView2 != null && isTouchInsideView(childView2, e) && childView2.isEnabled()) {
                                onItemChildLongClick(childView2, vh);
                                return;
                            }
                        }
                    }
                    onItemLongClick(vh);
                }
            }

            @Override
            public boolean onDown(MotionEvent e) {
                View childView = RecyclerClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null) { // 判断Layout是否为空
                    DelegateViewHolder vh = (DelegateViewHolder) RecyclerClickListener.this.recyclerView.getChildViewHolder(childView);
                    onItemDown(vh);
                } else {
                    // No row is under the touch, yet the touch is inside the RecyclerView bounds,
                    // for example the blank area below the last row.
                    if (isTouchInsideView(RecyclerClickListener.this.recyclerView, e)) {
                        onOutsideDown();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Method to check whether Motion Event is inside a view
     */
    private boolean isTouchInsideView(final View view, final MotionEvent e) {
        boolean ret = false;
        // Views that are INVISIBLE or GONE never count as hit.
        if (view.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int viewX = location[0];
            int viewY = location[1];

            //check is inside the view Range ?
            if ((e.getRawX() >= viewX)
                    && (e.getRawX() <= (viewX + view.getWidth()))
                    && (e.getRawY() >= viewY)
                    && (e.getRawY() <= (viewY + view.getHeight()))) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the event to the RecyclerView and its children, so scrolling and
        // normal child touches still work.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    /**
     * Empty hooks; a subclass overrides the ones it needs.
     */
    public void onItemClick(RecyclerView.ViewHolder vh) {

    }

    public void onItemChildClick(View childView, RecyclerView.ViewHolder vh) {

    }

    public void onItemLongClick(RecyclerView.ViewHolder vh) {

    }

    public void onItemChildLongClick(View childView, RecyclerView.ViewHolder vh) {

    }

    public void onItemDown(RecyclerView.ViewHolder vh) {

    }

    public void onOutsideDown() {
    }

}
