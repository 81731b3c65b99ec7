/*
 * Base for PersistenceService implementations with JdbcUtilities-backed helpers for sequence ids
 * and schema names. jdbcTemplate has no initializer and is handed to getNextSequence, so a
 * subclass must assign it before getIdFromSeq is used.
 */
package com.norlelor.wms.casehandling.service.dao.inner.sql;

import com.norlelor.wms.casehandling.service.dao.inner.PersistenceService;
import com.norlelor.wms.casehandling.service.dao.util.JdbcUtilities;

import javax.inject.Inject;

public abstract class BasePersistenceService<T> implements PersistenceService<T> {
    @Inject
    protected JdbcUtilities jdbcUtils;

    protected ExtendedSimpleJdbcTemplate jdbcTemplate;


    protected Long getIdFromSeq(String seq) {
        return jdbcUtils.getNextSequence(seq, jdbcTemplate);
    }

    protected String getSchemaAndTableName(String tableName) {
        return jdbcUtils.getSchemaAndTableName(tableName);
    }

    protected String getCaseSchema(String tableName) {
        return jdbcUtils.getCaseSchema(tableName);
    }

    public void setJdbcUtilities(JdbcUtilities jdbcUtilities) {
        jdbcUtils = jdbcUtilities;

    }
}
