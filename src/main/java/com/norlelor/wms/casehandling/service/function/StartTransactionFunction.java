/*
 * Marks where a new transaction begins in a case operation sequence: process is empty, and the
 * operation only reports itself as a start-of-transaction operation through isStartTxOperation.
 */
package com.norlelor.wms.casehandling.service.function;

import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;

/**
 * Starts a new transaction.
 */
public class StartTransactionFunction extends BaseCaseFunction implements CaseFunction {
	public StartTransactionFunction() {
	}

	public StartTransactionFunction(CaseHandlingService caseServiceHandler, CaseOperationInfo coInfo) {
		super(caseServiceHandler, coInfo);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void process(ErrandInfo caseData, ErrandTimestampInfo initiatedByTimestamp) {
	}

	/**
	 * Always returns true; this flag is what distinguishes the operation from a normal case
	 * function.
	 */
	@Override
	public boolean isStartTxOperation() {
		return true;
	}

}
