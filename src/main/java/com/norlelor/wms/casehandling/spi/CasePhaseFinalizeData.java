/*
 * Adds no methods; only gives CasePhaseDataInterface a distinct finalize type.
 */
package com.norlelor.wms.casehandling.spi;

public interface CasePhaseFinalizeData extends CasePhaseDataInterface{
    
}
