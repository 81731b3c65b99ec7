/*
 * Orders case timestamp connection composites ascending by the timestamp id inside each
 * composite's connection data, e.g. ids 9 and 4 give a positive result, putting 4 first.
 */
package com.norlelor.wms.casehandling.service.template.impl;

import com.norlelor.wms.casehandling.model.config.casebuild.CaseTimestampConnectionComposite;

import java.util.Comparator;

public class CaseTimestampIdComparator implements Comparator<CaseTimestampConnectionComposite> {

	@Override
	public int compare(CaseTimestampConnectionComposite o1, CaseTimestampConnectionComposite o2) {
		int id1 = o1.getCtcData().getTimestampId();
		int id2 = o2.getCtcData().getTimestampId();
		return id1 - id2;
	}

}
