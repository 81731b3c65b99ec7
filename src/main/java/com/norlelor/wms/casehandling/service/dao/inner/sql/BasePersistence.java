/*
 * Gives persistence subclasses helpers for sequence ids, schema-qualified table names, case
 * schemas and the LOB handler, each delegating to the injected JdbcUtilities. jdbcTemplate starts
 * null and is passed as is to the sequence lookup, so a subclass must assign it before calling
 * getIdFromSeq.
 */
package com.norlelor.wms.casehandling.service.dao.inner.sql;

import com.norlelor.wms.casehandling.service.dao.util.JdbcUtilities;

import javax.inject.Inject;

import org.springframework.jdbc.support.lob.AbstractLobHandler;

public abstract class BasePersistence<T> {
    @Inject
    protected JdbcUtilities jdbcUtils;

    protected ExtendedSimpleJdbcTemplate jdbcTemplate = null;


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

    /**
     * Concatenates the schema name for readDBName with tableName, adding no separator of its own.
     */
    protected String getTableName(String readDBName, String tableName) {
        return jdbcUtils.getSchemaName(readDBName) + tableName;
    }

    public String getSchemaUtil(String readDB) {
        return jdbcUtils.getSchemaName(readDB);
    }

    protected AbstractLobHandler getLobHandler(){
        return jdbcUtils.getLobHandler();
    }

    public String getCaseSchemaUtil(String caseDataSource) {
        return jdbcUtils.getCaseSchema(caseDataSource);
    }
}
