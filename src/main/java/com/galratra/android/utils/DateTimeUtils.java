/*
 * Every method reduces to dayStart or yearStart. dayStart truncates a time to local midnight in
 * the given zone and then moves by whole calendar days; yearStart builds on today's midnight.
 * Methods without a Date argument read the clock on each call, so two calls made around midnight
 * can disagree.
 */
package com.galratra.android.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Day and year boundaries in a given time zone, in milliseconds since the epoch.
 */
public class DateTimeUtils {

    public static long startOfDay(Date date, TimeZone zone) {
        return dayStart(date.getTime(), zone, 0);
    }

    public static long startOfNextDay(Date date, TimeZone zone) {
        return dayStart(date.getTime(), zone, 1);
    }

    public static long startOfYesterday(TimeZone zone) {
        return dayStart(System.currentTimeMillis(), zone, -1);
    }

    public static long startOfToday(TimeZone zone) {
        return dayStart(System.currentTimeMillis(), zone, 0);
    }

    /**
     * The end of yesterday seen from the day after it: the start of today.
     */
    public static long startOfTodayFromTomorrow(TimeZone zone) {
        return dayStart(System.currentTimeMillis(), zone, 0);
    }

    public static long startOfTomorrow(TimeZone zone) {
        return dayStart(System.currentTimeMillis(), zone, 1);
    }

    /**
     * The first day after today, i.e. the start of tomorrow.
     */
    public static long startOfDayAfterToday(TimeZone zone) {
        return dayStart(System.currentTimeMillis(), zone, 1);
    }

    public static long startOfDayAfterTomorrow(TimeZone zone) {
        return dayStart(System.currentTimeMillis(), zone, 2);
    }

    public static long startOfYear(TimeZone zone) {
        return yearStart(zone, 0);
    }

    public static long startOfNextYear(TimeZone zone) {
        return yearStart(zone, 1);
    }

    private static long dayStart(long time, TimeZone zone, int dayOffset) {
        // Calendar.getInstance(zone) computes in that zone, so midnight is local to it: in UTC+8,
        // 01:30 local time is still the same local day even though it falls on the previous day in
        // UTC.
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar.add moves by calendar days and keeps midnight, so a day that crosses a
        // daylight-saving change spans 23 or 25 hours rather than a fixed 86400000 ms. A negative
        // offset steps back, crossing month and year boundaries as needed.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTimeInMillis();
    }

    private static long yearStart(TimeZone zone, int yearOffset) {
        Calendar calendar = Calendar.getInstance(zone);
        // Starting from today's midnight keeps the time fields at zero, so setting DAY_OF_YEAR to
        // 1 gives midnight of the first day of this year; an offset of 1 then gives the first
        // midnight of the next year.
        calendar.setTimeInMillis(dayStart(System.currentTimeMillis(), zone, 0));
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.YEAR, yearOffset);
        return calendar.getTimeInMillis();
    }
}
