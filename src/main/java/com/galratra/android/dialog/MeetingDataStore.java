/*
 * Both buttons talk to one StoreListener: close dismisses and then reports onClosed, while join
 * reports the trimmed text and leaves the dialog open for the caller to hide. setActive lets the
 * caller lock the controls while it tries to connect. show always enables them again, so a dialog
 * shown anew never starts disabled.
 */
package com.galratra.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galratra.android.R;

/**
 * Shown when entering a meeting failed: the user types the meeting id to connect to again
 * (onTextChanged with the text) or closes (onClosed). While inactive the field and buttons are
 * disabled but the dialog stays on screen.
 */
public class MeetingDataStore extends Dialog {

    private final EditText input;
    private final Button joinButton;
    private final Button closeButton;
    private StoreListener listener;

    public MeetingDataStore(Context context) {
        super(context);
        // Back and outside touches are ignored, so the close button is the only way for the user
        // to leave.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 24);
        input = new EditText(context);
        input.setHint(R.string.EZ00031);
        input.setSingleLine();
        layout.addView(input);
        LinearLayout buttons = new LinearLayout(context);
        closeButton = new Button(context);
        closeButton.setText(R.string.EZ00072);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so it closes even when no listener
                // is set.
                dismiss();
                if (listener != null) {
                    listener.onClosed();
                }
            }
        });
        joinButton = new Button(context);
        joinButton.setText(R.string.EZ00492);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                // Blank input sends nothing: "  " trims to empty and is dropped, while " 123 " is
                // sent as "123".
                if (!text.isEmpty() && listener != null) {
                    listener.onTextChanged(text);
                }
            }
        });
        buttons.addView(closeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(joinButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    public void setListener(StoreListener listener) {
        this.listener = listener;
    }

    public void setActive(boolean active) {
        input.setEnabled(active);
        joinButton.setEnabled(active);
        // The close button is disabled too, so while inactive the user cannot leave the dialog at
        // all.
        closeButton.setEnabled(active);
    }

    @Override
    public void show() {
        setActive(true);
        super.show();
    }

    public interface StoreListener {
        void onTextChanged(String text);

        void onClosed();
    }
}
