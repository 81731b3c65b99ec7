/*
 * Pairs one timestamp connection's data with its ordered list of template operations and an open
 * flag. The list and data start as new empty objects, and the setters store the caller's own
 * objects rather than copies.
 */
package com.norlelor.wms.casehandling.model.config.casebuild;

import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.template.TemplateFunctionBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CaseTimestampConnectionComposite implements Serializable {
	
	protected List<TemplateFunctionBase> operationList = new ArrayList<TemplateFunctionBase>();
	protected CaseTimestampConnectionData ctcData = new CaseTimestampConnectionData();
	
	//only used in transient objects
	protected boolean open;
	
	// getters and setters for operationList
	public List<TemplateFunctionBase> getOperationList() {
		return operationList;
	}
	public void setOperationList(List<TemplateFunctionBase> operationList) {
		this.operationList = operationList;
	}
	// getters and setters for ctcData
	public CaseTimestampConnectionData getCtcData() {
		return ctcData;
	}
	public void setCtcData(CaseTimestampConnectionData ctcData) {
		this.ctcData = ctcData;
	}
	public boolean isOpen() {
		return open;
	}
	/**
	 * The flag is separate from the connection data, starts false, and per the field comment
	 * matters only for transient objects.
	 */
	public void setOpen(boolean open) {
		this.open = open;
	}
}
