// Stand-in (test scope) for the system calendar provider (CalendarContract, authority com.android.calendar),
// which the host lacks: its calendars, events and reminders tables kept in an in-memory SQLite database.
// An event carries the account_name of its calendar, as the provider's events view does.
package com.galratra.android.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

public class CalendarStandIn extends ContentProvider {

    /**
     * One in-memory database per provider instance; install creates a new instance, so every test
     * starts with empty tables.
     */
    private SQLiteDatabase db;

    /** Installs a fresh calendar provider for this test. */
    public static CalendarStandIn install() {
        // Registers the provider under the calendar authority, so content resolver calls to
        // CalendarContract URIs land here.
        return Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Columns are untyped apart from _id; SQLite stores whatever the app sends.
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, ownerAccount, account_name)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, description, eventLocation, account_name, dtstart, rrule)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String where(Uri uri, String selection) {
        // A URI with an id segment ignores the selection: events/5 becomes "_id = 5", while plain
        // events keeps the caller's selection and args.
        return uri.getPathSegments().size() > 1 ? "_id = " + ContentUris.parseId(uri) : selection;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copied, so account_name can be added without changing the caller's values.
        ContentValues v = new ContentValues(values);
        for (String column : v.keySet()) {
            try {
                // Every key the app sends becomes a column on first use; adding one that already
                // exists throws and is ignored, so any column name is accepted.
                db.execSQL("ALTER TABLE " + table(uri) + " ADD COLUMN " + column);
            } catch (SQLException known) {
                // the column exists already
            }
        }
        if (v.containsKey(CalendarContract.Events.CALENDAR_ID)) {
            try (Cursor c = db.rawQuery("SELECT account_name FROM calendars WHERE _id = ?", new String[]{v.getAsString(CalendarContract.Events.CALENDAR_ID)})) {
                // The events table has account_name from the start, so this put needs no new
                // column; an unknown calendar id leaves it unset.
                if (c.moveToFirst()) v.put(CalendarContract.Events.ACCOUNT_NAME, c.getString(0));
            }
        }
        // The query part of the insert URI is dropped before the new row id is appended;
        // SQLiteDatabase.insert gives -1 on failure, which then ends the returned URI.
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(table(uri), null, v));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Grouping and having are not supported; only table, projection, selection and order reach
        // SQLite.
        return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The events now in the calendar: title, start and recurrence rule, one per line. */
    public String events() {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery("SELECT title, dtstart, rrule FROM events ORDER BY _id", null)) {
            while (c.moveToNext()) sb.append(c.getString(0)).append(" @").append(c.getLong(1)).append(' ').append(c.getString(2)).append('\n');
        }
        return sb.toString();
    }
}
