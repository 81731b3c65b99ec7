package com.norlelor.wms.casehandling.operations;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.service.function.BaseCaseFunction;
import com.norlelor.wms.casehandling.util.StringUtil;

public class CloneTimestampFunction extends BaseCaseFunction {
    
    /*
     * Clones the latest timestamp given by the TIMESTAMP_ID parameter,
     * or the timestamp that initiated the case when no such parameter is set.
     */
    @Override
    public void process(ErrandInfo caseData,
            ErrandTimestampInfo initiatedByTimestamp) {
        // Null, empty and whitespace-only values all take the fallback branch.
        String timestampIdParameter = getParameter("TIMESTAMP_ID");
        if (!StringUtil.isBlank(timestampIdParameter)) {
            // Non-numeric text throws NumberFormatException before anything is cloned.
            int timestampId = Integer.parseInt(timestampIdParameter);
            // Clone only if the case has this timestamp with a date set
            if (caseData.getLatestTimestamp(timestampId)!=null && caseData.getLatestTimestamp(timestampId).getTimestampDate() != null) {
                // The same id is looked up again here, so it yields the timestamp checked above.
                caseServiceHandler.cloneTimestamp(caseData, caseData
                        .getLatestTimestamp(timestampId));
            }
        }
        else {
            // Without an id the initiating timestamp is cloned, with no null or date check.
            caseServiceHandler.cloneTimestamp(caseData, initiatedByTimestamp);
        }
    }
}
