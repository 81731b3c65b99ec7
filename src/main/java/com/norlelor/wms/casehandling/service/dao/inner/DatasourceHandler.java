/*
 * Declares one no-argument initialization hook for datasource handlers.
 */
package com.norlelor.wms.casehandling.service.dao.inner;

public interface DatasourceHandler {

    void initObject();

}
