/*
 * Checks that DateExpressionUtil.rollDate turns a base date and an expression into the expected
 * date: signed offsets with a unit letter, an "@" time of day, functions such as TRUNC() and
 * LAST_DAY(), and WDAY steps that count only days a CalendarStrategy accepts.
 */
package com.norlelor.wms.casehandling.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateExpressionUtilTest {

    /**
     * Accepts Monday to Friday only, so a WDAY step passes over weekends.
     */
    private static final CalendarStrategy WEEKDAYS = new CalendarStrategy() {

        public boolean accept(Date date) {
            int day = DateUtil.getCalendar(date).get(Calendar.DAY_OF_WEEK);
            return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
        }
    };

    /**
     * Takes a 1-based month, since GregorianCalendar counts months from 0; seconds and
     * milliseconds are zero.
     */
    static Date date(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTime();
    }

    @Test
    public void offsetsAddCalendarUnitsAcrossMonthAndYearEnds() {
        // With no unit the step is in days, so 30 December plus 3 gives 2 January.
        assertEquals(date(2024, 1, 2, 10, 0), DateExpressionUtil.rollDate(date(2023, 12, 30, 10, 0), "+3"));
        assertEquals(date(2023, 12, 30, 10, 0), DateExpressionUtil.rollDate(date(2024, 1, 2, 10, 0), "-3d"));
        assertEquals(date(2024, 3, 5, 10, 0), DateExpressionUtil.rollDate(date(2024, 2, 20, 10, 0), "2W"));
        // 31 March minus one month lands on 29 February, the last day of that leap-year month.
        assertEquals(date(2024, 2, 29, 10, 0), DateExpressionUtil.rollDate(date(2024, 3, 31, 10, 0), "-1M"));
        assertEquals(date(2023, 12, 31, 23, 0), DateExpressionUtil.rollDate(date(2024, 1, 1, 1, 0), "-2H"));
    }

    @Test
    public void timeOfDayFollowsItsOffset() {
        assertEquals(date(2024, 5, 11, 9, 30), DateExpressionUtil.rollDate(date(2024, 5, 10, 17, 45), "+1D@930"));
    }

    @Test
    public void functionsRunBeforeTheirOffsetAndTimeOfDay() {
        // The extra 789 ms makes TRUNC() prove that it clears milliseconds too.
        Date date = new Date(date(2024, 2, 10, 15, 20).getTime() + 789);
        assertEquals(date(2024, 2, 10, 0, 0), DateExpressionUtil.rollDate(date, "TRUNC()"));
        // 10 January goes to 1 January, then +1M goes to 1 February, and the time stays 15:20.
        assertEquals(date(2024, 2, 1, 15, 20), DateExpressionUtil.rollDate(date(2024, 1, 10, 15, 20), "FIRST_DAY()+1M"));
        assertEquals(date(2024, 2, 29, 8, 0), DateExpressionUtil.rollDate(date(2024, 2, 10, 15, 20), "LAST_DAY()@08"));
        assertEquals(date(2024, 2, 10, 8, 0), DateExpressionUtil.rollDate(date(2024, 2, 10, 15, 20), "TRUNC()@08"));
        // TODAY() ignores the base date, and both sides are cut to midnight because the clock
        // moves between the two calls.
        assertEquals(DateUtil.nullTime(DateUtil.rollDays(new Date(), 1)),
                DateUtil.nullTime(DateExpressionUtil.rollDate(date(2000, 1, 1, 0, 0), "TODAY()+1D")));
    }

    @Test
    public void workingDaysCountOnlyAcceptedDays() {
        // Friday 31 May 2024 to Monday 3 June and back.
        assertEquals(date(2024, 6, 3, 12, 0), DateExpressionUtil.rollDate(date(2024, 5, 31, 12, 0), "+1WDAY", WEEKDAYS));
        assertEquals(date(2024, 5, 31, 12, 0), DateExpressionUtil.rollDate(date(2024, 6, 3, 12, 0), "-1WDAY", WEEKDAYS));
    }
}
