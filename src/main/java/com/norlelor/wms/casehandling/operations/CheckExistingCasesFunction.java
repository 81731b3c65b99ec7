/*
 * Case function whose process step does nothing with the given case data or initiating timestamp.
 */
package com.norlelor.wms.casehandling.operations;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.service.function.BaseCaseFunction;

public class CheckExistingCasesFunction extends BaseCaseFunction {
    
    @Override
    public void process(ErrandInfo caseData,
            ErrandTimestampInfo initiatedByTimestamp) {}
}
