/*
 * Orders case event operations ascending by numeric case operation id; the id string is parsed on
 * every comparison, so a non-numeric id throws NumberFormatException.
 */
package com.norlelor.wms.casehandling.service.template.impl;

import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;

import java.util.Comparator;

public class CaseOperationIdComparator implements Comparator<CaseEventOperationData> {

	@Override
	public int compare(CaseEventOperationData o1, CaseEventOperationData o2) {
		int id1 = Integer.parseInt(o1.getCaseOperationId());
		int id2 = Integer.parseInt(o2.getCaseOperationId());
		return id1 - id2;
	}

}
