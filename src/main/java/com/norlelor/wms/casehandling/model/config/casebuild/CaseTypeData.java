/*
 * Plain serializable holder for one case type's identity and settings: id, names, descriptive
 * text, type codes, parent id, work order links, utility type group and case handling version. The
 * string fields start as empty strings while the number fields start as null. A freshly built
 * object therefore returns "" for name, information, short name, url and work order code, but null
 * for every id and numeric code.
 */
package com.norlelor.wms.casehandling.model.config.casebuild;

import java.io.Serializable;

public class CaseTypeData implements Serializable {
	
	// attributes
	
	private Integer caseTypeId = null;
	
	/**
	 * The empty default means getName returns null only after setName(null); information,
	 * shortName, url and workOrderCode follow the same rule.
	 */
	private String name = ""; // the caseType name
	
	private String information = ""; // the caseType information
	
	private String shortName = "";
	
	private Integer externalType;
	private Integer typeOfCase;
	
	private String url = "";
	private Integer parentCaseTypeId;
	
	/**
	 * Unlike the other ids, this one is a Long.
	 */
	private Long workOrderGroupId;
	private String workOrderCode = "";

	// which utilityTypeGroup this case is related to
	private Integer utilityTypeGroup;

	// the case handling version
	private Integer caseHandlingVersion;

	// accessors
	public Integer getCacheId() {
		// Returns the case type id itself, so the cache id and the case type id are always equal
		// and both are null until setCaseTypeId is called.
		return caseTypeId;
	}
	
	public Integer getCaseTypeId() {
		return caseTypeId;
	}
	public void setCaseTypeId(Integer caseTypeId) {
		this.caseTypeId = caseTypeId;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getInformation() {
		return information;
	}
	public void setInformation(String information) {
		this.information = information;
	}
	
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public Integer getExternalType() {
		return externalType;
	}
	public void setExternalType(Integer externalType) {
		this.externalType = externalType;
	}
	public Integer getTypeOfCase() {
		return typeOfCase;
	}
	public void setTypeOfCase(Integer typeOfCase) {
		this.typeOfCase = typeOfCase;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Integer getParentCaseTypeId() {
		return parentCaseTypeId;
	}
	public void setParentCaseTypeId(Integer parentCaseTypeId) {
		this.parentCaseTypeId = parentCaseTypeId;
	}
	
	public Long getWorkOrderGroupId() {
		return workOrderGroupId;
	}
	public void setWorkOrderGroupId(Long workOrderGroupId) {
		this.workOrderGroupId = workOrderGroupId;
	}
	public String getWorkOrderCode() {
		return workOrderCode;
	}
	public void setWorkOrderCode(String workOrderCode) {
		this.workOrderCode = workOrderCode;
	}

	/**
	 * @return the utilityTypeGroup
	 */
	public Integer getUtilityTypeGroup() {
		return utilityTypeGroup;
	}

	/**
	 * @param utilityTypeGroup the utilityTypeGroup to set
	 */
	public void setUtilityTypeGroup(Integer utilityTypeGroup) {
		this.utilityTypeGroup = utilityTypeGroup;
	}

	/**
	 * @return the caseHandlingVersion
	 */
	public Integer getCaseHandlingVersion() {
		return caseHandlingVersion;
	}

	/**
	 * @param caseHandlingVersion the caseHandlingVersion to set
	 */
	public void setCaseHandlingVersion(Integer caseHandlingVersion) {
		this.caseHandlingVersion = caseHandlingVersion;
	}

	
}
