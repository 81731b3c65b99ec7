/*
 * Holds the reference default values for case event operations and case timestamps, and routes
 * export and import through two strategies. removeDefaultValues delegates to a
 * DefaultValuesRemover and populateDefaultValues to a DefaultValuesPopulator, and each returns the
 * WMSCaseConfiguration that its strategy builds. The two static default objects are filled once in
 * the static initializer. The copying code in DefaultValuesBase reads them, pairing each attribute
 * with its default.
 */
package com.norlelor.wms.casehandling.service.config.defaultvalues;

import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperation;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestamp;
import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;

/**
 * Responsible of removing unnecessary default values from case configuration before export and adding those values (from database) to case configuration which is imported from file. 
 */
public class CaseConfigDefaultValueHandler {

	/**
	 * These default objects are public and shared. Calling their setters changes the defaults used
	 * by every later removal and population.
	 */
	public static final CaseEventOperation DEFAULT_CASE_EVENT_OPERATION = new CaseEventOperation();
	public static final CaseTimestamp DEFAULT_CASE_TIMESTAMP = new CaseTimestamp();
	
	static {
		// Only these five event operation attributes get defaults here. Comment, errorCode, status
		// and operationId keep whatever a new CaseEventOperation holds.
		DEFAULT_CASE_EVENT_OPERATION.setEventName("MTD:_updateOrCreateCase");
		DEFAULT_CASE_EVENT_OPERATION.setExecutionOrder("0");
		DEFAULT_CASE_EVENT_OPERATION.setFailOnError("1");
		DEFAULT_CASE_EVENT_OPERATION.setParameters("");
		DEFAULT_CASE_EVENT_OPERATION.setErrorHandler("0");
		
		// Timestamp attributes not set here, such as comment, status and timestampId, keep a new
		// CaseTimestamp's own values as their defaults.
		DEFAULT_CASE_TIMESTAMP.setDependentTimestamp("");
		DEFAULT_CASE_TIMESTAMP.setDynamic("0");
		DEFAULT_CASE_TIMESTAMP.setDynamicCreate("0");
		DEFAULT_CASE_TIMESTAMP.setEnableBusinessLogic("1");
		DEFAULT_CASE_TIMESTAMP.setEnableChangesAfterClosed("0");
		DEFAULT_CASE_TIMESTAMP.setEnableClear("0");
		DEFAULT_CASE_TIMESTAMP.setEnableGUI("1");
		DEFAULT_CASE_TIMESTAMP.setEnableSignatureChange("0");
		DEFAULT_CASE_TIMESTAMP.setHidden("0");
		DEFAULT_CASE_TIMESTAMP.setProhibitedDependentTimestamp("0");
		DEFAULT_CASE_TIMESTAMP.setReadOnly("0");
		DEFAULT_CASE_TIMESTAMP.setRunOperationsInNewTx("0");
		DEFAULT_CASE_TIMESTAMP.setSortOrder("0");
		DEFAULT_CASE_TIMESTAMP.setTimestampChange("0");
		DEFAULT_CASE_TIMESTAMP.setUpdateTimestampInNewTx("0");
	}
	
	/**
	 * One remover and one populator are created once and shared by every handler instance.
	 */
	private static final DefaultValuesRemover defaultValuesRemover = new DefaultValuesRemover();
	private static final DefaultValuesPopulator defaultValuesPopulator = new DefaultValuesPopulator();
	
	public WMSCaseConfiguration removeDefaultValues(final WMSCaseConfiguration config) {
		return defaultValuesRemover.removeDefaultValues(config);
	} 
	
	public WMSCaseConfiguration populateDefaultValues(final WMSCaseConfiguration config) {
		return defaultValuesPopulator.populateDefaultValues(config);
	}
}
