/*
 * Wraps one NumberPicker whose indexes 0..n-1 stand for the given values. setValueData stores the
 * array and shows each value's text, and onValueChange maps the picked index back into that array
 * for the listener.
 */
package com.galratra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Wheel for picking one value out of a list. The values are shown with their toString, and each
 * change of the picked value goes to the listener as (view, value, null, null).
 */
public class PickValueView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    public interface OnValueChangedListener {
        void onValueChanged(PickValueView pickValueView, Object leftValue, Object middleValue, Object rightValue);
    }

    private final NumberPicker picker;
    private Object[] values;
    private OnValueChangedListener listener;

    public PickValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        picker = new NumberPicker(context);
        // Blocks the picker's input field, so values change only by scrolling or tapping.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // No wrap: scrolling stops at the first and the last value.
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSelectedChangeListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows values with selected picked; a selected value not in the list picks the first one.
     */
    public void setValueData(Object[] values, Object selected) {
        this.values = values;
        String[] names = new String[values.length];
        int index = 0;
        for (int i = 0; i < values.length; i++) {
            names[i] = String.valueOf(values[i]);
            // No break, so with equal values the last match wins; a null selected matches nothing
            // and leaves index 0.
            if (values[i].equals(selected)) {
                index = i;
            }
        }
        // The displayed values must be cleared before the range shrinks below their count.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // An empty array still leaves the single value 0, shown without names.
        picker.setMaxValue(Math.max(0, values.length - 1));
        picker.setDisplayedValues(values.length > 0 ? names : null);
        picker.setValue(index);
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        if (listener != null && values != null) {
            // newVal lies in the 0..length-1 range set in setValueData, so the index is always
            // valid.
            listener.onValueChanged(this, values[newVal], null, null);
        }
    }
}
