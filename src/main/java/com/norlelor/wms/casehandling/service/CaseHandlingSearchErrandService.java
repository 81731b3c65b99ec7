/*
 * Declares errand searching: searchErrand takes a SearchErrandInfo as criteria and returns a list
 * of the same type, and searchTimestamps returns the TimestampInfo entries for a SearchTimestamp.
 */
package com.norlelor.wms.casehandling.service;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.SearchErrandInfo;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.config.search.SearchTimestamp;

import java.util.Collection;
import java.util.List;

public interface CaseHandlingSearchErrandService<T extends ErrandInfo> {

    List<SearchErrandInfo> searchErrand(SearchErrandInfo searchInfo);
    
    Collection<TimestampInfo> searchTimestamps(SearchTimestamp searchTimestamp);
}
