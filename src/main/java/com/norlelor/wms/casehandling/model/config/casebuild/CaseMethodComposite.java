/*
 * Holds a named method as a list of template operations plus the timestamp connection data it
 * belongs to. The list and the connection data start as new empty objects, so the getters return
 * non-null values until a setter passes null. The setters store the given objects themselves, so
 * the caller and this object share them.
 */
package com.norlelor.wms.casehandling.model.config.casebuild;

import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.template.TemplateFunctionBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CaseMethodComposite implements Serializable {
	
	protected List<TemplateFunctionBase> operationList = new ArrayList<TemplateFunctionBase>();
	protected CaseTimestampConnectionData ctcData = new CaseTimestampConnectionData();
	protected String name;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<TemplateFunctionBase> getOperationList() {
		return operationList;
	}
	public void setOperationList(List<TemplateFunctionBase> operationList) {
		this.operationList = operationList;
	}
	public CaseTimestampConnectionData getCtcData() {
		return ctcData;
	}
	public void setCtcData(CaseTimestampConnectionData ctcData) {
		this.ctcData = ctcData;
	}
}
