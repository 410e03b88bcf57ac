/*
 * Parses recurrence-rule text into RecurrenceRule objects, rebuilds rule strings from them and
 * renders them as localized sentences. Static name tables start in English, and loadResources
 * replaces them with resource arrays; lookups index them by position, in step with dayCodes and
 * frequencyCodes. The singleton also stores a summary, a description and an on/off switch, plus
 * per-conference reminder minutes, in SharedPreferences. Every preference method uses the
 * application field, so loadResources(Application) must have run before any of them.
 */
package com.galratra.android.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.galratra.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecurrenceManager {

    /**
     * Indexed 0 for Sunday to 6 for Saturday, the same scale as Date.getDay and dayCodes.
     * loadResources swaps in R.array.weekday, so that array must keep this order and length.
     */
    public static String[] weekdayNames = new String[] {
        "Sunday",
        "Monday",
        "Tuesday",
        "Wednesday",
        "Thursday",
        "Friday",
        "Saturday"
    };

    /**
     * Looked up with month minus one, so describe maps month 6 to monthNames[5].
     */
    public static String[] monthNames = new String[] {
        "January",
        "February",
        "March",
        "April",
        "May",
        "June",
        "July",
        "August",
        "September",
        "October",
        "November",
        "December"
    };

    /**
     * ordinalLabel reads positions 1 to 4 from indexes 0 to 3, and position -1 (last) from index
     * 4.
     */
    public static String[] ordinalNames = new String[] {
        "first",
        "second",
        "third",
        "fourth",
        "last"
    };

    /**
     * Display labels paired by index with frequencyCodes. normalizeFrequency accepts either form,
     * and describe prints entry 0 for a plain daily rule.
     */
    public static String[] frequencyLabels = new String[] {
        "DAILY", "WEEKLY", "MONTHLY", "YEARLY"
    };

    /**
     * Two-letter rule codes, Sunday first, in the same order as weekdayNames.
     */
    public static String[] dayCodes = new String[] {
        "SU", "MO", "TU", "WE", "TH", "FR", "SA"
    };

    /**
     * Canonical tokens used for both parsing and output. loadResources leaves them unchanged, so
     * rule text stays the same in every locale.
     */
    public static String[] frequencyCodes = new String[] {
        "DAILY", "WEEKLY", "MONTHLY", "YEARLY"
    };

    /**
     * Set only by loadResources(Application). Every SharedPreferences method dereferences it.
     */
    private Application application;

    private static RecurrenceManager instance;

    /**
     * Created lazily by getRule and kept by the singleton. parseRecurrence and parseRule return
     * new rules and leave this one alone.
     */
    private RecurrenceRule rule;
    /**
     * 重复会议摘要内容
     */
    private String summary;

    /**
     * 重复会议描述
     */
    private String description;

    /**
     * Persisted under key "switch". loadSummary reads it back with a default of false.
     */
    private boolean enabled;

    /**
     * The second null check, made inside the class lock, stops a thread that passed the first
     * check from building a second instance.
     */
    public static RecurrenceManager getInstance() {
        if (instance == null) {
            synchronized (RecurrenceManager.class) {
                if (instance == null) {
                    instance = new RecurrenceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the application, replaces the four name tables with localized arrays, then reads the
     * saved summary state. Only this overload sets application.
     */
    public void loadResources(Application context) {
        this.application = context;

        weekdayNames = this.application.getResources().getStringArray(R.array.weekday);
        monthNames = this.application.getResources().getStringArray(R.array.month);
        ordinalNames = this.application.getResources().getStringArray(R.array.order);
        frequencyLabels = this.application.getResources()
            .getStringArray(R.array.recurring_frequence);

        loadSummary();
    }

    /**
     * Refreshes only the name tables. It neither sets application nor reloads the summary, so the
     * preference methods still depend on the Application overload having run.
     */
    public void loadResources(Context context) {
        weekdayNames = context.getResources().getStringArray(R.array.weekday);
        monthNames = context.getResources().getStringArray(R.array.month);
        ordinalNames = context.getResources().getStringArray(R.array.order);
        frequencyLabels = context.getResources()
            .getStringArray(R.array.recurring_frequence);
    }

    /**
     * 获取重复会议摘要数据
     */
    private void loadSummary() {
        // All three values share the "recurring_summary" file. With nothing saved, they default to
        // empty strings and false.
        SharedPreferences sp = application.getSharedPreferences("recurring_summary",
            Context.MODE_PRIVATE);
        summary = sp.getString("summary", "");
        description = sp.getString("describe", "");
        enabled = sp.getBoolean("switch", false);
    }

    /**
     * 全局保存重复会议摘要数据
     *
     * @param summary 摘要
     * @param description 详细描述
     */
    public void saveSummary(String summary, String description) {
        // The fields are updated before the write, and apply queues the disk write without
        // blocking, so reads through this instance see the new values at once.
        this.summary = summary;
        this.description = description;
        SharedPreferences sp = application.getSharedPreferences("recurring_summary",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("summary", summary);
        editor.putString("describe", description);
        editor.apply();
    }

    /**
     * Writes only the "switch" key in the same file, so the stored summary and description stay as
     * they were.
     */
    public void setEnable(boolean isEnabled) {
        enabled = isEnabled;
        SharedPreferences sp = application.getSharedPreferences("recurring_summary",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("switch", isEnabled);
        editor.apply();
    }

    /**
     * Reminder minutes live in a separate "notify_minutes" file, keyed by the conference id as a
     * decimal string; id 42 is stored under "42".
     */
    public void setNotifyMinutes(long conferenceId, int minutes) {
        SharedPreferences sp = application.getSharedPreferences("notify_minutes",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("" + conferenceId, minutes);
        editor.apply();
    }

    public int getNotifyMinutes(long conferenceId) {
        SharedPreferences sp = application.getSharedPreferences("notify_minutes",
            Context.MODE_PRIVATE);
        // A missing entry yields -2, which callers can treat as not set.
        return sp.getInt("" + conferenceId, -2);
    }

    /**
     * After removal, getNotifyMinutes returns -2 again for this id.
     */
    public void removeNotifyMinutes(long conferenceId) {
        SharedPreferences sp = application.getSharedPreferences("notify_minutes",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("" + conferenceId);
        editor.apply();
    }

    /**
     * A rule created here has plain Java defaults (freq null, interval 0), not the values reset
     * sets. Callers who want those values call reset.
     */
    public RecurrenceRule getRule() {
        if (rule == null) {
            rule = new RecurrenceRule();
        }
        return rule;
    }

    /**
     * Reads every field from the text. Example: "FREQ=MONTHLY;INTERVAL=2;BYDAY=3WE" gives freq
     * MONTHLY and interval 2. Its mode is BYDAY because the text has no BYMONTHDAY, and parseByDay
     * yields weekday 3 and weekPos 3.
     */
    public RecurrenceRule parseRecurrence(String recurrence) {
        RecurrenceRule rule = new RecurrenceRule();

        rule.setFreq(parseFrequency(recurrence));
        rule.setInterval(parseInterval(recurrence));

        // BYMONTHDAY is read for every frequency. The value -1 means absent, and then monthDay
        // stays 0.
        int maybeDay = parseByMonthDay(recurrence);
        if (maybeDay > 0) {
            rule.setMonthDay(maybeDay);
        }

        switch (rule.freq) {
            case "DAILY":
                break;
            case "WEEKLY":
                List<String> weekDays = parseWeekDays(recurrence);
                rule.setByDay(weekDays);
                break;
            case "MONTHLY":
                rule.setMonthlyMode(monthlyMode(recurrence));
                // In BYMONTHDAY mode, weekday and weekPos keep their default 0.
                if ("BYDAY".equalsIgnoreCase(rule.monthlyMode)) {
                    Pair<Integer, Integer> monthWeek = parseByDay(recurrence);
                    rule.setWeekday(monthWeek.first);
                    rule.setWeekPos(monthWeek.second);
                }
                break;
            case "YEARLY":
                // Without a BYMONTH part the month is 1. A yearly rule's day comes only from the
                // BYMONTHDAY step above.
                int byMonth = parseByMonth(recurrence);
                rule.setMonth(byMonth);
                break;
            default:
                break;
        }

        return rule;
    }

    /**
     * Only freq, interval, BYMONTHDAY and the weekly BYDAY list come from the text. The monthly
     * position and the monthly or yearly date come from the meeting start. Example: a start on
     * Wednesday the 17th gives a monthly BYDAY rule weekday 3 and weekPos 3.
     */
    public RecurrenceRule parseRule(String recurrence, Date startTime) {
        RecurrenceRule rule = new RecurrenceRule();

        rule.setFreq(parseFrequency(recurrence));
        rule.setInterval(parseInterval(recurrence));

        int maybeDay = parseByMonthDay(recurrence);
        if (maybeDay > 0) {
            rule.setMonthDay(maybeDay);
        }

        switch (rule.freq) {
            case "DAILY":
                break;
            case "WEEKLY":
                List<String> weekDays = parseWeekDays(recurrence);
                rule.setByDay(weekDays);
                break;
            case "MONTHLY":
                rule.setMonthlyMode(monthlyMode(recurrence));
                if ("BYDAY".equalsIgnoreCase(rule.monthlyMode)) {
                    // Date.getDay gives 0 for Sunday to 6 for Saturday, matching dayCodes.
                    // weekOfMonth gives 1 to 4, or -1 for a fifth occurrence.
                    rule.setWeekday(startTime.getDay());
                    rule.setWeekPos(weekOfMonth(startTime));
                } else {
                    // This replaces any BYMONTHDAY value parsed above with the start's day of
                    // month. getMonth is zero-based, so adding 1 gives the 1 to 12 month.
                    rule.setMonthDay(startTime.getDate());
                    rule.setMonth(startTime.getMonth() + 1);
                }
                break;
            case "YEARLY":
                // Yearly rules always take the start date's day and month, whatever BYMONTHDAY or
                // BYMONTH the text held.
                rule.setMonthDay(startTime.getDate());
                rule.setMonth(startTime.getMonth() + 1);
                break;
            default:
                break;
        }

        return rule;
    }

    /**
     * Checks DAILY, WEEKLY, MONTHLY and YEARLY in that order by substring, and the first hit wins;
     * "FREQ=WEEKLY;BYDAY=MO" gives WEEKLY. Text with none of them gives DAILY.
     */
    private String parseFrequency(String rule) {
        for (int i = 0; i < frequencyCodes.length; i++) {
            if (rule.contains(frequencyCodes[i])) {
                return frequencyCodes[i];
            }
        }
        return "DAILY";
    }

    /**
     * Reads the first ';'-separated part containing INTERVAL: "INTERVAL=3" gives 3. If INTERVAL is
     * absent or has no value after '=', the result stays 1. A non-numeric value throws
     * NumberFormatException from Integer.valueOf.
     */
    private int parseInterval(String rule) {
        int interval = 1;

        if (rule.contains("INTERVAL")) {
            String[] params = rule.split(";");
            for (int i = 0; i < params.length; i++) {
                if (params[i].contains("INTERVAL")) {
                    String[] args = params[i].split("=");
                    if (args.length > 1) {
                        interval = Integer.valueOf(args[1].trim());
                    }
                    break;
                }
            }
        }

        return interval;
    }

    /**
     * Example: "FREQ=YEARLY;BYMONTH=6;BYMONTHDAY=15" gives 6, and the BYMONTHDAY part is never
     * read as the month.
     */
    private int parseByMonth(String rule) {
        int month = 1;
        if (rule.contains("BYMONTH")) {
            String[] params = rule.split(";");
            for (int i = 0; i < params.length; i++) {
                // "BYMONTH" is also a substring of "BYMONTHDAY", so BYMONTHDAY parts are skipped.
                if (params[i].contains("BYMONTH") && !params[i].contains("BYMONTHDAY")) {
                    String[] args = params[i].split("=");
                    if (args.length > 1) {
                        month = Integer.valueOf(args[1].trim());
                        break;
                    }
                }
            }
        }
        return month;
    }

    /**
     * This loop has no break, so when several BYMONTHDAY parts appear the last one wins. Returns
     * -1 when there are none.
     */
    private int parseByMonthDay(String rule) {
        int day = -1;
        if (rule.contains("BYMONTHDAY")) {
            String[] params = rule.split(";");
            for (int i = 0; i < params.length; i++) {
                if (params[i].contains("BYMONTHDAY")) {
                    String[] args = params[i].split("=");
                    if (args.length > 1) {
                        day = Integer.valueOf(args[1].trim());
                    }
                }
            }

        }
        return day;
    }

    /**
     * Splits one monthly BYDAY value into a weekday index and a position. "-1SU" gives position
     * "-1" and day "SU", so the result is (0, -1). With no BYDAY value the result stays (0, 1),
     * Sunday of the first week.
     */
    private Pair<Integer, Integer> parseByDay(String rule) {
        int weekday = 0;
        int monthWeek = 1;
        if (rule.contains("BYDAY")) {
            String[] params = rule.split(";");
            for (int i = 0; i < params.length; i++) {
                if (params[i].contains("BYDAY")) {
                    String[] args = params[i].split("=");
                    if (args.length > 1) {
                        // Uppercasing lets lowercase values such as "2mo" parse, since the scan
                        // below stops at the first A to Z letter.
                        String arg = args[1].toUpperCase();

                        // skip the leading position number up to the day code
                        int index = 0;
                        while (index < arg.length()) {
                            char c = arg.charAt(index);
                            if (c >= 'A' && c <= 'Z') {
                                break;
                            }
                            index ++;
                        }
                        String day = arg.substring(index, arg.length());
                        String month = arg.substring(0, index);
                        // A bare "BYDAY=MO" leaves the number part empty, so the position stays 1.
                        if (!TextUtils.isEmpty(day)) {
                            weekday = dayCodeIndex(day);
                        }
                        if (!TextUtils.isEmpty(month)) {
                            monthWeek = Integer.valueOf(month);
                        }
                        break;
                    }
                }
            }

        }
        return new Pair<>(weekday, monthWeek);
    }

    /**
     * Any BYMONTHDAY in the text selects by-date mode. Everything else, even text with no day part
     * at all, is treated as BYDAY.
     */
    private String monthlyMode(String rule) {
        if (rule.contains("BYMONTHDAY")) {
            return "BYMONTHDAY";
        }
        return "BYDAY";
    }

    /**
     * "BYDAY=MO, WE,FR" gives [MO, WE, FR] after trimming. Codes are kept as written and not
     * checked against dayCodes, and the list is empty when BYDAY is absent.
     */
    private List<String> parseWeekDays(String rule) {
        List<String> weekDays = new ArrayList<>();
        if (rule.contains("BYDAY")) {
            String[] params = rule.split(";");
            for (int i = 0; i < params.length; i ++) {
                if (params[i].contains("BYDAY")) {
                    String[] args = params[i].split("=");
                    if (args.length > 1) {
                        String[] days = args[1].trim().split(",");
                        for (int j = 0; j < days.length; j++) {
                            weekDays.add(days[j].trim());
                        }
                        break;
                    }
                }
            }
        }
        return weekDays;
    }

    /**
     * Returns which occurrence of its weekday the date is within its month,
     * or -1 when it is the fifth occurrence.
     */
    public static int weekOfMonth(Date date) {
        // Calendar.getInstance uses the default time zone, so the date is judged in local time.
        // Days 1 to 7 give occurrence 1, 8 to 14 give 2, and the 29th to 31st give 5, which
        // becomes -1.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        calendar.setMinimalDaysInFirstWeek(1);
        calendar.setTime(date);
        int week = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        // A fifth occurrence collapses to -1, so the rule stays "last <weekday>". That matches
        // ordinalLabel and the "-1" prefix in BYDAY.
        return week <= 4 ? week : -1;
    }

    /**
     * Matching ignores case. An unknown code returns the Sunday entry, and the name is in whatever
     * language the loaded table holds.
     */
    public String weekdayNameOf(String code) {
        String name;
        for (int i = 0; i < dayCodes.length; i++) {
            if (dayCodes[i].equalsIgnoreCase(code)) {
                return weekdayNames[i];
            }
        }
        name = weekdayNames[0];
        return name;
    }

    /**
     * "th" gives 4. An unmatched code such as "XX" falls back to 0, so it reads as Sunday.
     */
    public int dayCodeIndex(String code) {
        int index = 0;
        while (index < dayCodes.length) {
            if (code.equalsIgnoreCase(dayCodes[index])) {
                break;
            }
            index++;
        }

        return index < dayCodes.length ? index : 0;
    }

    /**
     * Takes the 0 to 6 Date.getDay scale, not Calendar's 1 to 7. Every value outside 1 to 6,
     * including 0 and 7, yields "SU"; 3 yields "WE".
     */
    public String dayCodeOf(int dayOfWeek) {
        String code = "SU";
        switch (dayOfWeek) {
            case 1:
                code = "MO";
                break;
            case 2:
                code = "TU";
                break;
            case 3:
                code = "WE";
                break;
            case 4:
                code = "TH";
                break;
            case 5:
                code = "FR";
                break;
            case 6:
                code = "SA";
                break;
            default:
                break;
        }
        return code;
    }

    /**
     * Matches against the current weekdayNames table, so names must be in the language
     * loadResources installed. "Tuesday" gives index 2 and then "TU", and an unmatched name gives
     * "SU".
     */
    public String weekdayToCode(String weekdayName) {
        int index = 0;
        while (index < weekdayNames.length) {
            if (weekdayName.equalsIgnoreCase(weekdayNames[index])) {
                break;
            }
            index++;
        }

        return dayCodeOf(index != weekdayNames.length ? index : 0);
    }

    /**
     * Keeps input order and duplicates. Each unmatched name becomes "SU".
     */
    public List<String> weekdaysToCodes(List<String> weekdayNames) {
        List<String> codes = new ArrayList<>();
        for (String name : weekdayNames) {
            codes.add(weekdayToCode(name));
        }
        return codes;
    }

    /**
     * Accepts the display label or the code at the same index, ignoring case; "weekly" gives
     * "WEEKLY". Unknown input falls back to DAILY.
     */
    public String normalizeFrequency(String freq) {
        int index = 0;
        while (index < frequencyCodes.length) {
            if (freq.equalsIgnoreCase(frequencyLabels[index])
                || freq.equalsIgnoreCase(frequencyCodes[index])) {
                break;
            }
            index++;
        }
        return frequencyCodes[index != frequencyCodes.length ? index : 0];
    }

    /**
     * Uses the Date.getDay scale. Values above the table length fall back to index 0, the Sunday
     * entry.
     */
    public String weekdayName(int dayOfWeek) {
        int index = dayOfWeek;
        if (dayOfWeek > weekdayNames.length) {
            index = 0;
        }
        return weekdayNames[index];
    }

    /**
     * Mutable rule holder whose setters return this for chaining. As an inner class, each instance
     * uses its manager's dayCodeOf, weekdayNameOf and name tables.
     */
    public class RecurrenceRule {

        public String freq;

        /**
         * When not positive, toRRule and toRfcString leave out INTERVAL.
         */
        public int interval;

        /**
         * Weekly day codes, kept as parsed.
         */
        public List<String> byDay;

        /**
         * Holds "BYDAY" or "BYMONTHDAY". The output methods and describe treat null as BYMONTHDAY.
         */
        public String monthlyMode;

        /**
         * 0 for Sunday to 6 for Saturday.
         */
        public int weekday;

        /**
         * 1 to 4, or -1 for the last occurrence in the month.
         */
        public int weekPos;

        public int monthDay;

        /**
         * 1 for January to 12 for December.
         */
        public int month;

        public RecurrenceRule setFreq(String freq) {
            this.freq = freq;
            return this;
        }

        public RecurrenceRule setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public RecurrenceRule setByDay(List<String> days) {
            this.byDay = days;
            return this;
        }

        public RecurrenceRule setMonthlyMode(String mode) {
            this.monthlyMode = mode;
            return this;
        }

        public RecurrenceRule setWeekday(int weekday) {
            this.weekday = weekday;
            return this;
        }

        public RecurrenceRule setWeekPos(int weekPos) {
            this.weekPos = weekPos;
            return this;
        }

        public RecurrenceRule setMonthDay(int monthDay) {
            this.monthDay = monthDay;
            return this;
        }

        public RecurrenceRule setMonth(int month) {
            this.month = month;
            return this;
        }

        /**
         * Starts with the bare frequency token, without "FREQ=". Weekly, interval 2, days [MO, FR]
         * gives "WEEKLY;INTERVAL=2;BYDAY=MO,FR". parseRecurrence reads that back, because it
         * matches by substring.
         */
        public String toRRule() {
            String monthDay = this.monthDay + "";
            StringBuilder recurrence = new StringBuilder();

            recurrence.append(this.freq).append(";");

            if (interval > 0) {
                recurrence.append("INTERVAL").append("=").append(interval);
            }

            switch (freq) {
                case "DAILY":
                    break;
                case "WEEKLY":
                    if (byDay != null && !byDay.isEmpty()) {
                        recurrence.append(";").append("BYDAY").append("=");
                        for (int i = 0; i < byDay.size(); i++) {
                            recurrence.append(byDay.get(i));
                            if (i < byDay.size() - 1) {
                                recurrence.append(",");
                            }
                        }
                    }
                    break;
                case "MONTHLY":
                    recurrence.append(";");
                    if (monthlyMode != null) {
                        if (monthlyMode.equalsIgnoreCase("BYDAY")) {
                            // Position then code: weekPos -1 with weekday 0 writes "BYDAY=-1SU",
                            // which parseByDay splits back into (0, -1).
                            recurrence.append("BYDAY").append("=").append(weekPos)
                                .append(dayCodeOf(weekday));
                        } else {
                            recurrence.append("BYMONTHDAY").append("=").append(monthDay);
                        }
                    } else {
                        recurrence.append("BYMONTHDAY").append("=").append(monthDay);
                    }
                    break;
                case "YEARLY":
                    // Yearly output always carries both BYMONTH and BYMONTHDAY.
                    recurrence.append(";").append("BYMONTH").append("=").append(month).append(";")
                        .append("BYMONTHDAY").append("=").append(monthDay);
                    break;
                default:
                    break;
            }

            return recurrence.toString();
        }

        /**
         * Chooses a string resource by frequency and by whether interval is above 1; intervals of
         * 0 or 1 use the singular forms. Interval and day are passed to the formats as text. An
         * unmatched freq returns an empty string.
         */
        public String describe(Context context) {
            StringBuilder desc = new StringBuilder();
            String interval = this.interval + "";
            String monthDay = this.monthDay + "";

            switch (freq) {
                case "DAILY":
                    if (this.interval > 1) {
                        desc.append(context.getString(R.string.EZ00883, interval));
                    } else {
                        // A plain daily rule uses the frequency label itself, with no format
                        // string.
                        desc.append(frequencyLabels[0]);
                    }
                    break;

                case "WEEKLY":
                    StringBuilder weekdays = new StringBuilder();
                    if (this.byDay != null) {
                        for (int i = 0; i < this.byDay.size(); i++) {
                            // Each code goes through weekdayNameOf, so an unknown code shows as
                            // the Sunday name.
                            weekdays.append(weekdayNameOf(this.byDay.get(i)));
                            if (i != this.byDay.size() - 1) {
                                weekdays.append(", ");
                            }
                        }
                    }

                    if (this.interval > 1) {
                        desc.append(
                            context.getString(R.string.EZ00885, interval, weekdays.toString()));
                    } else {
                        desc.append(context.getString(R.string.EZ00884, weekdays.toString()));
                    }
                    break;
                case "MONTHLY":
                    // As in toRRule, a monthly rule without a monthlyMode is treated as BYMONTHDAY.
                    if ("BYDAY".equalsIgnoreCase(monthlyMode)) {
                        String weekday = weekdayName(this.weekday);
                        String weekOfMonth = ordinalLabel(this.weekPos);
                        if (this.interval > 1) {
                            desc.append(context.getString(R.string.EZ00889, interval,
                                weekOfMonth, weekday));
                        } else {
                            desc.append(context.getString(R.string.EZ00887, weekOfMonth, weekday));
                        }
                    } else {
                        if (this.interval > 1) {
                            desc.append(context.getString(R.string.EZ00888, interval, monthDay));
                        } else {
                            desc.append(context.getString(R.string.EZ00886, monthDay));
                        }
                    }

                    break;
                case "YEARLY":
                    // The month is looked up at month minus one, so 6 shows monthNames[5].
                    String month = monthNames[this.month - 1];
                    if (this.interval > 1) {
                        desc.append(context.getString(R.string.EZ00891, interval, month, monthDay));
                    } else {
                        desc.append(context.getString(R.string.EZ00890, month, monthDay));
                    }

                    break;
                default:
                    break;
            }
            return desc.toString();
        }

        /**
         * Full rule value with the "FREQ=" prefix. Monthly BYDAY, interval 1, weekPos 2, weekday 1
         * gives "FREQ=MONTHLY;INTERVAL=1;WKST=SU;BYDAY=2MO".
         */
        public String toRfcString() {
            String interval = this.interval + "";
            int weekPos = this.weekPos;
            String monthDay = this.monthDay + "";
            StringBuilder recurrence = new StringBuilder();

            recurrence.append("FREQ").append("=").append(this.freq);

            if (this.interval > 0) {
                recurrence.append(";").append("INTERVAL").append("=").append(interval);
            }

            switch (freq) {
                case "DAILY":
                    break;
                case "WEEKLY":
                    if (this.byDay != null && !this.byDay.isEmpty()) {
                        // WKST=SU makes weeks start on Sunday.
                        recurrence.append(";").append("WKST").append("=")
                            .append("SU");
                        recurrence.append(";").append("BYDAY").append("=");
                        for (int i = 0; i < this.byDay.size(); i++) {
                            recurrence.append(this.byDay.get(i));
                            if (i < this.byDay.size() - 1) {
                                recurrence.append(",");
                            }
                        }
                    }
                    break;
                case "MONTHLY":
                    recurrence.append(";");
                    if (monthlyMode != null) {
                        if (monthlyMode.equalsIgnoreCase("BYDAY")) {
                            // Only the weekday-based forms carry WKST=SU. The by-date monthly form
                            // and the yearly form do not.
                            recurrence.append("WKST").append("=")
                                .append("SU").append(";");
                            recurrence.append("BYDAY").append("=").append(weekPos)
                                .append(RecurrenceManager.this.dayCodeOf(this.weekday));
                        } else {
                            recurrence.append("BYMONTHDAY").append("=").append(monthDay);
                        }
                    } else {
                        recurrence.append("BYMONTHDAY").append("=").append(monthDay);
                    }
                    break;
                case "YEARLY":
                    recurrence.append(";").append("BYMONTH").append("=").append(this.month)
                        .append(";").append("BYMONTHDAY").append("=").append(monthDay);
                    break;
                default:
                    break;
            }

            return recurrence.toString();
        }

        /**
         * Maps a week position (1-4, or -1 for the last week) to its ordinal label.
         */
        private String ordinalLabel(int pos) {
            String label;
            if (pos == -1) {
                // Position -1 is the "last" value that weekOfMonth returns for a fifth
                // occurrence, and it maps to the fifth label.
                label = ordinalNames[4];
            } else if (pos >= 0 && pos <= 4) {
                label = ordinalNames[pos - 1];
            } else {
                // Other positions, such as 7, fall back to the first label.
                label = ordinalNames[0];
            }
            return label;
        }

        /**
         * Restores the defaults for a fresh rule: daily, interval 0 (so INTERVAL is left out of
         * output), Sunday, first week, January 1st. It returns this, so getRule().reset() chains.
         */
        public RecurrenceRule reset() {
            monthlyMode = null;
            interval = 0;

            byDay = null;
            freq = "DAILY";
            monthDay = 1;

            weekday = 0;
            weekPos = 1;
            month = 1;

            return this;
        }

    }
}
