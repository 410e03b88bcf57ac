/*
 * The picker is set from date once in the constructor and read only when OK is pressed, so the
 * listener gets whatever day the user left on it. Cancel and other ways of closing report nothing.
 */
package com.galratra.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.galratra.android.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a day, starting at date; days before minDate (when given) cannot be picked. OK reports
 * the day to the listener.
 */
public class DatePickDialog extends AlertDialog {

    private final DatePicker picker;
    private OnDateSetListener listener;

    public DatePickDialog(Context context, Date date, Date minDate) {
        super(context);
        picker = new DatePicker(context);
        Calendar calendar = Calendar.getInstance();
        // Calendar.setTime calls date.getTime(), so date must not be null.
        calendar.setTime(date);
        // The month from Calendar is passed on unchanged, since updateDate counts months from 0
        // too.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // With no minDate no lower limit is set, so any past day can be picked.
        if (minDate != null) {
            picker.setMinDate(minDate.getTime());
        }
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(R.string.EZ00040), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onDateSet(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                }
            }
        });
        // A null listener makes cancel just close the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.EZ00041), (OnClickListener) null);
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public interface OnDateSetListener {
        /**
         * month counts from 0, as in Calendar.
         */
        void onDateSet(int year, int month, int dayOfMonth);
    }
}
