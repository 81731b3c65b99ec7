/*
 * Enumeration with three constants: ADDED, FROM and TO.
 */
package com.norlelor.wms.casehandling.util;

public enum DataCarrierType {
    
    ADDED,
    FROM,
    TO;
    
}
