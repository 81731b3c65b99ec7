package com.norlelor.utility.model;

/**
 * Stand-in for the utility types of the maker's domain library (not served by any registry). The
 * ids cannot be derived from the project; the plainest are used: ELECTRICITY = 1,
 * DISTRICT_HEATING = 2.
 */
public enum UtilityType {
	ELECTRICITY(1), DISTRICT_HEATING(2);

	private final int id;

	private UtilityType(int id) {
		this.id = id;
	}

	/**
	 * The type with the id, or null for an unknown id.
	 */
	public static UtilityType getUtilityTypeById(int id) {
		for (UtilityType utilityType : values()) {
			if (utilityType.id == id) {
				return utilityType;
			}
		}
		return null;
	}
}
