/*
 * Shows a ListView of records for the meeting passed in the intent, filled by
 * MeetingManager.loadRecords. The callback may run with the cached list and again with the
 * server's list, and each run replaces the whole list through showRecords. records and rows share
 * positions, so a tap returns records.get(position) to the caller and finishes.
 */
package com.galratra.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galratra.android.bean.MRMeeting;
import com.galratra.android.callback.ResultCallback;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.span.DateFormatManager;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The records (past runs) of the meeting given as "MeetingInfo", newest data from the server after
 * the cached list. Tapping one returns it as "MeetingInfo" with RESULT_OK.
 */
public class MeetingRecordActivity extends EZLoginUserBaseActivity {

    /**
     * Same positions as rows: entry i of records is the meeting shown in row i.
     */
    private final List<MRMeeting> records = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingRecordActivity");
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Put as a Parcelable under the same key the activity reads, so the caller gets it
                // back with getParcelableExtra("MeetingInfo").
                data.putExtra("MeetingInfo", (Parcelable) records.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);

        // Without a MeetingInfo extra nothing is loaded and the list stays empty.
        MRMeeting meeting = getIntent().getParcelableExtra("MeetingInfo");
        if (meeting != null) {
            MeetingManager.getInstance().loadRecords(meeting.getRoomNumber(), new ResultCallback<List<MRMeeting>>() {
                @Override
                public void onResult(int code, List<MRMeeting> list) {
                    // -1 is the cached list, 0 the list from the server.
                    if ((code == 0 || code == -1) && list != null && isActive()) {
                        showRecords(list);
                    }
                }
            });
        }
    }

    private void showRecords(List<MRMeeting> list) {
        // Copies the list instead of keeping the caller's, then rebuilds every row from it so rows
        // and records stay the same length.
        records.clear();
        records.addAll(list);
        rows.clear();
        DateFormatManager formats = DateFormatManager.getInstance();
        for (MRMeeting record : records) {
            // The start is formatted with the default date-time format and the end with the short
            // time format, joined by " - ".
            rows.add(formats.getDefaultDateTime().format(new Date(record.getStartTime())) + " - "
                    + formats.getShortTime().format(new Date(record.getEndTime())));
        }
        adapter.notifyDataSetChanged();
    }
}
