/*
 * In updateChildren, gives each piece of meter equipment the id of the errand meter that holds it.
 * Load and persist are empty hooks.
 */
package com.norlelor.wms.casehandling.service.dao.function;

import com.norlelor.utility.model.asset.DeviceAsset;
import com.norlelor.utility.model.asset.Meter;
import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandDeviceAssetInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.districtheating.DistrictHeatingErrandMeterInfo;
import com.norlelor.wms.casehandling.model.electricity.ElectricityErrandMeterInfo;
import com.norlelor.wms.casehandling.service.dao.inner.sql.InsertUpdater;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExtendedMeterAssetAttributeSync implements ExtendedPersistenceFunction {

    public ExtendedMeterAssetAttributeSync() {
    }

    @Override
    public void load(int beforeChange, DataCarrier dataCarrier, ResultSet resultSet) throws SQLException {
    }


    @Override
    public void persist(DataCarrier data, ErrandInfoData origSetData, InsertUpdater insertUpdater) {
    }

    @Override
    public void updateChildren(DataCarrier data) {
        // As with the other sync functions, only the superclass and the grandparent of the base
        // class are tested against Meter.
        if (Meter.class.isAssignableFrom(data.getBaseClass().getSuperclass()) ||
                Meter.class.isAssignableFrom(data.getBaseClass().getSuperclass().getSuperclass())) {

            // Original, added or changed, and removed original meters are all gathered, so
            // equipment on a meter being removed also gets its parent id.
            List<Meter> meters = new ArrayList<>();
            meters.addAll(data.getOriginalDataList());
            meters.addAll(data.getAddChangeDataList());
            meters.addAll(data.getRemoveOriginalDataList());

            for (Meter meter : meters) {
                Long errandMeterId = null;
                // A meter that is not a district heating meter is cast to the electricity type, so
                // any other Meter type makes the cast throw ClassCastException.
                if (meter instanceof DistrictHeatingErrandMeterInfo) {
                    errandMeterId = ((DistrictHeatingErrandMeterInfo) meter).getId();
                } else {
                    errandMeterId = ((ElectricityErrandMeterInfo) meter).getId();
                }
                // Meters without an id yet, or with no equipment, are skipped.
                if (errandMeterId != null && meter.getMeterEquipments() != null && !meter.getMeterEquipments().isEmpty()) {
                    for (DeviceAsset deviceAsset : meter.getMeterEquipments()) {
                        ErrandDeviceAssetInfo errandDeviceAssetInfo = (ErrandDeviceAssetInfo) deviceAsset;
                        // Only equipment without a parent gets one; a parent id that is already
                        // set is kept.
                        if (errandDeviceAssetInfo.getParentId() == null) {
                            errandDeviceAssetInfo.setParentId(errandMeterId);
                        }
                    }
                }
            }

        }
    }
}
