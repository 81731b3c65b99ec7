/*
 * Tests ExpressionParser on runOperationIf(field,type,operator,value[,value]) expressions
 * evaluated against an ErrandInfo. It covers && and || with brackets, the case. prefix, inInterval
 * with exclusive bounds, isOnDate and isBefore with a date pattern in brackets, and now with a day
 * offset. errand builds the ErrandInfo, and evaluate parses and evaluates it in one call.
 */
package com.norlelor.wms.casehandling.operations.generic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.util.DateUtil;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ExpressionParserTest {

    private static ErrandInfo errand(String ammStatus, Integer parentTypeId, Date errandDate) {
        ErrandInfo errandInfo = new ErrandInfo();
        errandInfo.setAmmStatus(ammStatus);
        errandInfo.setParentTypeId(parentTypeId);
        errandInfo.setErrandDate(errandDate);
        return errandInfo;
    }

    private static boolean evaluate(String runIf, ErrandInfo errandInfo) {
        return new ExpressionParser().parse(runIf, errandInfo).evaluate();
    }

    @Test
    public void andOrCombineComparisonsOfErrandValues() {
        // Trace: OPEN with parentTypeId 2 makes the left side true and 2<3 makes the bracket true;
        // 4 is neither >5 nor <3, so the result is false; CLOSED fails the left side whatever the
        // type id.
        String runIf = "runOperationIf(ammStatus,String,=,OPEN)&&(runOperationIf(parentTypeId,Integer,>,5)||runOperationIf(parentTypeId,Integer,<,3))";
        assertTrue(evaluate(runIf, errand("OPEN", 2, null)));
        assertFalse(evaluate(runIf, errand("OPEN", 4, null)));
        assertFalse(evaluate(runIf, errand("CLOSED", 2, null)));
    }

    @Test
    public void casePrefixReadsTheErrandItself() {
        assertTrue(evaluate("runOperationIf(case.ammStatus,String,=,OPEN)", errand("OPEN", 2, null)));
    }

    @Test
    public void dateIntervalExcludesItsBounds() {
        // GregorianCalendar counts months from 0, so 4 is May and the date is 2024-05-10 at
        // midnight. That equals the upper bound of the first interval, which gives false; with
        // upper bound 2024-05-11 the date lies inside.
        ErrandInfo errandInfo = errand("OPEN", 1, new GregorianCalendar(2024, 4, 10).getTime());
        assertFalse(evaluate("runOperationIf(errandDate,Date,inInterval,2024-05-01,2024-05-10)", errandInfo));
        assertTrue(evaluate("runOperationIf(errandDate,Date,inInterval,2024-05-01,2024-05-11)", errandInfo));
    }

    @Test
    public void datePatternsCompareByYearMonthOrDay() {
        // The time 15:30 shows that only the bracketed pattern fields count. yyyy-MM matches
        // 2024-05-31 but not 2024-06-01, yyyy matches any day of 2024, d matches 2024-05-10
        // despite the time, and isBefore[d] holds against the next day.
        ErrandInfo errandInfo = errand("OPEN", 1, new GregorianCalendar(2024, 4, 10, 15, 30).getTime());
        assertTrue(evaluate("runOperationIf(errandDate,Date,isOnDate[yyyy-MM],2024-05-31)", errandInfo));
        assertFalse(evaluate("runOperationIf(errandDate,Date,isOnDate[yyyy-MM],2024-06-01)", errandInfo));
        assertTrue(evaluate("runOperationIf(errandDate,Date,isOnDate[yyyy],2024-12-31)", errandInfo));
        assertTrue(evaluate("runOperationIf(errandDate,Date,isOnDate[d],2024-05-10)", errandInfo));
        assertTrue(evaluate("runOperationIf(errandDate,Date,isBefore[d],2024-05-11)", errandInfo));
    }

    @Test
    public void nowIsTodayAtMidnightWithADayOffset() {
        // The errand date is two days before today at midnight, so = against now-2 holds only if
        // now also means midnight; isBefore[d] against now and the interval from now-3 to now+1
        // both hold for it.
        Date today = DateUtil.nullTime(new Date());
        ErrandInfo errandInfo = errand("OPEN", 1, DateUtil.rollDays(today, -2));
        assertTrue(evaluate("runOperationIf(errandDate,Date,=,now-2)", errandInfo));
        assertTrue(evaluate("runOperationIf(errandDate,Date,isBefore[d],now)", errandInfo));
        assertTrue(evaluate("runOperationIf(errandDate,Date,inInterval,now-3,now+1)", errandInfo));
    }
}
