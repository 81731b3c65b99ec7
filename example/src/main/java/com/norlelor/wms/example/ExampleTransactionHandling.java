/*
 * Implements the engine's new-transaction callbacks by calling back into
 * CaseHandlingEngineService, passing the same arguments through. The service is reached through
 * the container config that ThreadConfigHolder holds for the current thread. The callbacks
 * therefore depend on a CaseHandlingContainerConfig having been bound there, as its constructor
 * does for the thread that builds it.
 */
package com.norlelor.wms.example;

import com.norlelor.wms.casehandling.CaseHandlingEngineService;
import com.norlelor.wms.casehandling.cdi.CaseHandlingContainerConfig;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.spi.TransactionHandling;

import java.util.Collection;

import org.hrodberaht.inject.spi.ThreadConfigHolder;

/**
 * Hands the new-transaction work back to the engine started on this thread, through
 * CaseHandlingEngineService.
 */
public class ExampleTransactionHandling implements TransactionHandling<ErrandInfo> {

	@Override
	public void updateTimestampInNewTransaction(ErrandInfo errand, TimestampInfo timestamp) throws Exception {
		engine().updateTimestampFromNewTx(errand, timestamp);
	}

	@Override
	public void runOperationsInNewTx(ErrandInfo errand, TimestampInfo timestamp,
			Collection<CaseOperation> operations) throws Exception {
		engine().runOperationsAndSetTimestampFromNewTx(errand, timestamp, operations);
	}

	private CaseHandlingEngineService engine() {
		// Looked up on each call instead of being kept in a field, because this object is created
		// and handed to the config before the container exists.
		return ((CaseHandlingContainerConfig) ThreadConfigHolder.get()).get(CaseHandlingEngineService.class);
	}
}
