/*
 * Orders case timestamp connection composites ascending by their numeric timestamp order string,
 * breaking ties by whether each entry carries a template id.
 */
package com.norlelor.wms.casehandling.service.template.impl;

import com.norlelor.wms.casehandling.model.config.casebuild.CaseTimestampConnectionComposite;

import java.util.Comparator;

public class CaseTimestampOrderComparator implements Comparator<CaseTimestampConnectionComposite> {

	@Override
	public int compare(CaseTimestampConnectionComposite o1, CaseTimestampConnectionComposite o2) {
		int order1 = Integer.parseInt(o1.getCtcData().getTimestampOrder());
		int order2 = Integer.parseInt(o2.getCtcData().getTimestampOrder());
		// When orders tie, an entry with a template id sorts after one without.
		if (order1 == order2) {
			if (o1.getCtcData().getTemplateId() != null && o2.getCtcData().getTemplateId() == null) {
				return 1;
			} else if (o2.getCtcData().getTemplateId() != null && o1.getCtcData().getTemplateId() == null) {
				return -1;
			}
		}
		// Both or neither having a template id falls through here, giving 0 on a tie; e.g. orders
		// "3" and "5" give -2.
		return order1 - order2;
	}

}
