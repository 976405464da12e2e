package com.belrazo.recurrence;

import android.text.TextUtils;

import com.google.d.d.d;
import com.google.d.d.f;
import com.google.d.d.l;
import com.google.d.d.p;
import com.google.d.d.q;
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
public class RRuleConverter implements RecurrenceConverter {
    private final String rrulePrefix = "RRULE:";

    @Override
    public String toRRule(PagingState paging) {
        // A null state or MODE_DEFAULT means no recurrence and gives an empty string, not a rule.
        if (paging == null || paging.getPage() == PagingState.MODE_DEFAULT) {
            return "";
        }

        l rule = toRecurrence(paging);

        // The prefix is stripped so callers store the bare rule body. parseRRule adds it back
        // before parsing.
        return rule.d().replace(rrulePrefix, "");
    }

    @Override
    public PagingState parseRRule(String rrule) {
        // An empty rule returns this state as built. A ParseException returns whatever fields were
        // set before the failure.
        PagingState paging = new PagingState(PagingState.MODE_DEFAULT, PagingState.MODE_FOURTH);

        if (TextUtils.isEmpty(rrule)) {
            paging.setPage(PagingState.MODE_DEFAULT);
        } else {
            try {
                if (!rrule.contains(rrulePrefix)) {
                    rrule = rrulePrefix + rrule;
                }

                l rule = new l(rrule);
                // Items are cleared first so a daily rule or an unmatched frequency carries no
                // stale list.
                paging.setItems(null);

                f frequency = rule.e();
                // Any other frequency leaves the page as constructed. Monthly rules read no
                // interval, which matches toRecurrence ignoring getPages for MODE_THIRD.
                if (frequency == f.DAILY) {
                    paging.setPage(PagingState.MODE_FIRST);
                    paging.setPages(rule.i());
                } else if (frequency == f.WEEKLY) {
                    paging.setPage(PagingState.MODE_SECOND);
                    paging.setItems(toWeekdayStrings(rule.j()));
                    paging.setPages(rule.i()); //Interval
                } else if (frequency == f.MONTHLY) {
                    paging.setPage(PagingState.MODE_THIRD);
                    paging.setItems(toStringList(rule.l()));
                }

                // A non-null value is cast, so it must be this date-time type or the cast throws.
                com.google.d.d.b_2 date = (com.google.d.d.b_2) rule.g();
                if (date != null) {
                    // MODE_FIFTH marks a rule with an end date and MODE_FOURTH one without.
                    // toRecurrence checks the same two values.
                    paging.setPageSize(PagingState.MODE_FIFTH);

                    Calendar calendar = new GregorianCalendar();
                    calendar.set(Calendar.YEAR, date.d());

                    //the month starts from 0~11, must minus 1
                    calendar.set(Calendar.MONTH, date.e() - 1);

                    calendar.set(Calendar.DAY_OF_MONTH, date.f());
                    calendar.set(Calendar.HOUR_OF_DAY, date.a());
                    calendar.set(Calendar.MINUTE, date.b());
                    calendar.set(Calendar.SECOND, date.c());
                    // Every field is set explicitly, so nothing from the current time leaks into
                    // the end date.
                    calendar.set(Calendar.MILLISECOND, 0);

                    // The raw offset added here is subtracted again in toRecurrence, so a parse
                    // followed by a rebuild yields the same field values. The raw offset excludes
                    // daylight saving.
                    paging.setUpdated(new Date(calendar.getTimeInMillis() + TimeZone.getDefault().getRawOffset()));
                } else {
                    paging.setPageSize(PagingState.MODE_FOURTH);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return paging;
    }

    private List<q> toByDayList(List<String> days) {

        List<q> values = new ArrayList<q>();
        for (String day : days) {
            q q = new q(0, toWeekday(day));
            values.add(q);
        }

        return values;
    }

    /**
     * Names are matched against AppUtils.getWeekdayName for each Calendar day. Any other string,
     * including null, falls back to p.SU.
     */
    private p toWeekday(String name) {
        if (AppUtils.getWeekdayName(Calendar.SUNDAY).equals(name)) {
            return p.SU;
        } else if (AppUtils.getWeekdayName(Calendar.MONDAY).equals(name)) {
            return p.MO;
        } else if (AppUtils.getWeekdayName(Calendar.TUESDAY).equals(name)) {
            return p.TU;
        } else if (AppUtils.getWeekdayName(Calendar.WEDNESDAY).equals(name)) {
            return p.WE;
        } else if (AppUtils.getWeekdayName(Calendar.THURSDAY).equals(name)) {
            return p.TH;
        } else if (AppUtils.getWeekdayName(Calendar.FRIDAY).equals(name)) {
            return p.FR;
        } else if (AppUtils.getWeekdayName(Calendar.SATURDAY).equals(name)) {
            return p.SA;
        } else {
            return p.SU;
        }
    }

    /**
     * A null list gives an empty list and null entries are skipped. Every other entry yields
     * exactly one name, with unmatched values mapped to Sunday's.
     */
    private List<String> toWeekdayStrings(List<q> list) {
        List<String> strings = new ArrayList<String>();

        if (list == null) {
            return strings;
        }

        for (q weekday : list) {
            if (weekday == null) {
                continue;
            }

            if (p.SU == weekday.b) {
                strings.add(AppUtils.getWeekdayName(Calendar.SUNDAY));
            } else if (p.MO == weekday.b) {
                strings.add(AppUtils.getWeekdayName(Calendar.MONDAY));
            } else if (p.TU == weekday.b) {
                strings.add(AppUtils.getWeekdayName(Calendar.TUESDAY));
            } else if (p.WE == weekday.b) {
                strings.add(AppUtils.getWeekdayName(Calendar.WEDNESDAY));
            } else if (p.TH == weekday.b) {
                strings.add(AppUtils.getWeekdayName(Calendar.THURSDAY));
            } else if (p.FR == weekday.b) {
                strings.add(AppUtils.getWeekdayName(Calendar.FRIDAY));
            } else if (p.SA == weekday.b) {
                strings.add(AppUtils.getWeekdayName(Calendar.SATURDAY));
            } else {
                strings.add(AppUtils.getWeekdayName(Calendar.SUNDAY));
            }
        }

        return strings;
    }

    /**
     * A null array gives an empty list. Values are written in decimal, so {1, 15} becomes "1",
     * "15".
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

    private l toRecurrence(PagingState paging) {
        l rule = new l();
        rule.a(p.SU);

        // For monthly rules only the day numbers from the items are stored, and the interval from
        // getPages is not applied.
        if (paging.getPage() == PagingState.MODE_FIRST) {
            rule.a(f.DAILY);
            rule.b(paging.getPages());
        } else if (paging.getPage() == PagingState.MODE_SECOND) {
            rule.a(f.WEEKLY);
            rule.b(paging.getPages());  //interval
            rule.a(toByDayList(paging.getItems()));
        } else if (paging.getPage() == PagingState.MODE_THIRD) {
            rule.a(f.MONTHLY);
            rule.b(toIntArray(paging.getItems()));
        }

        if (paging.getPageSize() == PagingState.MODE_FIFTH) {
            Calendar calendar = new GregorianCalendar();
            // This undoes the raw offset added in parseRRule, so the rule holds the same fields
            // that were parsed.
            calendar.setTimeInMillis(paging.getUpdated().getTime() - TimeZone.getDefault().getRawOffset());

            com.google.d.d.c_2 endDate = new com.google.d.d.c_2(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND)
            );
            rule.a(endDate);
        } else {
            // The cast selects the overload taking d, and the null clears any end date.
            rule.a((d) null);
        }

        return rule;
    }

    /**
     * Every string must parse as an int, otherwise NumberFormatException propagates out of
     * toRRule. A null list throws as well.
     */
    private int[] toIntArray(List<String> strValues) {
        List<Integer> integers = new ArrayList<Integer>();
        for (String value : strValues) {
            integers.add(Integer.valueOf(value));
        }

        return org.apache.commons.lang3.ArrayUtils
                .toPrimitive((Integer[]) integers.toArray(new Integer[integers.size()]));
    }
}
