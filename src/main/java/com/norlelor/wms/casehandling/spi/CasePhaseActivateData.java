/*
 * Adds no methods; only gives CasePhaseDataInterface a distinct activate type.
 */
package com.norlelor.wms.casehandling.spi;

public interface CasePhaseActivateData extends CasePhaseDataInterface{
    
}
