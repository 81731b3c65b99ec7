/*
 * Contract for the operations and timestamp connections configured per case type. Operations are
 * looked up for an errand (optionally with a timestamp it has not stored yet), for a named method,
 * or for clearing a timestamp. Timestamp connections come back either as an Integer-keyed map for
 * one case type or as a full list, and createTimestamp applies one connection to an errand. The
 * operation lists and a nested map from Integer to String-keyed operation lists provide bulk
 * loads.
 */
package com.norlelor.wms.casehandling.service.dao.config;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.CaseOperationData;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;
import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface CaseFunctionPersistence {


  List<CaseOperation> getCaseTypeOperations(final ErrandInfo errand, final ErrandTimestampInfo notSavedTimestamp);

  List<CaseOperation> getCaseOperationsForMethod(final ErrandInfo errand, final String method);

  /**
   * Utility to get the timestamp connections configured for a case type
   */
  Map<Integer, CaseTimestampConnectionData> getCaseTimestampConnections(final Integer caseTypeId);

  List<CaseTimestampConnectionData> findCaseTimestampConnections();

  void createTimestamp(final ErrandInfo errand, final CaseTimestampConnectionData connection);

  Collection<CaseOperation> getCaseOperationsForTimestampClear(ErrandInfo errand, ErrandTimestampInfo errandTimestampInfo);

  List<CaseOperationData> getCaseOperationList();

  List<CaseOperationData> getCustomCaseOperationList();
  Map<Integer, Map<String, List<CaseOperationInfo>>> getCaseEventOperations();

}
