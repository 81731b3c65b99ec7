/*
 * Case function that hands the case's latest timestamp for the id in the TIMESTAMP_ID parameter to
 * the case service handler's setTimestamp.
 */
package com.norlelor.wms.casehandling.operations;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.service.function.BaseCaseFunction;

public class SetTimestampFunction extends BaseCaseFunction {

    @Override
    public void process(final ErrandInfo caseData, final ErrandTimestampInfo initiatedByTimestamp)
        throws Exception
    {
        final String timestampIdParameter = getParameter("TIMESTAMP_ID");
        // Only a null parameter skips the call, so an empty or non-numeric value makes
        // Integer.parseInt throw NumberFormatException, and the timestamp passed on is null when
        // the case has none with that id.
        if (timestampIdParameter != null) {
            caseServiceHandler.setTimestamp(caseData, caseData.getLatestTimestamp(Integer.parseInt(timestampIdParameter)));
        }
    }
}
