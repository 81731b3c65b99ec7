/*
 * Copies timestamp connection settings between the CaseTimestamp configuration object and the
 * CaseTimestampConnectionData model through two static methods. Most fields pass through unchanged
 * under slightly different names, such as getEnableGUI into setEnableGui, getDynamic into
 * setTimestampDynamic and getSortOrder into setTimestampOrder. The timestamp id is a string on the
 * configuration side and a number on the model side. The case type id arrives as a string and is
 * parsed.
 */
package com.norlelor.wms.casehandling.service.config.util;

import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestamp;

public class CaseTimestampConnectionDataConverter {

    public static CaseTimestampConnectionData convertTo(CaseTimestamp original, String caseTypeId) {
        CaseTimestampConnectionData result = new CaseTimestampConnectionData();

        result.setCaseTimestampGroupId(original.getTimestampGroupId());
        // Integer.parseInt throws NumberFormatException for null, blank or non-numeric text, while
        // "17" becomes 17.
        result.setCaseTypeId(Integer.parseInt(caseTypeId));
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
        // The timestamp id is parsed the same way, so "007" becomes 7, and convertFrom later
        // writes it back as "7" without the leading zeros.
        result.setTimestampId(Integer.parseInt(original.getTimestampId()));
        result.setTimestampOrder(original.getSortOrder());
        result.setTimestampReadonly(original.getReadOnly());

        return result;
    }

    /**
     * Reverses convertTo field by field; the model's case type id has no counterpart here and is
     * not carried across.
     */
    public static CaseTimestamp convertFrom(CaseTimestampConnectionData original) {
        CaseTimestamp result = new CaseTimestamp();

        result.setControlNull(original.getControlNull());
        result.setDependentTimestamp(original.getDependentTimestamp());
        result.setDynamic(original.getTimestampDynamic());
        result.setDynamicCreate(original.getDynamicCreate());
        result.setEnableBusinessLogic(original.getEnableBusinessLogic());
        result.setEnableChangesAfterClosed(original.getEnableChangesAfterClosed());
        result.setEnableClear(original.getEnableClear());
        result.setEnableGUI(original.getEnableGui());
        result.setEnableSignatureChange(original.getEnableSignatureChange());
        result.setHidden(original.getTimestampHidden());
        result.setLastTimestamp(original.getLastTimestamp());
        result.setProhibitedDependentTimestamp(original.getProhibitedDependentTimestamp());
        result.setReadOnly(original.getTimestampReadonly());
        result.setRunOperationsInNewTx(original.getRunOperationsInNewtransation());
        result.setUpdateTimestampInNewTx(original.getUpdateTimestampInNewTx());
        result.setSortOrder(original.getTimestampOrder());
        result.setTimestampChange(original.getTimestampChange());
        result.setTimestampGroupId(original.getCaseTimestampGroupId());
        // String.valueOf gives the decimal text of the numeric id, so for example 7 becomes "7".
        result.setTimestampId(String.valueOf(original.getTimestampId()));

        return result;
    }

}
