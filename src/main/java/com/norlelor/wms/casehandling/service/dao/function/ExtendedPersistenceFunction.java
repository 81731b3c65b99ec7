package com.norlelor.wms.casehandling.service.dao.function;

import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.service.dao.inner.sql.InsertUpdater;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Implementations are kept one per class in the errand info holder and reused across calls. Any
 * state they hold, such as stored meter capacities, lasts for the whole errand.
 */
public interface ExtendedPersistenceFunction {

	/**
	 * Adds extra fields to the insert or update of an entity.
	 *
	 * @param data dataCarrier
	 * @param changeDataSet entity in data carrier which is currently executed
	 * @param insertUpdater insert updater class
	 */
	public void persist(DataCarrier data, ErrandInfoData changeDataSet, InsertUpdater insertUpdater);

	/**
	 * Updates children of the data carrier.
	 *
	 * @param dataCarrier data carrier object which contain data which will be insert/update/deleted
	 */
	public void updateChildren(DataCarrier dataCarrier);

	/**
	 * Method to populate external tags in data carrier.
	 *
	 * @param beforeChange value which specifies the stage of work
	 * @param dataCarrier  data carrier document object
	 * @param resultSet    result set results
	 * @throws SQLException throws if SQL is not correct
	 */
	void load(int beforeChange, DataCarrier dataCarrier, ResultSet resultSet) throws SQLException;
}
