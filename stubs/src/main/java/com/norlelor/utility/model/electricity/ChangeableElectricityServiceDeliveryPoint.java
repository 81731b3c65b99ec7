package com.norlelor.utility.model.electricity;

/**
 * Stand-in for the changeable electricity delivery point of the maker's domain library (not
 * served by any registry): the plain delivery point that a cleaned errand holds.
 */
public class ChangeableElectricityServiceDeliveryPoint extends ElectricityServiceDeliveryPoint<ElectricityMeter> {

	public ChangeableElectricityServiceDeliveryPoint() {
	}
}
