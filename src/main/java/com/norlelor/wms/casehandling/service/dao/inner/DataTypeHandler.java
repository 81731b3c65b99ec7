package com.norlelor.wms.casehandling.service.dao.inner;

public interface DataTypeHandler<T> {
    
    /**
     * clsExcluded is typed with the same T as the handler.
     */
    Object handleDate(String attribute, Object o, Class<T> clsExcluded, Object event);
    
}
