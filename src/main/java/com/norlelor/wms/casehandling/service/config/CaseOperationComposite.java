/*
 * Pairs a case operation with the template function base it relates to. Both are set once in the
 * constructor and, with no setters, can only be read through the getters.
 */
package com.norlelor.wms.casehandling.service.config;

import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.template.TemplateFunctionBase;

public class CaseOperationComposite {
    private CaseOperation caseOperation;
    private TemplateFunctionBase functionBase;

    public CaseOperationComposite(CaseOperation caseOperation, TemplateFunctionBase functionBase) {
        this.caseOperation = caseOperation;
        this.functionBase = functionBase;
    }

    public CaseOperation getCaseOperation() {
        return caseOperation;
    }

    public TemplateFunctionBase getFunctionBase() {
        return functionBase;
    }
}
