/*
 * Shows a list of languages built from two parallel string-array resources, display names and
 * tags, puts a check mark on the saved language and lets the user pick another. onCreate looks up
 * the tag saved under "selectedLanguageTag" in the "config" preferences and turns it into a list
 * position. onItemClick moves the check mark and parses the tapped tag into locale. The Save
 * button stores that tag, applies the locale and restarts the task at PersonalHomeActivity. Save
 * stays disabled until a row other than the saved one is tapped.
 */
package com.galratra.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.galratra.android.R;
import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.utils.LanguageHelper;
import com.galratra.android.utils.LogUtil;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.Locale;

public class SelectLanguageActivity extends EZLoginUserBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final static String TAG = "SelectLanguageActivity";

    /**
     * languageNames and languageTags are indexed by the same list position, so row i shows
     * languageNames[i] and saves languageTags[i].
     */
    private String[] languageNames;
    private String[] languageTags;
    private Resources resources;
    private SharedPreferences preferences;

    private Button saveButton;
    private ListView languageList;
    private ArrayAdapter<String> languageAdapter;

    private int savedPosition; // 当前系统中保存的语言位置
    private int selectedPosition; // 当前所选择的语言位置

    private Locale locale = Locale.getDefault(); //默认使用当前手机语言

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.SelectLanguageActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        preferences = this.getSharedPreferences("config", MODE_PRIVATE);
        LogUtil.logDebug(TAG, "22222  Locale.getDefault = " + Locale.getDefault());
        languageList = (ListView) findViewById(R.id.selectlanguage_lv_list);
        saveButton = (Button) findViewById(R.id.selectlanguage_btn_save);
        saveButton.setOnClickListener(this);
        resources = getResources();
        languageNames = resources.getStringArray(R.array.list_languages_str);
        languageTags = resources.getStringArray(R.array.list_languages_tag);
        // With nothing saved yet, the first tag is used; an empty tag array gives an empty string,
        // which matches no row.
        String languageTag = preferences.getString("selectedLanguageTag", languageTags.length == 0 ? "" : languageTags[0]);

        // Linear search for the saved tag: when it is found, savedPosition is its index; when it
        // is not, savedPosition ends equal to languageTags.length, e.g. 3 for three tags.
        savedPosition = 0;
        for (String tag : languageTags) {
            if (tag.equals(languageTag)) {
                break;
            }
            savedPosition++;
        }
        // Clamps a not-found result to the first row: with three names, a savedPosition of 3 gives
        // selectedPosition 0.
        selectedPosition = savedPosition >= languageNames.length ? 0 : savedPosition;
        languageAdapter = new ArrayAdapter<>(this, R.layout.item_select_language, R.id.selectlanguage_name, languageNames);
        languageList.setDivider(null);
        languageList.setAdapter(languageAdapter);
        languageList.setOnItemClickListener(this);
        // Posted so it runs after the list has laid out its rows; before that getChildAt returns
        // nothing. The null check skips rows that are not currently laid out.
        languageList.post(new Runnable() {
            @Override
            public void run() {
                //添加当前的语言选中对钩
                View row = languageList.getChildAt(selectedPosition - languageList.getFirstVisiblePosition());
                if (row != null) {
                    row.findViewById(R.id.selectlanguage_selected).setVisibility(View.VISIBLE);
                }
            }
        });
        languageList.setSelection(savedPosition);
        // Re-enabled only by onItemClick, once a row differing from the saved position is tapped.
        saveButton.setEnabled(false);
    }

    /**
     * Its View parameter fits the click-handler signature; it only forwards to the no-argument
     * onBackPressed.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        // ArrayAdapter reports each item's id as its position, so tapping the saved row again
        // disables Save and tapping any other row enables it.
        saveButton.setEnabled(id != savedPosition);

        // getChildAt indexes the visible rows, not the adapter, so the adapter position is offset
        // by the first visible position.
        View previous = languageList.getChildAt(selectedPosition - languageList.getFirstVisiblePosition());
        if (previous != null) {
            previous.findViewById(R.id.selectlanguage_selected).setVisibility(View.GONE);
        }

        // Updated only after the old check mark is hidden, because that lookup needs the previous
        // position.
        selectedPosition = pos;

        view.findViewById(R.id.selectlanguage_selected).setVisibility(View.VISIBLE);

        // Nothing is applied yet; the parsed locale is used only when Save is pressed.
        locale = LanguageHelper.parseLocale(languageTags[selectedPosition]);

        LogUtil.logDebug(TAG, "选择了语言：　" + locale);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectlanguage_btn_save:

                SharedPreferences.Editor editor = preferences.edit();
                // This is the tag that onCreate reads back the next time the screen opens.
                editor.putString("selectedLanguageTag", languageTags[selectedPosition]);
                editor.apply();

                // Applied before the new activity is launched.
                LanguageHelper.applyLocale(this, resources, locale, true);
                // 切换语言
                Intent intent = new Intent(this, PersonalHomeActivity.class);
                intent.putExtra("changeLanguage", true);
                // CLEAR_TASK with NEW_TASK finishes every activity in the current task, this one
                // included, so the back stack restarts from the home screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                break;
        }

    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.activities.SelectLanguageActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.activities.SelectLanguageActivity");
        super.onStart();
    }
}
