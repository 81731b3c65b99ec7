package com.norlelor.utility.model;

/**
 * Stand-in for the misc data entry of the maker's domain library (not served by any registry): a
 * typed value belonging to a case.
 */
public class ErrandMiscData {

	private Long id;
	private Long caseId;
	private Long typeId;
	private String value;
	private String type;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public Long getTypeId() {
		return typeId;
	}

	public void setTypeId(Long typeId) {
		this.typeId = typeId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setType(String type) {
		this.type = type;
	}
}
