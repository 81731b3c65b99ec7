/*
 * Contract that turns a new value, read in the context of an errand, into a T.
 */
package com.norlelor.wms.casehandling.spi.compatability;

import com.norlelor.wms.casehandling.model.ErrandInfo;

public interface Conversion<T> {
    
    public T convertTo(ErrandInfo errand, Object newValue);
    
}
