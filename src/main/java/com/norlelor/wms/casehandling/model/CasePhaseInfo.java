/*
 * Carries one case through a processing phase: the phase, the case id taken from the ErrandInfo,
 * the ErrandInfo itself as payload, who started the phase and any exception raised. Every
 * constructor reads the id from the ErrandInfo, so that argument must not be null.
 * getExceptionCasePhaseInfo builds a full instance and attaches two GUI directions, one for
 * success and one for failure, both telling the GUI to unlock and refresh.
 */
package com.norlelor.wms.casehandling.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CasePhaseInfo implements Serializable {

	private Phase phase;

	private Long caseId;

	private Object payload;

	private Integer initiatedByTimestampTypeId;

    private Long initiatedByErrandTimestampTypeId;

	private Throwable exception;

	private String userName;

    private List<PhaseMiscData> phaseMiscDataList;

	/**
	 * Each phase holds a numeric timestamp id that getTimestampId returns; UPDATE holds -1.
	 */
	public static enum Phase {
        // TODO get timestamptypeids from values
        CREATE(900000),
		GATHER(900010),
        INITIALIZE(900020),
        ACTIVATE(900030),
        ROLLBACK(900040),
        FINALIZE(900050),
        EXCEPTION(900060),
        UPDATE(-1);

		private int timestampId;

		private Phase(int timestampId) {
			this.timestampId = timestampId;
		}

		public int getTimestampId() {
			return timestampId;
		}

	}

	public static CasePhaseInfo getExceptionCasePhaseInfo(ErrandInfo errandInfo, Phase phase,
							Integer initiatedByTimestampTypeId, Throwable exception,
							String userName, Long initiatedByErrandTimestampTypeId) {
		CasePhaseInfo casePhaseInfo = new CasePhaseInfo(errandInfo, phase, initiatedByTimestampTypeId,
								exception, userName, initiatedByErrandTimestampTypeId);
		// The OK entry is added before the FAILED one, so the list holds them in that order.
		casePhaseInfo.addPhaseMiscData(new GUIPhaseMiscData(GUIPhaseMiscData.PhaseStatus.OK,
								GUIPhaseMiscData.GUIAction.UNLOCK_AND_REFRESH));
		casePhaseInfo.addPhaseMiscData(new GUIPhaseMiscData(GUIPhaseMiscData.PhaseStatus.FAILED,
								GUIPhaseMiscData.GUIAction.UNLOCK_AND_REFRESH));

		return casePhaseInfo;
	}

	public CasePhaseInfo(ErrandInfo errandInfo, Phase phase,
						 Integer initiatedByTimestampTypeId, Throwable exception,
						 String userName, Long initiatedByErrandTimestampTypeId) {
		this.phase = phase;
		this.caseId = errandInfo.getId();
		this.payload = errandInfo;
		this.initiatedByTimestampTypeId = initiatedByTimestampTypeId;
		this.exception = exception;
		this.userName = userName;
        this.initiatedByErrandTimestampTypeId = initiatedByErrandTimestampTypeId;
	}

	/**
	 * The shorter constructors leave the initiating ids and the exception null; this one also
	 * leaves the user name null.
	 */
	public CasePhaseInfo(ErrandInfo errandInfo, Phase phase) {
		this.phase = phase;
		this.payload = errandInfo;
		this.caseId = errandInfo.getId();
	}

    public CasePhaseInfo(ErrandInfo errandInfo, Phase phase, String userName) {
        this.phase = phase;
        this.payload = errandInfo;
        this.userName = userName;
        this.caseId = errandInfo.getId();
    }

	public Phase getPhase() {
		return phase;
	}

	public void setPhase(Phase phase) {
		this.phase = phase;
	}

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public Integer getInitiatedByTimestampTypeId() {
		return initiatedByTimestampTypeId;
	}

	public void setInitiatedByTimestampTypeId(Integer initiatedByTimestampTypeId) {
		this.initiatedByTimestampTypeId = initiatedByTimestampTypeId;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Long getInitiatedByErrandTimestampTypeId() {
		return initiatedByErrandTimestampTypeId;
	}

	public void setInitiatedByErrandTimestampTypeId(Long initiatedByErrandTimestampTypeId) {
		this.initiatedByErrandTimestampTypeId = initiatedByErrandTimestampTypeId;
	}

	/**
	 * Returns null until addPhaseMiscData has been called at least once.
	 */
	public List<PhaseMiscData> getPhaseMiscDataList() {
		return phaseMiscDataList;
	}

	public void addPhaseMiscData(PhaseMiscData phaseMiscData) {
		// The list is created lazily on the first add, so instances without GUI data carry no
		// list.
		if (phaseMiscDataList == null) {
			phaseMiscDataList = new ArrayList<>();
		}

        this.phaseMiscDataList.add(phaseMiscData);
	}
}
