package com.norlelor.wms.casehandling.service.dao.inner;

import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;

/**
 * Loads and persists data carriers. The load method declares its own T, which shadows the
 * interface's T, so the two are unrelated.
 */
public interface DynamicClassLoaderBasePersistence<T> {
    /**
     * Load the dataCarrier of the given data class for the given errand
     * @param dataClass
     * @param errandInfo
     */
    public <T extends ErrandInfoData> DataCarrier<T> load(Class<T> dataClass, ErrandInfo errandInfo);

    /**
     * Persist the given data
     * @param data
     */
    public void persist(T data);
}
