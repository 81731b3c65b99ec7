/*
 * Looks up type metadata in the shared Cache singleton, keyed by the errand type id for errands
 * and by the timestamp id for timestamps, and builds a timestamp comparator for an errand's type
 * using CaseConfigHandler.
 */
package com.norlelor.wms.casehandling.service.impl;

import com.norlelor.wms.casehandling.cache.Cache;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.TimestampTypeInfo;
import com.norlelor.wms.casehandling.service.CaseHandlingMetaDataService;
import com.norlelor.wms.casehandling.service.cache.ErrandTypeInfoCache;
import com.norlelor.wms.casehandling.service.cache.TimestampTypeInfoCache;
import com.norlelor.wms.casehandling.service.config.CaseConfigHandler;
import com.norlelor.wms.casehandling.service.inner.CaseTimestampComparator;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CaseHandlingMetaDataServiceImpl implements CaseHandlingMetaDataService {
	
	@Inject
	private CaseConfigHandler caseConfigHandler;
	
	@Override
	public ErrandTypeInfo getErrandTypeInfo(ErrandInfo errandInfo) {
		// The cached item is cast to ErrandTypeInfo; a null errandInfo throws NullPointerException
		// before the cache is reached.
		return (ErrandTypeInfo)Cache.getInstance().getCachedItem(ErrandTypeInfoCache.class, errandInfo.getErrandTypeId());
	}
	
	@Override
	public TimestampTypeInfo getTimestampTypeInfo(ErrandTimestampInfo timestampInfo) {
		return (TimestampTypeInfo)Cache.getInstance().getCachedItem(TimestampTypeInfoCache.class, timestampInfo.getTimestampId());
	}

	@Override
	public CaseTimestampComparator getTimestampComparator(ErrandInfo errandInfo) {
		// A new comparator per call, bound to this errand's type id.
		return new CaseTimestampComparator(errandInfo.getErrandTypeId(), caseConfigHandler);
	}
	
}
