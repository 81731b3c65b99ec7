package com.norlelor.utility.model.districtheating;

import com.norlelor.utility.model.ServiceDeliveryPoint;

/**
 * Stand-in for the district heating delivery point of the maker's domain library (not served by
 * any registry).
 */
public class DistrictHeatingServiceDeliveryPoint extends ServiceDeliveryPoint<DistrictHeatingMeter> {

	public DistrictHeatingServiceDeliveryPoint() {
	}
}
