package com.norlelor.wms.casehandling.service.dao.inner.sql;

import javax.sql.DataSource;

/**
 * Factory interface for creating JdbcTemplate objects.
 *
 *
 */
public interface JdbcTemplateFactory {

    /**
     * Lets callers get a template for a data source without depending on a concrete factory.
     */
    public abstract ExtendedSimpleJdbcTemplate createInstance(DataSource dataSource);
}
