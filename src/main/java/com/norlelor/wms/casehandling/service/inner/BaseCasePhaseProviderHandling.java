package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.model.CasePhaseInfo;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Base class for casePhase handling. Implement this if you want to do some additional operations before {@link com.norlelor.wms.casehandling.model.config.CasePhase}
 * operations are performed or after.
 */
public abstract class BaseCasePhaseProviderHandling {

    /**
     * Call get() on each use. The service is obtained at that point, not when this handler is
     * injected. Both hooks do nothing unless overridden.
     */
    @Inject
    protected Provider<CaseHandlingService> caseHandlingServiceProvider;

    /**
     * @param casePhaseInfo operation are CaseOperations that are created in, saved, and ready to perform.
     * Result is ErrandInfo with Erranddata, that result from performing those operations.
     * You can modify both parameters here.
     */
    public void preProcess(CasePhaseInfo casePhaseInfo) {
        //Implement if necessary.
    }

    /**
     * @param casePhaseInfo operation and Result are exactly same as in preProcess() but different instances.
     * You can modify Result here.
     */
    public void postProcess(CasePhaseInfo casePhaseInfo) {
        //Implement if necessary.
    }
}
