/*
 * Builds and shows, inside its constructor, the dialog for one Wi-Fi entry. It has a password
 * field only for secured networks, a connect button that hands the network and password to the
 * listener, a forget button only for saved networks, and a cancel button. Creating the object is
 * enough to display it.
 */
package com.galratra.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galratra.android.R;
import com.galratra.android.bean.ConfigBean;

/**
 * Connects to the Wi-Fi network picked in the list (label = SSID, detail = security, null when
 * open; errorCode = saved network id, -1 when not saved). It asks for the password of a secured
 * network (filled with the last one tried) and offers to forget a saved one. It shows itself when
 * created.
 */
public class WifiSettingsDialog extends AlertDialog {

    public WifiSettingsDialog(Context context, ListView list, String password, final ConfigBean wifi,
                              final WifiDialogListener listener) {
        super(context);
        setTitle(wifi.label);
        final EditText passwordEdit = new EditText(context);
        // The password variation masks the typed text.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setText(password);
        // An open network (detail null) hides the field, because no password is needed.
        passwordEdit.setVisibility(wifi.detail == null ? View.GONE : View.VISIBLE);
        setView(passwordEdit);
        setButton(BUTTON_POSITIVE, context.getString(R.string.EZ00040), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An open network always sends an empty string, whatever text the hidden field
                // still holds.
                listener.onConnect(wifi, wifi.detail == null ? "" : passwordEdit.getText().toString());
            }
        });
        // -1 marks an unsaved network, so only saved networks get the forget button.
        if (wifi.errorCode != -1) {
            setButton(BUTTON_NEUTRAL, context.getString(R.string.EZ00299), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onForget(wifi);
                }
            });
        }
        // With a null listener the button only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.EZ00041), (OnClickListener) null);
        // Called last, after every button has been set.
        show();
    }

    public interface WifiDialogListener {
        void onConnect(ConfigBean wifi, String password);

        void onForget(ConfigBean wifi);
    }
}
