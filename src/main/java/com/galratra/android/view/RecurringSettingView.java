/*
 * Builds a compound Android widget for editing a recurrence rule from a frequency picker, an
 * interval picker and a list of weekday or monthly-mode options. Picker changes and option taps
 * update the current unit, the interval and the selected-option flags, then schedule a summary
 * that a Handler posts 200 ms later; each new change cancels the pending post. When the summary
 * runs, the state is written into a RecurrenceManager rule, turned into a rule string and a
 * readable description, shown in the summary text and passed to the SummaryCallback.
 * setCurStateBySummary works the other way, loading a stored rule string into the controls and
 * dispatching its saved text at once.
 */
package com.galratra.android.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.manager.RecurrenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecurringSettingView extends LinearLayout implements View.OnClickListener, PickValueView.OnValueChangedListener {
    private RecyclerView weekdayList;
    private PickValueView frequencePicker, everyPicker;
    private RelativeLayout frequenceUnitLayout, everyLayout;
    private TextView frequenceUnitText, everyText;
    private LinearLayout frequenceSelectLayout;
    private TextView summaryText;

    /**
     * When true, dispatchSummary reports savedSummary and savedDescribe instead of rebuilding
     * them; setCurStateBySummary sets it and every scheduleSummary clears it.
     */
    private boolean useSavedSummary;
    private String savedSummary;
    private String savedDescribe;

    /**
     * Holds one of RecurrenceManager.frequencyCodes; its position in frequenceUnits is the
     * frequency type used throughout, where 1 shows weekday options and 2 shows monthly options.
     */
    private String curFrequenceUnit;
    private String curFrequenceDescribe = "";
    /**
     * frequenceUnits, frequenceNames, frequenceDescribes and frequenceDescribesPlural are parallel
     * arrays read with the same frequency-type index.
     */
    private String[] frequenceUnits;
    private String[] frequenceNames;
    private String[] frequenceDescribes;
    private String[] frequenceDescribesPlural;
    private String[] numberOptions;
    private String[] weekdayNames;
    private String[] monthSettings;
    /**
     * Either weekdayNames or monthSettings, whichever the option list shows; selectedDays holds
     * one flag per entry of it.
     */
    private String[] curOptions;
    private Date curDate;
    private int everyNumber;
    private WeekdayAdapter weekdayAdapter;
    private boolean[] selectedDays;

    /**
     * Created on the first getCurSummary and reset on later ones, or replaced by
     * setCurStateBySummary; getCurDescribe reads whatever it holds.
     */
    private RecurrenceManager.RecurrenceRule rule;
    private SummaryCallback callback;

    /**
     * Bound to the thread that builds the view and used only to delay and merge summary
     * dispatches.
     */
    private Handler handler;
    private Runnable notifyRunnable;

    public RecurringSettingView(Context context) {
        super(context);
        initViews(context);
    }

    public RecurringSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Arrays are loaded before resetFrequence because setFrequenceIndex reads them and its
     * resetState step reads numberOptions.
     */
    private void initViews(Context context) {
        View contentView = View.inflate(context, R.layout.item_recurring_setting, null);
        weekdayList = (RecyclerView) contentView.findViewById(R.id.rv_every);
        frequencePicker = (PickValueView) contentView.findViewById(R.id.pv_frequence);
        everyPicker = (PickValueView) contentView.findViewById(R.id.pv_every);

        frequenceUnitLayout = (RelativeLayout) contentView.findViewById(R.id.layout_frequence_unit);
        frequenceUnitText = (TextView) contentView.findViewById(R.id
                .tv_frequence_unit);
        frequenceUnitLayout.setOnClickListener(this);
        everyLayout = (RelativeLayout) contentView.findViewById(R.id.layout_every);
        everyText = (TextView) contentView.findViewById(R.id.tv_every);
        everyLayout.setOnClickListener(this);

        frequenceSelectLayout = (LinearLayout) contentView.findViewById(R.id
                .layout_frequence_select);
        summaryText = (TextView) contentView.findViewById(R.id.tv_summary);

        frequenceUnits = RecurrenceManager.frequencyCodes;
        frequenceNames = getResources().getStringArray(R.array.recurring_frequence);
        numberOptions = getResources().getStringArray(R.array.pick_number);
        weekdayNames = getResources().getStringArray(R.array.weekday);
        monthSettings = getResources().getStringArray(R.array.recurring_month_setting);

        frequenceDescribes = getResources().getStringArray(R.array.recurring_frequence_describe);
        frequenceDescribesPlural = getResources().getStringArray(R.array.recurring_frequence_describes);


        everyPicker.setOnSelectedChangeListener(this);
        frequencePicker.setOnSelectedChangeListener(this);

        // At type 0 the option list is hidden, so curDate, still null at this point, is not read
        // yet.
        resetFrequence();

        // All expandable panels start collapsed; onClick opens them one at a time.
        setVisible(frequenceSelectLayout, false);
        setVisible(weekdayList, false);
        setVisible(everyPicker, false);

        addView(contentView);
        curDate = new Date();

        handler = new Handler();
        notifyRunnable = new Runnable() {
            @Override
            public void run() {
                dispatchSummary();
            }
        };
    }

    /**
     * 根据规则设置界面上的信息
     *
     * @param rule 规则，不能为空
     */
    private void setViewInfoByBui(RecurrenceManager.RecurrenceRule rule) {
        // Like setCurStateBySummary, but rule.byDay entries are matched directly against the
        // weekdayNames labels and rule.monthlyMode against the monthSettings labels, with no
        // code-to-name conversion.
        String freq = rule.freq;
        int idx = getFrequenceIndex(freq);
        setFrequenceByUnit(freq);
        // setFrequenceByUnit has already reset the interval and options, so types 0 and 3 restore
        // only the interval, types 1 and 2 rebuild the option flags, and other types keep the
        // defaults.
        switch (idx) {
            case 0:
                setCurEveryNumber(rule.interval);
                break;
            case 1:
                boolean[] weekOptionSelect = new boolean[weekdayNames.length];
                for (int i = 0; i < weekdayNames.length; i++) {
                    weekOptionSelect[i] = false;
                    for (int j = 0; j < rule.byDay.size(); j++) {
                        if (weekdayNames[i].equalsIgnoreCase(rule.byDay.get(j))) {
                            weekOptionSelect[i] = true;
                            break;
                        }
                    }
                }
                updateWeekOptions(idx, weekOptionSelect);
                break;
            case 2:
                boolean[] monthOptionSelect = new boolean[monthSettings.length];
                for (int i = 0; i < monthSettings.length; i++) {
                    monthOptionSelect[i] = false;
                    if (monthSettings[i].equalsIgnoreCase(rule.monthlyMode)) {
                        monthOptionSelect[i] = true;
                    }
                }
                updateWeekOptions(idx, monthOptionSelect);
                break;
            case 3:
                setCurEveryNumber(rule.interval);
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            default:
                break;
        }
    }

    private void resetFrequence() {
        setFrequenceIndex(0);
    }

    /**
     * Lists every frequency name in the picker with the one at index selected, then applies its
     * code; through setCurFrequenceUnit this also resets the interval and the options.
     */
    private void setFrequenceIndex(int index) {
        if (index > frequenceUnits.length) {
            index = 0;
        }
        frequencePicker.setValueData(frequenceNames, frequenceNames[index]);
        setCurFrequenceUnit(frequenceUnits[index]);

    }

    /**
     * Case-insensitive lookup of a code; an unknown unit falls back to index 0.
     */
    private void setFrequenceByUnit(String unit) {
        int index = 0;
        for (int i = 0; i < frequenceUnits.length; i++) {
            if (frequenceUnits[i].equalsIgnoreCase(unit)) {
                index = i;
                break;
            }
        }
        setFrequenceIndex(index);
    }

    private void resetEvery() {
        setEveryIndex(0);
    }

    /**
     * Every numberOptions entry must parse as an integer, because Integer.valueOf throws
     * NumberFormatException otherwise.
     */
    private void setEveryIndex(int index) {
        if (index > numberOptions.length) {
            index = 0;
        }
        everyPicker.setValueData(numberOptions, numberOptions[index]);
        setCurEveryNumber(Integer.valueOf(numberOptions[index]));
    }

    /**
     * Matches the interval as text, so rule.interval 3 looks for "3"; with no match the first
     * option is used.
     */
    private void setEveryByText(String text) {
        int index = 0;
        for (int i = 0; i < numberOptions.length; i++) {
            if (numberOptions[i].equalsIgnoreCase(text)) {
                index = i;
                break;
            }
        }
        setEveryIndex(index);
    }

    private void showWeekOptions(int frequence) {
        updateWeekOptions(frequence, null);
    }

    /**
     * Types 1 and 2 choose their labels and use either a default selection or the given flags; the
     * adapter is created once and afterwards only gets new data. The given array is assigned, not
     * copied, so adapter taps write straight into selectedDays. Any other type hides the list.
     */
    private void updateWeekOptions(int frequence, boolean[] selects) {
        if (frequence == 1 || frequence == 2) {
            if (frequence == 1) {
                curOptions = weekdayNames;
            } else {
                curOptions = monthSettings;
            }
            if (selects == null) {
                selectedDays = new boolean[curOptions.length];
                for (int i = 0; i < selectedDays.length; i++) {
                    selectedDays[i] = false;
                }

                if (frequence == 1) {
                    // Date.getDay returns 0 for Sunday through 6 for Saturday, so a Wednesday
                    // ticks index 3; this lines up only if weekdayNames starts at Sunday and has
                    // at least seven entries.
                    selectedDays[curDate.getDay()] = true;
                } else {
                    // The monthly default is the first setting, which toRuleCode turns into
                    // BYMONTHDAY.
                    selectedDays[0] = true;
                }
            } else {
                selectedDays = selects;
            }
            if (weekdayAdapter == null) {
                weekdayAdapter = new WeekdayAdapter(selectedDays, curOptions);
                weekdayList.setLayoutManager(new LinearLayoutManager(getContext()));
                weekdayList.setAdapter(weekdayAdapter);
            } else {
                weekdayAdapter.updateData(selectedDays, curOptions);
            }
            weekdayList.setVisibility(VISIBLE);
        } else {
            weekdayList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onValueChanged(PickValueView pvView, Object value, Object nextValue, Object
            previousValue) {
        String stringVal = (String) value;
        switch (pvView.getId()) {
            case R.id.pv_frequence:
                setCurFrequenceUnitByDesc(stringVal);
                break;
            case R.id.pv_every:
                setCurEveryNumber(Integer.valueOf(stringVal));
                break;
            default:
                break;
        }
        scheduleSummary();
    }

    /**
     * The two panels exclude each other: opening the frequency panel hides the interval picker and
     * shows the options, and opening the interval picker hides the frequency panel and the
     * options.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_frequence_unit:
                toggleVisibility(frequenceSelectLayout);
                setVisible(everyPicker, false);
                boolean visible = frequenceSelectLayout.getVisibility() == VISIBLE;
                setVisible(weekdayList, visible);
                if (visible) {
                    // Passing selectedDays keeps the current ticks when the panel reopens; for
                    // types other than 1 or 2 this hides the list again.
                    updateWeekOptions(getCurFrequenceType(), selectedDays);
                }
                break;
            case R.id.layout_every:
                toggleVisibility(everyPicker);
                setVisible(frequenceSelectLayout, false);
                setVisible(weekdayList, false);
                break;
            default:
                break;
        }
    }

    /**
     * Each edit drops the saved text and restarts the 200 ms wait, so three picker changes inside
     * 200 ms lead to one dispatch.
     */
    private void scheduleSummary() {
        useSavedSummary = false;
        handler.removeCallbacks(notifyRunnable);
        handler.postDelayed(notifyRunnable, 200);
    }

    /**
     * The summary view shows only the description, while the callback gets both the rule string
     * and the description.
     */
    private void dispatchSummary() {
        String summary, describe;
        if (useSavedSummary) {
            summary = savedSummary;
            describe = savedDescribe;
        } else {
            summary = getCurSummary();
            describe = getCurDescribe();
        }
        summaryText.setText(describe);
        if (callback != null) {
            callback.onSummaryChanged(summary, describe);
        }
    }

    /**
     * Clearing the selection makes showWeekOptions build defaults for the current type, and the
     * interval goes back to the first option.
     */
    private void resetState() {
        selectedDays = null;
        curOptions = null;
        resetEvery();
        showWeekOptions(getCurFrequenceType());
    }

    private void setVisible(View view, boolean visible) {
        if (view != null) {
            int vis = visible ? VISIBLE : GONE;
            view.setVisibility(vis);
        }
    }

    private void toggleVisibility(View view) {
        if (view != null) {
            view.setVisibility(view.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }

    private String getCurFrequenceUnit() {
        return curFrequenceUnit;
    }

    private String getCurFrequenceUnitDescribe() {
        return curFrequenceDescribe;
    }

    /**
     * Case-insensitive position of curFrequenceUnit in frequenceUnits; an unmatched unit gives 0.
     */
    private int getCurFrequenceType() {
        int type = 0;
        for (int i = 0; i < frequenceUnits.length; i++) {
            if (curFrequenceUnit.equalsIgnoreCase(frequenceUnits[i])) {
                type = i;
                break;
            }
        }
        return type;
    }

    private int getFrequenceIndex(String freq) {
        int type = 0;
        for (int i = 0; i < frequenceUnits.length; i++) {
            if (freq.equalsIgnoreCase(frequenceUnits[i])) {
                type = i;
                break;
            }
        }
        return type;
    }


    /**
     * Maps a displayed name back to its code through the parallel arrays; with no match the loop
     * ends at the array length and index 0 is used.
     */
    private void setCurFrequenceUnitByDesc(String name) {
        int index = 0;
        for (index = 0; index < frequenceNames.length; index++) {
            if (name.equalsIgnoreCase(frequenceNames[index])) {
                break;
            }
        }
        if (index == frequenceNames.length) {
            index = 0;
        }
        setCurFrequenceUnit(frequenceUnits[index]);
    }

    /**
     * Updates the unit word and label, then resetState, so any change of unit discards the ticked
     * options and the chosen interval.
     */
    private void setCurFrequenceUnit(String unit) {
        curFrequenceUnit = unit;
        int index = getCurFrequenceType();
        curFrequenceDescribe = frequenceDescribes[index];
        frequenceUnitText.setText(frequenceNames[index]);
        resetState();
    }

    /**
     * For numbers above 1 it finds the singular word's index and takes the plural at that index:
     * with the singular at index 1, the number 2 gives "2 " plus frequenceDescribesPlural[1]. 0
     * and 1 keep the singular, as in "1 " plus the unit.
     */
    private String getEveryDescribe(int number) {
        String unit = getCurFrequenceUnitDescribe();
        String describe = "";
        if (number > 1) {
            int index = 0;
            for (index = 0; index < frequenceDescribes.length; index++) {
                if (unit.equalsIgnoreCase(frequenceDescribes[index])) {
                    break;
                }
            }
            if (index == frequenceDescribes.length) {
                index = 0;
            }
            describe = number + " " + frequenceDescribesPlural[index];
        } else {
            describe = number + " " + unit;
        }
        return describe;
    }

    private void setCurEveryNumber(int number) {
        everyNumber = number;
        everyText.setText(getEveryDescribe(number));
    }

    private int getCurEveryNumber() {
        return everyNumber;
    }

    /**
     * Reuses or fetches the rule, fills in the frequency, date fields and interval from the
     * current state, then adds either weekday codes or a monthly mode taken from the ticked
     * options.
     */
    private String getCurSummary() {
        if (rule == null) {
            rule = RecurrenceManager.getInstance().getRule();
        } else {
            rule.reset();
        }
        rule.setFreq(RecurrenceManager.getInstance().normalizeFrequency(getCurFrequenceUnit()));
        // Date.getMonth counts from 0, so January is stored as 1.
        rule.setMonth(curDate.getMonth() + 1);
        rule.setMonthDay(curDate.getDate());
        rule.setWeekPos(RecurrenceManager.weekOfMonth(curDate));
        rule.setWeekday(curDate.getDay());
        rule.setInterval(getCurEveryNumber());

        if (selectedDays != null && selectedDays.length > 0) {
            List<String> selectDays = new ArrayList<>();
            for (int i = 0; i < selectedDays.length; i++) {
                if (selectedDays[i]) {
                    selectDays.add(curOptions[i]);
                }
            }
            if (!selectDays.isEmpty()) {
                if (getCurFrequenceType() == 1) {
                    rule.setByDay(RecurrenceManager.getInstance().weekdaysToCodes(selectDays));
                } else {
                    // Only the first ticked entry is used; with two monthly settings the adapter
                    // keeps their flags opposite, so exactly one is ticked.
                    String module = toRuleCode(selectDays.get(0));
                    rule.setMonthlyMode(module);
                }
            }
        }
        return rule.toRRule();
    }

    /**
     * Only the first monthly label maps to BYMONTHDAY; every other label maps to BYDAY.
     */
    private String toRuleCode(String name) {
        if (name.equalsIgnoreCase(monthSettings[0])) {
            return "BYMONTHDAY";
        } else {
            return "BYDAY";
        }
    }

    /**
     * Any code other than BYMONTHDAY maps to the second label, so monthSettings needs at least two
     * entries.
     */
    private String toMonthSetting(String code) {
        if (code.equalsIgnoreCase("BYMONTHDAY")) {
            return monthSettings[0];
        } else {
            return monthSettings[1];
        }
    }

    /**
     * Reads rule, which stays null until getCurSummary or setCurStateBySummary sets it;
     * dispatchSummary calls getCurSummary first.
     */
    private String getCurDescribe() {
        return rule.describe(getContext());
    }

    public void setRecurringSettingCallBack(SummaryCallback callback) {
        this.callback = callback;
    }

    public interface SummaryCallback {
        void onSummaryChanged(String summary, String describe);
    }

    /**
     * A null date means the current time; the new date is used by the next defaults and summary,
     * and no summary is scheduled here.
     */
    public void setCurDate(Date curDate) {
        if (curDate != null) {
            this.curDate = curDate;
        } else {
            this.curDate = new Date();
        }
    }

    /**
     * Parses the string against the date and caches its description before restoring the controls.
     * The option flags are applied after setFrequenceIndex and setEveryByText because both end in
     * resetState, which would wipe them. The dispatch is immediate and reports the saved strings,
     * since useSavedSummary is still true.
     */
    public void setCurStateBySummary(String summary, Date curDate) {
        useSavedSummary = true;
        this.savedSummary = summary;
        if (curDate != null) {
            this.curDate = curDate;
        } else {
            this.curDate = new Date();
        }
        rule = RecurrenceManager.getInstance().parseRule(summary, this.curDate);
        this.savedDescribe = rule.describe(getContext());
        int idx = getFrequenceIndex(rule.freq);
        setFrequenceIndex(idx);
        setEveryByText(String.valueOf(rule.interval));
        switch (idx) {
            case 1:
                boolean[] weekOptionSelect = new boolean[weekdayNames.length];
                for (int i = 0; i < weekdayNames.length; i++) {
                    weekOptionSelect[i] = false;
                    for (int j = 0; j < rule.byDay.size(); j++) {
                        // byDay holds codes, so each one is turned into a display name before it
                        // is compared with weekdayNames.
                        String name = RecurrenceManager.getInstance().weekdayNameOf(rule.byDay
                                .get(j));
                        if (weekdayNames[i].equalsIgnoreCase(name)) {
                            weekOptionSelect[i] = true;
                            break;
                        }
                    }
                }
                updateWeekOptions(idx, weekOptionSelect);
                break;
            case 2:
                boolean[] monthOptionSelect = new boolean[monthSettings.length];
                // The mode code becomes its label, and only the matching entry is ticked.
                String set = toMonthSetting(rule.monthlyMode);
                for (int i = 0; i < monthSettings.length; i++) {
                    if (monthSettings[i].equalsIgnoreCase(set)) {
                        monthOptionSelect[i] = true;
                    } else {
                        monthOptionSelect[i] = false;
                    }
                }
                updateWeekOptions(idx, monthOptionSelect);
                break;
            default:
                break;
        }
        dispatchSummary();
    }

    /**
     * Showing the view schedules a freshly built summary, which also drops any saved one.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            scheduleSummary();
        }
        super.setVisibility(visibility);
    }

    /**
     * Rows read and write the same flag array the view holds, so taps change it in place.
     */
    public class WeekdayAdapter extends RecyclerView.Adapter {

        private boolean selected[];
        private String items[];

        WeekdayAdapter(boolean[] selected, String items[]) {
            this.selected = selected;
            this.items = items;
        }

        public void updateData(boolean[] selects, String items[]) {
            this.selected = selects;
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup item = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R
                    .layout.item_weekday_list, parent, false);
            // An anonymous subclass is used because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final TextView text = (TextView) holder.itemView.findViewById(R.id.tv_weekday);
            final ImageView tick = (ImageView) holder.itemView.findViewById(R.id.iv_tick);
            text.setText(items[position]);
            tick.setVisibility(selected[position] ? VISIBLE : GONE);

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For weekly mode a tap that would clear every flag is undone: if only Monday
                    // is ticked, tapping Monday leaves it ticked.
                    selected[position] = !selected[position];
                    if (getCurFrequenceType() == 1) {
                        int index;
                        for (index = 0; index < selected.length; index++) {
                            if (selected[index]) {
                                break;
                            }
                        }
                        if (index == selected.length) {
                            selected[position] = true;
                        }
                    }
                    tick.setVisibility(selected[position] ? VISIBLE : GONE);
                    // For monthly mode the mirrored row gets the opposite flag: with two rows,
                    // ticking row 0 unticks row 1, which is then rebound.
                    if (getCurFrequenceType() == 2) {
                        selected[getItemCount() - 1 - position] = !selected[position];
                        notifyItemChanged(getItemCount() - 1 - position);
                    }
                    scheduleSummary();
                }
            });
        }

        /**
         * The count comes from the flag array, so it must match the length of items.
         */
        @Override
        public int getItemCount() {
            return selected.length;
        }
    }
}
