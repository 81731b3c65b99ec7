package com.norlelor.wms.casehandling.service.dao.function;

import com.norlelor.utility.model.asset.Meter;
import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ErrandRegisterInfo;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.model.districtheating.DistrictHeatingErrandMeterInfo;
import com.norlelor.wms.casehandling.model.electricity.ElectricityErrandMeterInfo;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.model.util.DataCarrierUtil;
import com.norlelor.wms.casehandling.service.dao.inner.sql.InsertUpdater;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class sync capacity and capacity_decimal attributes for ERRAND_COUNTERINFO table.
 * <p/>
 * Also sets the meter function id and the parent meter id on the register.
 *
 */
public class ExtendedMeterRegisterAttributeSync implements ExtendedPersistenceFunction {

	/**
	 * Capacity values of meters, keyed by carrier list name and meter number.
	 */
	private Map<String, MeterRegisterSync> meterRegisterSyncMap = new HashMap<String, MeterRegisterSync>();

	/**
	 * Holds capacity values of a meter loaded before its registers.
	 */
	class MeterRegisterSync {
		/**
		 * Stays null until the first meter with this key is stored, so a non-null value marks the
		 * entry as filled.
		 */
		Meter meterInfo;
		int capacity;
		int capacityDecimal;
		int constant;
	}

	/**
	 * Selects the original set or the change set.
	 */
	private enum CarrierList {
		/**
		 * The constant name is used as a key prefix, so the original and change sets keep separate
		 * entries for the same meter number.
		 */
		ORIGINAL, CHANGE;
	}

	/**
	 * Syncs capacity values between meters and registers during the load phase.
	 */
	@Override
	public void load(int beforeChange, DataCarrier dataCarrier, ResultSet resultSet) throws SQLException {
		// Acts only when errand info is present and the carrier's base class is the same as, or a
		// supertype of, the district heating meter class or the register class.
		if (dataCarrier.getErrandInfo() != null && (dataCarrier.getBaseClass().isAssignableFrom(DistrictHeatingErrandMeterInfo.class) || dataCarrier.getBaseClass().isAssignableFrom(ErrandRegisterInfo.class))) {
			//instance of errand info holder from data carrier object
			ErrandInfoHolder errandInfo = (ErrandInfoHolder) dataCarrier.getErrandInfo();
			// A value of 1 fills the original set. Any other value fills the change set.
			if (beforeChange == 1) {
				populateBetweenRegisterMeter(dataCarrier, resultSet, errandInfo, CarrierList.ORIGINAL);
			} else {
				preventDataCarrierForRemoveWhenItsActuallyChange(dataCarrier);
				populateBetweenRegisterMeter(dataCarrier, resultSet, errandInfo, CarrierList.CHANGE);
			}
		}
	}

	/**
	 * Currently does nothing.
	 *
	 * @param dataCarrier data carrier object.
	 */
	private void preventDataCarrierForRemoveWhenItsActuallyChange(DataCarrier dataCarrier) {

	}

