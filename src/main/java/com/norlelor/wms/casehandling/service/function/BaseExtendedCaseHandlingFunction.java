package com.norlelor.wms.casehandling.service.function;

import com.norlelor.wms.casehandling.service.CaseHandlingFunctionService;
import com.norlelor.wms.casehandling.service.CaseHandlingRelationService;
import com.norlelor.wms.casehandling.service.CaseHandlingSearchErrandService;
import com.norlelor.wms.casehandling.service.CaseHandlingTimestampService;

/**
 *
 * Base class (held abstract) for case handling service functions.
 * Extended functions may utilize the various case handling services (ex. relation and timestamp services) to provide the
 * functionality needed instead of providing the same functionality directly (the CaseHandlingService class).
 *
 */
public abstract class BaseExtendedCaseHandlingFunction extends BaseCaseFunction {

    /**
     * These services stay null until their setters are called. Subclasses that use one depend on
     * it being injected before the function runs.
     */
    protected CaseHandlingRelationService caseHandlingRelationService;

    protected CaseHandlingFunctionService caseHandlingFunctionService;

    protected CaseHandlingTimestampService caseHandlingTimestampService;

    protected CaseHandlingSearchErrandService caseHandlingSearchErrandService;

    /**
     * Setters allow property injection. Each one overwrites any earlier value.
     */
    public void setCaseHandlingRelationService(CaseHandlingRelationService caseHandlingRelationService) {
        this.caseHandlingRelationService = caseHandlingRelationService;
    }

    public void setCaseHandlingFunctionService(CaseHandlingFunctionService caseHandlingFunctionService) {
        this.caseHandlingFunctionService = caseHandlingFunctionService;
    }

    public void setCaseHandlingTimestampService(CaseHandlingTimestampService caseHandlingTimestampService) {
        this.caseHandlingTimestampService = caseHandlingTimestampService;
    }

    public void setCaseHandlingSearchErrandService(CaseHandlingSearchErrandService caseHandlingSearchErrandService) {
        this.caseHandlingSearchErrandService = caseHandlingSearchErrandService;
    }
}
