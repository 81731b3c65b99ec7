/*
 * Holds the name of the errand data source as a constant.
 */
package com.norlelor.wms.casehandling.service.dao.inner.sql;

/**
 * Datasource constants
 *
 *
 */
public class DataSourceNaming {
    public static final String ERRAND = "ArendeDB";

}
