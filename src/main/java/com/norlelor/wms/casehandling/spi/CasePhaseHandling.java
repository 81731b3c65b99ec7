/*
 * Contract to handle a case phase directly, or to queue it either as a normal phase or as an
 * exception phase.
 */
package com.norlelor.wms.casehandling.spi;

import com.norlelor.wms.casehandling.model.CasePhaseInfo;

public interface CasePhaseHandling {
    
    public void handlePhase(CasePhaseInfo casePhaseInfo) throws Exception;
    
    public void enqueuePhase(CasePhaseInfo casePhaseInfo);
    
    public void enqueueExceptionPhase(CasePhaseInfo casePhaseInfo);
    
}
