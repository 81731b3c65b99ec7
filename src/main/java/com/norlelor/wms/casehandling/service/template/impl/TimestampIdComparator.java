/*
 * Orders case timestamp connection data ascending by timestamp id; getDuplicateTimestamps relies
 * on it both to sort and to binary-search, so both steps share this ordering.
 */
package com.norlelor.wms.casehandling.service.template.impl;

import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;

import java.util.Comparator;

public class TimestampIdComparator implements Comparator<CaseTimestampConnectionData> {

	@Override
	public int compare(CaseTimestampConnectionData o1, CaseTimestampConnectionData o2) {
		int id1 = o1.getTimestampId();
		int id2 = o2.getTimestampId();
		return id1 - id2;
	}

}
