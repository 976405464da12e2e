/*
 * Converts between RRULE text and a PagingState that holds recurrence settings. Its page field
 * holds the frequency: MODE_DEFAULT means none, and MODE_FIRST, MODE_SECOND and MODE_THIRD mean
 * daily, weekly and monthly. Its pages field holds the interval, and its items field holds weekday
 * names or month-day numbers as strings. Its pageSize field is MODE_FIFTH when there is an end
 * date, which is kept in updated, and MODE_FOURTH otherwise. toRRule builds an RRule through
 * toRecurrence and strips the "RRULE:" prefix, while parseRRule adds that prefix back before
 * parsing.
 */
package com.belrazo.recurrence;

import android.text.TextUtils;

import com.google.ical.values.DateValue;
import com.google.ical.values.Frequency;
import com.google.ical.values.RRule;
import com.google.ical.values.Weekday;
import com.google.ical.values.WeekdayNum;
import com.belrazo.binder.ui.app.RecurrenceConverter;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.vo.PagingState;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Converts between RRULE strings and recurrence settings.
 */
public class RecurrenceFormatterImpl implements RecurrenceConverter {
    private final String rrulePrefix = "RRULE:";

    @Override
    public String toRRule(PagingState paging) {
        // With no state or no frequency there is no rule, and the empty string stands for that.
        if (paging == null || paging.getPage() == PagingState.MODE_DEFAULT) {
            return "";
        }

        RRule rule = toRecurrence(paging);

        // toIcal output starts with the "RRULE:" prefix, and removing it gives the bare form that
        // parseRRule also accepts.
        return rule.toIcal().replace(rrulePrefix, "");
    }

