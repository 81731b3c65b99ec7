/*
 * Contract for one configured case operation: it takes its configuration and service handler,
 * tells whether it is a validation, an error handler, or a transaction start or end, and carries
 * an already-run flag and a throwable that callers set and read.
 */
package com.norlelor.wms.casehandling.service.function.casehandling.operation;

import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;

public interface CaseOperation<T extends ErrandInfo> {
	/**
	 * Get name of implementation/class including package.
	 */
	public String getImplementation();
	
	public boolean isValidation();
	
	public void setCaseOperationInfo(CaseOperationInfo coInfo);
	
	public CaseOperationInfo getCaseOperationInfo();
	
	public void setCaseServiceHandler(CaseHandlingService caseServiceHandler);
	
	public boolean isStartTxOperation();
	
	public boolean isEndTxOperation();
	
	public boolean isAlreadyRun();
	
	public void setAlreadyRun(boolean alreadyRun);
	
	public boolean isErrorHandler();
	
	public Throwable getThrowable();
	
	public void setThrowable(Throwable throwable);
}
