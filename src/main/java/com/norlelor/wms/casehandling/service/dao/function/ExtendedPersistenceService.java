package com.norlelor.wms.casehandling.service.dao.function;

import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.service.dao.inner.sql.InsertUpdater;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class which has an extra functionality available during execute. Extended persistence function.
 *
 */
public class ExtendedPersistenceService {

	/**
	 * Collection for all functions which must be executed
	 */
	private Map<String, Class[]> functionsToExecute = new HashMap<String, Class[]>();

	/**
	 * Save and update method.
	 * Runs the persist step of all extended persistence functions.
	 *
	 * @param data object based on it should the method work
	 * @param origSetData data set is part of data carrier object
	 * @param insertUpdater parent insert updater class
	 */
	public void persist(DataCarrier data, ErrandInfoData origSetData, InsertUpdater insertUpdater) {

		// Every function runs for every entity. Each one checks the carrier's base class itself
		// and writes nothing when the entity is not its type.
		ExtendedMeterRegisterAttributeSync meterRegisterSync = getExtendedMeterRegisterFunctionFromErrandInfoHolder(data);
		meterRegisterSync.persist(data, origSetData, insertUpdater);

		ExtendedCustomerContactAttributeSync customerContactSync = getExtendedCustomerContactFunctionFromErrandInfoHolder(data);
		customerContactSync.persist(data, origSetData, insertUpdater);

		ExtendedAssetAttributeSync assetSync = getExtendedAssetFunctionFromErrandInfoHolder(data);
		assetSync.persist(data, origSetData, insertUpdater);

		ExtendedRegisterMeterReadingAttributeSync meterReadingSync = getExtendedMeterReadingFunctionFromErrandInfoHolder(data);
		meterReadingSync.persist(data, origSetData, insertUpdater);

	}

	/**
	 * Updates children through the meter asset sync function.
	 *
	 * @param data object based on it should the method work
	 */
	public void updateChildren(DataCarrier data) {

		// Only the meter asset function takes part in the child update.
		ExtendedMeterAssetAttributeSync meterAssetSyncFunction = getExtendedMeterAssetFunctionFromErrandInfoHolder(data);
		meterAssetSyncFunction.updateChildren(data);

	}

	/**
	 * Get instance of extended persistence function from data carrier
	 * If was not instantiated object intantiate it and store it to data carrier.
	 *
	 * @param data object based on it should the method work
	 * @return meter register object as instance of extended persistence function
	 */
	private ExtendedMeterRegisterAttributeSync getExtendedMeterRegisterFunctionFromErrandInfoHolder(DataCarrier data) {
		// The carrier's errand info must be a non-null ErrandInfoHolder, or the cast or the lookup
		// fails.
		ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) data.getErrandInfo();
		ExtendedMeterRegisterAttributeSync sync = errandInfoHolder.getExtendedPersistenceFunction(ExtendedMeterRegisterAttributeSync.class);
		// A function is created only on first use and registered in the holder, so later calls for
		// the same errand get the same instance and its state.
		if (sync == null) {
			sync = new ExtendedMeterRegisterAttributeSync();
			errandInfoHolder.addExtendedPersistenceFunction(sync);
		}
		return sync;
	}

	/**
	 * Get instance of extended persistence function from data carrier
	 * If was not instantiated object intantiate it and store it to data carrier.
	 *
	 * @param data object based on it should the method work
	 * @return customer attribute object as instance of extended persistence function
	 */
	private ExtendedCustomerContactAttributeSync getExtendedCustomerContactFunctionFromErrandInfoHolder(DataCarrier data) {
		ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) data.getErrandInfo();
		ExtendedCustomerContactAttributeSync sync = errandInfoHolder.getExtendedPersistenceFunction(ExtendedCustomerContactAttributeSync.class);
		if (sync == null) {
			sync = new ExtendedCustomerContactAttributeSync();
			errandInfoHolder.addExtendedPersistenceFunction(sync);
		}
		return sync;
	}

	/**
	 * Get instance of extended persistence function from data carrier
	 * If was not instantiated object intantiate it and store it to data carrier.
	 *
	 * @param data object based on it should the method work
	 * @return asset attribute object as instance of extended persistence function
	 */
	private ExtendedAssetAttributeSync getExtendedAssetFunctionFromErrandInfoHolder(DataCarrier data) {
		ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) data.getErrandInfo();
		ExtendedAssetAttributeSync sync = errandInfoHolder.getExtendedPersistenceFunction(ExtendedAssetAttributeSync.class);
		if (sync == null) {
			sync = new ExtendedAssetAttributeSync();
			errandInfoHolder.addExtendedPersistenceFunction(sync);
		}
		return sync;
	}

	/**
	 * Get instance of meter reading sync function from data carrier
	 * If was not instantiated object intantiate it and store it to data carrier.
	 *
	 * @param data object based on it should the method work
	 * @return meter reading attribute object as instance of extended persistence function
	 */
	private ExtendedRegisterMeterReadingAttributeSync getExtendedMeterReadingFunctionFromErrandInfoHolder(DataCarrier data) {
		ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) data.getErrandInfo();
		ExtendedRegisterMeterReadingAttributeSync sync = errandInfoHolder.getExtendedPersistenceFunction(ExtendedRegisterMeterReadingAttributeSync.class);
		if (sync == null) {
			sync = new ExtendedRegisterMeterReadingAttributeSync();
			errandInfoHolder.addExtendedPersistenceFunction(sync);
		}
		return sync;
	}

	/**
	 * Get instance of meter asset sync function from data carrier
	 * If was not instantiated object intantiate it and store it to data carrier.
	 *
	 * @param data object based on it should the method work
	 * @return meter asset attribute object as instance of extended persistence function
	 */
	private ExtendedMeterAssetAttributeSync getExtendedMeterAssetFunctionFromErrandInfoHolder(DataCarrier data) {
		ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) data.getErrandInfo();
		ExtendedMeterAssetAttributeSync sync = errandInfoHolder.getExtendedPersistenceFunction(ExtendedMeterAssetAttributeSync.class);
		if (sync == null) {
			sync = new ExtendedMeterAssetAttributeSync();
			errandInfoHolder.addExtendedPersistenceFunction(sync);
		}
		return sync;
	}

	/**
	 * Method to populate external tags in data carrier.
	 *
	 * @param beforeChange value which specifies the stage of work
	 * @param dataCarrier  data carrier document object
	 * @param resultSet    result set results
	 * @throws SQLException throws if SQL is not correct
	 */
	public void load(int beforeChange, DataCarrier dataCarrier, ResultSet resultSet) throws SQLException {
		// Only the customer contact function takes part in the load step.
		ExtendedCustomerContactAttributeSync customerContactSync = getExtendedCustomerContactFunctionFromErrandInfoHolder(dataCarrier);
		customerContactSync.load(beforeChange, dataCarrier, resultSet);
	}
}
