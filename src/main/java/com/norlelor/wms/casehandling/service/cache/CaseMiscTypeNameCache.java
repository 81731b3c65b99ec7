/*
 * Serves as a cache loader for misc type names from CaseHandlingMetaDataPersistence, asking to be
 * reloaded every AutoReloading.RELOAD ms, that is 3,600,000 ms.
 */
package com.norlelor.wms.casehandling.service.cache;

import com.norlelor.wms.casehandling.cache.CacheLoader;
import com.norlelor.wms.casehandling.service.dao.CaseHandlingMetaDataPersistence;

import java.util.Collection;

import javax.inject.Inject;

public class CaseMiscTypeNameCache implements CacheLoader {

    @Inject
    private CaseHandlingMetaDataPersistence caseHandlingMetaDataPersistence;

    @Override
    public long getReloadInterval() {
        return AutoReloading.RELOAD;
    }

    @Override
    public Collection reload() {        
        return caseHandlingMetaDataPersistence.getCaseMiscTypeNamesByMiscTypeId();
    }

}
