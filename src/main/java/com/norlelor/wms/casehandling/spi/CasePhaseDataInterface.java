/*
 * One step with a single execute hook that takes a phase's info and may throw any exception.
 */
package com.norlelor.wms.casehandling.spi;

import com.norlelor.wms.casehandling.model.CasePhaseInfo;

public interface CasePhaseDataInterface {

    public void execute(CasePhaseInfo casePhaseInfo) throws Exception;
    
}
