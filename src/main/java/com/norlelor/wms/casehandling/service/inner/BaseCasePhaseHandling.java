package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.model.CasePhaseInfo;

import javax.inject.Inject;

/**
 * Base class for casePhase handling. Implement this if you want to do some additional operations before {@link
 * com.norlelor.wms.casehandling.model.config.CasePhase} operations are performed or after.
 */
public abstract class BaseCasePhaseHandling {

    /**
     * The service is resolved once, when this handler is injected. For a lookup at call time,
     * extend BaseCasePhaseProviderHandling instead. Both hooks are no-ops by default.
     */
    @Inject
    protected CaseHandlingService caseHandlingService;

    /**
     * @param casePhaseInfo Operations are CaseOperations that are created in, saved, and ready to perform.
     *                      Result is ErrandInfo with Erranddata, that resulted from performing those operations.
     *                      You can modify both parameters here.
     */
    public void preProcess(CasePhaseInfo casePhaseInfo) {
        //Implement if necessary.
    }

    /**
     * @param casePhaseInfo Operations and Result are exactly same as in preProcess() but different instances.
     *                      You can modify Result here.
     */
    public void postProcess(CasePhaseInfo casePhaseInfo) {
        //Implement if necessary.
    }
}
