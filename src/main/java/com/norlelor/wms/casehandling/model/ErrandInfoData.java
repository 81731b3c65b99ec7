/*
 * Contract for errand wrappers: an id, a typed clone, and getData returning the plain wrapped
 * object.
 */
package com.norlelor.wms.casehandling.model;

import com.norlelor.utility.model.ChangeItemData;

public interface ErrandInfoData<T> extends Cloneable, CorrelationErrandInfoData, ChangeItemData {
    public void setId(Long id);
    public Long getId();

    public ErrandInfoData clone() throws CloneNotSupportedException;
    
    public T getData();
}
