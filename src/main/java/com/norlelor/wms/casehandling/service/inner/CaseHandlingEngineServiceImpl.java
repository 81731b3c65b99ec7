/*
 * Implements CaseHandlingEngineService by passing both timestamp calls straight to the injected
 * InnerCaseHandlingService and returning its ErrandInfo, or letting its exception through,
 * unchanged, and by exposing the injected ManualTransactionHandling.
 */
package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.wms.casehandling.CaseHandlingEngineService;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.service.transaction.ManualTransactionHandling;

import java.util.Collection;

import javax.inject.Inject;

public class CaseHandlingEngineServiceImpl implements CaseHandlingEngineService {

    @Inject
    private InnerCaseHandlingService<ErrandInfo> innerCaseHandlingService;
    @Inject
    private ManualTransactionHandling manualTransactionHandling;


    @Override
    public ErrandInfo runOperationsAndSetTimestampFromNewTx(ErrandInfo errandInfo, TimestampInfo timestampData, Collection<CaseOperation> operationList) throws Exception {
        return innerCaseHandlingService.runOperationsAndSetTimestampFromNewTx(errandInfo, timestampData, operationList);
    }

    @Override
    public ErrandInfo updateTimestampFromNewTx(ErrandInfo errandInfo, TimestampInfo timestampData) throws Exception {
        return innerCaseHandlingService.updateTimestampFromNewTx(errandInfo, timestampData);
    }

    @Override
    public ManualTransactionHandling getManualTransactionHandler() {
        // Returns the injected instance itself, so every caller of this service gets the same
        // handler object.
        return manualTransactionHandling;
    }
}
