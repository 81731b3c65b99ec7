package com.norlelor.wms.casehandling.util;

import com.norlelor.utility.model.ChangeItem;
import com.norlelor.utility.model.ChangeSet;
import com.norlelor.utility.model.Reading;
import com.norlelor.utility.model.ServiceDeliveryPoint;
import com.norlelor.utility.model.asset.DeviceAsset;
import com.norlelor.utility.model.asset.Meter;
import com.norlelor.utility.model.customer.Customer;
import com.norlelor.wms.casehandling.model.ErrandCustomerInfo;
import com.norlelor.wms.casehandling.model.ErrandDeviceAssetInfo;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandMeterReadingInfo;
import com.norlelor.wms.casehandling.model.base.ErrandMeter;
import com.norlelor.wms.casehandling.model.base.ErrandServiceDeliveryPoint;
import com.norlelor.wms.casehandling.model.districtheating.DistrictHeatingErrandMeterInfo;
import com.norlelor.wms.casehandling.model.districtheating.DistrictHeatingErrandServiceDeliveryPointInfo;
import com.norlelor.wms.casehandling.model.electricity.ElectricityErrandMeterInfo;
import com.norlelor.wms.casehandling.model.electricity.ElectricityErrandServiceDeliveryPoint;

/**
 * Makes sure related change data of an errand is loaded before it is used. Every getChange result
 * here is discarded; only the call itself matters.
 */
public class LazyLoadUtil {

	public static <T> T load(Class<T> clazz) {
		return null;
	}

	/**
	 * Takes the change list for clazz and, for each item, loads related change data chosen by the
	 * runtime type of the item's from value. The order is service delivery point, meter, customer,
	 * meter values, device assets.
	 */
	public static <T> void loadChange(Class<T> clazz, ErrandInfo errandInfo) {
		ChangeSet<ChangeItem<T>> errandChanges = errandInfo.getChangeList(clazz);

		loadServiceDeliveryPoint(errandInfo, errandChanges);
		loadMeter(errandInfo, errandChanges);
		loadCustomer(errandInfo, errandChanges);
		loadMeterValues(errandInfo, errandChanges);
		loadDeviceAssets(errandInfo, errandChanges);
	}

	private static <T> void loadDeviceAssets(ErrandInfo errandInfo, ChangeSet<ChangeItem<T>> errandChanges) {
		for (ChangeItem<T> errandChange : errandChanges) {
			// Items without a from value are skipped here.
			if (errandChange.getFrom() != null && DeviceAsset.class.isAssignableFrom(errandChange.getFrom().getClass())) {
				errandInfo.getChange(ErrandDeviceAssetInfo.class);
				errandInfo.getChange(DeviceAsset.class);
			}
		}
	}

	private static <T> void loadMeterValues(ErrandInfo errandInfo, ChangeSet<ChangeItem<T>> errandChanges) {
		for (ChangeItem<T> errandChange : errandChanges) {
			if (Reading.class.isAssignableFrom(errandChange.getFrom().getClass())) {
				// This is just meant to make sure that the reading is correctly
				// loaded
				errandInfo.getChange(ErrandMeterReadingInfo.class);
										
				errandInfo.getChange(Reading.class);
			}
		}
	}

	private static <T> void loadCustomer(ErrandInfo errandInfo, ChangeSet<ChangeItem<T>> errandChanges) {
		for (ChangeItem<T> errandChange : errandChanges) {
			if (Customer.class.isAssignableFrom(errandChange.getFrom().getClass())) {
				// The customer and its errand customer info are loaded together.
				errandInfo.getChange(Customer.class);
				errandInfo.getChange(ErrandCustomerInfo.class);
			}
		}
	}

	private static <T> void loadMeter(ErrandInfo errandInfo, ChangeSet<ChangeItem<T>> errandChanges) {
		for (ChangeItem<T> errandChange : errandChanges) {

			// The electricity and district heating checks exclude each other.
			if (ElectricityErrandMeterInfo.class.isAssignableFrom(errandChange.getFrom().getClass())) {

				// This is just meant to make sure that the meter is correctly
				// loaded
				errandInfo.getChange(ElectricityErrandMeterInfo.class);

			} else if (DistrictHeatingErrandMeterInfo.class.isAssignableFrom(errandChange.getFrom().getClass())) {

				// This is just meant to make sure that the meter is correctly
				// loaded
				errandInfo.getChange(DistrictHeatingErrandMeterInfo.class);
			}

			// This check is separate from the ones above, so one item can load both a specific
			// meter info and the general meter data.
			if (ErrandMeter.class.isAssignableFrom(errandChange.getFrom().getClass())) {
				// This is just meant to make sure that the meter is correctly
				// loaded
				errandInfo.getChange(ErrandMeter.class);

				errandInfo.getChange(Meter.class);
			}
		}
	}

	private static <T> void loadServiceDeliveryPoint(ErrandInfo errandInfo, ChangeSet<ChangeItem<T>> errandChanges) {
		for (ChangeItem<T> errandChange : errandChanges) {
			if (ElectricityErrandServiceDeliveryPoint.class.isAssignableFrom(errandChange.getFrom().getClass())) {

				// This is just meant to make sure that the service delivery
				// point is correctly loaded
				errandInfo.getChange(ElectricityErrandServiceDeliveryPoint.class);

			} else if (DistrictHeatingErrandServiceDeliveryPointInfo.class.isAssignableFrom(errandChange.getFrom().getClass())) {

				// This is just meant to make sure that the service delivery
				// point is correctly loaded
				errandInfo.getChange(DistrictHeatingErrandServiceDeliveryPointInfo.class);
			}

			// This check is separate from the ones above, so one item can load both specific and
			// general service delivery point data.
			if (ServiceDeliveryPoint.class.isAssignableFrom(errandChange.getFrom().getClass())) {

				// This is just meant to make sure that the service delivery
				// point is correctly loaded
				errandInfo.getChange(ErrandServiceDeliveryPoint.class);

				errandInfo.getChange(ServiceDeliveryPoint.class);
			}

		}
	}

}
