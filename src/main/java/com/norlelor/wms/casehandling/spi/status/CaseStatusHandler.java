/*
 * Contract with a single no-argument hook that changes a status.
 */
package com.norlelor.wms.casehandling.spi.status;

public interface CaseStatusHandler {
    
    public void changeStatus();
    
}
