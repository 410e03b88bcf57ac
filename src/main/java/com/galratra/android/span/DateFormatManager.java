/*
 * A singleton cache of java.text.DateFormat objects built for the app locale. getInstance rebuilds
 * the instance when none exists or when the stored locale is not the same object as
 * AppState.locale. It also rebuilds when, once setApplication has supplied an Application, the
 * 24-hour setting differs from the last recorded value. Without setApplication, only the instance
 * and locale checks can trigger a rebuild. The formatters are shared between all callers, and
 * java.text.DateFormat is not synchronized.
 */
package com.galratra.android.span;

import android.app.Application;

import com.galratra.android.AppState;

import java.text.DateFormat;
import java.util.Locale;

public class DateFormatManager {

    private static DateFormatManager instance;
    private static Application application;
    private DateFormat shortTime;
    private DateFormat mediumTime;
    private DateFormat mediumDateShortTime;
    private DateFormat mediumDateTime;
    private DateFormat mediumDate;
    private DateFormat defaultDateTime;
    private DateFormat defaultDate;
    private static boolean is24Hour;
    private static Locale locale = Locale.getDefault();

    public static DateFormatManager getInstance() {
        // Locales are compared by reference with !=, so an equal but distinct Locale object also
        // forces a rebuild.
        if (instance == null || locale != AppState.locale || (application != null && is24Hour != android.text.format.DateFormat.is24HourFormat(application))) {
            instance = null;
            if (application != null) {
                is24Hour = android.text.format.DateFormat.is24HourFormat(application);
            }
            instance = new DateFormatManager();

        }
        return instance;
    }

    public static void setApplication(Application application) {
        DateFormatManager.application = application;
        // Records the current 24-hour setting so the next getInstance check compares against it.
        is24Hour = android.text.format.DateFormat.is24HourFormat(DateFormatManager.application);
    }

    private DateFormatManager() {
        // Adopts AppState.locale when set; otherwise the static locale keeps its previous value,
        // first the JVM default.
        if (AppState.locale != null) {
            locale = AppState.locale;
        }
        shortTime = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        mediumTime = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
        mediumDateShortTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
        mediumDateTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
        mediumDate = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        // The defaults are the same objects as the medium-date/short-time and medium-date
        // formatters, not copies.
        defaultDateTime = mediumDateShortTime;
        defaultDate = mediumDate;
    }

    public void reset() {
        // Replaces the shared static instance; the object this was called on keeps its old
        // formatters.
        instance = new DateFormatManager();
    }

    public DateFormat getDefaultDateTime() {
        return defaultDateTime;
    }

    public DateFormat getMediumDateTime() {
        return mediumDateTime;
    }

    public DateFormat getShortTime() {
        return shortTime;
    }

    public DateFormat getMediumDateShortTime() {
        return mediumDateShortTime;
    }

    public DateFormat getMediumDate() {
        return mediumDate;
    }

    public DateFormat getDefaultDate() {
        return defaultDate;
    }
}
