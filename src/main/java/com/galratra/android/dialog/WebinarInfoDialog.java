/*
 * Builds one message from a fixed text plus, when known, the start time formatted as a medium date
 * and time. The OK button only closes the dialog.
 */
package com.galratra.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galratra.android.R;
import com.galratra.android.bean.Webinar;
import com.galratra.android.span.DateFormatManager;

/**
 * Tells that the webinar has not started yet, with its topic and start time.
 */
public class WebinarInfoDialog extends AlertDialog {

    public WebinarInfoDialog(Context context, int themeResId, Webinar webinar) {
        super(context, themeResId);
        String message = context.getString(R.string.EZ01069);
        // A null webinar still shows the fixed text, with no title and no time.
        if (webinar != null) {
            setTitle(webinar.getTopic());
            // A start time of 0 or less is treated as unknown and left out of the message.
            if (webinar.getStart_time() > 0) {
                message += "\n" + DateFormatManager.getInstance().getMediumDateTime().format(webinar.getStart_time());
            }
        }
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.EZ00040), (DialogInterface.OnClickListener) null);
    }
}
