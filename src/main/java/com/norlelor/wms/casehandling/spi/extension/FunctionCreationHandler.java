/*
 * Contract that creates a CaseOperation from a class and passes on reflective instantiation
 * errors.
 */
package com.norlelor.wms.casehandling.spi.extension;

import com.norlelor.wms.casehandling.model.config.CaseOperation;

public interface FunctionCreationHandler{
    
    public CaseOperation createInstance(Class operationClass) throws InstantiationException, IllegalAccessException;
    
}
