package com.norlelor.wms.casehandling.service.function;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;

/**
 * Interface to a case function.
 */
public interface CaseFunction extends CaseOperation {

	/**
	 * Takes the same caseData and initiating timestamp that are documented on process and
	 * postProcess.
	 */
	boolean preProcess(ErrandInfo caseData, ErrandTimestampInfo initiatedByTimestamp) throws Exception;

	/**
	 * @param caseData
	 *            the data handles
	 * @param initiatedByTimestamp
	 *            reference to the timestamop in caseData that initiated this method
	 */
	void postProcess(ErrandInfo caseData, ErrandTimestampInfo initiatedByTimestamp) throws Exception;

	/**
	 * @param caseData
	 *            the data handles
	 * @param initiatedByTimestamp
	 *            reference to the timestamop in caseData that initiated this method
	 * @throws Exception
	 *             thrown if anything goes wrong in this or child process functions. Triggers a
	 *             state revert.
	 */
	void process(ErrandInfo caseData, ErrandTimestampInfo initiatedByTimestamp) throws Exception;

	/**
	 * @return true if an exception thrown by process shall restore the state of the case. However,
	 *         some exceptions always restores the state, even if this is false.
	 */
	boolean doFailOnError();

}
