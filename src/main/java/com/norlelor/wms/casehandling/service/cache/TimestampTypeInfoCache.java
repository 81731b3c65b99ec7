/*
 * Supplies the generic cache with timestamp type info objects from the metadata persistence layer,
 * reloaded at the shared AutoReloading interval.
 */
package com.norlelor.wms.casehandling.service.cache;

import com.norlelor.wms.casehandling.cache.CacheLoader;
import com.norlelor.wms.casehandling.model.TimestampTypeInfo;
import com.norlelor.wms.casehandling.service.dao.CaseHandlingMetaDataPersistence;

import java.util.Collection;

import javax.inject.Inject;

public class TimestampTypeInfoCache implements CacheLoader<TimestampTypeInfo> {

    @Inject
    private CaseHandlingMetaDataPersistence caseHandlingMetaDataPersistence;

    @Override
    public long getReloadInterval() {
        // one hour
        return AutoReloading.RELOAD;
    }

    @Override
    public Collection<TimestampTypeInfo> reload() {
        // Returns the persistence result as is, with no filtering or copying here.
        return caseHandlingMetaDataPersistence.getTimestampTypeInfo();
    }

}
