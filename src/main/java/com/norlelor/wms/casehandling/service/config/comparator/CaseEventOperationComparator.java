package com.norlelor.wms.casehandling.service.config.comparator;

import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator class used to sort CaseEventOperationData objects
 * 
 */
public class CaseEventOperationComparator implements Comparator<CaseEventOperationData>, Serializable {

	/**
	 * Compares two operations by ExecutionOrder field.
	 */
	@Override
	public int compare(CaseEventOperationData e1, CaseEventOperationData e2) {
		// Execution order is held as text but compared as a number, so "2" sorts before "10". A
		// null, empty or non-integer value makes parseInt throw NumberFormatException.
		int order1 = Integer.parseInt(e1.getExecutionOrder());
		int order2 = Integer.parseInt(e2.getExecutionOrder());
		return order1 - order2;
	}

}
