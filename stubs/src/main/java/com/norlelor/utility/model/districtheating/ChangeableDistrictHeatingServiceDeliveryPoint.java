package com.norlelor.utility.model.districtheating;

/**
 * Stand-in for the changeable district heating delivery point of the maker's domain library (not
 * served by any registry): the plain delivery point that a cleaned errand holds.
 */
public class ChangeableDistrictHeatingServiceDeliveryPoint extends DistrictHeatingServiceDeliveryPoint {

	public ChangeableDistrictHeatingServiceDeliveryPoint() {
	}
}