    @Override
    public PagingState parseRRule(String rrule) {
        // A string that fails to parse returns this object as built here, because only the RRule
        // constructor throws ParseException.
        PagingState paging = new PagingState(PagingState.MODE_DEFAULT, PagingState.MODE_FOURTH);

        if (TextUtils.isEmpty(rrule)) {
            paging.setPage(PagingState.MODE_DEFAULT);
        } else {
            try {
                if (!rrule.contains(rrulePrefix)) {
                    rrule = rrulePrefix + rrule;
                }

                RRule rule = new RRule(rrule);
                // Items are cleared first, so a daily rule, or any frequency not handled below,
                // ends up with null items.
                paging.setItems(null);

                Frequency frequency = rule.getFreq();
                // Only the three frequencies below are mapped. Monthly rules take no interval, and
                // any other frequency leaves page at its starting value.
                if (frequency == Frequency.DAILY) {
                    paging.setPage(PagingState.MODE_FIRST);
                    paging.setPages(rule.getInterval());
                } else if (frequency == Frequency.WEEKLY) {
                    paging.setPage(PagingState.MODE_SECOND);
                    paging.setItems(toWeekdayStrings(rule.getByDay()));
                    paging.setPages(rule.getInterval()); //Interval
                } else if (frequency == Frequency.MONTHLY) {
                    paging.setPage(PagingState.MODE_THIRD);
                    paging.setItems(toStringList(rule.getByMonthDay()));
                }

                // A plain date without a time part ends with that day, as an end date picked in
                // the app does.
                DateValue date = rule.getUntil();
                if (date != null) {
                    paging.setPageSize(PagingState.MODE_FIFTH);

                    Calendar calendar = new GregorianCalendar();
                    calendar.set(Calendar.YEAR, date.year());

                    //the month starts from 0~11, must minus 1
                    calendar.set(Calendar.MONTH, date.month() - 1);

                    calendar.set(Calendar.DAY_OF_MONTH, date.day());
                    com.google.ical.values.TimeValue time = date instanceof com.google.ical.values.TimeValue
                            ? (com.google.ical.values.TimeValue) date : null;
                    // A plain date has no time part, so the end is set to 23:59:59 on that day.
                    calendar.set(Calendar.HOUR_OF_DAY, time != null ? time.hour() : 23);
                    calendar.set(Calendar.MINUTE, time != null ? time.minute() : 59);
                    calendar.set(Calendar.SECOND, time != null ? time.second() : 59);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // The raw offset added here is subtracted again in toRecurrence, so a parse
                    // followed by a rebuild yields the same field values. The raw offset excludes
                    // daylight saving. A plain date names a local day, so it gets none.
                    paging.setUpdated(new Date(calendar.getTimeInMillis() + (time != null ? TimeZone.getDefault().getRawOffset() : 0)));
                } else {
                    paging.setPageSize(PagingState.MODE_FOURTH);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return paging;
    }

    /**
     * Ordinal 0 means every such weekday (BYDAY=MO and the like), not the nth one in a period.
     */
    private List<WeekdayNum> toByDayList(List<String> days) {

        List<WeekdayNum> values = new ArrayList<WeekdayNum>();
        for (String day : days) {
            WeekdayNum q = new WeekdayNum(0, toWeekday(day));
            values.add(q);
        }

        return values;
    }

    /**
     * Names are matched against AppUtils.getWeekdayName for each Calendar day. Any other string,
     * including null, falls back to Weekday.SU.
     */
    private Weekday toWeekday(String name) {
        if (AppUtils.getWeekdayName(Calendar.SUNDAY).equals(name)) {
            return Weekday.SU;
        } else if (AppUtils.getWeekdayName(Calendar.MONDAY).equals(name)) {
            return Weekday.MO;
        } else if (AppUtils.getWeekdayName(Calendar.TUESDAY).equals(name)) {
            return Weekday.TU;
        } else if (AppUtils.getWeekdayName(Calendar.WEDNESDAY).equals(name)) {
            return Weekday.WE;
        } else if (AppUtils.getWeekdayName(Calendar.THURSDAY).equals(name)) {
            return Weekday.TH;
        } else if (AppUtils.getWeekdayName(Calendar.FRIDAY).equals(name)) {
            return Weekday.FR;
        } else if (AppUtils.getWeekdayName(Calendar.SATURDAY).equals(name)) {
            return Weekday.SA;
        } else {
            return Weekday.SU;
        }
    }

    /**
     * A null list gives an empty result and null entries are skipped. Any ordinal in an entry is
     * dropped, so "2MO" becomes just the name for Monday.
     */
    private List<String> toWeekdayStrings(List<WeekdayNum> list) {
        List<String> strings = new ArrayList<String>();

        if (list == null) {
            return strings;
        }

        for (WeekdayNum weekday : list) {
            if (weekday == null) {
                continue;
            }

            if (Weekday.SU == weekday.wday) {
                strings.add(AppUtils.getWeekdayName(Calendar.SUNDAY));
            } else if (Weekday.MO == weekday.wday) {
                strings.add(AppUtils.getWeekdayName(Calendar.MONDAY));
            } else if (Weekday.TU == weekday.wday) {
                strings.add(AppUtils.getWeekdayName(Calendar.TUESDAY));
            } else if (Weekday.WE == weekday.wday) {
                strings.add(AppUtils.getWeekdayName(Calendar.WEDNESDAY));
            } else if (Weekday.TH == weekday.wday) {
                strings.add(AppUtils.getWeekdayName(Calendar.THURSDAY));
            } else if (Weekday.FR == weekday.wday) {
                strings.add(AppUtils.getWeekdayName(Calendar.FRIDAY));
            } else if (Weekday.SA == weekday.wday) {
                strings.add(AppUtils.getWeekdayName(Calendar.SATURDAY));
            } else {
                strings.add(AppUtils.getWeekdayName(Calendar.SUNDAY));
            }
        }

        return strings;
    }

    /**
     * For example, {1, 15} becomes ["1", "15"], and a null array gives an empty list.
     */
    private List<String> toStringList(int[] numbers) {
        List<String> strings = new ArrayList<String>();

        if (numbers == null) {
            return strings;
        }

        for (int i = 0; i < numbers.length; i++) {
            strings.add(String.valueOf(numbers[i]));
        }

        return strings;
    }

    /**
     * WKST is always Sunday. Only the interval, by-day or by-month-day and until parts are set,
     * following the same mode mapping that parseRRule fills in.
     */
    private RRule toRecurrence(PagingState paging) {
        RRule rule = new RRule();
        rule.setWkSt(Weekday.SU);

        if (paging.getPage() == PagingState.MODE_FIRST) {
            rule.setFreq(Frequency.DAILY);
            rule.setInterval(paging.getPages());
        } else if (paging.getPage() == PagingState.MODE_SECOND) {
            rule.setFreq(Frequency.WEEKLY);
            rule.setInterval(paging.getPages());  //interval
            rule.setByDay(toByDayList(paging.getItems()));
        } else if (paging.getPage() == PagingState.MODE_THIRD) {
            rule.setFreq(Frequency.MONTHLY);
            rule.setByMonthDay(toIntArray(paging.getItems()));
        }

        if (paging.getPageSize() == PagingState.MODE_FIFTH) {
            Calendar calendar = new GregorianCalendar();
            // The raw offset is subtracted to undo what parseRRule added, and the resulting fields
            // are written as a date-time in UNTIL.
            calendar.setTimeInMillis(paging.getUpdated().getTime() - TimeZone.getDefault().getRawOffset());

            com.google.ical.values.DateTimeValueImpl endDate = new com.google.ical.values.DateTimeValueImpl(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND)
            );
            rule.setUntil(endDate);
        } else {
            // The cast selects the overload taking DateValue, and the null clears any end date.
            rule.setUntil((DateValue) null);
        }

        return rule;
    }

    /**
     * Every string must be a decimal integer, because Integer.valueOf throws NumberFormatException
     * for anything else; a null list is not handled.
     */
    private int[] toIntArray(List<String> strValues) {
        List<Integer> integers = new ArrayList<Integer>();
        for (String value : strValues) {
            integers.add(Integer.valueOf(value));
        }

        return org.apache.commons.lang3.ArrayUtils
                .toPrimitive(integers.toArray(new Integer[integers.size()]));
    }
}
