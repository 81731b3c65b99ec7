package com.norlelor.wms.casehandling.model.config;

import java.io.Serializable;

/**
 * Class represents defined operations for the triggered event.
 * The operations can be used for main cases and/or timestamps.
 * 
 */
public class CaseOperationInfo implements Cloneable, Serializable
{
  /**
   * Prefixes for runOnEvent. getRunOnClear is true only when runOnEvent starts with RUN_ON_CLEAR.
   */
  public static final String RUN_ON_SET = "TSS:";
  public static final String RUN_ON_CLEAR = "TSC:";
  
  protected String caseOperationId;
  protected Integer caseTypeId;
  protected String implementation;
  protected int runOrder;
  /**
   * The defaults apply when no setter is called: sub order 0, fail on error, not an error handler.
   */
  protected int subRunOrder = 0;
  protected String parameters;
  protected String runOnEvent;
  protected boolean validation;
  protected boolean failOnError = true;
  protected boolean errorHandler = false;
  

  public CaseOperationInfo()
  {
  }
  
  /**
   * Sets only the parameters. Everything else keeps the field defaults.
   */
  public CaseOperationInfo(String parameters)
  {
    this.parameters = parameters;
  }

  /**
   * @return Returns the caseOperationId.
   */
  public String getCaseOperationId()
  {
    return caseOperationId;
  }

  /**
   * @param caseOperationId The caseOperationId to set.
   */
  public void setCaseOperationId(String caseOperationId)
  {
    this.caseOperationId = caseOperationId;
  }

  public Integer getCaseTypeId()
  {
    return caseTypeId;
  }

  public void setCaseTypeId(Integer caseTypeId)
  {
    this.caseTypeId = caseTypeId;
  }

  /**
   * @return Returns the implementation.
   */
  public String getImplementation()
  {
    return implementation;
  }
  
  /**
   * @param implementation The implementation to set.
   */
  public void setImplementation(String implementation)
  {
    this.implementation = implementation;
  }
  
  /**
   * @return Returns the runOrder.
   */
  public int getRunOrder()
  {
    return runOrder;
  }

  /**
   * @param runOrder The runOrder to set.
   */
  public void setRunOrder(int runOrder)
  {
    this.runOrder = runOrder;
  }

  /**
   * @return Returns the subRunOrder.
   */
  public int getSubRunOrder()
  {
    return subRunOrder;
  }

  /**
   * @param subRunOrder The subRunOrder to set.
   */
  public void setSubRunOrder(int subRunOrder)
  {
    this.subRunOrder = subRunOrder;
  }

  /**
   * @return Returns the parameters.
   */
  public String getParameters()
  {
    return parameters;
  }
  
  /**
   * @param parameters The parameters to set.
   */
  public void setParameters(String parameters)
  {
    this.parameters = parameters;
  }
  
  /**
   * @return Returns the runOnEvent.
   */
  public String getRunOnEvent()
  {
    return runOnEvent;
  }
  
  /**
   * @param runOnEvent The runOnEvent to set.
   */
  public void setRunOnEvent(String runOnEvent)
  {
    this.runOnEvent = runOnEvent;
  }
  
  /**
   * @return Returns true if the operation is a validation one, else false
   */
  public boolean isValidation()
  {
    return validation;
  }
  
  /**
   * @param validation set to true if the operation is a validation one, else false
   */
  public void setValidation(boolean validation)
  {
    this.validation = validation;
  }
  
  /**
   * @return Returns the failOnError.
   */
  public boolean doFailOnError()
  {
    return failOnError;
  }

  /**
   * @param failOnError The failOnError to set.
   */
  public void setFailOnError(boolean failOnError)
  {
    this.failOnError = failOnError;
  }

  /**
   * @return true if this caseOperation should be treated as an error handler
   */
  public boolean isErrorHandler()
  {
    return errorHandler;
  }

  /**
   * @param errorHandler set to true if this caseOperation should be treated
   *          as an error handler
   */
  public void setErrorHandler(boolean errorHandler)
  {
    this.errorHandler = errorHandler;
  }

  /**
   * @return true if this caseOperation should be run when any timestamps connected to it are cleared.
   */
  public boolean getRunOnClear()
  {
    // A null runOnEvent gives false. The prefix test is case-sensitive, so a lower-case prefix
    // does not match.
    return (runOnEvent != null) && runOnEvent.startsWith(RUN_ON_CLEAR);
  }

  /**
   * Clone the operation.
   * 
   * @return a shallow clone of the object.
   */
  public Object clone()
  {
    // Built by hand rather than through super.clone, so the result is always a plain
    // CaseOperationInfo. Every new field needs a line here or the copy silently loses it. All
    // fields are primitives or immutable types, so the copy shares nothing that can change.
    CaseOperationInfo newObject = new CaseOperationInfo();
    newObject.caseOperationId = caseOperationId;
    newObject.caseTypeId = caseTypeId;
    newObject.implementation = implementation;
    newObject.runOrder = runOrder;
    newObject.subRunOrder = subRunOrder;
    newObject.parameters = parameters;
    newObject.runOnEvent = runOnEvent;
    newObject.validation = validation;
    newObject.failOnError = failOnError;
    newObject.errorHandler = errorHandler;

    return newObject;
  }

}
