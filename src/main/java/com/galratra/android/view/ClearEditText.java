/*
 * Adds a clear button to an EditText by placing a drawable in its right compound slot, which
 * updateClearButton shows only while the field has focus and text. Focus changes and every text
 * edit call it, and a touch released over that slot empties the field, which hides the button
 * again through afterTextChanged.
 */
package com.galratra.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Text field with a clear button at its end, shown while it has focus and text; tapping the button
 * empties the field.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    private final Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // A square as wide as the text size in pixels; this width also sets the touch strip
        // checked in onTouchEvent.
        clearDrawable.setBounds(0, 0, (int) getTextSize(), (int) getTextSize());
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        // Runs once at creation, when the field has no focus yet, so the button starts hidden.
        updateClearButton();
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        boolean visible = hasFocus() && length() > 0;
        // Keeps the start, top and bottom drawables as they are and swaps only index 2.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap that ends on the clear button empties the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            // Example: width 400, right padding 16 and a 32 px button accept x from 352 on;
            // returning true keeps this release from reaching the text cursor.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearButton();
    }
}
