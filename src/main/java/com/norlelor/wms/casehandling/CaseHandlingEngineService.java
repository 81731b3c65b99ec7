package com.norlelor.wms.casehandling;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.service.transaction.ManualTransactionHandling;

import java.util.Collection;

/**
 * Declares the same two new-transaction signatures that CaseHandlingService marks as deprecated,
 * plus access to the manual transaction handler.
 */
public interface CaseHandlingEngineService {

	/**
	 * Runs the operations listed in the CaseOperation list and, if successful, sets the timestamp passed in,
	 * in a new transaction.
	 * 
	 * @param errandInfo The errand for which the operation is to be run.
	 * @param timestamp The timestamp to be set.
	 * @param operationsList The operations to be run.
	 * @return The updated errand.
	 */
	ErrandInfo runOperationsAndSetTimestampFromNewTx(ErrandInfo errandInfo, TimestampInfo timestamp, Collection<CaseOperation> operationsList) throws Exception;
	
	/**
	 * Updates a timestamp on an errand in a new transaction.
	 * 
	 * @param errandInfo The errand that holds the timestamp.
	 * @param timestampInfo The timestamp to be updated.
	 * @return The updated errand. 
	 */
	public ErrandInfo updateTimestampFromNewTx(ErrandInfo errandInfo, TimestampInfo timestampInfo) throws Exception;
	
	/**
	 * Exposes the handler so callers can drive transactions themselves instead of through the
	 * FromNewTx methods.
	 */
	public ManualTransactionHandling getManualTransactionHandler();
	
}
