/*
 * Orders errand data classes by a fixed priority table so that higher-numbered classes come first
 * when sorting. compare looks both classes up in one static map filled once by the static
 * initializer and shared by every instance, and treats any class missing from the map as priority
 * 999.
 */
package com.norlelor.wms.casehandling.model.util;

import com.norlelor.wms.casehandling.model.ErrandAddressInfo;
import com.norlelor.wms.casehandling.model.ErrandContactInfo;
import com.norlelor.wms.casehandling.model.ErrandContractInfo;
import com.norlelor.wms.casehandling.model.ErrandCustomerInfo;
import com.norlelor.wms.casehandling.model.ErrandDeviceAssetInfo;
import com.norlelor.wms.casehandling.model.ErrandMeterReadingInfo;
import com.norlelor.wms.casehandling.model.ErrandRegisterInfo;
import com.norlelor.wms.casehandling.model.districtheating.DistrictHeatingErrandMeterInfo;
import com.norlelor.wms.casehandling.model.districtheating.DistrictHeatingErrandServiceDeliveryPointInfo;
import com.norlelor.wms.casehandling.model.electricity.ElectricityErrandMeterInfo;
import com.norlelor.wms.casehandling.model.electricity.ElectricityErrandServiceDeliveryPoint;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Comparator class that orders errand data classes.
 * Order is determined by priority values. Items with higher priority are sorted first.
 * Classes without a configured priority get the highest priority.
 * <p>
 */
public class ErrandInfoDataComparator implements Comparator<Class> {
    /**
     * Keys are matched by exact Class equality, so a subclass of a listed class has no entry and
     * falls back to HIGH_PRIO.
     */
    static Map<Class, Integer> priorityMap = new HashMap<>();
    /**
     * Larger than every configured value (the highest is 16), so unlisted classes sort ahead of
     * all listed ones.
     */
    static final int HIGH_PRIO = 999;
    static {
        priorityMap.put(ErrandAddressInfo.class, 5);
        priorityMap.put(ErrandContactInfo.class, 6);
        priorityMap.put(ErrandDeviceAssetInfo.class, 7);

        priorityMap.put(ErrandMeterReadingInfo.class, 8);
        priorityMap.put(ErrandRegisterInfo.class, 9);

        priorityMap.put(DistrictHeatingErrandMeterInfo.class, 10);
        priorityMap.put(ElectricityErrandMeterInfo.class, 11);
        priorityMap.put(ElectricityErrandServiceDeliveryPoint.class, 12);
        priorityMap.put(DistrictHeatingErrandServiceDeliveryPointInfo.class, 13);
        priorityMap.put(ErrandCustomerInfo.class, 14);
        priorityMap.put(ErrandContractInfo.class, 16);
    }

    @Override
    public int compare(Class o1, Class o2) {
        Integer o1Priority = priorityMap.get(o1);
        if(o1Priority == null){
            o1Priority = HIGH_PRIO; // if not found. get highest priority
        }
        Integer o2Priority = priorityMap.get(o2);
        if(o2Priority == null){
            o2Priority = HIGH_PRIO; // if not found. get highest priority
        }
        // Descending order: ErrandContractInfo (16) against ErrandAddressInfo (5) returns -1,
        // putting contract info first. Equal priorities, including two unlisted classes, return 0.
        return o1Priority > o2Priority ? -1 : o1Priority.equals(o2Priority) ? 0 : 1;
    }
}
