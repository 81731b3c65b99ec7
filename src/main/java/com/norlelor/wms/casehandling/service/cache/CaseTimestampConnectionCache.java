/*
 * Holds timestamp connections grouped by case type id and then by timestamp id, loaded by
 * initObject from CaseTimestampConnectionDAO. Readers get a copy of one case type's map, so their
 * changes never reach the cache.
 */
package com.norlelor.wms.casehandling.service.cache;

import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.service.dao.config.CaseTimestampConnectionDAO;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CaseTimestampConnectionCache implements AutoReloading {

    @Inject
    private CaseTimestampConnectionDAO caseTimestampConnectionDAO;

    private ConcurrentMap<Integer, ConcurrentMap<Integer, CaseTimestampConnectionData>> concurrentCache;

    public void initObject() {
        reLoadCache();
    }

    private void reLoadCache() {

        // The map is built locally and assigned only when complete, so a reader never sees a
        // half-filled cache.
        ConcurrentMap<Integer, ConcurrentMap<Integer, CaseTimestampConnectionData>> result = new ConcurrentHashMap<Integer, ConcurrentMap<Integer, CaseTimestampConnectionData>>();

        List<CaseTimestampConnectionData> tsConns = caseTimestampConnectionDAO
                .findCaseTimestampConnectionsByData(new CaseTimestampConnectionData());
        for (CaseTimestampConnectionData ctcData : tsConns) {

            ConcurrentMap<Integer, CaseTimestampConnectionData> ctMap = result.get(ctcData.getCaseTypeId());
            if (ctMap == null) {
                ctMap = new ConcurrentHashMap<Integer, CaseTimestampConnectionData>();
                result.put(ctcData.getCaseTypeId(), ctMap);
            }

            // A later connection with the same case type and timestamp id replaces the earlier
            // one. ConcurrentHashMap throws NullPointerException on a null id.
            ctMap.put(ctcData.getTimestampId(), ctcData);
        }

        concurrentCache = result;
    }

    public Map<Integer, CaseTimestampConnectionData> getCaseTimestampConnections(Integer caseTypeId) {

        ConcurrentMap<Integer, CaseTimestampConnectionData> ctMap = concurrentCache.get(caseTypeId);
        if (ctMap == null) {
            // An unknown case type gives an empty map, never null.
            return new ConcurrentHashMap<Integer, CaseTimestampConnectionData>();
        }

        return new ConcurrentHashMap<Integer, CaseTimestampConnectionData>(ctMap);

    }
}
