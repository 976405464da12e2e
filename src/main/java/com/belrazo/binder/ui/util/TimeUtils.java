package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats and compares times given in epoch milliseconds, in the default locale and time zone.
 */
public class TimeUtils {
    private static final String TAG = "TimeUtils";

    private static final String SKELETON_TIME = "jmm";
    private static final String SKELETON_DAY = "MMMd";
    private static final String SKELETON_DATE = "yMMMd";

    private static final Pattern FRACTION = Pattern.compile("T\\d{2}:\\d{2}:\\d{2}\\.(\\d+)");

    private TimeUtils() {
    }

    /**
     * Today gives the time only, another day of this year the day and time, and another year the
     * full date and time.
     */
    public static String formatTime(long millis) {
        return formatTime(millis, false, true);
    }

    /**
     * With shortDate, a day other than today gives the date only, as list rows show it. Without,
     * the same as {@link #formatTime(long)}.
     */
    public static String formatTime(long millis, boolean shortDate) {
        return formatTime(millis, shortDate, true);
    }

    /**
     * With showTime false, the date only: the full date, or without the year for a day of this
     * year when shortDate is set. With showTime, as {@link #formatTime(long, boolean)}.
     */
    public static String formatTime(long millis, boolean shortDate, boolean showTime) {
        boolean thisYear = isSameYear(millis, System.currentTimeMillis());
        if (!showTime) {
            return format(millis, shortDate && thisYear ? SKELETON_DAY : SKELETON_DATE);
        }
        if (isSameDay(millis, System.currentTimeMillis())) {
            return format(millis, SKELETON_TIME);
        }
        String day = thisYear ? SKELETON_DAY : SKELETON_DATE;
        return format(millis, shortDate ? day : day + SKELETON_TIME);
    }

    /**
     * The full date and time, whatever the day.
     */
    public static String formatDateTime(long millis) {
        return format(millis, SKELETON_DATE + SKELETON_TIME);
    }

    /**
     * The full date.
     */
    public static String formatDate(long millis) {
        return formatTime(millis, false, false);
    }

    /**
     * The full date, followed by the time when showHours is set.
     */
    public static String formatDate(long millis, boolean showHours) {
        return showHours ? formatDateTime(millis) : formatDate(millis);
    }

    /**
     * How long before now the time was, such as "5 minutes ago", to the minute.
     */
    public static String formatRelativeTime(long now, long millis) {
        return DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The current date and time in the user's date and time formats, to name new items with.
     */
    public static String currentTimeStamp(Context context) {
        Date now = new Date();
        return android.text.format.DateFormat.getDateFormat(context).format(now) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(now);
    }

    public static boolean isPast(long millis) {
        return millis < System.currentTimeMillis();
    }

    public static boolean isFuture(long millis) {
        return millis > System.currentTimeMillis();
    }

    public static boolean isTomorrow(long millis) {
        Calendar tomorrow = calendar(System.currentTimeMillis());
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        return isSameDay(millis, tomorrow.getTimeInMillis());
    }

    public static boolean isSameDay(long millis1, long millis2) {
        Calendar c1 = calendar(millis1);
        Calendar c2 = calendar(millis2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Reads epoch milliseconds, or an ISO 8601 date or date and time. Null for an empty value or
     * one in neither form.
     */
    public static Date parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String text = value.trim();
        if (TextUtils.isDigitsOnly(text)) {
            try {
                return new Date(Long.parseLong(text));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        String iso = normalizeIso(text);
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ",
                "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(iso);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    private static String normalizeIso(String text) {
        String iso = text.replace("Z", "+0000").replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2");
        Matcher matcher = FRACTION.matcher(iso);
        if (matcher.find()) {
            String digits = (matcher.group(1) + "00").substring(0, 3);
            iso = iso.substring(0, matcher.start(1)) + digits + iso.substring(matcher.end(1));
        }
        return iso;
    }

    private static boolean isSameYear(long millis1, long millis2) {
        return calendar(millis1).get(Calendar.YEAR) == calendar(millis2).get(Calendar.YEAR);
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    private static String format(long millis, String skeleton) {
        Locale locale = Locale.getDefault();
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, skeleton);
        return new SimpleDateFormat(pattern, locale).format(new Date(millis));
    }
}
