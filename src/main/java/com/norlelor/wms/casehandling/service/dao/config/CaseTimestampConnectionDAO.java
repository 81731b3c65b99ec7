/*
 * CRUD contract for CaseTimestampConnectionData, with lookup by a String primary key and search by
 * example. CaseConfigHandlingDAOImpl uses that search to find a case type's own timestamps.
 * getCaseTypesWithTemplate maps a template id to a collection of String ids.
 */
package com.norlelor.wms.casehandling.service.dao.config;

import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;

import java.util.Collection;
import java.util.List;

public interface CaseTimestampConnectionDAO {

  CaseTimestampConnectionData createCaseTimestampConnection(CaseTimestampConnectionData data);

  CaseTimestampConnectionData updateCaseTimestampConnection(CaseTimestampConnectionData data);

  CaseTimestampConnectionData findCaseTimestampConnectionByPrimaryKey(String key);

  List<CaseTimestampConnectionData> findCaseTimestampConnectionsByData(CaseTimestampConnectionData data);

  void removeCaseTimestampConnection(CaseTimestampConnectionData data);

  Collection<String> getCaseTypesWithTemplate(String templateId);
}
