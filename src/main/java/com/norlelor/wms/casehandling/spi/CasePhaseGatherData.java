/*
 * Adds no methods; only gives CasePhaseDataInterface a distinct gather type.
 */
package com.norlelor.wms.casehandling.spi;

public interface CasePhaseGatherData extends CasePhaseDataInterface{
    
}
