/*
 * Serves as a cache loader of ErrandTypeInfo objects from getErrandTypeInfoList, asking to be
 * reloaded every AutoReloading.RELOAD ms. reload hands back whatever collection the persistence
 * returns.
 */
package com.norlelor.wms.casehandling.service.cache;

import com.norlelor.wms.casehandling.cache.CacheLoader;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.service.dao.CaseHandlingMetaDataPersistence;

import java.util.Collection;

import javax.inject.Inject;

public class ErrandTypeInfoCache implements CacheLoader<ErrandTypeInfo> {

    @Inject
    private CaseHandlingMetaDataPersistence caseHandlingMetaDataPersistence;

    @Override
    public long getReloadInterval() {
        return AutoReloading.RELOAD;
    }

    @Override
    public Collection<ErrandTypeInfo> reload() {
        return caseHandlingMetaDataPersistence.getErrandTypeInfoList();
    }

}
