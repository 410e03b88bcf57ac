/*
 * Paints the whole view with one solid color that cycles smoothly through a fixed palette. At
 * construction a lookup table is built that blends from each palette color's predecessor toward
 * that color. Each draw advances to the next table row, fills the canvas with it and schedules
 * another redraw, so the colors loop for as long as the view is drawn.
 */
package com.galratra.android.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class QRCodeBackground extends RelativeLayout {
    /**
     * Rows blended per palette color; with 5 colors the table has 100 rows, so one full cycle is
     * 100 frames.
     */
    int stepsPerColor = 20;

    // 5种颜色
    int[][] palette = {{157, 199, 255}, {48, 0, 156}, {255, 123, 202},
            {164, 29, 0}, {255, 147, 147}};

    private int[][] colorTable;
    int colorIndex = 0;

    private int currentRed;
    private int currentGreen;
    private int currentBlue;

    public QRCodeBackground(Context context) {
        super(context);
        initView();
    }

    public QRCodeBackground(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView();

    }

    public QRCodeBackground(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        initView();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
    }

    void initView() {
        buildGradient();
        // Setting a background clears a ViewGroup's default will-not-draw flag so onDraw runs;
        // transparent keeps the background itself invisible.
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void drawFrame(Canvas canvas) {
        int rgbIndex = getRGBIndex();
        canvas.drawColor(Color.argb(0xff, colorTable[rgbIndex][0], colorTable[rgbIndex][1], colorTable[rgbIndex][2]));
        postInvalidateDelayed(10);
    }

    private int getRGBIndex() {
        // The increment comes before the wrap check, so the first frame shows row 1, and row 0
        // only appears after the index wraps from 99.
        colorIndex++;
        if (colorIndex >= palette.length * stepsPerColor) {
            colorIndex = 0;
        }
        return colorIndex;
    }

    private void buildGradient() {
        colorTable = new int[palette.length * stepsPerColor][3];
        for (int i = 0; i < palette.length; i++) {
            int previousRed,
                    previousGreen,
                    previousBlue;
            // Palette color 0 blends from the last palette color, so the cycle joins up end to
            // start.
            if (i <= 0) {
                previousRed = palette[palette.length - 1][0];
                previousGreen = palette[palette.length - 1][1];
                previousBlue = palette[palette.length - 1][2];
            } else {
                previousRed = palette[i - 1][0];
                previousGreen = palette[i - 1][1];
                previousBlue = palette[i - 1][2];
            }
            // Integer division truncates toward zero, so rows stop short of the target. For the
            // segment from (255,147,147) to (157,199,255), stepRed = -98 / 20 = -4 and row 19 has
            // red 255 - 76 = 179, not 157. Row 0 of each segment is exactly the previous color.
            int stepRed = (palette[i][0] - previousRed) / stepsPerColor;
            int stepGreen = (palette[i][1] - previousGreen) / stepsPerColor;
            int stepBlue = (palette[i][2] - previousBlue) / stepsPerColor;

            for (int row = 0; row < stepsPerColor; row++) {
                currentRed = (stepRed * row) + previousRed;
                currentGreen = (stepGreen * row) + previousGreen;
                currentBlue = (stepBlue * row) + previousBlue;
                int c = (i * stepsPerColor) + row;
                colorTable[c][0] = currentRed;
                colorTable[c][1] = currentGreen;
                colorTable[c][2] = currentBlue;
            }
        }
    }

}
