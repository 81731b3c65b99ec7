/*
 * Copies event operation fields in both directions between the CaseEventOperation configuration
 * object and the CaseEventOperationData model, using static methods. The id is the only field that
 * changes type: convertTo turns it into a string and convertFrom parses it back. The case type id
 * is supplied by the caller in convertTo and is not written back by convertFrom.
 */
package com.norlelor.wms.casehandling.service.config.util;

import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperation;
import com.norlelor.wms.casehandling.util.StringUtil;

public class CaseEventOperationDataConverter {

    public static CaseEventOperationData convertTo(CaseEventOperation original, Integer caseTypeId) {
        CaseEventOperationData result = new CaseEventOperationData();

        // The id becomes its decimal string, so for example 12 becomes "12".
        result.setCaseEventOperationId(String.valueOf(original.getId()));
        result.setCaseOperationId(original.getOperationId());
        result.setCaseTypeId(caseTypeId);
        result.setErrorCode(original.getErrorCode());
        result.setErrorHandler(original.getErrorHandler());
        result.setEventName(original.getEventName());
        result.setExecutionOrder(original.getExecutionOrder());
        result.setFailOnError(original.getFailOnError());
        result.setParameters(original.getParameters());

        return result;
    }

    public static CaseEventOperation convertFrom(CaseEventOperationData original) {
        CaseEventOperation result = new CaseEventOperation();

        result.setErrorCode(original.getErrorCode());
        result.setErrorHandler(original.getErrorHandler());
        result.setEventName(original.getEventName());
        result.setExecutionOrder(original.getExecutionOrder());
        result.setFailOnError(original.getFailOnError());
        result.setOperationId(original.getCaseOperationId());
        result.setParameters(original.getParameters());

        // A blank id leaves the result's id unset; "12" becomes 12, while "12a" raises
        // BusinessLogicException with the bad text filling the {0} placeholder.
        if (!StringUtil.isBlank(original.getCaseEventOperationId())) {
            try {
                result.setId(Integer.parseInt(original.getCaseEventOperationId()));
            } catch (NumberFormatException e) {
                throw new BusinessLogicException("Cannot parse event operation id. "
                        + "\"{0}\" is not a valid number.", original.getCaseEventOperationId());
            }
        }
        return result;
    }

}
