/*
 * Hosts a VerticalSeekBar as its first child and sizes and places it so that it stands vertically
 * in this frame. The child's usesViewRotation() chooses the path. When true, the child is measured
 * with its axes swapped, then rotated by 90 or 270 degrees, with the pivot and translations set in
 * layoutRotatedChild. When false, the child gets the frame's inner height and is centred across it
 * by a left margin. onMeasure reports the child's size plus padding, with the child's measured
 * axes swapped in the rotated case. When the first child is not a VerticalSeekBar, every method
 * falls back to FrameLayout's own behaviour.
 */
package com.galratra.android.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VerticalSeekBarWrapper extends FrameLayout {
    public VerticalSeekBarWrapper(Context context) {
        this(context, null);
    }

    public VerticalSeekBarWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBarWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The path is checked again on every size change, so a change in the child's rotation mode
        // takes effect on the next resize.
        if (this.isChildRotated())
            this.layoutRotated(w, h, oldw, oldh);
        else
            this.layoutUnrotated(w, h, oldw, oldh);
    }

    private void layoutUnrotated(int w, int h, int oldw, int oldh) {
        VerticalSeekBar seekBar = this.getChildSeekBar();
        if (seekBar != null) {
            int paddingLeft = this.getPaddingLeft();
            int paddingRight = this.getPaddingRight();
            int paddingHorizontal = paddingLeft + paddingRight;
            int paddingTop = this.getPaddingTop();
            int paddingBottom = this.getPaddingBottom();
            int paddingVertical = paddingTop + paddingBottom;
            // The cast relies on the child carrying FrameLayout params, as children added to this
            // frame do.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                    seekBar.getLayoutParams();
            layoutParams.width = -2;
            // The height becomes the inner height: h=300 with top and bottom padding of 10 each
            // gives 280.
            layoutParams.height = Math.max(0, h - paddingVertical);
            seekBar.setLayoutParams(layoutParams);
            // A first, unconstrained measure gives the child's natural width, which the centring
            // below uses; the constrained measure then sets the real size.
            seekBar.measure(0, 0);
            int measuredWidth = seekBar.getMeasuredWidth();
            int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, w - paddingHorizontal),
                    MeasureSpec.AT_MOST);
            int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, h - paddingVertical),
                    MeasureSpec.EXACTLY);
            seekBar.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // Centres the bar by its left margin: an inner width of 100 and a natural width of 40
            // give a margin of 30.
            layoutParams.leftMargin = (Math.max(0, w - paddingHorizontal) - measuredWidth) / 2;
            seekBar.setLayoutParams(layoutParams);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void layoutRotated(int w, int h, int oldw, int oldh) {
        VerticalSeekBar seekBar = this.getChildSeekBar();
        if (seekBar != null) {
            int paddingLeft = this.getPaddingLeft();
            int paddingRight = this.getPaddingRight();
            int paddingHorizontal = paddingLeft + paddingRight;
            int paddingTop = this.getPaddingTop();
            int paddingBottom = this.getPaddingBottom();
            int paddingVertical = paddingTop + paddingBottom;
            // Axes are swapped: the child's width must match the inner height exactly and its
            // height is capped by the inner width, because after rotation these become its visible
            // height and width.
            int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, h - paddingVertical),
                    MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, w - paddingHorizontal),
                    MeasureSpec.AT_MOST);
            seekBar.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        // Placement runs even without a seek bar, because layoutRotatedChild makes its own null
        // check.
        this.layoutRotatedChild(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        VerticalSeekBar seekBar = this.getChildSeekBar();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // Custom measuring runs only when there is a seek bar and the width mode differs from
        // 1073741824; otherwise FrameLayout measures as usual.
        if (seekBar != null && widthMode != 1073741824) {
            int paddingWidth = this.getPaddingLeft() + this.getPaddingRight();
            int paddingHeight = this.getPaddingTop() + this.getPaddingBottom();
            int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - paddingWidth),
                    widthMode);
            int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - paddingHeight),
                    heightMode);
            int childMeasuredWidth;
            int childMeasuredHeight;
            // Specs are passed swapped, and the child's measured height counts as the wrapper's
            // width: a child measured 400 by 48 gives content 48 wide and 400 tall before padding.
            if (this.isChildRotated()) {
                seekBar.measure(childHeightMeasureSpec, childWidthMeasureSpec);
                childMeasuredWidth = seekBar.getMeasuredHeight();
                childMeasuredHeight = seekBar.getMeasuredWidth();
            } else {
                seekBar.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                childMeasuredWidth = seekBar.getMeasuredWidth();
                childMeasuredHeight = seekBar.getMeasuredHeight();
            }
            // resolveSizeAndState fits the padded child size to the constraints the parent
            // imposed.
            this.setMeasuredDimension(ViewCompat.resolveSizeAndState(childMeasuredWidth + paddingWidth, widthMeasureSpec, 0),
                    ViewCompat.resolveSizeAndState(childMeasuredHeight + paddingHeight, heightMeasureSpec, 0));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Reapplies only the rotated placement at the current size, without measuring again.
     */
    void relayout() {
        this.layoutRotatedChild(this.getWidth(), this.getHeight());
    }

    private void layoutRotatedChild(int w, int h) {
        VerticalSeekBar seekBar = this.getChildSeekBar();
        if (seekBar != null) {
            boolean ltr = ViewCompat.getLayoutDirection(this) == 0;
            int rotationAngle = seekBar.getRotationAngle();
            int measuredWidth = seekBar.getMeasuredWidth();
            int measuredHeight = seekBar.getMeasuredHeight();
            int paddingLeft = this.getPaddingLeft();
            int paddingRight = this.getPaddingRight();
            int paddingHorizontal = paddingLeft + paddingRight;
            int paddingTop = this.getPaddingTop();
            int paddingBottom = this.getPaddingBottom();
            int paddingVertical = paddingTop + paddingBottom;
            // Centres the rotated bar across the frame: an inner width of 100 and a bar thickness
            // (measuredHeight) of 40 give an offset of 30.
            float leftOffset = (float) (Math.max(0, w - paddingHorizontal) - measuredHeight) * 0.5F;
            ViewGroup.LayoutParams layoutParams = seekBar.getLayoutParams();
            layoutParams.width = Math.max(0, h - paddingVertical);
            layoutParams.height = -2;
            seekBar.setLayoutParams(layoutParams);
            // The pivot sits at the top-left corner when ltr, or at the far end of the laid-out
            // width otherwise, so the bar turns about a corner and the translations then move it
            // back inside the frame.
            ViewCompat.setPivotX(seekBar, ltr ? 0.0F : (float) Math.max(0, h - paddingVertical));
            ViewCompat.setPivotY(seekBar, 0.0F);
            // Angles other than 90 and 270 leave the rotation and translation as they were.
            switch (rotationAngle) {
                case 90:
                    ViewCompat.setRotation(seekBar, 90.0F);
                    if (ltr) {
                        // Turning 90 degrees about the top-left corner swings the bar's thickness
                        // to the left of the pivot, so x moves right by that thickness plus
                        // leftOffset, which is 70 with the numbers above.
                        ViewCompat.setTranslationX(seekBar, leftOffset + (float) measuredHeight);
                        ViewCompat.setTranslationY(seekBar, 0.0F);
                    } else {
                        ViewCompat.setTranslationX(seekBar, -leftOffset);
                        ViewCompat.setTranslationY(seekBar, (float) measuredWidth);
                    }
                    break;
                case 270:
                    ViewCompat.setRotation(seekBar, 270.0F);
                    if (ltr) {
                        ViewCompat.setTranslationX(seekBar, leftOffset);
                        // Turning 270 degrees about the top-left corner points the bar's length
                        // upward, so y moves down by measuredWidth to bring it back into the
                        // frame.
                        ViewCompat.setTranslationY(seekBar, (float) measuredWidth);
                    } else {
                        ViewCompat.setTranslationX(seekBar, -(leftOffset + (float) measuredHeight));
                        ViewCompat.setTranslationY(seekBar, 0.0F);
                    }
            }
        }

    }

    private VerticalSeekBar getChildSeekBar() {
        // Only the first child counts; the result is null when there are no children or that child
        // is not a VerticalSeekBar.
        View child = this.getChildCount() > 0 ? this.getChildAt(0) : null;
        return child instanceof VerticalSeekBar ? (VerticalSeekBar) child : null;
    }

    private boolean isChildRotated() {
        VerticalSeekBar seekBar = this.getChildSeekBar();
        return seekBar != null ? seekBar.usesViewRotation() : false;
    }
}
