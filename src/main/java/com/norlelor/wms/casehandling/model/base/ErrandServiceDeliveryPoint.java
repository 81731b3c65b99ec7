package com.norlelor.wms.casehandling.model.base;

import com.norlelor.utility.model.ServiceDeliveryPointInterface;
import com.norlelor.utility.model.asset.Meter;
import com.norlelor.wms.casehandling.model.ErrandInfoData;

/**
 * Errand service delivery point 
 */
public interface ErrandServiceDeliveryPoint<T, K extends Meter> extends ServiceDeliveryPointInterface<K>, ErrandInfoData<T>
{}
