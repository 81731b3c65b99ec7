/*
 * Declares the database-specific helpers the case DAOs use: fetching a named sequence's next
 * value, building schema prefixes for table names, and supplying a LOB handler.
 */
package com.norlelor.wms.casehandling.service.dao.util;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.support.lob.AbstractLobHandler;

/**
 * DB-metod-handler interface
 *
 */
public interface JdbcUtilities {

	Long getNextSequence(String sequenceName, SimpleJdbcTemplate jdbcTemplate);

    String getSchemaName(String dbArendeName);

    String getSchemaAndTableName(String caseSchema);

    String getCaseSchema(String caseSchema);

    String getCaseSchemaForDataCarrier();

    AbstractLobHandler getLobHandler();
}
