/*
 * Tells whether an errand timestamp holds a date; null data and a null date both count as not set.
 */
package com.norlelor.wms.casehandling.util;

import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;

public class CaseUtil {

    public static boolean isTimestampSet(ErrandTimestampInfo tsData) {
        if (null != tsData) {
            if (null != tsData.getTimestampDate()) return true;
            return false;
        }
        return false;
    }
    
}
