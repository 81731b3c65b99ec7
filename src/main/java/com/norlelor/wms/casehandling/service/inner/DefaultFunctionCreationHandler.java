/*
 * Creates case operations by reflection: the given class's no-argument constructor is invoked and
 * the result is cast to CaseOperation.
 */
package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.spi.extension.FunctionCreationHandler;

public class DefaultFunctionCreationHandler implements FunctionCreationHandler{

	@Override
	public CaseOperation createInstance(@SuppressWarnings("rawtypes") Class type) throws InstantiationException, IllegalAccessException {		
		// A class that is not a CaseOperation is still constructed, then fails here with
		// ClassCastException.
		return (CaseOperation) type.newInstance();
	}	
}
