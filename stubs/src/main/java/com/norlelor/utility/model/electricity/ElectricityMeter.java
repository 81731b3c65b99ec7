package com.norlelor.utility.model.electricity;

import com.norlelor.utility.model.asset.Meter;

/**
 * Stand-in for the electricity meter of the maker's domain library (not served by any registry).
 */
public class ElectricityMeter extends Meter {

	private ElectricityServiceDeliveryPoint serviceDeliveryPoint;

	public ElectricityMeter() {
	}

	public ElectricityServiceDeliveryPoint getServiceDeliveryPoint() {
		return serviceDeliveryPoint;
	}

	public void setServiceDeliveryPoint(ElectricityServiceDeliveryPoint serviceDeliveryPoint) {
		this.serviceDeliveryPoint = serviceDeliveryPoint;
	}
}
