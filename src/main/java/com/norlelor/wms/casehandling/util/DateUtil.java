package com.norlelor.wms.casehandling.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers used internally by CaseHandling. Every method returns a new value and leaves its
 * Date argument untouched.
 */
public final class DateUtil {

    /**
     * The format of simple dates, e.g. "2024-03-31".
     */
    private static final String SIMPLE_DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Static utility; not instantiable.
     */
    private DateUtil() {
    }

    /**
     * The current instant, with its time of day.
     */
    public static Date getNow() {
        return new Date();
    }

    /**
     * A fresh calendar set to the given date; the caller may change it.
     */
    public static Calendar getCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * The same day at 00:00:00.000. Null gives null.
     */
    public static Date nullTime(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = getCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Adds the days, which may be negative, crossing month and year ends.
     */
    public static Date rollDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    /**
     * Adds the months; a day that the target month lacks becomes its last day.
     */
    public static Date rollMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date rollHours(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    /**
     * Adds the months, then sets the day of month; (date, 0, 1) gives the first day of the month.
     * The time of day is kept.
     */
    public static Date rollMonthAndSetDayOfMonth(Date date, int months, int dayOfMonth) {
        Calendar calendar = getCalendar(date);
        calendar.add(Calendar.MONTH, months);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return calendar.getTime();
    }

    /**
     * The last day of the date's month. The time of day is kept.
     */
    public static Date getEndOfMonth(Date date) {
        Calendar calendar = getCalendar(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * Rolls the date by a rolling expression such as "+3" or "-1M", as
     * DateExpressionUtil.rollDate does.
     */
    public static Date rollDate(Date date, String rollingExpression) {
        return DateExpressionUtil.rollDate(date, rollingExpression);
    }

    /**
     * January 1st of the date's year at 00:00:00.000. Null gives null.
     */
    public static Date setToFirstMonthOfTheYear(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = getCalendar(nullTime(date));
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * The first day of the date's month at 00:00:00.000. Null gives null.
     */
    public static Date setToFirstDayOfTheMonth(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = getCalendar(nullTime(date));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * True when the date lies strictly between start and end; the bounds themselves are outside.
     */
    public static boolean isBetween(Date date, Date start, Date end) {
        return date.after(start) && date.before(end);
    }

    /**
     * Exact equality; two nulls are equal and a null never equals a date.
     */
    public static boolean equals(Date first, Date second) {
        return first == null ? second == null : first.equals(second);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Parses a "yyyy-MM-dd" date at midnight. Null gives null; text that does not parse throws
     * IllegalArgumentException.
     */
    public static Date parseSimpleDate(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SIMPLE_DATE_PATTERN).parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a " + SIMPLE_DATE_PATTERN + " date: " + value, e);
        }
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = getCalendar(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
