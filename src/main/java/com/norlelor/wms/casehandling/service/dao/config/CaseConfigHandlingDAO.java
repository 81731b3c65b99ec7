/*
 * Contract for rebuilding stored case-timestamp connections from configuration. It offers either a
 * full sync over a collection of case types or a single add, change or remove for one connection
 * or one template timestamp, each aimed at a schema prefix. CaseConfigHandlingDAOImpl implements
 * it and falls back to its configured schema when the schema argument is null.
 */
package com.norlelor.wms.casehandling.service.dao.config;

import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.template.TemplateTimestampConnection;
import com.norlelor.wms.casehandling.service.config.CaseTimestampSyncHandler;

import java.util.Collection;

public interface CaseConfigHandlingDAO {

  void syncTimestamps(String developerSchema, Collection<ErrandTypeInfo> simpleCases);

  Collection<ErrandTypeInfo> getCaseTypeListAll();

  void syncTimestamp(String developerSchema, CaseTimestampConnectionData caseTimestampConnectionData, CaseTimestampSyncHandler.SyncType syncType);

  void syncTemplate(String developerSchema, TemplateTimestampConnection data, CaseTimestampSyncHandler.SyncType syncType);

}
