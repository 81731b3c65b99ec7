/*
 * Builds a new WMSCaseConfiguration from an existing one by walking its tree: templates, case
 * types, case methods, timestamp lists and event operation lists. Each String attribute of a
 * CaseTimestamp or CaseEventOperation is passed to getNewValue together with the matching
 * attribute of the default objects in CaseConfigDefaultValueHandler. A subclass therefore decides,
 * field by field, which value the copy gets. The header, custom operations, ids, names and
 * versions go across without getNewValue. Each collection level returns a fresh object, or null
 * where that part of the input is absent.
 */
package com.norlelor.wms.casehandling.service.config.defaultvalues;

import com.norlelor.wms.casehandling.service.config.castor.CaseConfiguration;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperation;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperationList;
import com.norlelor.wms.casehandling.service.config.castor.CaseMethods;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestamp;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestampList;
import com.norlelor.wms.casehandling.service.config.castor.CaseType;
import com.norlelor.wms.casehandling.service.config.castor.Template;
import com.norlelor.wms.casehandling.service.config.castor.TemplateConfiguration;
import com.norlelor.wms.casehandling.service.config.castor.TemplateConnection;
import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;
import com.norlelor.wms.casehandling.util.StringUtil;

public abstract class DefaultValuesBase {
	
	/**
	 * This is called once per String attribute with the source value and the default for that same
	 * attribute, and its result is stored in the copy.
	 */
	abstract String getNewValue(final String originalValue, final String defaultValue);
	
	/**
	 * This is the entry point used by subclasses; the result is a new root object, not the one
	 * passed in.
	 */
	WMSCaseConfiguration handleDefaultValues(final WMSCaseConfiguration config) {
		WMSCaseConfiguration configWithoutDefaults = new WMSCaseConfiguration();
		// The header and custom operations are set on the new root as they are, with no default
		// handling.
		configWithoutDefaults.setHeader(config.getHeader());
		configWithoutDefaults.setCustomOperations(config.getCustomOperations());

		// Both sections are routed to the overloads below, which are chosen by the static type of
		// the argument.
		configWithoutDefaults.setTemplateConfiguration(handleDefaultValues(config.getTemplateConfiguration()));
		configWithoutDefaults.setCaseConfiguration(handleDefaultValues(config.getCaseConfiguration()));

		return configWithoutDefaults;
	}
	
	TemplateConfiguration handleDefaultValues(final TemplateConfiguration templateConfiguration) {
		// List without default values 
		TemplateConfiguration templateConfigurationWithoutDefaults = new TemplateConfiguration();
		
		// A missing template configuration, or one with zero templates, yields an empty
		// TemplateConfiguration rather than null. The template connection and list overloads below
		// return null in that case.
		if (templateConfiguration == null || templateConfiguration.getTemplate().length == 0) {
			return templateConfigurationWithoutDefaults;
		}

		// Copy template list without default values
		for (Template template : templateConfiguration.getTemplate()) {
			// Templates keep their input order.
			Template templateWithoutDefaults = handleDefaultValues(template);
			templateConfigurationWithoutDefaults.addTemplate(templateWithoutDefaults);
		}
		 
		return templateConfigurationWithoutDefaults;
	}

	Template handleDefaultValues(final Template template) {
		// Template without default values
		Template templateWithoutDefaults = new Template();
		// Id, name and chVersion are copied unchanged. The description is left off when StringUtil
		// judges it blank.
		templateWithoutDefaults.setId(template.getId());
		templateWithoutDefaults.setName(template.getName());
		templateWithoutDefaults.setChVersion(template.getChVersion());
		if (!StringUtil.isBlank(template.getDescription())) {
			templateWithoutDefaults.setDescription(template.getDescription());
		}
		
		// Method list without default values
		templateWithoutDefaults.setCaseMethods(handleDefaultValues(template.getCaseMethods()));
		
		// Timestamp list without default values
		templateWithoutDefaults.setCaseTimestampList(handleDefaultValues(template.getCaseTimestampList()));
		
		return templateWithoutDefaults;
	}

	/**
	 * caseConfiguration must not be null, because it is read here without a check, unlike the
	 * other sections.
	 */
	CaseConfiguration handleDefaultValues(final CaseConfiguration caseConfiguration) {
		CaseConfiguration caseConfigurationWithoutDefaults = new CaseConfiguration();

		for (CaseType caseType : caseConfiguration.getCaseType()) {
			CaseType caseTypeWithoutDefaults = new CaseType();
			caseConfigurationWithoutDefaults.addCaseType(caseTypeWithoutDefaults);

			// The case type id is copied unchanged. Its methods, timestamps and template
			// connection go through the matching overloads, and any of these may return null.
			caseTypeWithoutDefaults.setId(caseType.getId());
			caseTypeWithoutDefaults.setCaseMethods(handleDefaultValues(caseType.getCaseMethods()));
			caseTypeWithoutDefaults.setCaseTimestampList(handleDefaultValues(caseType.getCaseTimestampList()));
			caseTypeWithoutDefaults.setTemplateConnection(handleDefaultValues(caseType.getTemplateConnection()));
		}

		return caseConfigurationWithoutDefaults;
	}

