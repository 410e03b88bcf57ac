package com.galratra.android.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import com.galratra.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Wraps one local calendar in the system Calendar provider and adds, updates, finds and deletes
 * events in it. Events are matched to outside ids by a tag written into the description text.
 */
public class CalendarEventManager {
    private static String accountName = "galraTra";
    private static String packageName = "com.galratra.android";
    /**
     * Singleton; getInstance rebuilds it only when it is null or forceRefresh is set, and nothing
     * shown sets forceRefresh.
     */
    private static CalendarEventManager instance = null;
    private static boolean forceRefresh = false;

    private static String calendarsUri = CalendarContract.Calendars.CONTENT_URI.toString();
    private static String eventsUri = CalendarContract.Events.CONTENT_URI.toString();
    private static String remindersUri = CalendarContract.Reminders.CONTENT_URI.toString();

    /**
     * Stays -1 until a calendar id has been parsed; insertEvent retries the lookup while it is
     * still negative.
     */
    private long calendarId = -1;

    /**
     * The instance field starts at -1, so this check always passes here. If getOrCreateCalendar
     * returns null, parseLong throws, the exception is printed and calendarId stays -1.
     */
    private CalendarEventManager(Context context) {
        if (calendarId < 0) {
            // Overwrites the static accountName, so later calls use the resource string rather
            // than the initial value. It is passed as the calendar name, and packageName is passed
            // as the account name.
            accountName = context.getString(R.string.EZ00001);
            try {
                // Argument order matters: the name goes to calendarName and packageName goes to
                // accountName, so findCalendarId matches OWNER_ACCOUNT against packageName.
                calendarId = Long.parseLong(getOrCreateCalendar(context, accountName, packageName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * get calendar instance
     *
     * @return calender instance
     */
    public static CalendarEventManager getInstance(Context context) {
        // Any non-null instance built from an earlier Context is returned unchanged; the context
        // passed here is then ignored.
        if (instance == null || forceRefresh) {
            instance = new CalendarEventManager(context);
        }
        return instance;
    }

    /**
     * get or create a calendar
     *
     * @param context
     * @param calendarName name of calendar
     * @param accountName  custom account name
     * @return calendar id
     */
    private String getOrCreateCalendar(Context context, String calendarName, String accountName) {
        String calendarId = findCalendarId(context, accountName);

        if (calendarId == null) {
            //if no calendar found

            TimeZone timeZone = TimeZone.getDefault();

            ContentValues value = new ContentValues();
            value.put(CalendarContract.Calendars.NAME, calendarName);

            value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
            // ACCOUNT_TYPE_LOCAL gives a calendar that is kept on the device and tied to no synced
            // account.
            value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarName);
            value.put(CalendarContract.Calendars.VISIBLE, 1);
            value.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF738359);
            value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
            value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
            value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

            Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
            // Inserting into Calendars is only accepted from a sync adapter, so the Uri carries
            // CALLER_IS_SYNCADAPTER along with the same account name and type as the row.
            calendarUri = calendarUri.buildUpon()
                    .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                    .build();

            Uri result = context.getContentResolver().insert(calendarUri, value);
            // The new row's id is the last path segment of the returned Uri, kept as a String so
            // the caller can parse it.
            calendarId = result == null ? null : result.getLastPathSegment();

            Log.d("CalendarProviderUtil", "addDefaultCalendar:  " + calendarId);
        }
        return calendarId;

    }

    /**
     * get calendar Id,if no calendar found return null
     *
     * @param context
     * @param accountName
     * @return
     */
    public String findCalendarId(Context context, String accountName) {

        // find the calendar
        Cursor cursor = context.getContentResolver().query(
                Uri.parse(calendarsUri),
                null,
                CalendarContract.Calendars.OWNER_ACCOUNT + " = ?",
                new String[]{accountName},
                null);

        // A null cursor or an empty result both fall through to return null.
        if (cursor != null && cursor.getCount() > 0) {
            // found a calendar return it
            cursor.moveToLast();
            // Closed here as well as below because this branch returns early.
            String calendarId = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars._ID));

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            return calendarId;
        } else {
            Log.d("CalendarProviderUtil", "没有账户，请先添加账户");
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        //no calendar found,return null
        return null;

    }

    /**
     * query event list
     *
     * @param context         Context
     * @param selection       db search sql statement
     * @param selectionArgs   db search args,if null,selection statement must has no args mark "?",or it will error when query db
     * @param selectionFields select field
     * @param orderBy         order db by some field name
     * @return
     */
    public ArrayList<HashMap<String, String>> queryEvents(
            Context context,
            String selection,
            String[] selectionArgs,
            String[] selectionFields,
            String orderBy) {
        Cursor cursor = context.getContentResolver().query(
                Uri.parse(eventsUri),
                selectionFields,
                selection,
                selectionArgs,
                orderBy);

        ArrayList<HashMap<String, String>> eventsArrayList = null;
        if (cursor != null) {
            eventsArrayList = new ArrayList<HashMap<String, String>>(cursor.getCount());
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                //loop through all event
                HashMap<String, String> eventMap = new HashMap<String, String>();
                // selectionFields must be non-null. A null projection would select all columns,
                // but this loop would throw on it.
                for (String field : selectionFields) {
                    //for each select field|column
                    eventMap.put(field, cursor.getString(cursor.getColumnIndex(field)));

                }
                // Adding at the cursor position keeps the list in cursor order; the positions run
                // 0,1,2…, so this is the same as appending.
                eventsArrayList.add(cursor.getPosition(), eventMap);
                cursor.moveToNext();
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return eventsArrayList;
    }

    /**
     * query event ids
     *
     * @param context       Context
     * @param selection     db search sql statement
     * @param selectionArgs db search args,if null,selection statement must has no args mark "?",or it will error when query db
     * @return found event ids, if no event found return null
     */
    public long[] queryEventIds(Context context, String selection, String[] selectionArgs) {
        //query event with select columns
        ArrayList<HashMap<String, String>> eventsArrayList
                = queryEvents(context, selection, selectionArgs, new String[]{CalendarContract.Events._ID}, null);

        //return event ids
        long[] events = null;
        if (eventsArrayList != null && eventsArrayList.size() > 0) {
            events = new long[eventsArrayList.size()];
            for (int i = 0; i < eventsArrayList.size(); i++) {
                // _ID is read as a String and parsed back to long.
                events[i] = Long.parseLong(eventsArrayList.get(i).get(CalendarContract.Events._ID));
            }
        }
        return events;
    }


    /**
     * update a event by event id
     *
     * @return true if update successfully
     */
    public boolean updateEvent(Context context,
                               long eventId,
                               String title,
                               String description,
                               String eventLocation,
                               long dtStart,
                               long dtEnd,
                               String eventTimezone,
                               boolean hasAlarm,
                               int hourBefore,
                               String rRule) {
        ContentValues value = new ContentValues();
        // The event is also moved into this manager's calendar. If calendarId is still -1, that is
        // the value written.
        value.put(CalendarContract.Events.CALENDAR_ID, calendarId);

        if (title != null) {
            value.put(CalendarContract.Events.TITLE, title);
        }
        if (description != null) {
            value.put(CalendarContract.Events.DESCRIPTION, description);
        }
        if (eventLocation != null) {
            value.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        }

        if (dtStart > 0) {
            value.put(CalendarContract.Events.DTSTART, dtStart);
        }
        if (dtEnd > 0) {
            value.put(CalendarContract.Events.DTEND, dtEnd);
        }
        if (eventTimezone != null) {
            value.put(CalendarContract.Events.EVENT_TIMEZONE, eventTimezone);
        }

        // An empty or null rRule keeps any existing recurrence; an update cannot clear it.
        if (!TextUtils.isEmpty(rRule)) {
            value.put(CalendarContract.Events.RRULE, rRule);
        }
        // A negative hourBefore means no reminder, even if hasAlarm is true.
        value.put(CalendarContract.Events.HAS_ALARM, hasAlarm && hourBefore >= 0 ? 1 : 0);

        Uri result = updateEventValues(context, eventId, value);
        if (result == null) {
            return false;
        } else {
            // Despite the name, hourBefore is stored as Reminders.MINUTES, so a value of 15 means
            // 15 minutes before the start.
            if (hourBefore >= 0) {
                ContentValues reminder = new ContentValues();
                reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
                reminder.put(CalendarContract.Reminders.MINUTES, hourBefore);
                reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

                // eventId is a long joined straight into the SQL, so no selection args are needed.
                String reminderSelectionStr = CalendarContract.Reminders.EVENT_ID + " = " + eventId;

                Cursor reminderCursor
                        = context.getContentResolver().query(Uri.parse(remindersUri),
                        null, reminderSelectionStr, null, null);


                // moveToLast is true only when at least one reminder row exists for this event.
                if (reminderCursor != null && reminderCursor.moveToLast()) {
                    //if has reminder,then update it
                    if (hasAlarm) {
                        // Updates or deletes every reminder row of the event, not just one.
                        context.getContentResolver().update(Uri.parse(remindersUri),
                                reminder,
                                reminderSelectionStr,
                                null);
                    } else {
                        context.getContentResolver().delete(Uri.parse(remindersUri),
                                reminderSelectionStr,
                                null);
                    }
                } else {
                    //if no reminders
                    if (hasAlarm) {
                        ///add
                        context.getContentResolver().insert(Uri.parse(remindersUri), reminder);
                    }
                }
                if (reminderCursor != null && !reminderCursor.isClosed()) {
                    reminderCursor.close();
                }
            }
            return true;
        }
    }

    public Uri updateEventValues(Context context, long eventId, ContentValues values) {
        Uri result = ContentUris.withAppendedId(Uri.parse(eventsUri), eventId);
        int upCount = context.getContentResolver().update(result, values, null, null);
        return upCount <= 0 ? null : result;
    }


    /**
     * add a new event for galraTra calendar
     *
     * @param context
     * @param title         event title
     * @param description   event description
     * @param eventLocation event location
     * @param dtStart       event start time
     * @param dtEnd
     * @param eventTimezone event timezone
     * @param hasAlarm      is there a alarm
     * @param hourBefore    reminder minutes before the event start
     * @param rRule         repeat rule
     * @return
     */
    public boolean insertEvent(Context context,
                               String title,
                               String description,
                               String eventLocation,
                               long dtStart,
                               long dtEnd,
                               String eventTimezone,
                               boolean hasAlarm,
                               int hourBefore,
                               String rRule) {

        if (calendarId < 0) {
            //init galratra calendar
            try {
                calendarId = Long.parseLong(getOrCreateCalendar(context, accountName, packageName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (calendarId < 0) {
            //no calendar available
            return false;
        }

        //begin add
        ContentValues value = new ContentValues();

        value.put(CalendarContract.Events.TITLE, title);
        value.put(CalendarContract.Events.DESCRIPTION, description);
        value.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        if (eventLocation != null) {
            value.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        }

        value.put(CalendarContract.Events.DTSTART, dtStart);
        value.put(CalendarContract.Events.DTEND, dtEnd);
        value.put(CalendarContract.Events.HAS_ALARM, hasAlarm && hourBefore >= 0 ? 1 : 0);
        // A null eventTimezone is passed to the provider as is; the other entry points here always
        // supply a zone.
        value.put(CalendarContract.Events.EVENT_TIMEZONE, eventTimezone);

        if (!TextUtils.isEmpty(rRule)) {
            value.put(CalendarContract.Events.RRULE, rRule);
        }

        Uri result = context.getContentResolver().insert(Uri.parse(eventsUri), value);

        if (result == null) {
            //error occur
            return false;
        } else {
            // Only one alert reminder is added, and only when hasAlarm is true and hourBefore is 0
            // or more. A failed reminder insert still returns true.
            if (hasAlarm && hourBefore >= 0) {
                // The new event id is the numeric tail of the inserted Uri.
                long id = ContentUris.parseId(result);
                //reminder
                ContentValues reminder = new ContentValues();
                reminder.put(CalendarContract.Reminders.EVENT_ID, id);
                reminder.put(CalendarContract.Reminders.MINUTES, hourBefore);
                reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                context.getContentResolver().insert(Uri.parse(remindersUri), reminder);
            }
            return true;
        }
    }

    /**
     * specified timezone
     *
     * @param context       Context
     * @param title         event title
     * @param description   event description
     * @param eventLocation event location
     * @param startTimestamp
     * @param endTimestamp
     * @param eventTimezone event timezone
     * @param hasAlarm      if has a time remind
     * @param hourBefore    if has a time remind,remind hourBefore minutes before start
     * @param rRule         repeat rule
     * @return true if adding event successful
     */
    public boolean addEventInZone(Context context,
                                  String title,
                                  String description,
                                  String eventLocation,
                                  long startTimestamp,
                                  long endTimestamp,
                                  TimeZone eventTimezone,
                                  boolean hasAlarm,
                                  int hourBefore,
                                  String rRule) {
        // eventTimezone must be non-null, because getID is called on it.
        return insertEvent(context, title, description, eventLocation, startTimestamp,
                endTimestamp,
                eventTimezone.getID(),
                hasAlarm,
                hourBefore, rRule);
    }

    /**
     * Uses the device's default time zone and always asks for an alarm; a negative hourBefore
     * still turns the alarm off.
     */
    public boolean addEvent(Context context,
                            String title,
                            String description,
                            String eventLocation,
                            long startTimestamp,
                            long endTimestamp,
                            int hourBefore,
                            String rRule) {
        return addEventInZone(context, title, description,
                eventLocation,
                startTimestamp,
                endTimestamp,
                TimeZone.getDefault(),
                true,
                hourBefore,
                rRule);
    }


    /**
     * Fixed reminder of 15 minutes. Adds a new event or updates the one already carrying this tag.
     */
    public boolean addEventWithReminder(Context context,
                                        String title,
                                        String description,
                                        String eventLocation,
                                        long tag,
                                        long startTimestamp,
                                        long endTimestamp,
                                        String rRule) {

        return saveEvent(context, title, description, eventLocation, tag,
                startTimestamp, endTimestamp, 15, rRule);
    }

    /**
     * add a event with tag and eventLocation,
     * it will write tag and eventLocation to the description of event in database
     *
     * @param context       Context
     * @param title         event title
     * @param description   event description
     * @param eventLocation event eventLocation
     * @param tag           id for tagging the event
     * @param startTimestamp
     * @param endTimestamp
     * @param hourBefore    remind hourBefore minutes to the event start time
     * @param rRule         repeat rule
     * @return true if adding successful
     */
    public boolean addEventWithDescription(Context context,
                                           String title,
                                           String description,
                                           String eventLocation,
                                           long tag,
                                           long startTimestamp,
                                           long endTimestamp,
                                           int hourBefore,
                                           String rRule) {

        // The location goes into the description text and the event's own location is left null.
        // This lets findEventIdByTag find the event later by its tag.
        return addEvent(context,
                title,
                buildEventDescription(context, description, eventLocation, tag),
                null,
                startTimestamp,
                endTimestamp,
                hourBefore,
                rRule);
    }


    /**
     * delete events match the tag string in description field
     *
     * @param tag id
     * @return number of deleted events
     */
    public int deleteEventsByTag(Context context, long tag) {
        try {
            int result = context.getContentResolver().delete(Uri.parse(eventsUri), TAG_FILTER, tagArgs(context, tag));

            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * The tag is matched against the whole labelled tag line of the description, or a ":<tag>"
     * that ends it. This also assumes ACCOUNT_NAME equals packageName.
     */
    private static final String TAG_FILTER = "(" + CalendarContract.Events.DESCRIPTION + " like ? OR "
            + CalendarContract.Events.DESCRIPTION + " like ?) AND " + CalendarContract.Events.ACCOUNT_NAME + "='" + packageName + "'";

    private static String[] tagArgs(Context context, long tag) {
        return new String[]{"%\n" + context.getString(R.string.EZ00126) + ": " + tag + "\n%", "%:" + tag};
    }

    /**
     * get an event id which match the idStr
     *
     * @param idStr
     * @return -1 if no event exists, otherwise the last matching event id
     */
    public long findEventIdByTag(Context context, long idStr) {
        // find the tag
        long[] eventIds = queryEventIds(context, TAG_FILTER, tagArgs(context, idStr));
        if (eventIds != null && eventIds.length > 0) {
            //found
            return eventIds[eventIds.length - 1];
        }

        //no event exist
        return -1;
    }


    /**
     * get an event id by eventLocation,return the last id found
     *
     * @param location search keyword
     * @return -1 if no event exists, otherwise the last matching event id
     */
    public long findEventIdByLocation(Context context, String location) {
        // find the tag
        long[] ids = queryEventIds(context,
                CalendarContract.Events.EVENT_LOCATION + "=?" + " AND " +
                        CalendarContract.Events.ACCOUNT_NAME + "='" + packageName + "'",
                new String[]{String.valueOf(location)});
        if (ids != null && ids.length > 0) {
            //event exist
            return ids[ids.length - 1];
        }

        //return no event exist
        return -1;
    }

    /**
     * build final description string for calendar event
     *
     * @param context
     * @param desc
     * @param eventLocation
     * @param tag
     * @return
     */
    private String buildEventDescription(Context context, String desc, String eventLocation, long tag) {
        // Makes three labelled lines: location, tag and description. The ": <tag>\n" line is what
        // the tag LIKE searches find. A null desc or location is written as "null".
        String description = "";
        description = context.getString(R.string.EZ00612) + ": " + eventLocation + "\n";
        description += context.getString(R.string.EZ00126)
                + ": " + tag + "\n";
        description += context.getString(R.string.EZ00806) + ": " + desc + "\n";

        return description;
    }


    public boolean addEventSimple(
            Context context,
            String title,
            String description,
            String eventLocation, long dtStart,
            long dtEnd,
            int hourBefore,
            String rRule) {

        return addEvent(context, title, description, eventLocation, dtStart, dtEnd, hourBefore, rRule);
    }

    /**
     * save a event, add or update
     *
     * @param context
     * @param title
     * @param description
     * @param eventLocation
     * @param tag           id
     * @param dtStart
     * @param dtEnd
     * @param hourBefore
     * @param rRule         repeat rule
     * @return
     */
    public boolean saveEvent(
            Context context,
            String title,
            String description,
            String eventLocation,
            long tag,
            long dtStart,
            long dtEnd,
            int hourBefore,
            String rRule) {
        try {
            // An event with this tag is updated in place; otherwise a new one is added. Any
            // exception is logged and gives false.
            long id = findEventIdByTag(context, tag);
            if (id < 0) {
                //no event exist,add a new event
                return addEventWithDescription(context,
                        title,
                        description,
                        eventLocation, tag,
                        dtStart, dtEnd,
                        hourBefore,
                        rRule);
            } else {
                return updateEvent(context,
                        id,
                        title,
                        buildEventDescription(context, description, eventLocation, tag),
                        null, dtStart, dtEnd,
                        TimeZone.getDefault().getID(), true, hourBefore,
                        rRule);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean updateOrAddEvent(Context context,
                                    long tag,
                                    String title,
                                    String description,
                                    String eventLocation,
                                    long startTs,
                                    long endTs,
                                    int hourBefore,
                                    String rRule) {

        try {
            // Looks up by exact location first and falls back to the tag, so the location match
            // wins when both would match.
            long id = findEventIdByLocation(context, eventLocation);
            //find if event location already exist
            if (id < 0) {
                //if location not found in calendar, look the event up by tag
                id = findEventIdByTag(context, tag);
            }

            // Unlike saveEvent, the add path stores the description as given with no tag line, so
            // a later lookup by tag may not find this event.
            if (id < 0) {
                //no event exist, save it
                return addEventSimple(context, title, description, eventLocation, startTs, endTs, hourBefore, rRule);

            } else {
                //update event
                return updateEvent(context, id, title, description, eventLocation, startTs,
                        endTs, TimeZone.getDefault().getID(), true,
                        hourBefore, rRule);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
