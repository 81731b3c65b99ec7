package com.norlelor.wms.casehandling.service.dao.inner;

public interface DataTypeHandler<T> {
    
    /**
     * classData is typed with the same T as the handler.
     */
    Object handleDate(String fieldName, Object value, Class<T> classData, Object returnObject);
    
}
