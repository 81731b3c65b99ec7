/*
 * Turns one template timestamp connection into case timestamp connection data and hands it back in
 * a single-entry map keyed by timestamp id. The conversion is a field-by-field copy through
 * getters and setters, so only the attributes set below reach the result; any other field of the
 * new object keeps whatever its constructor gives it.
 */
package com.norlelor.wms.casehandling.service.template.impl;

import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.template.TemplateTimestampConnection;

import java.util.HashMap;
import java.util.Map;

public class TemplateDataConverter {
	/**
	 * Static and stateless: each call builds a fresh data object and a fresh map, so nothing is
	 * shared between calls and a caller holding several results must combine the maps itself.
	 */
	public static Map<Integer, CaseTimestampConnectionData> convert(TemplateTimestampConnection templateTimestampConnection) {
		CaseTimestampConnectionData caseTimestampConnectionData = new CaseTimestampConnectionData();
		caseTimestampConnectionData.setCaseTimestampGroupId(templateTimestampConnection.getCaseTimestampGroupId());
		caseTimestampConnectionData.setCaseTypeId(templateTimestampConnection.getCaseTypeId());
		caseTimestampConnectionData.setControlNull(templateTimestampConnection.getControlNull());
		caseTimestampConnectionData.setDependentTimestamp(templateTimestampConnection.getDependentTimestamp());
		caseTimestampConnectionData.setDynamicCreate(templateTimestampConnection.getDynamicCreate());
		caseTimestampConnectionData.setEnableBusinessLogic(templateTimestampConnection.getEnableBusinessLogic());
		caseTimestampConnectionData.setEnableChangesAfterClosed(templateTimestampConnection.getEnableChangesAfterClosed());
		caseTimestampConnectionData.setEnableClear(templateTimestampConnection.getEnableClear());
		caseTimestampConnectionData.setEnableGui(templateTimestampConnection.getEnableGui());
		caseTimestampConnectionData.setEnableSignatureChange(templateTimestampConnection.getEnableSignatureChange());
		caseTimestampConnectionData.setLastTimestamp(templateTimestampConnection.getLastTimestamp());
		caseTimestampConnectionData.setProhibitedDependentTimestamp(templateTimestampConnection.getProhibitedDependentTimestamp());
		// The template id is carried over, so the result still shows which template it came from,
		// which CaseTimestampOrderComparator uses to break ties between equal orders.
		caseTimestampConnectionData.setTemplateId(templateTimestampConnection.getTemplateId());
		caseTimestampConnectionData.setTimestampChange(templateTimestampConnection.getTimestampChange());
		caseTimestampConnectionData.setTimestampDynamic(templateTimestampConnection.getTimestampDynamic());
		caseTimestampConnectionData.setTimestampHidden(templateTimestampConnection.getTimestampHidden());
		caseTimestampConnectionData.setTimestampId(templateTimestampConnection.getTimestampId());
		caseTimestampConnectionData.setTimestampOrder(templateTimestampConnection.getTimestampOrder());
		caseTimestampConnectionData.setTimestampReadonly(templateTimestampConnection.getTimestampReadonly());
		Map<Integer, CaseTimestampConnectionData> map = new HashMap<Integer, CaseTimestampConnectionData>();
		// The key is read back from the new object after the copy, so it equals the template's
		// timestamp id; a HashMap also accepts a null key if that id is missing.
		map.put(caseTimestampConnectionData.getTimestampId(), caseTimestampConnectionData);
		return map;
	}
}
