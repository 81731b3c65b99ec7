package com.norlelor.utility.model;

/**
 * Stand-in for the object kind interface of the maker's domain library (not served by any
 * registry). Only the device types that the project names are declared.
 */
public interface UtilityObjectType {

	enum Type {
		SERVICE_DELIVERY_POINT, END_DEVICE_ASSET
	}

	enum DeviceType {
		METER, TEMPERATURE_SENSOR, FLOW_METER
	}

	DeviceType getDeviceType();

	Type getObjectType();
}
