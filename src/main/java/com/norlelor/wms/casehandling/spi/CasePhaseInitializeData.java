/*
 * Adds no methods; only gives CasePhaseDataInterface a distinct initialize type.
 */
package com.norlelor.wms.casehandling.spi;

public interface CasePhaseInitializeData extends CasePhaseDataInterface{
    
}
