/*
 * Declares metadata lookups: the type info of an errand, the type info of an errand timestamp, and
 * a CaseTimestampComparator obtained for a given parent case.
 */
package com.norlelor.wms.casehandling.service;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.TimestampTypeInfo;
import com.norlelor.wms.casehandling.service.inner.CaseTimestampComparator;

public interface CaseHandlingMetaDataService {
    
    ErrandTypeInfo getErrandTypeInfo(ErrandInfo errandInfo);
    
    TimestampTypeInfo getTimestampTypeInfo(ErrandTimestampInfo timestamps);

    CaseTimestampComparator getTimestampComparator(ErrandInfo parentCase);
    
}
