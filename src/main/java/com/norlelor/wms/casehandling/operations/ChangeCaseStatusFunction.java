/*
 * Case function that replaces the case status with the "status" parameter, which it reads through
 * the base class.
 */
package com.norlelor.wms.casehandling.operations;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.service.function.BaseCaseFunction;

public class ChangeCaseStatusFunction extends BaseCaseFunction {
    
    @Override
    public void process(ErrandInfo caseData,
            ErrandTimestampInfo initiatedByTimestamp) {
        String status = super.getParameter("status");
        // A missing parameter throws IllegalAccessError, so the status is never set to null.
        if (status == null) {
            throw new IllegalAccessError("can not change status to null");
        }
        caseData.setStatus(status);
    }
}
