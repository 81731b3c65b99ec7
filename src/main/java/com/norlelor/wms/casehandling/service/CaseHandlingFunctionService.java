/*
 * Declares how case operations are found and run for an errand of type T. Lookup methods return
 * the CaseOperation collections tied to an event: a named method, create, update, or a timestamp
 * being set or cleared. runOperations or runOperation then execute them for an initiating
 * timestamp, and runOperations hands back a T. getCaseOperationParameter returns operation data
 * for a case type id, a timestamp id and an operation constant.
 */
package com.norlelor.wms.casehandling.service;

import com.norlelor.wms.casehandling.constants.CaseOperationConstants;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;

import java.util.Collection;
import java.util.List;

public interface CaseHandlingFunctionService<T extends ErrandInfo> {

    void runOperation(T errandInfo, ErrandTimestampInfo initiatedByTimestamp, CaseOperation caseOperation);

    T runOperations(T caseData, ErrandTimestampInfo initiatedByTimestamp,
            Collection<CaseOperation> caseOperations);

    Collection<CaseOperation> getCaseOperationsForMethod(T errandInfo, String callMethodNameFromIdOrName);

    Collection<CaseOperation> getCaseOperationsForCreate(T caseData);

    Collection<CaseOperation> getCaseOperationsForUpdate(T caseData);

    Collection<CaseOperation> getCaseOperationsForTimestamp(T errandInfo, TimestampInfo timestamp);

    Collection<CaseOperation> getCaseOperationsForTimestampClear(T errandInfo, TimestampInfo clearedTimestamp);

    List<CaseEventOperationData> getCaseOperationParameter(Integer caseTypeId, String timestampId,
            CaseOperationConstants constant);

}
