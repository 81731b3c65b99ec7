/*
 * Returns a new, empty TimestampInfo on every call and ignores its argument.
 */
package com.norlelor.wms.casehandling.service.config.util;

import com.norlelor.wms.casehandling.model.config.TimestampInfo;

public class TimestampDataFactory {

    public TimestampInfo getTimestampData(Object object) {
        return new TimestampInfo();
    }

}
