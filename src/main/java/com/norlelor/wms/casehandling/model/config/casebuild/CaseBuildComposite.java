package com.norlelor.wms.casehandling.model.config.casebuild;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Serializable build configuration of one case type. Every collection and child object starts
 * non-null, so getters return empty values until a setter stores something else.
 */
public class CaseBuildComposite implements Serializable {
	
	// will include the name, shortname and info
	protected CaseTypeData caseTypeData = new CaseTypeData();

	// will contain all the relations for this CT, the filter for this is the caseTypeData id:
	protected Collection caseTypeRelations = new ArrayList();
	
	// includes the definition of one timestamp
	protected Collection<CaseTimestampConnectionComposite> caseTimestampConnections = new ArrayList<CaseTimestampConnectionComposite>();

	// details for one method
	protected CaseMethodComposite updateMethod = new CaseMethodComposite();
	
	// list of operations for edit operations
	protected Collection caseOperationList = new ArrayList();
	
	// list of custom operations for this Case Type
	protected Collection customCaseOperationList = new ArrayList();
	
	// not in checks for the case type , since this will be a list also
	protected Collection caseTypeNotInCheckList = new ArrayList();
	/**
	 * Counterpart of the not-in check list above, also empty by default.
	 */
	protected Collection caseTypeInCheckList = new ArrayList();
	
	// used for case search
	protected boolean caseDateCheck = false;
	
	// logging info from the loader
	protected String logInfo = null;

    // true if the operation in this case build composite was overridden by
    // the case composite
    private boolean overriddenOperation = false;
	
	// GETTERS AND SETTERS
	
	// getters and setters for caseTypeData
	public CaseTypeData getCaseTypeData() {
		return caseTypeData;
	}
	public void setCaseTypeData(CaseTypeData caseTypeData) {
		this.caseTypeData = caseTypeData;
	}

	// getters and setters for caseTypeRelations
	public Collection getCaseTypeRelations() { return caseTypeRelations; }
	/**
	 * Setters keep the passed collection itself, not a copy, and store null as given.
	 */
	public void setCaseTypeRelations(Collection caseTypeRelations) {
		this.caseTypeRelations = caseTypeRelations;
	}

	// getters and setters for caseTimestampConnections
	public Collection<CaseTimestampConnectionComposite> getCaseTimestampConnections() {
		return caseTimestampConnections;
	}
	public void setCaseTimestampConnections(Collection<CaseTimestampConnectionComposite> caseTimestampConnections) {
		this.caseTimestampConnections = caseTimestampConnections;
	}

	// getters and setters for caseOperationList and customCaseOperationList
	public Collection getCaseOperationList() {
		// Raw collections, so element types are not checked at compile time.
		return caseOperationList;
	}
	public void setCaseOperationList(Collection caseOperationList) {
		this.caseOperationList = caseOperationList;
	}
	public Collection getCustomCaseOperationList() {
		return customCaseOperationList;
	}
	public void setCustomCaseOperationList(Collection customCaseOperationList) {
		this.customCaseOperationList = customCaseOperationList;
	}

	// getters and setters for updateMethod
	public CaseMethodComposite getUpdateMethod() {
		// Returns the live object, so edits to it change this composite.
		return updateMethod;
	}
	public void setUpdateMethod(CaseMethodComposite updateMethod) {
		this.updateMethod = updateMethod;
	}

	// getters and setters for caseTypeNotInCheckList
	public Collection getCaseTypeNotInCheckList() {
		return caseTypeNotInCheckList;
	}
	public void setCaseTypeNotInCheckList(Collection caseTypeNotInCheckList) {
		this.caseTypeNotInCheckList = caseTypeNotInCheckList;
	}
	
	// getters and setters for caseTypeInCheckList
	public Collection getCaseTypeInCheckList() {
		return caseTypeInCheckList;
	}
	public void setCaseTypeInCheckList(Collection caseTypeInCheckList) {
		this.caseTypeInCheckList = caseTypeInCheckList;
	}
	
	// getters and setters for caseDateCheck
	public boolean isCaseDateCheck() {
		return caseDateCheck;
	}
	public void setCaseDateCheck(boolean caseDateCheck) {
		this.caseDateCheck = caseDateCheck;
	}
	
	// getters and setters for logInfo
	public String getLogInfo() {
		// Null until the loader sets it.
		return logInfo;
	}
	public void setLogInfo(String logInfo) {
		this.logInfo = logInfo;
	}

    /**
     * False unless set; hasOverriddenOperation reads the same flag.
     */
    public void setOverriddenOperation(boolean overriddenOperation) {
        this.overriddenOperation = overriddenOperation;
    }

    // true if the operation in this case build composite was overridden by
    // the case composite
    public boolean hasOverriddenOperation() {
        return this.overriddenOperation;
    }
}
