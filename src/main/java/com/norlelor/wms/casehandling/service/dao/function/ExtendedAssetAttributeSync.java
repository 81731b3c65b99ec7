/*
 * On persist, writes the parent relation of device asset rows into the RELATION_ID and
 * RELATION_TYPE columns. Load and updateChildren are empty hooks.
 */
package com.norlelor.wms.casehandling.service.dao.function;

import com.norlelor.utility.model.asset.DeviceAsset;
import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandDeviceAssetInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.service.dao.inner.sql.InsertUpdater;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ExtendedAssetAttributeSync implements ExtendedPersistenceFunction {

    public ExtendedAssetAttributeSync() {
    }

    @Override
    public void load(int beforeChange, DataCarrier dataCarrier, ResultSet resultSet) throws SQLException {
    }


    @Override
    public void persist(DataCarrier data, ErrandInfoData changeDataSet, InsertUpdater insertUpdater) {
        // Only the superclass and the grandparent of the carrier's base class are tested, so the
        // match depends on a DeviceAsset type sitting one or two levels above it.
        if (DeviceAsset.class.isAssignableFrom(data.getBaseClass().getSuperclass()) ||
                DeviceAsset.class.isAssignableFrom(data.getBaseClass().getSuperclass().getSuperclass())) {

            ErrandDeviceAssetInfo deviceAsset = (ErrandDeviceAssetInfo) changeDataSet;
            ManipulationType.Type manipulationType = deviceAsset.getManipulationType();

            // An added asset with no parent id is rejected before any column is written; changed
            // assets may write a null parent.
            if (manipulationType.equals(ManipulationType.Type.ADD) && deviceAsset.getParentId() == null) {
                throw new IllegalAccessError("DeviceAsset must be bound to a parent (end device asset or service delivery point). Use method addParent.");
            }

            // Both relation columns are set for added and changed rows alike.
            insertUpdater.field("RELATION_ID", deviceAsset.getParentId());
            insertUpdater.field("RELATION_TYPE", deviceAsset.getParentType());

        }
    }

    @Override
    public void updateChildren(DataCarrier dataCarrier) {

    }
}
