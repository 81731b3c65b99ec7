/*
 * Base for configured case operations: holds the operation's CaseOperationInfo and the
 * CaseHandlingService it works with, and answers the implementation, validation and error-handler
 * questions by reading that info, so coInfo must be set first or those calls throw
 * NullPointerException. Parameters are looked up in the same info by name, enum constant or index
 * through CaseOperationUtil. alreadyRun and throwable are plain state for callers to set and read.
 */
package com.norlelor.wms.casehandling.service.function.casehandling.operation;

import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;
import com.norlelor.wms.casehandling.util.CaseOperationUtil;
import com.norlelor.wms.casehandling.util.StringUtil;

public abstract class BaseCaseOperation<T extends ErrandInfo> implements CaseOperation<T> {
	protected CaseOperationInfo coInfo;
	protected CaseHandlingService caseServiceHandler;
	protected boolean alreadyRun = false;
	protected Throwable throwable;
	
	/**
	 * Leaves both fields null; setCaseOperationInfo and setCaseServiceHandler must be called
	 * before use.
	 */
	public BaseCaseOperation()
  {
   
  }
	
	public BaseCaseOperation(CaseHandlingService caseServiceHandler, CaseOperationInfo coInfo) {
		this.caseServiceHandler = caseServiceHandler;
		this.coInfo = coInfo;
	}
	@Override
	public void setCaseOperationInfo(CaseOperationInfo coInfo) {
		this.coInfo = coInfo;
	}
	@Override
	public CaseOperationInfo getCaseOperationInfo() {
		return coInfo;
	}
	@Override
	public void setCaseServiceHandler(CaseHandlingService caseServiceHandler) {
		this.caseServiceHandler = caseServiceHandler;
	}
	@Override
	public String getImplementation() {
		return coInfo.getImplementation();
	}
	@Override
	public boolean isValidation() {
		return coInfo.isValidation();
	}
	@Override
	public boolean isAlreadyRun() {
		return alreadyRun;
	}
	@Override
	public void setAlreadyRun(boolean alreadyRun) {
		this.alreadyRun = alreadyRun;
	}
	@Override
	public boolean isErrorHandler() {
		return coInfo.isErrorHandler();
	}
	@Override
	public Throwable getThrowable() {
		return throwable;
	}
	@Override
	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}
	/**
	 * Uses the constant's name as the key, so Parameter.CASETYPE looks up "CASETYPE".
	 */
	public String getParameter(NamedParameter namedParameter) {
		return getParameter(namedParameter.name());
	}
	public String getParameter(String key) {
		return CaseOperationUtil.getParameter(coInfo, key);
	}
	public String getParameter(int index) {
		return CaseOperationUtil.getParameter(coInfo, index);
	}
	
	/**
	 * Neither the start nor the end of a transaction by default; subclasses override to mark a
	 * boundary.
	 */
	@Override
	public boolean isStartTxOperation() {
		return false;
	}
	
	@Override
	public boolean isEndTxOperation() {
		return false;
	}
	
	/**
	 * A value StringUtil.isBlank rejects throws, e.g. "GetSimpleCaseDataOperation: Mandatory
	 * parameter CASETYPE is not set!".
	 */
	protected String getMandatoryParameter(NamedParameter parameter) throws BusinessLogicException {
		String value = getParameter(parameter);
		if (StringUtil.isBlank(value)) {
			throw new BusinessLogicException(getOperationName() + ": Mandatory parameter " + parameter.name() + " is not set!");
		}
		return value;
	}
	
	/**
	 * Simple class name of the runtime subclass; an anonymous subclass yields an empty string.
	 */
	protected String getOperationName() {
		return getClass().getSimpleName();
	}
}
