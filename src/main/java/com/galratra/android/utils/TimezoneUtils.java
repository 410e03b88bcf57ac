/*
 * Builds the zone list fresh on every call. It filters TimeZone.getAvailableIDs down to
 * region-prefixed ids plus GMT, turns each id into a label map and sorts the maps
 * case-insensitively by label. The lookup methods all go through loadTimezones, so each lookup
 * repeats the full build and sort. findCurrentTimezone adds a fallback entry for a device zone
 * outside the filter.
 */
package com.galratra.android.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The time zones offered for meetings, built from the platform's zone list. Each entry is a map
 * with "timezone_id" (the TimeZone id), "name" (the same id, for TimeZone.getTimeZone), "code" (the
 * zone code stored with a meeting and sent to the server; also the id) and "formatted" (the label,
 * e.g. "Shanghai (GMT+08:00)"). Lists are sorted by label.
 */
public class TimezoneUtils {

    private static final String FALLBACK_ID = "GMT";

    /**
     * A prefix filter: ids such as "Etc/GMT+5" or a bare "UTC" fall outside it.
     */
    private static final String[] REGIONS = {"Africa/", "America/", "Antarctica/", "Asia/", "Atlantic/",
            "Australia/", "Europe/", "Indian/", "Pacific/"};

    /**
     * All region zones plus GMT. The locale formats the offset; null means the default locale.
     */
    public static ArrayList<HashMap<String, Object>> loadTimezones(Context context, Locale locale) {
        ArrayList<HashMap<String, Object>> zones = new ArrayList<HashMap<String, Object>>();
        for (String id : TimeZone.getAvailableIDs()) {
            if (id.equals(FALLBACK_ID) || isRegionZone(id)) {
                zones.add(buildEntry(id, locale));
            }
        }
        // Zones with the same city part get the same label. Collections.sort is stable, so such
        // zones keep their relative input order.
        Collections.sort(zones, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                return ((String) lhs.get("formatted")).compareToIgnoreCase((String) rhs.get("formatted"));
            }
        });
        return zones;
    }

    private static boolean isRegionZone(String id) {
        for (String region : REGIONS) {
            if (id.startsWith(region)) {
                return true;
            }
        }
        return false;
    }

    private static HashMap<String, Object> buildEntry(String id, Locale locale) {
        // Uses the raw offset, so daylight saving is ignored. America/St_Johns gives -210 minutes
        // and the label "St Johns (GMT-03:30)".
        int offsetMinutes = TimeZone.getTimeZone(id).getRawOffset() / 60000;
        // Takes the text after the last slash, with underscores turned into spaces. An id without
        // a slash, such as GMT, is used whole.
        String city = id.substring(id.lastIndexOf('/') + 1).replace('_', ' ');
        HashMap<String, Object> entry = new HashMap<String, Object>();
        entry.put("timezone_id", id);
        entry.put("name", id);
        entry.put("code", id);
        // Sign and magnitude are formatted separately, so a negative half-hour offset keeps both
        // its hour and minute parts positive after the minus.
        entry.put("formatted", String.format(locale == null ? Locale.getDefault() : locale, "%s (GMT%s%02d:%02d)",
                city, offsetMinutes < 0 ? "-" : "+", Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60));
        return entry;
    }

    /**
     * The entry whose "code" equals code (ignoring case), or null when code is empty or unknown.
     */
    public static HashMap<String, Object> findTimezoneByCode(Context context, String code, Locale locale) {
        if (!StringUtils.isEmpty(code)) {
            for (HashMap<String, Object> zone : loadTimezones(context, locale)) {
                // Matches the id case-insensitively; the first match in label order wins.
                if (code.equalsIgnoreCase((String) zone.get("code"))) {
                    return zone;
                }
            }
        }
        return null;
    }

    /**
     * The entry of the device's time zone; a zone outside the list gets an entry of its own.
     */
    public static HashMap<String, Object> findCurrentTimezone(Context context, Locale locale) {
        String id = TimeZone.getDefault().getID();
        HashMap<String, Object> zone = findTimezoneByCode(context, id, locale);
        // A default zone such as "UTC" is not in the list, so it gets a one-off entry built the
        // same way.
        return zone != null ? zone : buildEntry(id, locale);
    }

    public static HashMap<String, Object> getDefaultTimezone(Context context) {
        return findCurrentTimezone(context, null);
    }

    public static String getCurrentTimezoneCode(Context context) {
        return (String) getDefaultTimezone(context).get("code");
    }

    /**
     * The zone used when a meeting's zone is not in the list.
     */
    public static String getFallbackTimezoneId() {
        return FALLBACK_ID;
    }
}
