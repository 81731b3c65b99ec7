/*
 * Orders case timestamp connection data ascending by numeric timestamp order string; unlike
 * CaseTimestampOrderComparator it has no template-id tie-break, so equal orders compare as 0.
 */
package com.norlelor.wms.casehandling.service.template.impl;

import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;

import java.util.Comparator;

public class TemplateTimestampOrderComparator implements Comparator<CaseTimestampConnectionData> {

	@Override
	public int compare(CaseTimestampConnectionData o1, CaseTimestampConnectionData o2) {
		int order1 = Integer.parseInt(o1.getTimestampOrder());
		int order2 = Integer.parseInt(o2.getTimestampOrder());
		return order1 - order2;
	}

}
