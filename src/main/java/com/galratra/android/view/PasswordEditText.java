/*
 * A single-line text field whose right compound icon switches the text between masked and plain.
 * initViews starts it masked, showing the hide icon. When a finger is released on that icon,
 * onTouchEvent swaps the transformation method, the icon and the passwordVisible flag together, so
 * the three stay in step.
 */
package com.galratra.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import com.galratra.android.R;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

// 实现EditText的密码显示/隐藏
public class PasswordEditText extends EditText{
    private Drawable showIcon, hideIcon;
    private boolean passwordVisible;

    public PasswordEditText(Context context) {
        this(context, null);
    }
    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }
    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setSingleLine();
        showIcon = ContextCompat.getDrawable(getContext(), R.drawable.netset_wifi_pwdshow);
        hideIcon = ContextCompat.getDrawable(getContext(), R.drawable.netset_wifi_pwdhide);
        setCompoundDrawablesWithIntrinsicBounds(null, null, hideIcon, null);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right icon occupies the strip between the total right padding and the plain
            // right padding. With width 500, paddingRight 10 and totalPaddingRight 60, x must fall
            // strictly between 440 and 490.
            if (event.getX() > getWidth() - getTotalPaddingRight() &&
                    event.getX() < getWidth() - getPaddingRight()) {
                if (passwordVisible) {
                    // 设置不可见
                    setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Putting the cursor back at the end after the transformation change keeps
                    // typing appending to the existing text.
                    setSelection(getText().length());
                    setCompoundDrawablesWithIntrinsicBounds(null, null, hideIcon, null);
                    passwordVisible = false;
                } else {
                    // 设置可见
                    setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    setSelection(getText().length());
                    setCompoundDrawablesWithIntrinsicBounds(null, null, showIcon, null);
                    passwordVisible = true;
                }
            }
        }
        // The event is still passed on, so a tap on the icon also gets the normal text-field
        // handling.
        return super.onTouchEvent(event);
    }
}
