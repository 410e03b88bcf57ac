/*
 * A small loading dialog with a message line, styled by its theme; the message can be set as text
 * or as a string resource id.
 */
package com.galratra.android.view;

import com.galratra.android.R;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class LoadingDialog extends Dialog {
    TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dlg_loading_small);
        // Only outside touches are blocked; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
        messageView = (TextView)findViewById(R.id.loading_Stv);
    }

    public void setMessage(String message){
        messageView.setText(message);
    }
    public void setMessage(int messageId){
        messageView.setText(messageId);
    }

}
