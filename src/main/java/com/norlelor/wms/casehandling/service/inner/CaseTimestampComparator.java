package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.wms.casehandling.ErrandTimestampList;
import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.service.config.CaseConfigHandler;
import com.norlelor.wms.casehandling.service.function.casehandling.data.TimestampData;
import com.norlelor.wms.casehandling.util.StringUtil;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;

/**
 * Order: overridden sort order, hidden first, parent before child, parent's group within a shared
 * parent, configured sort order, then sequence.
 */
public class CaseTimestampComparator implements Comparator<TimestampInfo>, Serializable {

	private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(CaseTimestampComparator.class);

	private static final int MAGIC_SORT_ORDER_NUMBER = 999;
	protected Integer caseTypeId;
	/**
	 * Not serialized, so it is null after deserialization until replaced.
	 */
	protected transient CaseConfigHandler caseConfigHandler;

	/**
	 * Must be set before sorting timestamps that have parents, because the parent lookups below
	 * run outside the try block.
	 */
	private ErrandTimestampList timestampList;

	public CaseTimestampComparator(Integer caseTypeId, CaseConfigHandler caseConfigHandler) {
		this.caseTypeId = caseTypeId;
		this.caseConfigHandler = caseConfigHandler;
	}

	public void setTimestampList(ErrandTimestampList timestampList) {
		this.timestampList = timestampList;
	}

	@Override
	public int compare(TimestampInfo t1, TimestampInfo t2) {

		if (t1 == t2) {
			return 0;
		}

		// The override is used only when both sides have one; -1 means no override.
		if (t1.getOverriddenSortOrder() != -1 && t2.getOverriddenSortOrder() != -1) {
			return t1.getOverriddenSortOrder() - t2.getOverriddenSortOrder();
		}

		Integer timestampId1 = t1.getTimestampId();
		Integer timestampId2 = t2.getTimestampId();
		
		// Hidden timestamps sort before visible ones.
		if (t1.isTimestampHidden() && !t2.isTimestampHidden()) {
			return -1;
		} else if (t2.isTimestampHidden() && !t1.isTimestampHidden()) {
			return 1;
		} else if (t1.isTimestampHidden() && t2.isTimestampHidden()) {
			// Two hidden timestamps are ordered by timestamp id when the ids differ or the
			// sequences match; otherwise they fall through to the rules below.
			if (!t1.getTimestampId().equals(t2.getTimestampId())
					// But if sequence of both timestamps are the same, return the one with least id first, (higher id is
					// higher sortorder)
					|| Objects.equals(t1.getSequence(), t2.getSequence())) {
				return timestampId1 - timestampId2;
			}
		}
		
		//If t1 is a child of t2, t2 is ordered first
		if(t1.getParentCaseTimestampId() != null && t1.getParentCaseTimestampId().equals(t2.getId())) {
			return 1;
		} 
		//If t2 is a child of t1, t1 is ordered first
		
		if(t2.getParentCaseTimestampId() != null && t2.getParentCaseTimestampId().equals(t1.getId())) {
			return -1;
		}
		//Find root timestamp for both parents and try to compare that instead...
		if(t1.getParentCaseTimestampId() != null && t2.getParentCaseTimestampId() != null 
				&& !t1.getParentCaseTimestampId().equals(t1.getId()) 
				&& !t2.getParentCaseTimestampId().equals(t1.getParentCaseTimestampId())) {
			// t1 is replaced by its parent only when the parent is found in the list.
			TimestampInfo parentTS = (TimestampInfo) timestampList.getTimestamp(t1.getParentCaseTimestampId());
			if(parentTS != null) {
				t1 = parentTS;
			}
		}
		
		if(t1.getParentCaseTimestampId() != null && t2.getParentCaseTimestampId() != null 
				&& !t2.getParentCaseTimestampId().equals(t2.getId()) 
				&& !t1.getParentCaseTimestampId().equals(t2.getParentCaseTimestampId())) {
			TimestampInfo parentTS = (TimestampInfo) timestampList.getTimestamp(t2.getParentCaseTimestampId());
			if(parentTS != null) {
				t2 = parentTS;
			}
		}
		
		//If they have the same parent - the one in the parent's group first, otherwise order them by id
		if(t1.getParentCaseTimestampId() != null && t2.getParentCaseTimestampId() != null 
				&& t1.getParentCaseTimestampId().equals(t2.getParentCaseTimestampId())) {

			TimestampInfo parentTS = (TimestampInfo) timestampList.getTimestamp(t1.getParentCaseTimestampId());
			
			// Within a shared parent, the child in the parent's group comes first; otherwise the
			// case timestamp ids decide.
			if (parentTS != null && t1.getGroupId() != null
					&& t2.getGroupId() != null
					&& t1.getGroupId().equals(parentTS.getGroupId())
					&& !t2.getGroupId().equals(parentTS.getGroupId())) {
				return -1;
			} else if (parentTS != null && t1.getGroupId() != null
					&& t2.getGroupId() != null
					&& t2.getGroupId().equals(parentTS.getGroupId())
					&& !t1.getGroupId().equals(parentTS.getGroupId())) {
				return 1;
			} 

			return  t1.getId().intValue() -  t2.getId().intValue();
		}
		
		try {

			Map<Integer, CaseTimestampConnectionData> ctcMap = caseConfigHandler.getCaseTimestamps(caseTypeId);
			CaseTimestampConnectionData ctcData1 = ctcMap.get(t1.getTimestampId());
			CaseTimestampConnectionData ctcData2 = ctcMap.get(t2.getTimestampId());

			int sortOrder1 = getSortOrder(ctcData1, timestampId1);
			int sortOrder2 = getSortOrder(ctcData2, timestampId2);
			// If the collection has more than one of the same timestamp
			// they should be sorted after sequence
			if (t1.getTimestampId().equals(t2.getTimestampId())) {
				
				if(Objects.equals(t1.getSequence(), t2.getSequence())) {
					return 0;
				} else {
					return t1.getSequence() - t2.getSequence();
				}
			} 
			// equal sort order: fall back to the timestamp id
			else if (sortOrder1 == sortOrder2) {
				return timestampId1 - timestampId2;
			} else {
				return sortOrder1 - sortOrder2;
			}

		} catch (Exception e) {
			LOGGER.error("FATAL error in comparator ", e);
			// Any failure, such as a missing config map, is logged and the timestamp ids decide.
			return timestampId1 - timestampId2;
		}

	}

