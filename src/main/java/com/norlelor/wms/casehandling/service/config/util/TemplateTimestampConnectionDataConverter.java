/*
 * Converts timestamp connections for templates. convertTo copies the same fields as
 * CaseTimestampConnectionDataConverter.convertTo into a TemplateTimestampConnection and adds the
 * template id. convertFrom delegates to that converter.
 */
package com.norlelor.wms.casehandling.service.config.util;

import com.norlelor.wms.casehandling.model.config.template.TemplateTimestampConnection;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestamp;

public class TemplateTimestampConnectionDataConverter {

    public static TemplateTimestampConnection convertTo(CaseTimestamp original, Long templateId, Integer caseTypeId) {
        TemplateTimestampConnection result = new TemplateTimestampConnection();

        result.setCaseTimestampGroupId(original.getTimestampGroupId());
        // Unlike in the case converter, the case type id arrives as an Integer and is stored
        // without parsing.
        result.setCaseTypeId(caseTypeId);
        result.setControlNull(original.getControlNull());
        result.setDependentTimestamp(original.getDependentTimestamp());
        result.setDynamicCreate(original.getDynamicCreate());
        result.setEnableBusinessLogic(original.getEnableBusinessLogic());
        result.setEnableChangesAfterClosed(original.getEnableChangesAfterClosed());
        result.setEnableClear(original.getEnableClear());
        result.setEnableGui(original.getEnableGUI());
        result.setEnableSignatureChange(original.getEnableSignatureChange());
        result.setLastTimestamp(original.getLastTimestamp());
        result.setProhibitedDependentTimestamp(original.getProhibitedDependentTimestamp());
        result.setRunOperationsInNewtransation(original.getRunOperationsInNewTx());
        result.setUpdateTimestampInNewTx(original.getUpdateTimestampInNewTx());
        result.setTimestampChange(original.getTimestampChange());
        result.setTimestampDynamic(original.getDynamic());
        result.setTimestampHidden(original.getHidden());
        // Integer.parseInt throws NumberFormatException for a null or non-numeric timestamp id,
        // while "17" becomes 17.
        result.setTimestampId(Integer.parseInt(original.getTimestampId()));
        result.setTimestampOrder(original.getSortOrder());
        result.setTimestampReadonly(original.getReadOnly());
        result.setTemplateId(templateId);

        return result;
    }

    public static CaseTimestamp convertFrom(TemplateTimestampConnection original) {
        // A TemplateTimestampConnection is accepted where CaseTimestampConnectionData is expected,
        // so the template and case type ids are left behind and only the shared fields come back.
        return CaseTimestampConnectionDataConverter.convertFrom(original);
    }

}
