/*
 * Parses rolling date expressions such as "TODAY()+1D", "-2WDAY@0830" or "3M" and applies them to
 * a date. parseRollingExpression turns the text into DateOffset entries, using createDateOffset to
 * map the raw text pieces to fields. Each entry holds an optional function, a signed offset with a
 * unit, and a time of day. rollDate applies the entries in order to a running date. For counted
 * days it steps one day at a time through rollDaysByCalendarStrategy, and it hands '@' times to
 * adjustTime.
 */
package com.norlelor.wms.casehandling.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A utility class used internally by CaseHandling for handling date expressions.
 *
 */
public class DateExpressionUtil {

    private DateExpressionUtil() {
    }

    /**
     * WEEK, MONTH and HOUR shift the date directly. DAY steps through a CalendarStrategy only when
     * one is given. WORKING_DAY always steps one day at a time.
     */
    enum OffsetUnit {

        WEEK, DAY, MONTH, HOUR, WORKING_DAY
    };

    /**
     * Functions an entry can apply to the running date before its offset; NOW ignores the date it
     * is given.
     */
    enum DateFunction implements DateOperation {

        FIRST_DAY_OF_MONTH {

            public Date apply(Date date) {
                return DateUtil.rollMonthAndSetDayOfMonth(date, 0, 1);
            }
        },
        LAST_DAY_OF_MONTH {

            public Date apply(Date date) {
                return DateUtil.getEndOfMonth(date);
            }
        },
        NOW {

            public Date apply(Date date) {
                return DateUtil.getNow();
            }
        },
        TRUNCATE {

            public Date apply(Date date) {
                return DateUtil.nullTime(date);
            }
        }
    }

    /**
     * One parsed entry. Its offset is 0 when no digits were written, its unit defaults to DAY, and
     * timeOfDay and function stay null when absent.
     */
    static class DateOffset {

        public OffsetUnit unit;
        public int offset;
        public String timeOfDay;
        public DateOperation function;
    }

    /**
     * Builds an entry from the raw text buffers, and empty buffers keep the defaults. Digit
     * strings beyond the int range make parseInt throw NumberFormatException.
     */
    private static DateOffset createDateOffset(int sign, String intPart,
            String unitPart, String functionPart, String timeOfDayPart) {
        DateOffset entry = new DateOffset();
        if (intPart.length() > 0) {
            entry.offset = sign * Integer.parseInt(intPart);
        }
        entry.unit = OffsetUnit.DAY; // default
        if (unitPart.length() > 0) {
            // WDAY is checked before the first-letter switch because a plain 'W' means weeks:
            // "2WDAY" is two working days, while "2W" and "2WEEKS" are both two weeks.
            if (unitPart.startsWith("WDAY")) {
                entry.unit = OffsetUnit.WORKING_DAY;
            } else {
                // Only the first letter decides, so "3M" and "3MONTHS" both mean three months.
                switch (unitPart.charAt(0)) {
                    case 'D':
                        entry.unit = OffsetUnit.DAY;
                        break;
                    case 'W':
                        entry.unit = OffsetUnit.WEEK;
                        break;
                    case 'M':
                        entry.unit = OffsetUnit.MONTH;
                        break;
                    case 'H':
                        entry.unit = OffsetUnit.HOUR;
                        break;
                    default:
                        // Any other letter throws, e.g. "1Y"; a space inside the expression, as in
                        // "1 D", also lands here because spaces go into the unit buffer.
                        throw new IllegalArgumentException(
                                "Can't identify offset unit: " + unitPart);
                }
            }
        }
        if (timeOfDayPart.length() > 0) {
            entry.timeOfDay = timeOfDayPart;
        }
        entry.function = null;
        if (functionPart.length() > 0) {
            // Short aliases map to the enum constants: TODAY and CURRENT_DATE to NOW, TRUNC to
            // TRUNCATE, FIRST_DAY and LAST_DAY to the month functions.
            if ("TODAY".equals(functionPart) || "CURRENT_DATE".equals(functionPart)) {
                entry.function = DateFunction.NOW;
            }
            if ("TRUNC".equals(functionPart)) {
                entry.function = DateFunction.TRUNCATE;
            }
            if ("FIRST_DAY".equals(functionPart)) {
                entry.function = DateFunction.FIRST_DAY_OF_MONTH;
            }
            if ("LAST_DAY".equals(functionPart)) {
                entry.function = DateFunction.LAST_DAY_OF_MONTH;
            }
            // Otherwise the full constant name is accepted, e.g. "TRUNCATE()"; an unknown name
            // leaves the function null, and the entry keeps only its offset and time.
            if (entry.function == null) {
                try {
                    entry.function = DateFunction.valueOf(functionPart.trim());
                } catch (IllegalArgumentException e) {
                }
            }

        }
        return entry;
    }


