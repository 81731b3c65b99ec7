/*
 * Adds no methods; only gives CasePhaseDataInterface a distinct update type.
 */
package com.norlelor.wms.casehandling.spi;

public interface CasePhaseUpdateData extends CasePhaseDataInterface{
    
}
