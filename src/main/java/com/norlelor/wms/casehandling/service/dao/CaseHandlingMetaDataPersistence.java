/*
 * Declares eight parameterless metadata lookups: five return CacheItem collections and three
 * return CaseTypeData, ErrandTypeInfo and TimestampTypeInfo collections.
 * CaseConfigHandlingDAOImpl.getCaseTypeListAll delegates to getErrandTypeInfoList.
 */
package com.norlelor.wms.casehandling.service.dao;

import com.norlelor.wms.casehandling.cache.CacheItem;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.TimestampTypeInfo;
import com.norlelor.wms.casehandling.model.config.casebuild.CaseTypeData;

import java.util.Collection;

public interface CaseHandlingMetaDataPersistence  {

  Collection<CacheItem> getCaseTypeNamesByCaseTypeId();

  Collection<CacheItem> getCaseMiscTypeNamesByMiscTypeId();

  Collection<CacheItem> getTimestampNameById();

  Collection<CacheItem> getCaseTypeGroupNameById();

  Collection<CacheItem> getTimestampGroupNameById();

  Collection<CaseTypeData> getCaseTypeList();

  Collection<ErrandTypeInfo> getErrandTypeInfoList();

  Collection<TimestampTypeInfo> getTimestampTypeInfo();


}
