package com.belrazo.recurrence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecurrenceExpanderImplTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** 2021-03-01 09:00 UTC. */
    private static final long START = 1614589200000L;

    @Test
    public void theCoreExpandsARuleThroughTheExpander() {
        MxBinderSdkCoreWrapper core = new MxBinderSdkCoreWrapper();
        core.setRecurrenceCalculator(new RecurrenceExpanderImpl());

        // The start itself is left out; the range bounds are inclusive.
        long[] events = core.onGetRecurrenceEvents("UTC", START, "FREQ=DAILY;COUNT=5", START, START + 3 * DAY);

        assertArrayEquals(new long[]{START + DAY, START + 2 * DAY, START + 3 * DAY}, events);
    }

    @Test
    public void aPrefixedRuleAndARangeAfterTheStartAreRead() {
        long[] events = new RecurrenceExpanderImpl().expandRecurrences("UTC", "RRULE:FREQ=WEEKLY;INTERVAL=2",
                START, START + 10 * DAY, START + 30 * DAY);

        assertArrayEquals(new long[]{START + 14 * DAY, START + 28 * DAY}, events);
    }

    @Test
    public void aRuleThatDoesNotParseGivesNoEvents() {
        assertEquals(0, new RecurrenceExpanderImpl().expandRecurrences("UTC", "FREQ=SOMETIMES", START, START, START + DAY).length);
    }
}
