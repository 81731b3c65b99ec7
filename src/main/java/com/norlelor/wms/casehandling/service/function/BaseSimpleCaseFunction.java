package com.norlelor.wms.casehandling.service.function;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Simple case function to implement processing without need to know about the underlying data
 * structures.
 */
public abstract class BaseSimpleCaseFunction<T extends ErrandInfo> extends BaseCaseFunction<T> implements SimpleFunctionInterface<T> {
	/**
	 * Overwritten on every process call. The guards below compare against processingCaseData, so
	 * process must run before them.
	 */
	protected ErrandTimestampInfo initiatedByTimestamp;
	protected T processingCaseData;

	private Map<Long, T> processingCaseDataCache = new HashMap<Long, T>();

	public void process(ErrandInfo simpleCaseData, ErrandTimestampInfo timestampData) {
		this.initiatedByTimestamp = timestampData;
		this.processingCaseData = (T) simpleCaseData;
		this.process(this.processingCaseData);
	}

	public void setCaseOperationInfo(CaseOperationInfo coInfo) {
		this.coInfo = coInfo;
	}

	/**
	 * Gives the functions the means to create and link cases. Should not
	 * be called to modify the current processing case.
	 * 
	 * @param caseData
	 * @throws Exception
	 */
	protected void updateOrCreateCase(T caseData) throws Exception {
		// This is a reference comparison: a separately loaded copy of the same case is persisted.
		if (this.processingCaseData == caseData) {
			throw new RuntimeException("Not allowed to force update the processed casedata");
		} else {
			this.caseServiceHandler.persistErrand(caseData);
		}
	}

	/**
	 * Reads the complete case data for the given case id.
	 * 
	 * @param caseId
	 * @return the case data
	 */
	public abstract T getCaseDataAll(Long caseId);

	protected T getCaseData(Long caseId, T relatedCaseData) {
		// caseId must not be null. The processed case is refused, a case already linked is reused,
		// and links are always set in both directions.
		if (caseId.equals(this.processingCaseData.getId())) {
			throw new RuntimeException("Not allowed to re-read the processed casedata");
		} else {
			// check if the related case is already in context
			ErrandInfo relatedCase = relatedCaseData.getRelatedCase(caseId);
			if (relatedCase != null) {
				// update link
				relatedCase.addRelatedCase(relatedCaseData);
				relatedCaseData.addRelatedCase(relatedCase);
				return (T) relatedCase;
			} else {
				// read the case
				T caseData = this.getCaseDataAll(caseId);
				relatedCaseData.addRelatedCase(caseData);
				caseData.addRelatedCase(relatedCaseData);

				return caseData;
			}
		}

	}

	protected T getCaseData(Long caseId) {

		if (caseId.equals(this.processingCaseData.getId())) {
			throw new RuntimeException("Not allowed to re-read the processed casedata");
		} else {

			// The cache lives as long as the map and is never cleared here, so later calls return
			// the first object read for an id.
			T caseData = processingCaseDataCache.get(caseId);
			if (caseData == null) {
				caseData = this.getCaseDataAll(caseId);
				processingCaseDataCache.put(caseId, caseData);
			}

			return caseData;
		}

	}

	/**
	 * @param index
	 * @return the n:th parameter if it has a value associated to it (x=yyy), otherwise null
	 */
	public String getParameter(int index) {

		// Tokens are split on ':'. For "a=1:b:c=3", index 0 gives "a=1", 1 gives null and 3 gives
		// null. The whole token is returned, key included. Empty tokens are skipped, so for
		// "a=1::c=3" index 1 gives "c=3".
		if (this.coInfo != null && this.coInfo.getParameters() != null) {
			StringTokenizer st = new StringTokenizer(this.coInfo.getParameters(), ":");
			int count = -1;
			while (st.hasMoreElements()) {
				count++;
				String token = (String) st.nextElement();
				if (count == index) {
					if (token.contains("=")) {
						return token;
					} else {
						return null;
					}
				}
			}
		}

		return null;
	}

	public void setProcessingCaseDataCache(Map<Long, T> processingCaseDataCache) {
		this.processingCaseDataCache = processingCaseDataCache;
	}
}
