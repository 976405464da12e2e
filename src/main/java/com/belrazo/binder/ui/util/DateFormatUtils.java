package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.belrazo.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Day keys for the calendar screens ("yyyy-MM-dd", so that two times of the same day give the
 * same key), and the meets that the user keeps in the device's calendar. A meet's calendar event
 * is found again by its deep-link URL, which is stored as the event's app URI.
 */
public class DateFormatUtils {
    private static final String TAG = "DateFormatUtils";
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    private DateFormatUtils() {
    }

    /**
     * The day of the time, in the default time zone, such as "2019-09-06".
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat(DAY_PATTERN, Locale.US).format(new Date(millis));
    }

    /**
     * The start of the day that formatDate wrote; null for a text in another form.
     */
    public static Date parseDate(String day) {
        if (TextUtils.isEmpty(day)) {
            return null;
        }
        try {
            return new SimpleDateFormat(DAY_PATTERN, Locale.US).parse(day);
        } catch (ParseException e) {
            Log.w(TAG, "parseDate(), not a day: {}", day);
            return null;
        }
    }

    /**
     * Puts the meet into the device's calendar, or updates the event already there for the URL.
     * A recurring meet keeps its rule; its length then goes in as a duration.
     *
     * @return the event's id, or -1 when there is no writable calendar or the write fails.
     */
    public static long addEvent(Context context, long startTime, long endTime, String title,
                                String description, String url, String rrule) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startTime);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.CUSTOM_APP_URI, url);
        if (TextUtils.isEmpty(rrule)) {
            values.put(CalendarContract.Events.DTEND, endTime);
            values.putNull(CalendarContract.Events.RRULE);
            values.putNull(CalendarContract.Events.DURATION);
        } else {
            values.put(CalendarContract.Events.RRULE, rrule.startsWith("RRULE:") ? rrule.substring(6) : rrule);
            values.put(CalendarContract.Events.DURATION, "P" + Math.max(0, (endTime - startTime) / 1000) + "S");
            values.putNull(CalendarContract.Events.DTEND);
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            long eventId = findEventId(context, url);
            if (eventId != -1) {
                resolver.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
                        values, null, null);
                return eventId;
            }
            long calendarId = findWritableCalendar(resolver);
            if (calendarId == -1) {
                Log.w(TAG, "addEvent(), no writable calendar");
                return -1;
            }
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            return uri == null ? -1 : ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            Log.e(TAG, "addEvent()", e);
            return -1;
        }
    }

    /**
     * Removes the events stored for the URL.
     */
    public static void deleteEvent(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.CUSTOM_APP_URI + "=?", new String[]{url});
        } catch (RuntimeException e) {
            Log.e(TAG, "deleteEvent()", e);
        }
    }

    /**
     * @return the id of the event stored for the URL, or -1 when there is none.
     */
    public static long findEventId(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.CUSTOM_APP_URI + "=? AND " + CalendarContract.Events.DELETED + "=0",
                new String[]{url}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "findEventId()", e);
        }
        return -1;
    }

    /**
     * The primary calendar that the user may add events to, else the first such calendar.
     */
    private static long findWritableCalendar(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)},
                CalendarContract.Calendars.IS_PRIMARY + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }
}
