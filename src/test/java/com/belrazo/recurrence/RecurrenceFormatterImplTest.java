package com.belrazo.recurrence;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.vo.PagingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The repeat rules that a scheduled meet is sent with and read back from: no repeat is no rule,
 * a monthly rule keeps its days, and a rule with an end keeps its end date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecurrenceFormatterImplTest {
    private final RecurrenceFormatterImpl formatter = new RecurrenceFormatterImpl();

    @Test
    public void noRepeatIsNoRuleAndAMonthlyRuleKeepsItsDays() {
        assertEquals("", formatter.toRRule(new PagingState(PagingState.MODE_DEFAULT, PagingState.MODE_FOURTH)));
        assertEquals(PagingState.MODE_DEFAULT, formatter.parseRRule("").getPage());

        PagingState monthly = new PagingState(PagingState.MODE_THIRD, PagingState.MODE_FOURTH);
        monthly.setItems(Arrays.asList("1", "15"));
        String rule = formatter.toRRule(monthly);

        assertEquals("FREQ=MONTHLY;WKST=SU;BYMONTHDAY=1,15", rule);
        PagingState read = formatter.parseRRule(rule);
        assertEquals(PagingState.MODE_THIRD, read.getPage());
        assertEquals(Arrays.asList("1", "15"), read.getItems());
        assertEquals(PagingState.MODE_FOURTH, read.getPageSize());
    }

    @Test
    public void aWeeklyRuleWithAnEndIsReadBackWithItsDaysAndEnd() {
        PagingState weekly = new PagingState(PagingState.MODE_SECOND, PagingState.MODE_FIFTH);
        weekly.setPages(2);
        weekly.setItems(Arrays.asList(AppUtils.getWeekdayName(Calendar.MONDAY), AppUtils.getWeekdayName(Calendar.FRIDAY)));
        Calendar end = new GregorianCalendar(2030, Calendar.JUNE, 30, 23, 59, 0);
        weekly.setUpdated(end.getTime());

        PagingState read = formatter.parseRRule(formatter.toRRule(weekly));

        assertEquals(PagingState.MODE_SECOND, read.getPage());
        assertEquals(2, read.getPages());
        assertEquals(weekly.getItems(), read.getItems());
        assertEquals(PagingState.MODE_FIFTH, read.getPageSize());
        assertEquals(end.getTime(), read.getUpdated());
    }

    @Test
    public void aRuleWhoseEndIsAPlainDateEndsWithThatDay() {
        PagingState read = formatter.parseRRule("FREQ=DAILY;UNTIL=20300630");

        assertEquals(PagingState.MODE_FIRST, read.getPage());
        assertEquals(PagingState.MODE_FIFTH, read.getPageSize());
        assertEquals(new GregorianCalendar(2030, Calendar.JUNE, 30, 23, 59, 59).getTime(), read.getUpdated());
    }
}