	/**
	 * Falls back to id times 999 when the order is missing or unparsable. For example, id 3 with
	 * no order gives 2997, and an order of "10" gives 10.
	 */
	private int getSortOrder(CaseTimestampConnectionData ctcData, Integer timestampId) {

		// fallback when no order is configured for the timestamp
		int sortOrder = MAGIC_SORT_ORDER_NUMBER * timestampId;
		try {
			// it might be empty
			sortOrder = Integer.parseInt(ctcData.getTimestampOrder());
		} catch (Exception e) {
			// keep the fallback of timestamp id * MAGIC_SORT_ORDER_NUMBER
		}

		return sortOrder;
	}

	@Override
	public boolean equals(Object obj) {

		// A comparator is no TimestampData, so it equals only itself.
		if (!(this instanceof TimestampData) || !(obj instanceof TimestampData)) {
			return this == obj;
		}
		TimestampData t1 = (TimestampData) this;
		TimestampData t2 = (TimestampData) obj;

		String id1 = t1.getCaseTimestampId();
		String id2 = t2.getCaseTimestampId();

		// A blank id, or one starting with "-1", is replaced by timestampId#sequence. For example,
		// id 12 with sequence 2 gives "12#2".
		if (StringUtil.isBlank(id1) || id1.startsWith("-1")) {
			id1 = t1.getTimestampId() + "#" + t1.getSequence();
		}
		if (StringUtil.isBlank(id2) || id2.startsWith("-1")) {
			id2 = t2.getTimestampId() + "#" + t2.getSequence();
		}

		return id1.equals(id2);

	}
}
