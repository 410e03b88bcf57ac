/*
 * Static text helpers for the UI: relative date labels, the signed-in user's display name,
 * whole-day differences, email length checks, search-term highlighting, keyboard hiding and
 * duration text. The methods are independent of one another. The only shared state is the lazily
 * loaded maximum email length.
 */
package com.galratra.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.database.bean.Profile;
import com.galratra.android.database.tools.ChatDao;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.android.span.DateFormatManager;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TextUtil {


    private static int maxEmailLength = 0;

    public static String formatTimeLabel(Context context, long time, TimeZone timeZone) {
        // The ranges are tested in this order, and the first one containing time decides the
        // label. The first three give fixed strings; a time in the current-year range uses the
        // default date pattern, and anything else uses the medium date pattern.
        if (time >= DateTimeUtils.startOfYesterday(timeZone) && time < DateTimeUtils.startOfTodayFromTomorrow(timeZone)) {
            return context.getString(R.string.EZ00591);
        } else if (time >= DateTimeUtils.startOfToday(timeZone) && time < DateTimeUtils.startOfTomorrow(timeZone)) {
            return context.getString(R.string.EZ00106);
        } else if (time >= DateTimeUtils.startOfDayAfterToday(timeZone) && time < DateTimeUtils.startOfDayAfterTomorrow(timeZone)) {
            return context.getString(R.string.EZ00107);
        } else if (time >= DateTimeUtils.startOfYear(timeZone) && time < DateTimeUtils.startOfNextYear(timeZone)) {
            return DateFormatManager.getInstance().getDefaultDate().format(time);
        } else {
            return DateFormatManager.getInstance().getMediumDate().format(time);
        }
    }

    public static String getLoggedUserDisplayName(Activity activity) {

        String userName = LoginParam.native_getLoggedUserName();
        // Slashes in the native user name become spaces, e.g. "A/B" becomes "A B". If the result
        // is blank, the title of the first cached profile is used instead; with no cache or no
        // profile, the blank name is kept.
        userName = userName.replace("/", " ");
        if (TextUtils.isEmpty(userName.trim())) {
            ChatDao chatDao = DatabaseManager.getInstance().getUserCache();
            if (null != chatDao) {
                List<Profile> list = chatDao.getProfiles();
                if (null != list && list.size() > 0) {
                    Profile me = list.get(0);
                    userName = me.getTitle();
                }
            }
        }

        return activity.getString(R.string.EZ00803, userName);
    }

    public static long daysBetween(long startTs, long endTs) {
        Date startDate = new Date(startTs), endDate = new Date(endTs);
        // Uses the deprecated Date fields, which read in the device's default time zone; two times
        // on the same local calendar day give 0.
        if (startDate.getYear() == endDate.getYear() && startDate.getMonth() == endDate.getMonth()
                && startDate.getDate() == endDate.getDate()) {
            return 0;
        }
        long d = endTs - startTs;
        if (d > 0) {
            // Counts whole 24-hour periods, then adds one unless the end hour is later than the
            // start hour or the span is an exact multiple of a day. E.g. 22:00 to 01:00 the next
            // day is 3 hours: 0 whole days, and hour 1 is not after 22, so the result is 1.
            // Likewise 08:00 to 10:00 two days later is 50 hours, giving 2 with no extra. Only the
            // hour fields are compared, not the minutes.
            long days = d / (3600 * 24 * 1000);
            days += endDate.getHours() > startDate.getHours() || d % (3600 * 24 * 1000) == 0 ? 0 : 1;
            return days;
        } else {
            // Mirrors the branch above for an end before the start, and returns the count negated.
            long days = -d / (3600 * 24 * 1000);
            days += startDate.getHours() > endDate.getHours() || -d % (3600 * 24 * 1000) == 0 ? 0 : 1;
            return -days;
        }
    }

    public static boolean isValidEmailLength(String email) {
        // Zero marks the limit as not yet read; it is then loaded from the max_len_email integer
        // resource.
        if (maxEmailLength == 0) {
            maxEmailLength = AppEntry.getInstance().getResources().getInteger(R.integer.max_len_email);
        }
        if (TextUtils.isEmpty(email) || email.length() > maxEmailLength) {
            return false;
        }

        return true;
    }

    public static void highlightText(TextView tv, String text, String tobe, boolean caseSensitive, int color) {
        if (tv == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (TextUtils.isEmpty(tobe)) {
            tv.setText(text);
        } else {
            String str = text;
            // Case-insensitive matching lowercases both strings and applies the index found in the
            // lowercased copy to the original text. Only the first occurrence is coloured.
            if (!caseSensitive) {
                str = str.toLowerCase();
                tobe = tobe.toLowerCase();
            }

            int index = str.indexOf(tobe);
            if (index != -1) {
                int end = index + tobe.length();
                SpannableString spanTxt = new SpannableString(text);
                spanTxt.setSpan(new ForegroundColorSpan(color), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(spanTxt);
            } else {
                tv.setText(text);
            }
        }
    }

    public static void hideKeyboard(View v, Context ctx) {
        if (v == null || ctx == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static String formatDurationText(Context contenxt, long hour, long minutes) {
        String duration = "";
        // When both parts are positive, minutes come first, e.g. hour 2 and minutes 30 give "30
        // <EZ00847> 2 <EZ00848>". When neither is positive, the text falls back to "1 " plus
        // EZ00848.
        if (hour > 0) {
            if (minutes > 0) {
                duration = minutes + " " + contenxt.getString(R.string.EZ00847) + " " + hour
                        + " " + contenxt.getString(R.string.EZ00848);
            } else {
                duration = hour + " " + contenxt.getString(R.string.EZ00848);
            }
        } else {
            if (minutes > 0) {
                duration = minutes + " " + contenxt.getString(R.string.EZ00847);
            } else {
                duration = "1 " + contenxt.getString(R.string.EZ00848);
            }
        }
        return duration;
    }
}
