/*
 * CRUD contract for CaseEventOperationData, where the same data type serves as the record, the
 * primary-key carrier and the search example. findAllwoCaseTypes returns a raw List, so callers
 * must cast its elements.
 */
package com.norlelor.wms.casehandling.service.dao.config;

import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;

import java.util.List;

public interface CaseEventOperationDAO {

  CaseEventOperationData createCaseEventOperation(CaseEventOperationData data);

  CaseEventOperationData updateCaseEventOperation(CaseEventOperationData data);

  CaseEventOperationData findCaseEventOperationByPrimaryKey(CaseEventOperationData data);

  List<CaseEventOperationData> findCaseEventOperationsByData(CaseEventOperationData data);

  void removeCaseEventOperation(CaseEventOperationData data);

  List findAllwoCaseTypes();

}
