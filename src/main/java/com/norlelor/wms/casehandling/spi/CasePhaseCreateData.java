/*
 * Adds no methods; only gives CasePhaseDataInterface a distinct create type.
 */
package com.norlelor.wms.casehandling.spi;

public interface CasePhaseCreateData extends CasePhaseDataInterface{
    
}