	/**
	 * Populate capacity and capacity decimal from one entity to another.
	 *
	 * @param dataCarrier data carrier object.
	 * @param resultSet   result set object.
	 * @param errandInfo  errand info holder
	 * @param change      enum decison for original set ot change set in errand info holder
	 * @throws SQLException in the case about SQL problem.
	 */
	private void populateBetweenRegisterMeter(DataCarrier dataCarrier, ResultSet resultSet, ErrandInfoHolder errandInfo, CarrierList change) throws SQLException {
		//get list from carrier based on the selected set
		List<ErrandInfoData> errandInfoDataList = getListFromCarrier(dataCarrier, change);

		for (ErrandInfoData errandInfoData : errandInfoDataList) {
			//meter entity: look for sibling registers
			if (errandInfoData instanceof Meter) {
				Meter meterInfo = (Meter) errandInfoData;
				// The register carrier is looked up in the holder by the register class. It is
				// null when no register carrier is present yet, so the meter values are stored for
				// registers that load later.
				DataCarrier carrier = errandInfo.getDataCarriers().get(ErrandRegisterInfo.class);
				//no register carrier yet: remember the meter's capacity for later registers
				if (carrier == null) {
					// Values are stored only the first time a meter number is seen in a set. A
					// later meter with the same number leaves them as they are.
					MeterRegisterSync meterRegister = getSyncMeter(meterInfo, change, true);
					if (meterRegister.meterInfo == null) {
						// Capacity is read from the current result set row, not from the meter
						// object.
						meterRegister.capacity = resultSet.getInt("CAPACITY");
						meterRegister.capacityDecimal = resultSet.getInt("CAPACITY_DECIMAL");
						meterRegister.meterInfo = meterInfo;
						return;
					}
				} else {
					List<ErrandRegisterInfo> errandRegisterInfoList = getListFromCarrier(carrier, change);
					for (ErrandRegisterInfo errandRegisterInfo : errandRegisterInfoList) {
						// The register's meter number must not be null, or equals throws.
						if (errandRegisterInfo.getMeterNo().equals(meterInfo.getMeterNo())) {
							//only registers with the same manipulation type as the meter are bound to it
							if (errandRegisterInfo.getManipulationType() == ((ManipulationType)errandInfoData).getManipulationType()) {
								// Binding the meter as parent is what persist later uses to find
								// the parent id.
								errandRegisterInfo.addParent(errandInfoData);
								errandRegisterInfo.setCapacity(resultSet.getInt("CAPACITY"));
								errandRegisterInfo.setCapacityDecimal(resultSet.getInt("CAPACITY_DECIMAL"));
							}
						}
					}
				}
			} else if (errandInfoData instanceof ErrandRegisterInfo) {
				//register entity: take capacity from the remembered matching meter
				ErrandRegisterInfo errandRegisterInfo = (ErrandRegisterInfo) errandInfoData;
				// Reads the meters the holder already has, without triggering a lazy load.
				List<DistrictHeatingErrandMeterInfo> meterInfoList = getListFormErrandInfoNoLazyLoading(DistrictHeatingErrandMeterInfo.class, errandInfo, change);
				for (DistrictHeatingErrandMeterInfo meterInfo : meterInfoList) {
					if (meterInfo.getMeterNo().equals(errandRegisterInfo.getMeterNo())) {
						// With create false, the result is null when no meter with this number was
						// stored for the set. The register then keeps its capacity and gets no
						// parent here.
						MeterRegisterSync meterRegister = getSyncMeter(meterInfo, change, false);
						if (meterRegister != null) {
							errandRegisterInfo.setCapacity(meterRegister.capacity);
							errandRegisterInfo.setCapacityDecimal(meterRegister.capacityDecimal);
							errandRegisterInfo.addParent((ErrandInfoData) meterRegister.meterInfo);
						}
					}
				}
			}
		}
	}

	/**
	 * Get sync meter from list is create object if needed.
	 *
	 * @param meterInfo meter info which meter register needed.
	 * @param change    identification change list
	 * @param create    flag create when missing.
	 * @return meter to register class. Could return null.
	 */
	private MeterRegisterSync getSyncMeter(Meter meterInfo, CarrierList change, boolean create) {
		//get association between meter and register class
		MeterRegisterSync meterRegisterSync = meterRegisterSyncMap.get(change.name() + meterInfo.getMeterNo());
		// The key is the set name followed by the meter number. For example, CHANGE and M1 give
		// "CHANGEM1", while ORIGINAL and M1 give "ORIGINALM1".
		if (create && meterRegisterSync == null) {
			meterRegisterSync = new MeterRegisterSync();
			meterRegisterSyncMap.put(change.name() + meterInfo.getMeterNo(), meterRegisterSync);
		}
		return meterRegisterSync;
	}