	TemplateConnection handleDefaultValues(final TemplateConnection templateConnection) {
		TemplateConnection templateConnectionWithoutDefaults = null;
		// A missing connection, or one with zero templates, gives null rather than an empty
		// TemplateConnection.
		if (templateConnection != null && templateConnection.getTemplate().length != 0) {
			templateConnectionWithoutDefaults = new TemplateConnection();

			for (Template template : templateConnection.getTemplate()) {
				// Templates reached through a connection are copied by the same method as those in
				// the template configuration.
				templateConnectionWithoutDefaults.addTemplate(handleDefaultValues(template));
			}
		}
		return templateConnectionWithoutDefaults;
	}

	CaseMethods handleDefaultValues(CaseMethods caseMethods) {
		CaseMethods caseMethodsWithoutDefaults = null;

		// A null input gives a null result. Otherwise only the event operation list is carried
		// into the new CaseMethods.
		if (caseMethods != null) {
			caseMethodsWithoutDefaults = new CaseMethods();

			caseMethodsWithoutDefaults.setCaseEventOperationList(handleDefaultValues(caseMethods.getCaseEventOperationList()));
		}

		return caseMethodsWithoutDefaults;
	}

	CaseTimestampList handleDefaultValues(final CaseTimestampList caseTimestampList) {
		CaseTimestampList caseTimestampListWithoutDefaults = null;

		// A missing list or a null timestamp array gives null, while an empty array gives an empty
		// CaseTimestampList.
		if (caseTimestampList != null && caseTimestampList.getCaseTimestamp() != null) {
			caseTimestampListWithoutDefaults = new CaseTimestampList();

			for (CaseTimestamp caseTimestamp : caseTimestampList.getCaseTimestamp()) {
				// The private copy below covers only String attributes, so the nested event
				// operation list is handled separately on the next steps.
				CaseTimestamp caseTimestampWithoutDefaults = handleDefaultValues(caseTimestamp);

				caseTimestampListWithoutDefaults.addCaseTimestamp(caseTimestampWithoutDefaults);

				caseTimestampWithoutDefaults.setCaseEventOperationList(handleDefaultValues(caseTimestamp.getCaseEventOperationList()));
			}
		}

		return caseTimestampListWithoutDefaults;
	}

