/*
 * Converts event operations for templates. convertTo fills a TemplateFunctionBase with the same
 * fields that CaseEventOperationDataConverter.convertTo copies, plus the template id. convertFrom
 * reuses that converter's convertFrom unchanged.
 */
package com.norlelor.wms.casehandling.service.config.util;

import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;
import com.norlelor.wms.casehandling.model.config.template.TemplateFunctionBase;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperation;

public class TemplateEventOperationDataConverter {

    public static TemplateFunctionBase convertTo(CaseEventOperation original, Integer caseTypeId, Long templateId) {
        TemplateFunctionBase result = new TemplateFunctionBase();

        result.setCaseEventOperationId(String.valueOf(original.getId()));
        result.setCaseOperationId(original.getOperationId());
        result.setCaseTypeId(caseTypeId);
        result.setErrorCode(original.getErrorCode());
        result.setErrorHandler(original.getErrorHandler());
        result.setEventName(original.getEventName());
        result.setExecutionOrder(original.getExecutionOrder());
        result.setFailOnError(original.getFailOnError());
        result.setParameters(original.getParameters());
        result.setTemplateId(templateId);

        // With id 15, the template function base id becomes 15, alongside the string "15" stored
        // above; with id 0, it keeps whatever the new object starts with.
        if (original.getId() != 0L) { // only set it if it's not zero
            result.setTemplateFunctionBaseId(original.getId());
        }

        return result;
    }

    public static CaseEventOperation convertFrom(CaseEventOperationData original) {
        // A non-numeric event operation id raises BusinessLogicException from the delegated
        // method.
        return CaseEventOperationDataConverter.convertFrom(original);
    }

}