	/**
	 * Returns the change or original list of the errand info holder without lazy loading.
	 *
	 * @param changeType             class type needed for return
	 * @param errandInfo             errand info holder
	 * @param change                 identification change list
	 * @param <T>                    type needed for return list
	 * @return typed list for class.
	 */
	private <T extends ErrandInfoData> List<T> getListFormErrandInfoNoLazyLoading(Class<T> changeType, ErrandInfoHolder errandInfo, CarrierList change) {
		if (change == CarrierList.CHANGE) {
			return errandInfo.getChangeDataListNoLazyLoad(changeType);
		} else {
			return errandInfo.getOriginalDataListNoLazyLoad(changeType);
		}
	}

	/**
	 * Get list from data carrier based on the selected set.
	 *
	 * @param dataCarrier data carrier object
	 * @param change      identification change list
	 * @return changed and added entities for CHANGE, otherwise the original list.
	 */
	@SuppressWarnings("unchecked")
	private List getListFromCarrier(DataCarrier dataCarrier, CarrierList change) {
		if (change == CarrierList.CHANGE) {
			return DataCarrierUtil.getChangeDataList(dataCarrier, ManipulationType.Type.CHANGE, ManipulationType.Type.ADD);
		} else {
			return dataCarrier.getOriginalDataList();
		}
	}

	/**
	 * Sets the parent meter id, the function id and the end counter flag of a register.
	 *
	 * @param data           data carrier object
	 * @param changeDataSet  one entity of many which is processing
	 * @param insertUpdater  inserter or updater object.
	 */
	@Override
	public void persist(DataCarrier data, ErrandInfoData changeDataSet, InsertUpdater insertUpdater) {
		// This test runs the other way round from the one in load: the base class must be the
		// register class or a subtype of it.
		if (ErrandRegisterInfo.class.isAssignableFrom(data.getBaseClass())) {
			ErrandRegisterInfo errandRegisterInfo = (ErrandRegisterInfo) changeDataSet;
			// A register without a meter is skipped, and none of these fields are written.
			if (errandRegisterInfo.getMeter() != null) {
				ManipulationType.Type manipulationType = errandRegisterInfo.getManipulationType();
				Long parentId = null;
				// An explicit parent id takes precedence over the id of the bound meter.
				if (errandRegisterInfo.getParentId() != null) {
					parentId = errandRegisterInfo.getParentId();
				} else {
					// Only electricity and district heating meters can supply an id. Any other
					// meter type leaves the parent id null and leads to the error below.
					if (errandRegisterInfo.getMeter() != null && errandRegisterInfo.getMeter() instanceof ElectricityErrandMeterInfo) {
						if (((ElectricityErrandMeterInfo) errandRegisterInfo.getMeter()).getId() != null) {
							parentId = ((ElectricityErrandMeterInfo) errandRegisterInfo.getMeter()).getId();
						}
					} else if (errandRegisterInfo.getMeter() != null && errandRegisterInfo.getMeter() instanceof DistrictHeatingErrandMeterInfo) {
						if (((DistrictHeatingErrandMeterInfo) errandRegisterInfo.getMeter()).getId() != null) {
							parentId = ((DistrictHeatingErrandMeterInfo) errandRegisterInfo.getMeter()).getId();
						}
					}
				}
				if (parentId == null) {
					// IllegalAccessError is an Error, so handlers that catch only Exception do not
					// stop it.
					throw new IllegalAccessError("Register must be bound to a parent (meter). Use method addParent.");
				}
				insertUpdater.field("CASE_METER_INFO_ID", parentId);
				insertUpdater.field("FUNCTION_ID", errandRegisterInfo.getMeter().getMeterFunctionId());
				// The manipulation type must not be null. REMOVE writes END_COUNTER 1, and every
				// other type writes 0.
				if (manipulationType.equals(ManipulationType.Type.REMOVE)) {
					insertUpdater.field("END_COUNTER", 1);
				} else {
					insertUpdater.field("END_COUNTER", 0);
				}
			}
		}
	}

	/**
	 * Nothing to update.
	 *
	 * @param dataCarrier data carrier object.
	 */
	@Override
	public void updateChildren(DataCarrier dataCarrier) {
	}
}
