package com.norlelor.utility.model.districtheating;

/**
 * Stand-in for the changeable district heating meter of the maker's domain library (not served by
 * any registry): the plain meter that a cleaned errand holds.
 */
public class ChangeableDistrictHeatingMeter extends DistrictHeatingMeter {

	public ChangeableDistrictHeatingMeter() {
	}
}
