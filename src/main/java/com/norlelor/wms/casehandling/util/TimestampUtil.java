/*
 * Predicates on an errand timestamp: whether its date is set, and whether it is persisted.
 */
package com.norlelor.wms.casehandling.util;

import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;

public class TimestampUtil {

	public static boolean isTimestampSet(ErrandTimestampInfo timestampInfo) {

		return (timestampInfo != null && timestampInfo.getTimestampDate() != null);

	}

	/**
	 * Returns true when the id is null, when the caller forces it, or when the id matches a
	 * negative placeholder.
	 */
	public static boolean isTimestampNotPersisted(ErrandTimestampInfo timestampInfo, boolean isIdNotPersisted) {

		if (timestampInfo != null) {
			Long id = timestampInfo.getId();
			Integer timestampId = timestampInfo.getTimestampId();

			if (id == null || isIdNotPersisted) {
				return true;
			}

			if (id < 0) {
				// For timestampId 5 the text is "-15", so an id of -15 counts as not persisted.
				String newId = "-1" + timestampId;
				if (newId.equals(id.toString())) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean isTimestampPersisted(ErrandTimestampInfo timestampInfo, boolean isIdNotPersisted) {
		return !isTimestampNotPersisted(timestampInfo, isIdNotPersisted);
	}

}
