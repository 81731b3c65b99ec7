package com.norlelor.utility.model.asset;

import com.norlelor.utility.model.UtilityObjectType;

/**
 * Stand-in for the device asset of the maker's domain library (not served by any registry): a
 * device such as a sensor, fitted to a meter or a delivery point.
 */
public class DeviceAsset {

	protected UtilityObjectType.DeviceType deviceType;
	protected UtilityObjectType.DeviceType parentType;
	protected String parentCode;

	public DeviceAsset() {
	}

	public UtilityObjectType.DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(UtilityObjectType.DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public UtilityObjectType.DeviceType getParentType() {
		return parentType;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}
}
