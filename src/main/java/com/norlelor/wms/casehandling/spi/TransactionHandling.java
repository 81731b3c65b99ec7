/*
 * Contract, generic over the errand type, to update an errand's timestamp, or to run a collection
 * of case operations for it, each in a new transaction; both may throw.
 */
package com.norlelor.wms.casehandling.spi;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;

import java.util.Collection;

public interface TransactionHandling<T extends ErrandInfo> {
    
    public void updateTimestampInNewTransaction(T errand, TimestampInfo timestamp) throws Exception;
    
    public void runOperationsInNewTx(T errand, TimestampInfo timestamp, Collection<CaseOperation> operations) throws Exception;
}
