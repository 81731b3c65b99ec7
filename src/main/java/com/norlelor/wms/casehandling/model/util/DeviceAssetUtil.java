package com.norlelor.wms.casehandling.model.util;

import com.norlelor.utility.model.UtilityObjectType;
import com.norlelor.utility.model.asset.DeviceAsset;
import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandDeviceAssetInfo;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.service.inner.CaseDataFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class that is responsible of mapping device asset to DataCarriers.
 * <p>
 */
public class DeviceAssetUtil {

    /**
     * The datacarrier will create instances of the configured classes.
     * The DeviceType value will determine which class to be instantiated.
     * The default class is ErrandDeviceAssetInfo that is used when an not registered value is used.
     */
    protected static Map<UtilityObjectType.DeviceType, Class<? extends ErrandInfoData<DeviceAsset>>> deviceAssetClassMap = new HashMap<>();


    // default implementation
    static {
        // With these entries every type, listed or not, resolves to ErrandDeviceAssetInfo. The
        // mutable map is where a device type can get its own class.
        deviceAssetClassMap.put(UtilityObjectType.DeviceType.TEMPERATURE_SENSOR, ErrandDeviceAssetInfo.class);
        deviceAssetClassMap.put(UtilityObjectType.DeviceType.FLOW_METER, ErrandDeviceAssetInfo.class);
    }



    /**
     * ADD and REMOVE get their own factory calls. Any other manipulation type, CHANGE included,
     * falls through to createData. A null manipulationType throws; a null device type gets the
     * default class.
     */
    public static DataCarrier<? extends ErrandInfoData<DeviceAsset>> getDataCarrierByAssetType(UtilityObjectType.DeviceType type, ManipulationType.Type manipulationType, ErrandInfo errandInfo){
        Class<? extends ErrandInfoData<DeviceAsset>> assetClass = deviceAssetClassMap.get(type);
        if(assetClass == null) {
           assetClass = ErrandDeviceAssetInfo.class;
        }
        if(manipulationType.equals(ManipulationType.Type.ADD)){
            return CaseDataFactory.createAddData(assetClass, errandInfo);
        } else if(manipulationType.equals(ManipulationType.Type.REMOVE)) {
            return CaseDataFactory.createRemoveData(assetClass, errandInfo);
        }
        return CaseDataFactory.createData(assetClass, errandInfo);
    }
}
