/*
 * Draws the crop frame in onDraw after the image itself: four translucent bands around the frame
 * and a white outline on its edge. The setters only store the frame and invalidate, so the next
 * draw picks the new frame up.
 */
package com.galratra.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image with a crop frame over it: the part outside the frame is dimmed and the frame is outlined.
 * The frame is placed with setContentXY and sized with setContentSize, in view pixels.
 */
public class CropImageView extends ImageView {

    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x80000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, converted to pixels.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setContentXY(int x, int y) {
        contentX = x;
        contentY = y;
        invalidate();
    }

    /**
     * Height comes before width in this signature.
     */
    public void setContentSize(int height, int width) {
        contentHeight = height;
        contentWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int right = contentX + contentWidth;
        int bottom = contentY + contentHeight;
        // Top and bottom bands span the full width and the side bands only the frame's rows, so no
        // area is shaded twice. Example: frame at 50,40 sized 200x100 gives bands above y 40,
        // below y 140, left of x 50 and right of x 250. With all values at 0 the bottom band
        // covers the whole view.
        canvas.drawRect(0, 0, getWidth(), contentY, shadePaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, contentY, contentX, bottom, shadePaint);
        canvas.drawRect(right, contentY, getWidth(), bottom, shadePaint);
        canvas.drawRect(contentX, contentY, right, bottom, framePaint);
    }
}
