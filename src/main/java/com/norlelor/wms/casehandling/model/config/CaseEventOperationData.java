package com.norlelor.wms.casehandling.model.config;

import java.io.Serializable;
import java.util.Objects;

/**
 * DataTransfer class representing a triggered operation.
 * 
 */
public class CaseEventOperationData implements Serializable
{
	/**
	 * Flags and the execution order are held as text, so they compare by exact string content, not
	 * by meaning. Every field starts as null.
	 */
	private String caseEventOperationId = null;
	private Integer caseTypeId = null;
	
	private String eventName = null;	
	private String caseOperationId = null;
	private String executionOrder = null;
	private String failOnError = null;
	private String errorCode = null;
	private String parameters = null;
	private String errorHandler = null;
	
	private String templateStatus = null;
	private Long templateId = null;
	private Long templateOverrideId = null;
	
	/**
	 * @return Returns the caseEventOperationId.
	 */
	public String getCaseEventOperationId()
	{
		return caseEventOperationId;
	}
	
	/**
	 * @param caseEventOperationId The caseEventOperationId to set.
	 */
	public void setCaseEventOperationId(String caseEventOperationId)
	{
		this.caseEventOperationId = caseEventOperationId;
	}
	
	/**
	 * @return Returns the caseTypeId.
	 */
	public Integer getCaseTypeId()
	{
		return caseTypeId;
	}
	
	/**
	 * @param caseTypeId The caseTypeId to set.
	 */
	public void setCaseTypeId(Integer caseTypeId)
	{
		this.caseTypeId = caseTypeId;
	}
	
	/**
	 * @return Returns the eventName.
	 */
	public String getEventName()
	{
		return eventName;
	}
	
	/**
	 * @param eventName The eventName to set.
	 */
	public void setEventName(String eventName)
	{
		this.eventName = eventName;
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
	
	/**
	 * @return Returns the executionOrder.
	 */
	public String getExecutionOrder()
	{
		return executionOrder;
	}
	
	/**
	 * @param executionOrder The executionOrder to set.
	 */
	public void setExecutionOrder(String executionOrder)
	{
		this.executionOrder = executionOrder;
	}

	/**
	 * @return Returns the failOnError.
	 */
	public String getFailOnError()
	{
		return failOnError;
	}

	/**
	 * @param failOnError The failOnError to set.
	 */
	public void setFailOnError(String failOnError)
	{
		this.failOnError = failOnError;
	}

	/**
	 * @return Returns the errorCode.
	 */
	public String getErrorCode()
	{
		return errorCode;
	}

	/**
	 * @param errorCode The errorCode to set.
	 */
	public void setErrorCode(String errorCode)
	{
		this.errorCode = errorCode;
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
	 * @return Returns the errorHandler.
	 */
	public String getErrorHandler()
	{
		return errorHandler;
	}

	/**
	 * @param errorHandler The errorHandler to set.
	 */
	public void setErrorHandler(String errorHandler)
	{
		this.errorHandler = errorHandler;
	}

	/**
	 * @return the templateStatus
	 */
	public String getTemplateStatus()
	{
	  	return templateStatus;
	}

	/**
	 * @param templateStatus the templateStatus to set
	 */
	public void setTemplateStatus(String templateStatus)
	{
	  	this.templateStatus = templateStatus;
	}

	/**
	 * @return the templateId
	 */
	public Long getTemplateId()
	{
	  	return templateId;
	}

	/**
	 * @param templateId the templateId to set
	 */
	public void setTemplateId(Long templateId)
	{
	  	this.templateId = templateId;
	}

	/**
	 * @return the templateOverrideId
	 */
	public Long getTemplateOverrideId()
	{
	  	return templateOverrideId;
	}

	/**
	 * @param templateOverrideId the templateOverrideId to set
	 */
	public void setTemplateOverrideId(Long templateOverrideId)
	{
	  	this.templateOverrideId = templateOverrideId;
	}

	/**
	 * Return true if the eventname,caseoperationid,
	 * executionorder,failonerror,errorcode,parameters and errorhandler are
	 * equals
	 * 
	 * @param obj The object to compare.
	 * @return <code>true</code> if objects are equal, <code>false</code>
	 *           otherwise.
	 */    
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		else if (!(obj instanceof CaseEventOperationData))
		{
			return false;
		}
		else
		{
			CaseEventOperationData other = (CaseEventOperationData) obj;
			// Null-safe: two unset fields are equal, an unset field against a set one is not.
			// caseEventOperationId, caseTypeId and the template fields play no part.
			return (Objects.equals(eventName, other.getEventName())
			    && Objects.equals(caseOperationId, other.getCaseOperationId())
			    && Objects.equals(executionOrder, other.getExecutionOrder())
			    && Objects.equals(failOnError, other.getFailOnError())
			    && Objects.equals(errorCode, other.getErrorCode())
			    && Objects.equals(parameters, other.getParameters()) && Objects.equals(errorHandler, other.getErrorHandler()));
		}
	} // End equals.


	  /**
	   * Calculate hash code...
	   *
	   */
	  public int hashCode()
	  {
	    final int MAGIC_HASH_KEY = 31; 
	    
	    // The hash is caseOperationId plus eventName (an unset one adds 0), fields equals compares,
	    // so equal objects hash alike. The sum is multiplied by 31, and int overflow simply wraps.
	    int result;

	   //-- compute a hash code, usually using the archetype's key fields
	   result = (caseOperationId != null?caseOperationId.hashCode():0)+(eventName != null?eventName.hashCode():0);	   
	   result = MAGIC_HASH_KEY * result; 	   	    
	   return result;
	  } //-- hashCode
}
