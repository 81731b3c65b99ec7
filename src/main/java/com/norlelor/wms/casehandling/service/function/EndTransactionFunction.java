/*
 * Marks a transaction boundary in a case operation sequence: process does nothing, and the
 * operation only reports itself as an end-of-transaction operation through isEndTxOperation.
 */
package com.norlelor.wms.casehandling.service.function;

import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;

/**
 * Ends the current transaction.
 */
public class EndTransactionFunction extends BaseCaseFunction implements CaseFunction {
	public EndTransactionFunction() {
	}

	public EndTransactionFunction(CaseHandlingService caseServiceHandler, CaseOperationInfo coInfo) {
		super(caseServiceHandler, coInfo);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void process(ErrandInfo caseData, ErrandTimestampInfo initiatedByTimestamp) {
	}

	/**
	 * Always returns true; this flag is the only behaviour the operation contributes.
	 */
	@Override
	public boolean isEndTxOperation() {
		return true;
	}

}
