/*
 * Orders CaseOperationComposite objects by their function base's execution order, which is held as
 * a string and parsed to an int.
 */
package com.norlelor.wms.casehandling.service.config.comparator;

import com.norlelor.wms.casehandling.service.config.CaseOperationComposite;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator class used to sort CaseOperationComposite objects by execution order
 * 
 */
public class CaseOperationCompositeComparator implements Comparator<CaseOperationComposite>, Serializable {

	@Override
	public int compare(CaseOperationComposite o1, CaseOperationComposite o2) {
		// The order strings "3" and "10" compare as the numbers 3 and 10, not as text. A null or
		// non-numeric string makes parseInt throw NumberFormatException.
		int order1 = Integer.parseInt(o1.getFunctionBase().getExecutionOrder());
		int order2 = Integer.parseInt(o2.getFunctionBase().getExecutionOrder());
		return order1 - order2;
	}

}
