/*
 * Case function that sets the case responsible to the "caseResponsibleId" parameter, which is read
 * as text and stored as an integer.
 */
package com.norlelor.wms.casehandling.operations;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.service.function.BaseCaseFunction;

public class ChangeCaseResponsibleFunction extends BaseCaseFunction {
    @Override
    public void process(ErrandInfo caseData,
            ErrandTimestampInfo initiatedByTimestamp) {
        String caseResponsibleId = super.getParameter("caseResponsibleId");
        // A null parameter throws IllegalAccessError before any change.
        if (caseResponsibleId == null) {
            throw new IllegalAccessError(
                    "can not change caseResponsibleId to null");
        }
        // Integer.parseInt throws NumberFormatException for blank or non-numeric text such as
        // "12a", and the responsible id then stays unchanged.
        caseData.setCaseResponsibleId(Integer.parseInt(caseResponsibleId));
    }
    
}
