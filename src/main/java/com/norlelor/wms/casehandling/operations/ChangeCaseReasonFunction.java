/*
 * Case function that replaces the case reason with the "reason" parameter, which it reads through
 * the base class.
 */
package com.norlelor.wms.casehandling.operations;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.service.function.BaseCaseFunction;

public class ChangeCaseReasonFunction extends BaseCaseFunction {
    @Override
    public void process(ErrandInfo caseData,
            ErrandTimestampInfo initiatedByTimestamp) {
        String reason = super.getParameter("reason");
        // A missing parameter throws IllegalAccessError before the case data is touched, so the
        // reason is never set to null.
        if (reason == null) {
            throw new IllegalAccessError("can not change reason to null");
        }
        caseData.setReason(reason);
    }
}
