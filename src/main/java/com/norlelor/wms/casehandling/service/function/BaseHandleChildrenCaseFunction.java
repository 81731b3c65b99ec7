package com.norlelor.wms.casehandling.service.function;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.service.inner.InnerCaseHandlingService;

import java.util.List;

/**
 * Common case function to initiate child cases.
 */
public abstract class BaseHandleChildrenCaseFunction<T> extends BaseCaseFunction {

	/**
	 * Defaults to true. It selects handleChildInNewTransaction or a direct handleChild call for
	 * each child.
	 */
	private boolean handleChildrenInNewTX = true;
	@SuppressWarnings("unused")
	private InnerCaseHandlingService caseHandlingService;

	/**
	 * @return should return a list of children
	 * @throws all
	 *             exceptions
	 */
	public abstract List<T> getChildren(ErrandInfo caseData) throws Exception;

	/**
	 * Function should create and initiate the child items
	 * 
	 * @param child
	 * @throws all
	 *             exceptions
	 */
	public abstract void handleChild(T child) throws Exception;

	public void setHandleChildrenInNewTX(boolean handleChildrenInNewTX) {
		this.handleChildrenInNewTX = handleChildrenInNewTX;
	}

	public void setCaseHandlingService(InnerCaseHandlingService caseHandlingService) {
		this.caseHandlingService = caseHandlingService;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void process(ErrandInfo caseData, ErrandTimestampInfo initiatedByTimestamp) throws Exception {
		// getChildren must not return null. An exception from one child stops the loop, and the
		// remaining children are not handled.
		List<T> dataList = getChildren(caseData);

		for (T child : dataList) {
			if (this.handleChildrenInNewTX) {
				this.handleChildInNewTransaction(child);
			} else {
				this.handleChild(child);
			}
		}

	}

	private void handleChildInNewTransaction(T child) throws Exception {
		this.handleChild(child);
	}
}