    /**
     * Scans the expression one character at a time with a small state machine: 0 nothing read, 1
     * digits, 2 letters, 3 just after '(', 4 after '@'. Buffers collect each part until an entry
     * is flushed.
     */
    private static List<DateOffset> parseRollingExpression(String rollingExpression) {
        List<DateOffset> entries = new ArrayList<DateOffset>();

        if (!StringUtil.isBlank(rollingExpression)) {
            // Upper-casing lets "1d" and "today()" parse like "1D" and "TODAY()".
            String expression = rollingExpression.trim().toUpperCase();
            StringBuilder timeOfDayPart = new StringBuilder();
            StringBuilder unitPart = new StringBuilder();
            StringBuilder intPart = new StringBuilder();
            StringBuilder functionPart = new StringBuilder();
            int state = 0;
            // The sign stays in force until the next '+' or '-' and is read when an entry is
            // flushed.
            int sign = 1;
            for (int i = 0; i < expression.length(); i++) {
                char c = expression.charAt(i);
                if (c == '+') {
                    sign = 1;
                } else if (c == '-') {
                    sign = -1;
                } else if (c == '@') {
                    state = 4;
                } else if (Character.isDigit(c)) {
                    // After '@', digits keep going to the time of day until a letter or '('
                    // changes the state.
                    if (state == 4) {
                        timeOfDayPart.append(c);
                    } else {
                        // A digit after letters starts a new entry, so "1D2H" becomes one day
                        // followed by two hours.
                        if (state == 2) {
                            entries.add(createDateOffset(sign,
                                    intPart.toString(), unitPart.toString(),
                                    functionPart.toString(), timeOfDayPart.toString()));
                            intPart.delete(0, intPart.length());
                            unitPart.delete(0, unitPart.length());
                            functionPart.delete(0, functionPart.length());
                            timeOfDayPart.delete(0, timeOfDayPart.length());
                        }
                        intPart.append(c);
                        state = 1;
                    }
                } else if (c == ')') {
                    // closing parenthesis of a function is ignored
                } else if (c == '(') {
                    // Letters read so far name a function, so they move out of the unit buffer: in
                    // "TODAY()+1D", TODAY becomes the function and D later the unit. State 3 keeps
                    // the next digit from flushing, so function and offset stay one entry.
                    functionPart.delete(0, functionPart.length());
                    functionPart.append(unitPart);
                    unitPart.delete(0, unitPart.length());
                    state = 3;
                } else {
                    unitPart.append(c);
                    state = 2;
                }
            }
            // Flushes the last entry; an expression made only of signs stays in state 0 and adds
            // nothing.
            if (state > 0) {
                entries.add(createDateOffset(sign, intPart.toString(),
                        unitPart.toString(),
                        functionPart.toString(), timeOfDayPart.toString()));
            }
        }

        return entries;
    }

    /**
     * Without a strategy, DAY rolls plain days and WORKING_DAY counts every day.
     */
    public static Date rollDate(Date date, String rollingExpression) {
        return rollDate(date, rollingExpression, null);
    }

