package com.norlelor.utility.model.asset;

import com.norlelor.utility.model.UtilityObjectType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the end device of the maker's domain library (not served by any registry): a device
 * that other equipment is fitted to. Its subclasses name the device type.
 */
public abstract class EndDeviceAsset implements UtilityObjectType {

	/**
	 * Hides UtilityObjectType.Type from subclasses, which use the name Type for their own.
	 */
	private enum Type {
	}

	private List<DeviceAsset> meterEquipments = new ArrayList<DeviceAsset>();

	public UtilityObjectType.Type getObjectType() {
		return UtilityObjectType.Type.END_DEVICE_ASSET;
	}

	/**
	 * The live list of the equipment fitted to this device.
	 */
	public List<DeviceAsset> getMeterEquipments() {
		return meterEquipments;
	}

	public void addMeterEquipment(DeviceAsset deviceAsset) {
		meterEquipments.add(deviceAsset);
	}
}
