/*
 * Lets the user pick one entry from a zone list passed in the launching intent and returns it to
 * the caller. The intent carries a list of maps under "zoneInfoList" and a preselected index. Each
 * map's "formatted" text is shown as a row. Tapping a row only records its position; the select
 * button returns that map and its index with RESULT_OK. A side bar of first letters, built once
 * from the list order, jumps the list to the first row for a letter. AppStartTrace calls record
 * lifecycle times for Firebase Performance.
 */
package com.galratra.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.utils.LogUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TimezonePickerActivity extends EZLoginUserBaseActivity
        implements View.OnClickListener, OnQuickSideBarTouchListener {

    private ListView timezoneList;

    //快速导航
    private QuickSideBarView sideBarView;
    private QuickSideBarTipsView tipsView;
    /**
     * Keys are first characters exactly as they appear in the rows; values are row positions.
     * Filled by initLetterIndex.
     */
    private HashMap<String, Integer> letterIndexMap;

    /**
     * -1 means nothing is selected, and the select button then returns nothing.
     */
    private int selectedIndex = -1;

    /**
     * This empty list remains in use when the extra is absent or is not an ArrayList.
     */
    private ArrayList<HashMap<String, Object>> zoneInfoList = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The onCreate time is recorded before super.onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.TimezonePickerActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timezone_picker);

        timezoneList = (android.widget.ListView) findViewById(R.id.timezone_list);

        Intent intent = getIntent();

        // The caller's preselection, or -1 when the extra is absent.
        selectedIndex = intent.getIntExtra("indexInZoneInfoList", -1);

        // The instanceof test keeps an absent or differently typed extra from replacing the empty
        // default; the element type itself is not checked.
        if (intent.getSerializableExtra("zoneInfoList") instanceof ArrayList) {
            zoneInfoList = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("zoneInfoList");
        }

        if (zoneInfoList != null) {
            // Each row's checked text view shows the map's "formatted" value.
            SimpleAdapter adapter = new SimpleAdapter(
                    this,
                    zoneInfoList,
                    R.layout.item_timezone,
                    new String[]{"formatted"},
                    new int[]{R.id.timezone_list_checkedtextview}
            );
            timezoneList.setAdapter(adapter);
        }
        findViewById(R.id.timezonepicker_back).setOnClickListener(this);
        findViewById(R.id.timezonepicker_btn_select).setOnClickListener(this);

        sideBarView = (QuickSideBarView) findViewById(R.id.id_contacts_quickSideBarView);
        sideBarView.setOnQuickSideBarTouchListener(this);
        tipsView = (QuickSideBarTipsView) findViewById(R.id.id_contacts_quickSideBarTipsView);

        timezoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                // A tap only records the position; nothing is returned until the select button is
                // pressed.
                selectedIndex = i;
            }
        });

        // Must run after sideBarView is assigned, because it pushes the sorted letters into it.
        initLetterIndex();
    }

    @Override
    protected void onResume() {

        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.TimezonePickerActivity");
        super.onResume();

        // Runs on every resume, so the current selectedIndex is checked and scrolled into view
        // again each time the screen returns.
        if (selectedIndex >= 0) {
            LogUtil.logDebug("TimeZoneActivity", "selected item position = " + selectedIndex);
            LogUtil.logDebug("TimeZoneActivity", "mLvTimezone.getChildCount()" + timezoneList.getChildCount());
            timezoneList.requestFocus();
            timezoneList.setItemChecked(selectedIndex, true);
            timezoneList.setSelection(selectedIndex);
            timezoneList.smoothScrollToPosition(selectedIndex);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timezonepicker_back:
                finish();
                break;
            case R.id.timezonepicker_btn_select:
                // Nothing is returned while selectedIndex is -1 (no selection yet).
                if (selectedIndex < 0) {
                    break;
                }
                // The chosen map itself goes back under "zoneInfo", together with its position
                // under "indexInZoneInfoList", matching the keys this screen reads.
                setResult(RESULT_OK, new Intent()
                        .putExtra("zoneInfo", zoneInfoList.get(selectedIndex))
                        .putExtra("indexInZoneInfoList", selectedIndex));
                finish();
                break;

        }
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        int listPosition = getPositionForLetter(letter);
        if (listPosition != -1) {
            timezoneList.setSelection(listPosition);
        }
        // The tip bubble is placed at the touch height, shifted up by the width of its first
        // child.
        tipsView.setText(letter, position, y - tipsView.getChildAt(0).getWidth());
    }

    @Override
    public void onLetterTouching(boolean touching) {
        // The tip is visible only while a finger is on the side bar.
        tipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    private int getPositionForLetter(String letter) {
        return letterIndexMap.get(letter);
    }

    // Maps each first letter to the position of the first zone entry starting with it
    private void initLetterIndex() {

        // A letter is recorded only when it differs, ignoring case, from the previous row's
        // letter. Rows "A","A","B","a" give A→0, B→2, a→3, and rows "A","B","A" end with A→2
        // because the later put overwrites the earlier one.
        letterIndexMap = new HashMap<>();
        String letter = "";
        for (int i = 0; i < zoneInfoList.size(); i++) {
            // The key is the first character of the row's display text.
            String current = ((String) zoneInfoList.get(i).get("formatted")).substring(0, 1);
            if (!current.equalsIgnoreCase(letter)) {
                letterIndexMap.put(current, i);
                letter = current;
            }
        }

        // HashMap key order is unspecified, so the letters are sorted case-insensitively before
        // being handed to the side bar.
        List<String> lettersList = new ArrayList<>(letterIndexMap.keySet());
        Collections.sort(lettersList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return compareLetters(lhs, rhs);
            }

            public int compareLetters(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        sideBarView.setLetters(lettersList);
    }

    @Override
    protected void onStart() {
        // The onStart time is recorded before super.onStart runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.TimezonePickerActivity");
        super.onStart();
    }
}
