/*
 * A mutable holder pairing a proposed status id with the errand timestamp that proposed it. The
 * constructor sets both fields, and the setters may replace either one later; neither is checked
 * for null.
 */
package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;

public class CaseStatusInfo {

	private Integer proposedStatusId;
	private ErrandTimestampInfo initiatedByTimestamp;

	public CaseStatusInfo(Integer proposedStatusId, ErrandTimestampInfo initiatedByTimestamp) {
		this.proposedStatusId = proposedStatusId;
		this.initiatedByTimestamp = initiatedByTimestamp;
	}

	/**
	 * @return the proposedStatusId
	 */
	public Integer getProposedStatusId() {
		return proposedStatusId;
	}

	/**
	 * @param proposedStatusId the proposedStatusId to set
	 */
	public void setProposedStatusId(Integer proposedStatusId) {
		this.proposedStatusId = proposedStatusId;
	}

	/**
	 * @return the initiatedByTimestamp
	 */
	public ErrandTimestampInfo getInitiatedByTimestamp() {
		return initiatedByTimestamp;
	}

	/**
	 * @param initiatedByTimestamp the initiatedByTimestamp to set
	 */
	public void setInitiatedByTimestamp(ErrandTimestampInfo initiatedByTimestamp) {
		this.initiatedByTimestamp = initiatedByTimestamp;
	}

}