	/**
	 * Each of the 21 attributes is paired with the same attribute of DEFAULT_CASE_TIMESTAMP. For
	 * example, hidden is passed as (the timestamp's hidden, "0") and enableGUI as (its enableGUI,
	 * "1").
	 */
	private CaseTimestamp handleDefaultValues(final CaseTimestamp caseTimestamp) {
		CaseTimestamp caseTimestampCopy = new CaseTimestamp();
		caseTimestampCopy.setComment(getNewValue(caseTimestamp.getComment(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getComment()));
		caseTimestampCopy.setControlNull(getNewValue(caseTimestamp.getControlNull(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getControlNull()));
		caseTimestampCopy.setDependentTimestamp(getNewValue(caseTimestamp.getDependentTimestamp(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getDependentTimestamp()));
		caseTimestampCopy.setDynamic(getNewValue(caseTimestamp.getDynamic(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getDynamic()));
		caseTimestampCopy.setDynamicCreate(getNewValue(caseTimestamp.getDynamicCreate(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getDynamicCreate()));
		caseTimestampCopy.setEnableBusinessLogic(getNewValue(caseTimestamp.getEnableBusinessLogic(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getEnableBusinessLogic()));
		caseTimestampCopy.setEnableChangesAfterClosed(getNewValue(caseTimestamp.getEnableChangesAfterClosed(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getEnableChangesAfterClosed()));
		caseTimestampCopy.setEnableClear(getNewValue(caseTimestamp.getEnableClear(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getEnableClear()));
		caseTimestampCopy.setEnableGUI(getNewValue(caseTimestamp.getEnableGUI(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getEnableGUI()));
		caseTimestampCopy.setEnableSignatureChange(getNewValue(caseTimestamp.getEnableSignatureChange(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getEnableSignatureChange()));
		caseTimestampCopy.setHidden(getNewValue(caseTimestamp.getHidden(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getHidden()));
		caseTimestampCopy.setLastTimestamp(getNewValue(caseTimestamp.getLastTimestamp(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getLastTimestamp()));
		caseTimestampCopy.setProhibitedDependentTimestamp(getNewValue(caseTimestamp.getProhibitedDependentTimestamp(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getProhibitedDependentTimestamp()));
		caseTimestampCopy.setReadOnly(getNewValue(caseTimestamp.getReadOnly(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getReadOnly()));
		caseTimestampCopy.setRunOperationsInNewTx(getNewValue(caseTimestamp.getRunOperationsInNewTx(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getRunOperationsInNewTx()));
		caseTimestampCopy.setSortOrder(getNewValue(caseTimestamp.getSortOrder(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getSortOrder()));
		caseTimestampCopy.setStatus(getNewValue(caseTimestamp.getStatus(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getStatus()));
		caseTimestampCopy.setTimestampChange(getNewValue(caseTimestamp.getTimestampChange(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getTimestampChange()));
		caseTimestampCopy.setTimestampGroupId(getNewValue(caseTimestamp.getTimestampGroupId(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getTimestampGroupId()));
		caseTimestampCopy.setUpdateTimestampInNewTx(getNewValue(caseTimestamp.getUpdateTimestampInNewTx(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getUpdateTimestampInNewTx()));
		caseTimestampCopy.setTimestampId(getNewValue(caseTimestamp.getTimestampId(), CaseConfigDefaultValueHandler.DEFAULT_CASE_TIMESTAMP.getTimestampId()));
		
		return caseTimestampCopy;
	}
	
	CaseEventOperationList handleDefaultValues(final CaseEventOperationList caseEventOperationList) {
		CaseEventOperationList caseEventOperationListWithoutDefaults = null;

		// The same null rule applies as for the timestamp list: a missing list or a null array
		// gives null.
		if (caseEventOperationList != null && caseEventOperationList.getCaseEventOperation() != null) {
			caseEventOperationListWithoutDefaults = new CaseEventOperationList();

			for (CaseEventOperation caseEventOperation : caseEventOperationList.getCaseEventOperation()) {
				// Operations keep their input order. The execution order only passes through
				// getNewValue and is not used for sorting here.
				caseEventOperationListWithoutDefaults.addCaseEventOperation(handleDefaultValues(caseEventOperation));
			}
		}

		return caseEventOperationListWithoutDefaults;
	}

	/**
	 * Copies one operation, passing each String attribute through getNewValue against
	 * DEFAULT_CASE_EVENT_OPERATION.
	 */
	CaseEventOperation handleDefaultValues(final CaseEventOperation caseEventOperation) {
		CaseEventOperation caseEventOperationCopy = new CaseEventOperation();
		
		// An id of 0 is not copied, so the copy keeps a new CaseEventOperation's id, whereas an id
		// of 42 is set on the copy.
		if (caseEventOperation.getId() != 0L) {
			caseEventOperationCopy.setId(caseEventOperation.getId());
		}
		
		// eventName is paired with the default "MTD:_updateOrCreateCase", executionOrder with "0"
		// and failOnError with "1". errorCode, comment, status and operationId are paired with
		// values that the static initializer leaves unset.
		caseEventOperationCopy.setEventName(getNewValue(caseEventOperation.getEventName(), CaseConfigDefaultValueHandler.DEFAULT_CASE_EVENT_OPERATION.getEventName()));
		caseEventOperationCopy.setErrorCode(getNewValue(caseEventOperation.getErrorCode(), CaseConfigDefaultValueHandler.DEFAULT_CASE_EVENT_OPERATION.getErrorCode()));
		caseEventOperationCopy.setComment(getNewValue(caseEventOperation.getComment(), CaseConfigDefaultValueHandler.DEFAULT_CASE_EVENT_OPERATION.getComment()));
		caseEventOperationCopy.setErrorHandler(getNewValue(caseEventOperation.getErrorHandler(), CaseConfigDefaultValueHandler.DEFAULT_CASE_EVENT_OPERATION.getErrorHandler()));
		caseEventOperationCopy.setExecutionOrder(getNewValue(caseEventOperation.getExecutionOrder(), CaseConfigDefaultValueHandler.DEFAULT_CASE_EVENT_OPERATION.getExecutionOrder()));
		caseEventOperationCopy.setFailOnError(getNewValue(caseEventOperation.getFailOnError(), CaseConfigDefaultValueHandler.DEFAULT_CASE_EVENT_OPERATION.getFailOnError()));
		caseEventOperationCopy.setParameters(getNewValue(caseEventOperation.getParameters(), CaseConfigDefaultValueHandler.DEFAULT_CASE_EVENT_OPERATION.getParameters()));
		caseEventOperationCopy.setStatus(getNewValue(caseEventOperation.getStatus(), CaseConfigDefaultValueHandler.DEFAULT_CASE_EVENT_OPERATION.getStatus()));
		caseEventOperationCopy.setOperationId(getNewValue(caseEventOperation.getOperationId(), CaseConfigDefaultValueHandler.DEFAULT_CASE_EVENT_OPERATION.getOperationId()));
		
		return caseEventOperationCopy;
	}
}
