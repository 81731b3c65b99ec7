package com.norlelor.utility.model.electricity;

import com.norlelor.utility.model.ServiceDeliveryPoint;

/**
 * Stand-in for the electricity delivery point of the maker's domain library (not served by any
 * registry).
 */
public class ElectricityServiceDeliveryPoint<M extends ElectricityMeter> extends ServiceDeliveryPoint<M> {

	public ElectricityServiceDeliveryPoint() {
	}
}
