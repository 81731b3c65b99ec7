package com.norlelor.wms.casehandling.service.dao.inner.sql;

import javax.inject.Singleton;
import javax.sql.DataSource;

/**
 * Default implementation. Creates ExtendedSimpleJdbcTemplate objects ready for use
 * with the given data source.
 *
 *
 */
@Singleton
public class DefaultJdbcTemplateFactory implements JdbcTemplateFactory {

    /**
     * Returns a new template on each call; the factory keeps no state.
     */
    @Override
    public ExtendedSimpleJdbcTemplate createInstance(DataSource dataSource) {
        return new ExtendedSimpleJdbcTemplate(dataSource);
    }
}
