/*
 * The dialog only builds a password field and three buttons. Lock and unlock go through select to
 * the single LockSelectListener, and the caller does the actual locking.
 */
package com.galratra.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.galratra.android.R;

/**
 * Chooses how the meeting room is locked: method -1 unlocks it, 0 locks it without a password and
 * 1 locks it with the password typed in the field.
 */
public class LockDialog extends AlertDialog {

    private LockSelectListener listener;

    public LockDialog(Context context, int themeResId) {
        super(context, themeResId);
        final EditText password = new EditText(context);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTitle(R.string.EZ01205);
        setView(password);
        setButton(BUTTON_POSITIVE, context.getString(R.string.EZ01205), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimming makes a password of spaces count as none: "  " becomes empty and picks
                // method 0, while " ab " locks with "ab".
                String text = password.getText().toString().trim();
                select(text.isEmpty() ? 0 : 1, text);
            }
        });
        setButton(BUTTON_NEUTRAL, context.getString(R.string.EZ01201), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlocking always sends an empty password, whatever the field holds.
                select(-1, "");
            }
        });
        // Cancel closes without telling the listener.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.EZ00041), (OnClickListener) null);
    }

    private void select(int method, String password) {
        if (listener != null) {
            listener.onSelected(method, password);
        }
    }

    public void setOnSelectListener(LockSelectListener listener) {
        this.listener = listener;
    }

    public interface LockSelectListener {
        void onSelected(int method, String password);
    }
}
