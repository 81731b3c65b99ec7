package com.norlelor.wms.casehandling.service.cache;

import com.norlelor.wms.casehandling.cache.CacheLoader;
import com.norlelor.wms.casehandling.service.dao.CaseHandlingMetaDataPersistence;

import java.util.Collection;

import javax.inject.Inject;

/**
 * Reloaded every 3,600,000 ms (one hour). The loader returns case type group names keyed by
 * group id.
 */
public class CaseGroupNameCache implements CacheLoader {

    @Inject
    private CaseHandlingMetaDataPersistence caseHandlingMetaDataPersistence;

    @Override
    public long getReloadInterval() {
        return AutoReloading.RELOAD;
    }

    @Override
    public Collection reload() {
        return caseHandlingMetaDataPersistence.getCaseTypeGroupNameById();
    }

}
