/*
 * Predicate on dates; DateExpressionUtil counts only the dates it accepts when rolling days.
 */
package com.norlelor.wms.casehandling.util;

import java.util.Date;

public interface CalendarStrategy {

    public boolean accept(Date date);
        
    
}
