/*
 * Singleton facade for case operations: running one operation or a list is delegated to
 * InnerCaseHandlingService, the operation lists for a method, create, update, timestamp set and
 * timestamp clear come from CaseConfigHandler, and stored operation parameters are read through
 * CaseEventOperationDAO.
 */
package com.norlelor.wms.casehandling.service.impl;

import com.norlelor.wms.casehandling.constants.CaseOperationConstants;
import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.service.CaseHandlingFunctionService;
import com.norlelor.wms.casehandling.service.config.CaseConfigHandler;
import com.norlelor.wms.casehandling.service.dao.config.CaseEventOperationDAO;
import com.norlelor.wms.casehandling.service.inner.InnerCaseHandlingService;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class CaseHandlingFunctionServiceImpl implements CaseHandlingFunctionService<ErrandInfo>{

	@Inject
	private CaseConfigHandler caseConfigHandler;
	
	@Inject
	private CaseEventOperationDAO caseEventOperationDAO;
	
	/**
	 * Resolved through Provider.get() on every call instead of once at injection time.
	 */
	@Inject
	private Provider<InnerCaseHandlingService> innerCaseHandlingService;
	
	/**
	 * Both run through the inner service; a checked exception from an operation comes back as a
	 * BusinessLogicException.
	 */
	@Override
	public void runOperation(ErrandInfo caseData, ErrandTimestampInfo initiatedByTimestamp, CaseOperation operation) {
		// RuntimeException is caught first so it is rethrown as is; without that clause the
		// Exception branch would wrap it too.
		try {
			innerCaseHandlingService.get().runOperation(caseData, initiatedByTimestamp, operation);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new BusinessLogicException(e);
		}
	}

	@Override
	public ErrandInfo runOperations(ErrandInfo caseData, ErrandTimestampInfo initiatedByTimestamp,
			Collection<CaseOperation> operationList) {
		try {
			// initiatedByTimestamp must be a TimestampInfo or null; any other ErrandTimestampInfo
			// fails the cast with ClassCastException, which as a RuntimeException passes through
			// unwrapped.
			return innerCaseHandlingService.get().runOperations(caseData, (TimestampInfo) initiatedByTimestamp, operationList);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new BusinessLogicException(e);
		}
	}
	
	/**
	 * These lookups pass straight to CaseConfigHandler; the timestamp variants pick the set or the
	 * clear operation list for the given timestamp.
	 */
	@Override
	public Collection<CaseOperation> getCaseOperationsForMethod(ErrandInfo errandInfo, String method) {
		return caseConfigHandler.getCaseOperationsForMethod(errandInfo, method);
	}
	@Override
	public Collection<CaseOperation> getCaseOperationsForCreate(ErrandInfo errandInfo) {
		return caseConfigHandler.getCaseOperationsForCreate(errandInfo);
	}
	@Override
	public Collection<CaseOperation> getCaseOperationsForUpdate(ErrandInfo errandInfo) {
		return caseConfigHandler.getCaseOperationsForUpdate(errandInfo);
	}
	@Override
	public Collection<CaseOperation> getCaseOperationsForTimestamp(ErrandInfo caseData, TimestampInfo timestampData) {
		return caseConfigHandler.getCaseOperations(caseData, timestampData);
	}
	@Override
	public Collection<CaseOperation> getCaseOperationsForTimestampClear(ErrandInfo caseData, TimestampInfo timestampData) {
		return caseConfigHandler.getCaseOperationsForClear(caseData, timestampData);
	}
	
	@Override
	public List<CaseEventOperationData> getCaseOperationParameter(Integer caseTypeId, String timestampId,
			CaseOperationConstants operation) {
		// Filter carrying only the case type, event name and operation id, handed to the DAO.
		CaseEventOperationData filter = new CaseEventOperationData();
		filter.setCaseTypeId(caseTypeId);
		// The event name is RUN_ON_SET with the timestamp id appended, so timestamp id "X" gives
		// RUN_ON_SET followed by X; a null id appends the text "null".
		filter.setEventName(CaseOperationInfo.RUN_ON_SET + timestampId);
		// The operation's numeric id is stored as text, so id 5 becomes "5".
		filter.setCaseOperationId(String.valueOf(operation.getId()));

		return caseEventOperationDAO.findCaseEventOperationsByData(filter);
	}
}
