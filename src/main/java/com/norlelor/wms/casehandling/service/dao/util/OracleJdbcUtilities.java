/*
 * Implements those helpers for Oracle. Sequences are read with a nextval query against dual. The
 * schema helpers return a prefix ending in a dot, or an empty string, so callers can put it
 * straight before a table name. Case-schema lookups go through the CaseSchemaUtil singleton. The
 * shared LOB handler reads CLOB columns as raw bytes decoded as UTF-8.
 */
package com.norlelor.wms.casehandling.service.dao.util;

import com.norlelor.wms.casehandling.service.config.util.CaseSchemaUtil;
import com.norlelor.wms.casehandling.service.dao.inner.sql.DataSourceNaming;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.support.lob.AbstractLobHandler;
import org.springframework.jdbc.support.lob.OracleLobHandler;

/**
 * JdbcUtilities class for Oracle 
 *
 */
public class OracleJdbcUtilities implements JdbcUtilities {

    @Override
	public Long getNextSequence(String sequenceName, SimpleJdbcTemplate jdbcTemplate) {
		// The sequence name is concatenated into the SQL text, so "CASE_SEQ" gives "SELECT
		// CASE_SEQ.nextval FROM dual".
		return jdbcTemplate.queryForLong("SELECT " + sequenceName + ".nextval" + " FROM dual", new Object[] {});
	}

	@Override
	public String getSchemaName(String dbArendeName) {
		// Only the ERRAND data source name gets the fixed schema prefix; any other name gives an
		// empty prefix and leaves the table unqualified.
		if (DataSourceNaming.ERRAND.equals(dbArendeName)) {
			return "ARENDEADM.";
		}
		return "";
	}

	@Override
	public String getSchemaAndTableName(String caseSchema) {
    	return CaseSchemaUtil.getInstance().getDatabaseSchemaAndTableName(caseSchema);
	}

	@Override
	public String getCaseSchema(String caseSchema) {
		String caseShema = CaseSchemaUtil.getInstance().getDatabaseSchema(caseSchema);
		// The dot is appended only for a non-empty schema, so "CASE" yields "CASE." while an empty
		// schema yields "" rather than a lone ".".
		if (!"".equals(caseShema)) {
			return caseShema + ".";
		}
		return "";
	}

	@Override
	public String getCaseSchemaForDataCarrier() {
		return "ARENDEADM.";
	}

	@Override
	public AbstractLobHandler getLobHandler() {
		return HANDLER;
	}

	private static final int BYTES_ON_A_KILOBYTE = 1024;

	/**
	 * A single static handler instance is shared by all callers of getLobHandler.
	 */
	private static final AbstractLobHandler HANDLER = new OracleLobHandler() {

		@Override
		public String getClobAsString(ResultSet rs, int columnIndex) throws SQLException {
			try {
				ByteArrayOutputStream array_out = new ByteArrayOutputStream();

				InputStream binaryStream = rs.getBinaryStream(columnIndex);
				// A NULL column gives no stream and reads as null.
				if (binaryStream == null) {
					return null;
				}
				// The buffer is 4 * 1024 = 4096 bytes. Each pass writes only bytesRead bytes,
				// because a read may fill it only partly.
				byte[] buf = new byte[BYTES_ON_A_KILOBYTE * 4];
				int bytesRead = 0;

				while ((bytesRead = binaryStream.read(buf)) != -1) {
					array_out.write(buf, 0, bytesRead);
				}

				// Decoding waits until all bytes are collected, so a multi-byte UTF-8 character
				// split across two reads is not broken.
				return new String(array_out.toByteArray(), "UTF-8");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	};
}
