/*
 * Adds no methods; only gives CasePhaseDataInterface a distinct exception type.
 */
package com.norlelor.wms.casehandling.spi;

public interface CasePhaseExceptionData extends CasePhaseDataInterface{
    
}
