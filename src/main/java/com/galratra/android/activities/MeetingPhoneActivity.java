/*
 * Builds a plain ListView whose adapter reads the rows list, then asks MeetingManager for the
 * phone numbers of the current room. The callback rebuilds rows and numbers together, so a row's
 * position is also the index of its number. The click handler dials numbers.get(position), which
 * relies on the two lists never drifting apart.
 */
package com.galratra.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galratra.android.callback.ResultCallback;
import com.galratra.android.custom.MeetingBaseActivity;
import com.galratra.android.http.bean.MeetingPhoneRsp;
import com.galratra.android.manager.ConfigManager;
import com.galratra.android.manager.MeetingManager;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * The dial-in numbers of the current meeting, one row per number with its country; a tap opens the
 * dialer with that number.
 */
public class MeetingPhoneActivity extends MeetingBaseActivity {

    /**
     * Display text for each row, kept the same length and order as numbers, which holds only the
     * bare number that is dialed.
     */
    private final List<String> rows = new ArrayList<>();
    private final List<String> numbers = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.MeetingPhoneActivity");
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        // The adapter reads rows directly, so later edits to rows appear after
        // notifyDataSetChanged without building a new adapter.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers.get(position))));
            }
        });
        setContentView(listView);
        // Seeing the numbers once ends the hint on the meeting's "more" menu.
        ConfigManager.getInstance().putInt("TYPE_MEETING_PONE_TIP", 1);

        // The current room's id and number are read once, when the request is sent.
        MeetingManager manager = MeetingManager.getInstance();
        manager.loadPhoneList(manager.getCurrentRoomId(), manager.getCurrentRoomNumber(),
                new ResultCallback<List<MeetingPhoneRsp>>() {
                    @Override
                    public void onResult(int code, List<MeetingPhoneRsp> phones) {
                        // A failed load, a null list or an activity that is no longer active
                        // leaves the list as it was.
                        if (code != 0 || phones == null || !isActive()) {
                            return;
                        }
                        // Both lists are cleared before refilling, so a repeated callback replaces
                        // the rows instead of appending duplicates.
                        rows.clear();
                        numbers.clear();
                        for (MeetingPhoneRsp phone : phones) {
                            // An entry without numbers adds no row.
                            if (phone.getPhoneList() == null) {
                                continue;
                            }
                            for (String number : phone.getPhoneList()) {
                                // Country "France", code "33" and number "0123" give the row
                                // "France (+33)  0123".
                                rows.add(phone.getCountry() + " (+" + phone.getCountryCode() + ")  " + number);
                                numbers.add(number);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
