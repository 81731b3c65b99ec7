package com.norlelor.utility.model.districtheating;

import com.norlelor.utility.model.asset.Meter;

/**
 * Stand-in for the district heating meter of the maker's domain library (not served by any
 * registry).
 */
public class DistrictHeatingMeter extends Meter {

	private DistrictHeatingServiceDeliveryPoint serviceDeliveryPoint;

	public DistrictHeatingMeter() {
	}

	public DistrictHeatingServiceDeliveryPoint getServiceDeliveryPoint() {
		return serviceDeliveryPoint;
	}

	public void setServiceDeliveryPoint(DistrictHeatingServiceDeliveryPoint serviceDeliveryPoint) {
		this.serviceDeliveryPoint = serviceDeliveryPoint;
	}
}
