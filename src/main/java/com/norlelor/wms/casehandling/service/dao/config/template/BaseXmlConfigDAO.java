/*
 * Base class for XML configuration DAOs. It reaches the configuration handler through an injected
 * Provider that is asked again on every call, and it computes the next free case event operation
 * id.
 */
package com.norlelor.wms.casehandling.service.dao.config.template;

import com.norlelor.wms.casehandling.service.config.CaseConfigHandler;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperation;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperationList;
import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;

import javax.inject.Inject;
import javax.inject.Provider;

public abstract class BaseXmlConfigDAO {

	@Inject
	protected Provider<CaseConfigHandler> caseConfigHandler;

    /**
     * Resolves the handler through the provider and reads its file handler's current configuration
     * on each call.
     */
    public WMSCaseConfiguration getCurrentConfig(){
        return caseConfigHandler.get().getConfigFileHandler().getCurrentConfig();
    }

	protected CaseConfigHandler getConfig(){
		return caseConfigHandler.get();
	}
	
    /**
     * Returns one more than the largest id in the list; for example ids 3, 7 and 5 give 8. A null
     * or empty list gives 1, and since the search starts at 0, negative ids never lower the
     * result.
     */
    public static long getNewOperationId(CaseEventOperationList caseEventOperationList) {
        long newId = 0;
        if(caseEventOperationList != null && caseEventOperationList.getCaseEventOperationCount() > 0) {
            for(CaseEventOperation operation : caseEventOperationList.getCaseEventOperation()) {
                if(operation.getId() > newId) {
                    newId = operation.getId();
                }
            }
        }
        return newId + 1;
    }

}
