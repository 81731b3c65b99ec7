/*
 * Adds no methods; only gives CasePhaseDataInterface a distinct rollback type.
 */
package com.norlelor.wms.casehandling.spi;

public interface CasePhaseRollbackData extends CasePhaseDataInterface{
    
}
