package com.norlelor.wms.casehandling.model.config;

import java.io.Serializable;

/**
 * DataTransfer class representing a case operation (a row of CASE_OPERATION or a custom
 * operation of the XML configuration).
 * 
 */
public class CaseOperationData implements Serializable
{
	private String caseOperationId = null;
	private String name = null;
	private String description = null;
	private String implementation = null;
	private String validation = null;
	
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
	 * @param name The name to set.
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * @return Returns the implementation (a class name).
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
	 * @return Returns the validation.
	 */
	public String getValidation()
	{
		return validation;
	}
	
	/**
	 * @param validation The validation to set.
	 */
	public void setValidation(String validation)
	{
		this.validation = validation;
	}
}
