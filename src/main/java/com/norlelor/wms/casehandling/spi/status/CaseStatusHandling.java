/*
 * Contract that reacts to a status change, given the errand and a CaseStatusInfo.
 */
package com.norlelor.wms.casehandling.spi.status;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.service.inner.CaseStatusInfo;

public interface CaseStatusHandling {
    
    public void handleStatusChange(ErrandInfo errand, CaseStatusInfo status);
    
}
