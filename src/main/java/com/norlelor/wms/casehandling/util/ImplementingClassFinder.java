/*
 * Maps a requested model class to the concrete class used for an errand, chosen by the utility
 * type of the errand's type. Service delivery point and meter requests resolve to electricity or
 * district heating classes, looked up through CaseHandlingMetaDataService. Customer requests
 * resolve to ErrandCustomerInfo, and any other class comes back unchanged. getBaseClass folds any
 * ErrandMeter subtype back to ErrandMeter.
 */
package com.norlelor.wms.casehandling.util;

import com.norlelor.utility.model.ServiceDeliveryPoint;
import com.norlelor.utility.model.UtilityType;
import com.norlelor.utility.model.asset.Meter;
import com.norlelor.utility.model.customer.Customer;
import com.norlelor.wms.casehandling.model.ErrandCustomerInfo;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.base.ErrandMeter;
import com.norlelor.wms.casehandling.model.base.ErrandServiceDeliveryPoint;
import com.norlelor.wms.casehandling.model.districtheating.DistrictHeatingErrandMeterInfo;
import com.norlelor.wms.casehandling.model.districtheating.DistrictHeatingErrandServiceDeliveryPointInfo;
import com.norlelor.wms.casehandling.model.electricity.ElectricityErrandMeterInfo;
import com.norlelor.wms.casehandling.model.electricity.ElectricityErrandServiceDeliveryPoint;
import com.norlelor.wms.casehandling.service.CaseHandlingMetaDataService;

import java.io.Serializable;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ImplementingClassFinder implements Serializable{
    
       
    /**
     * Supplies the errand type info whose utility type picks the concrete class.
     */
    @Inject
    private CaseHandlingMetaDataService caseHandlingMetaDataService;
    
    /**
     * Find implementing class on base of the requested class and the errand type
     * @param <T>
     * @param data
     * @param errandInfo
     * @return the implementing class, otherwise the data parameter is returned;
     *         null if the errand has no errand type
     */
    public <T> Class<T> find(final Class<T> data, ErrandInfo errandInfo) {
        // Errands without an errand type get null rather than the requested class, so callers must
        // handle null.
        if(errandInfo.getErrandTypeId() == null) {
            return null;
        }
            // isAssignableFrom matches the type itself and every subtype, so a request for
            // ServiceDeliveryPoint or any subclass takes this branch.
            if (ErrandServiceDeliveryPoint.class.isAssignableFrom(data) || ServiceDeliveryPoint.class.isAssignableFrom(data)) {
                final ErrandTypeInfo errandTypeInfo 
                        = caseHandlingMetaDataService.getErrandTypeInfo(errandInfo);
                if (errandTypeInfo == null){
                    // Missing metadata for a set type id raises IllegalAccessError, an Error, so
                    // catch blocks for Exception do not stop it.
                    throw new IllegalAccessError("ErrandTypeInfo for "+errandInfo.getErrandTypeId()+" not found");
                }
                // Utility types other than electricity and district heating leave this branch and
                // get the requested class back.
                if (errandTypeInfo.getUtilityType() == UtilityType.ELECTRICITY) {
                    return (Class<T>)ElectricityErrandServiceDeliveryPoint.class;
                } else if (errandTypeInfo.getUtilityType() == UtilityType.DISTRICT_HEATING) {
                    return (Class<T>)DistrictHeatingErrandServiceDeliveryPointInfo.class;
                }
            } else if (ErrandMeter.class.isAssignableFrom(data) || Meter.class.isAssignableFrom(data)) {
                final ErrandTypeInfo errandTypeInfo
                        = caseHandlingMetaDataService.getErrandTypeInfo(errandInfo);
                if (errandTypeInfo == null){
                    throw new IllegalAccessError("ErrandTypeInfo for "+errandInfo.getErrandTypeId()+" not found");
                }
                if (errandTypeInfo.getUtilityType() == UtilityType.ELECTRICITY) {
                    return (Class<T>)ElectricityErrandMeterInfo.class;
                } else if (errandTypeInfo.getUtilityType() == UtilityType.DISTRICT_HEATING) {
                    return (Class<T>)DistrictHeatingErrandMeterInfo.class;
                }
            } else if (Customer.class.isAssignableFrom(data)) {
                // Customer requests need no metadata lookup.
                return (Class<T>)ErrandCustomerInfo.class;
            }

        return data;
    }

    /**
     * ErrandMeter itself and any class assignable to it map to ErrandMeter; every other class maps
     * to itself.
     */
    public static Class getBaseClass(final Class clazz) {
        if (ErrandMeter.class.isAssignableFrom(clazz)) {
            return ErrandMeter.class;
        } else {
            return clazz;
        }
    }
}
