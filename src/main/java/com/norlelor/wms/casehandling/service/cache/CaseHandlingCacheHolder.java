/*
 * Keeps errands in a ConcurrentHashMap by id. Adding an errand with an existing id replaces it, a
 * null lookup id returns null, and adding one with a null id throws NullPointerException.
 */
package com.norlelor.wms.casehandling.service.cache;

import com.norlelor.wms.casehandling.model.ErrandInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

@Singleton
public class CaseHandlingCacheHolder<T extends ErrandInfo> {

    private Map<Long, T> infoMap = new ConcurrentHashMap<Long, T>();

    public T getErrand(Long id) {

        if (id == null) {
            return null;
        }

        return infoMap.get(id);
    }

    public void addErrand(T errandInfo) {

        infoMap.put(errandInfo.getId(), errandInfo);
    }

}
