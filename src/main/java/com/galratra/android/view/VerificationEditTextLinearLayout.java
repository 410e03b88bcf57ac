/*
 * Wraps one VerificationEditText inflated from a layout and turns its edits into callbacks. Each
 * text change goes through InputWatcher.afterTextChanged to notifyVerification. That method
 * reports the whole current text and, when it is exactly four characters long, also reports
 * completion. showKeyboard focuses the field and toggles the soft keyboard. The field's cursor is
 * hidden.
 */
package com.galratra.android.view;

import com.galratra.android.R;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

public class VerificationEditTextLinearLayout extends LinearLayout {
    private VerificationEditText input;
    private VerificationInputListener callback;

    /**
     * Focus changes are received here but have no effect.
     */
    private class FocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
        }
    }

    private class InputWatcher implements TextWatcher {
        public EditText editText;

        public InputWatcher(EditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            notifyVerification();
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }
    }

    public VerificationEditTextLinearLayout(Context context) {
        super(context);
        initView(context);
    }

    public VerificationEditTextLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    public void setCallback(VerificationInputListener callback) {
        this.callback = callback;
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true adds the layout to this view and returns this view, so
        // findViewById searches the inflated content.
        View view = LayoutInflater.from(context).inflate(R.layout.verification_input, this, true);
        input = (VerificationEditText) view.findViewById(R.id.verification_input);
        FocusListener focusListener = new FocusListener();
        input.addTextChangedListener(new InputWatcher(input));
        input.setOnFocusChangeListener(focusListener);
        input.setCursorVisible(false);

    }

    public void showKeyboard(Activity activity) {
        // Focus is requested even when activity is null; only the keyboard toggle needs the
        // activity.
        input.requestFocus();
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public String getVerification() {
        return input.getText().toString();
    }

    /**
     * Nothing is reported without a listener. onVerificationChanged always comes before
     * onInputComplete. Completion fires on each edit that leaves exactly four characters, so
     * deleting and retyping the fourth fires it again, while five or more characters never fire
     * it.
     */
    private void notifyVerification() {
        if(callback != null) {
            String verification = getVerification();
            callback.onVerificationChanged(verification);
            if(verification.length() == 4)  {
                callback.onInputComplete(verification);
            }
        }
    }

    public interface VerificationInputListener {
        void onInputComplete(final String verification);
        void onVerificationChanged(final String verification);
    }
}
