/*
 * Adds no drawing or touch handling to SeekBar; it only reports a fixed angle of 270 and, to
 * classes in its package, that view rotation is used.
 */
package com.galratra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar shown upright inside a VerticalSeekBarWrapper, which turns it with view rotation so that
 * touches follow the rotation too. At 270 degrees the start of the bar is at the bottom.
 */
public class VerticalSeekBar extends SeekBar {

    private final int rotationAngle = 270;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    boolean usesViewRotation() {
        return true;
    }
}
