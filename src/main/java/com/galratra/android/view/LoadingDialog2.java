/*
 * Shows a loading message in a popup anchored to a view. The static show methods create the
 * instance, store the activity and message, and then call showPopup. showPopup inflates the
 * layout, optionally makes a tap on its root dismiss it, and hides the text line when there is no
 * message. The showing flag is set once the popup is up and cleared by the popup's dismiss
 * listener.
 */
package com.galratra.android.view;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.utils.PopupUtils;
import com.galratra.android.utils.StringUtils;

public class LoadingDialog2 {

    private Activity activity;
    private PopupWindow popupWindow;
    private TextView messageView;
    private boolean showing;
    private String message;

    /**
     * Private, so the only way to get an instance is through show, which sets activity and message
     * before showPopup reads them.
     */
    private LoadingDialog2() { }

    public static LoadingDialog2 show(Activity activity, View anchor, String message, boolean cancelable) {
        LoadingDialog2 dialog = new LoadingDialog2();
        dialog.activity = activity;
        dialog.message = message;
        dialog.showPopup(anchor, cancelable);
        return dialog;
    }

    public static LoadingDialog2 show(Activity activity, View anchor, String message) {
        return LoadingDialog2.show(activity, anchor, message, false);
    }

    public void showPopup(View anchor, boolean cancelable) {
        // Inflates with the stored activity, so activity must be set first; show does that before
        // calling here.
        View content = View.inflate(activity, R.layout.t2_loading_dialog, null);
        if(cancelable) {
            content.findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        messageView = (TextView) content.findViewById(R.id.progress_msg);
        // An empty message hides the text view completely, so the popup shows only the progress
        // content and no blank gap.
        if(StringUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        }
        else {
            messageView.setText(message);
        }
        popupWindow = PopupUtils.showPopupWindowDefault(anchor, content);
        // The listener resets showing for every dismissal, whether from a root tap, from dismiss,
        // or from the popup itself.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showing = false;
            }
        });
        showing = true;
    }

    /**
     * popupWindow is assigned only in showPopup, so this must follow a showPopup call.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return showing;
    }
}
