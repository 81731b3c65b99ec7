package com.norlelor.utility.model.electricity;

/**
 * Stand-in for the changeable electricity meter of the maker's domain library (not served by any
 * registry): the plain meter that a cleaned errand holds.
 */
public class ChangeableElectricityMeter extends ElectricityMeter {

	public ChangeableElectricityMeter() {
	}
}