    /**
     * Moves one day at a time toward the offset's sign and counts only accepted dates. With a
     * weekend-rejecting strategy, +2 from a Friday passes Saturday and Sunday and ends on Tuesday.
     * Callers pass only non-zero offsets; the loop ends only after |offset| accepted dates.
     */
    private static Date rollDaysByCalendarStrategy(Date resultDate, DateOffset entry, CalendarStrategy calendarStrategy) {
        int day = 0;
        int sign = entry.offset > 0 ? 1 : -1;
        do {
            resultDate = DateUtil.rollDays(resultDate, sign);
            if (calendarStrategy.accept(resultDate)) {
                day++;
            }
        } while (day < Math.abs(entry.offset));
        return resultDate;
    }

    /**
     * Sets hour and minute from the '@' digits and zeroes seconds; a missing or empty time returns
     * the date as is.
     */
    private static Date adjustTime(Date date, String timeOfDay) {
        if (timeOfDay != null && !timeOfDay.isEmpty()) {
            int hour;
            int minute = 0;
            // "08" gives 08:00, "830" gives 08:30 and "0830" gives 08:30; one digit or five or
            // more are read whole as the hour.
            switch (timeOfDay.length()) {
                case 2:
                    hour = Integer.valueOf(timeOfDay);
                    break;
                case 3:
                    hour = Integer.valueOf(timeOfDay.substring(0, 1));
                    minute = Integer.valueOf(timeOfDay.substring(1, 3));
                    break;
                case 4:
                    hour = Integer.valueOf(timeOfDay.substring(0, 2));
                    minute = Integer.valueOf(timeOfDay.substring(2, 4));
                    break;
                default:
                    hour = Integer.valueOf(timeOfDay);
            }
            Calendar calendar = DateUtil.getCalendar(date);
            // Leniency lets out-of-range values roll over: "@2400" becomes 00:00 of the next day.
            calendar.setLenient(true);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            return calendar.getTime();
        } else {
            return date;
        }
    }

    /**
     * Entries are applied in order. Each applies its function first, then its offset, then its
     * time of day, so "TODAY()+1D" is tomorrow and "TRUNC()@08" is 08:00.
     */
    public static Date rollDate(Date date, String rollingExpression, CalendarStrategy calendarStrategy) {
        Date resultDate = date;

        // An expression that StringUtil.isBlank accepts yields no entries, so the date comes back
        // unchanged.
        List<DateOffset> entries = parseRollingExpression(rollingExpression);
        for (DateOffset entry : entries) {
            if (entry.function != null) {
                resultDate = entry.function.apply(resultDate);
            }
            // Zero offsets skip rolling but still apply time of day.
            if (entry.offset != 0) {
                switch (entry.unit) {
                    case WEEK:
                        // Weeks are seven plain days each and never use the calendar strategy.
                        resultDate = DateUtil.rollDays(resultDate, 7 * entry.offset);
                        break;
                    case DAY:
                        if (calendarStrategy == null) {
                            resultDate = DateUtil.rollDays(resultDate, entry.offset);
                            break;
                        } else {
                            // With a strategy, DAY counts only accepted dates, exactly like
                            // WORKING_DAY.
                            resultDate = rollDaysByCalendarStrategy(resultDate, entry, calendarStrategy);
                            break;
                        }
                    case MONTH:
                        resultDate = DateUtil.rollMonth(resultDate, entry.offset);
                        break;
                    case HOUR:
                        resultDate = DateUtil.rollHours(resultDate, entry.offset);
                        break;
                    case WORKING_DAY:
                        if (calendarStrategy != null) {
                            resultDate = rollDaysByCalendarStrategy(resultDate, entry, calendarStrategy);
                            break;
                        }
                        // With no strategy, working days fall back to an accept-all strategy, so
                        // "3WDAY" moves three calendar days.
                        resultDate = rollDaysByCalendarStrategy(resultDate, entry, new CalendarStrategy() {

                            public boolean accept(Date date) {
                                return true;
                            }
                        });
                        break;
                }
            }
            if (entry.timeOfDay != null) {
                resultDate = adjustTime(resultDate, entry.timeOfDay);
            }
        }
        return resultDate;
    }

    /**
     * Single-method operation on a date, implemented by each DateFunction constant.
     */
    interface DateOperation {

        Date apply(Date date);
    }
}
