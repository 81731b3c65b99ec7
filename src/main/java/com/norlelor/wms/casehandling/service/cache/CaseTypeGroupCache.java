/*
 * Serves as a cache loader of CacheItem entries from getCaseTypeGroupNameById, the same
 * persistence call CaseGroupNameCache uses but with a typed result, reloaded every
 * AutoReloading.RELOAD ms.
 */
package com.norlelor.wms.casehandling.service.cache;

import com.norlelor.wms.casehandling.cache.CacheItem;
import com.norlelor.wms.casehandling.cache.CacheLoader;
import com.norlelor.wms.casehandling.service.dao.CaseHandlingMetaDataPersistence;

import java.util.Collection;

import javax.inject.Inject;

public class CaseTypeGroupCache implements CacheLoader<CacheItem> {

    @Inject
    private CaseHandlingMetaDataPersistence caseHandlingMetaDataPersistence;

    @Override
    public long getReloadInterval() {
        return AutoReloading.RELOAD;
    }

    @Override
    public Collection<CacheItem> reload() {
        return caseHandlingMetaDataPersistence.getCaseTypeGroupNameById();
    }

}
