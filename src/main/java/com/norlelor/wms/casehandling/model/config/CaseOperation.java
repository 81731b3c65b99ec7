package com.norlelor.wms.casehandling.model.config;

import com.norlelor.wms.casehandling.CaseHandlingService;

/**
 * 
 * Note: It is not recommended to use member variables,
 * since one instance per class can be used for several configurations.
 */
public interface CaseOperation
{
  /**
   * Get the java class that should be run.
   * 
   * @return the implementation class name
   */
  String getImplementation();

  /**
   * Is this a validation operation?
   * 
   * @return true if the operation is a validation one
   */
  boolean isValidation();

  /**
   * The complete config for this case operation.
   * 
   * @param caseOperationInfo
   */
  void setCaseOperationInfo(CaseOperationInfo caseOperationInfo);
  
  /**
   * The complete config for this case operation.
   */
  CaseOperationInfo getCaseOperationInfo();

  /**
   * Get the current CaseService from the engine.
   * 
   * @param caseHandlingService
   */
  void setCaseServiceHandler(CaseHandlingService caseHandlingService);

  /**
   * A validation operation issued before the case is created.
   * 
   * @return true if the operation is run at transaction start
   */
  boolean isStartTxOperation();

  /**
   * A validation operation issued after the case has been created.
   * 
   * @return true if the operation is run at transaction end
   */
  boolean isEndTxOperation();

  /**
   * Was the operation already ran?
   * 
   * @return true if the operation was already run
   */
  boolean isAlreadyRun();

  /**
   * Set information if the operation was already run.
   * 
   * @param alreadyRun
   */
  void setAlreadyRun(boolean alreadyRun);

  /**
   * Should the operation be treated as an errorHandler?
   * 
   * @return true if the errorHandler flag is set to true in the configuration.
   */
  boolean isErrorHandler();

  /**
   * Do we have a thrown exception?
   * 
   * @return the thrown exception, if any
   */
  Throwable getThrowable();

  /**
   * Set a variable with the thrown exception.
   * 
   * @param t
   */
  void setThrowable(Throwable t);

}
