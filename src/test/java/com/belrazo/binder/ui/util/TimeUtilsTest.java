package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    @Test
    public void parseReadsMillisAndIsoDatesAndRejectsTheRest() {
        assertEquals(1500000000000L, TimeUtils.parse("1500000000000").getTime());
        assertEquals(1500000000000L, TimeUtils.parse("2017-07-14T02:40:00Z").getTime());
        Calendar day = Calendar.getInstance();
        day.setTime(TimeUtils.parse("2017-07-14"));
        assertEquals(14, day.get(Calendar.DAY_OF_MONTH));
        assertNull(TimeUtils.parse(null));
        assertNull(TimeUtils.parse(""));
        assertNull(TimeUtils.parse("next week"));
        assertNull(TimeUtils.parse("2017-13-40"));
    }

    @Test
    public void todayShowsTheTimeAndOtherYearsTheYear() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        String today = TimeUtils.formatTime(now);
        assertFalse(today.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        assertTrue(today.contains(":"));

        long lastDecade = now - 3650L * 24 * 3600 * 1000;
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(lastDecade);
        String year = String.valueOf(then.get(Calendar.YEAR));
        assertTrue(TimeUtils.formatTime(lastDecade).contains(year));
        assertFalse(TimeUtils.formatTime(lastDecade, true).contains(":"));
        assertTrue(TimeUtils.formatDate(lastDecade, true).contains(":"));
    }

    @Test
    public void dayComparisons() {
        long now = System.currentTimeMillis();
        long day = 24L * 3600 * 1000;
        assertTrue(TimeUtils.isTomorrow(now + day));
        assertFalse(TimeUtils.isTomorrow(now));
        assertTrue(TimeUtils.isSameDay(now, now));
        assertFalse(TimeUtils.isSameDay(now, now + 2 * day));
        assertTrue(TimeUtils.isPast(now - 1000));
        assertTrue(TimeUtils.isFuture(now + day));
    }
}
