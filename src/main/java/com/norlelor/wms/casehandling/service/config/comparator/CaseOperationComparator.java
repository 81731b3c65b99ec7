/*
 * Orders CaseOperation objects by the run order in their operation info, falling back to sub run
 * order only when run orders tie.
 */
package com.norlelor.wms.casehandling.service.config.comparator;

import com.norlelor.wms.casehandling.model.config.CaseOperation;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator class used to sort CaseOperation objects by run order and sub run order
 * 
 */
public class CaseOperationComparator implements Comparator<CaseOperation>, Serializable {

	@Override
	public int compare(CaseOperation o1, CaseOperation o2) {
		int order1 = o1.getCaseOperationInfo().getRunOrder();
		int order2 = o2.getCaseOperationInfo().getRunOrder();
		// For example, run orders 2 and 2 with sub run orders 3 and 1 give 2, so o2 sorts first.
		if (order1 == order2) {
			int subOrder1 = o1.getCaseOperationInfo().getSubRunOrder();
			int subOrder2 = o2.getCaseOperationInfo().getSubRunOrder();
			return subOrder1 - subOrder2;
		}
		return order1 - order2;
	}

}
