/*
 * Builds its whole layout in code: a message whose text is picked by speaking, and a row with
 * cancel and confirm buttons of equal width. Both buttons only forward the click to the single
 * listener from setListener. Nothing here calls dismiss, so the caller must close the dialog from
 * onConfirm or onCancel.
 */
package com.galratra.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galratra.android.R;

/**
 * Asks to switch the T2 box's sound card to microphone mode before speaking. Buttons do not close
 * the dialog: confirm lets the caller check the mode again (and keep the dialog while it is still
 * wrong), cancel leaves the decision to the caller too.
 */
public class ConfirmDialog extends Dialog {

    private ConfirmDialogListener listener;

    /**
     * speaking: the user was already speaking when the mode went wrong (the microphone is now
     * off), rather than asking to speak.
     */
    public ConfirmDialog(Context context, boolean speaking) {
        super(context);
        // Back and outside touches cannot close it, so the only ways out are the two buttons and
        // whatever the listener then does.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 24);
        TextView message = new TextView(context);
        message.setText(speaking ? R.string.EZ01026 : R.string.EZ01169);
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.EZ00041);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a click does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        Button confirm = new Button(context);
        confirm.setText(R.string.EZ00040);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // Giving each button width 0 and weight 1 splits the row into equal halves.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }
}
