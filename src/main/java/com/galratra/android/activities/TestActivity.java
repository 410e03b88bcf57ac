/*
 * Shows the start and end of the range chosen on a time-line picker as "start-end" text in the
 * shared short time format. Event changes from the picker are ignored; only range changes update
 * the label.
 */
package com.galratra.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.view.TimeLinePicker;

import java.text.DateFormat;

public class TestActivity extends EZLoginUserBaseActivity {

    private TimeLinePicker timePicker;
    private DateFormat dateFormat;
    private TextView timeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        // The formatter is fetched once and reused for every range change.
        dateFormat = DateFormatManager.getInstance().getShortTime();

        timeText = (TextView) findViewById(R.id.tv_time);
        timePicker = (TimeLinePicker) findViewById(R.id.tlp_time);
        timePicker.setTimePickListener(new TimeLinePicker.TimePickListener() {
            @Override
            public void onEventChanged(TimeLinePicker.TimeRange range) {

            }

            @Override
            public void onRangeChanged(long startTime, long endTime) {
                // Example: a range starting at 10:00 and ending at 11:30 would display as
                // "10:00-11:30", though the exact pattern comes from the short time formatter.
                timeText.setText(dateFormat.format(startTime) + "-" + dateFormat.format(endTime));
            }
        });
    }


}
