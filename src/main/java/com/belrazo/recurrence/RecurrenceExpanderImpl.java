/*
 * Expands an RRULE into the epoch-millisecond times of its occurrences that fall between afterTime
 * and finalTime, inclusive. The start instant is converted to wall-clock fields in the given zone
 * and used as the series anchor for the rule's iterator. Any failure is logged and yields an empty
 * array.
 */
package com.belrazo.recurrence;

import android.util.Log;

import com.belrazo.isdk.core.RecurrenceCalculator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public class RecurrenceExpanderImpl implements RecurrenceCalculator {
    @Override
    public long[] expandRecurrences(String timeZoneId, String rrule, long startDate, long afterTime, long finalTime) {
        List<Long> timestamps = new ArrayList<Long>();
        if (!rrule.contains("RRULE:")) {
            rrule = "RRULE:" + rrule;
        }
        try {
            org.joda.time.DateTime start = null;

            Date date = new Date(startDate);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
            cal.setTime(date);
            // Only year through minute are copied, so seconds and milliseconds are dropped: a
            // start at 09:30:45 anchors the series at 09:30:00.
            start = new org.joda.time.DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateTimeZone.forID(timeZoneId));

            for (Iterator<?> it = com.google.ical.compat.jodatime.DateTimeIteratorFactory.createDateTimeIterable(rrule, start, DateTimeZone.forID(timeZoneId), true).iterator(); it.hasNext(); ) {
                org.joda.time.DateTime d = (org.joda.time.DateTime) it.next();
                long ts = d.getMillis();
                // Occurrences before afterTime are skipped. The loop stops at the first occurrence
                // after finalTime, which also ends an unbounded rule.
                if (ts >= afterTime && ts <= finalTime) {
                    timestamps.add(new Long(ts));
                } else if (ts > finalTime) {
                    break;
                }
            }
            // The start occurrence itself is not part of the result
            timestamps.remove(new Long(start.getMillis()));
            long[] results = new long[timestamps.size()];
            for (int i = 0; i < timestamps.size(); i++) {
                results[i] = timestamps.get(i);
            }
            return results;
        } catch (Exception e) {
            Log.w("IcalParserImpl", "parse()", e);
            return new long[0];
        }
    }
}
