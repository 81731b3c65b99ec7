/*
 * Seeds the engine's id counters from existing rows. Each getInitialSequence method names a
 * schema.table.column string, and highestId runs MAX over that column and wraps the result in a
 * new AtomicLong. General sequences are looked up by name in ID_COLUMNS. The persist methods do
 * nothing, so after a restart the counters start again from whatever rows are stored.
 */
package com.norlelor.wms.example;

import com.norlelor.wms.casehandling.spi.SequenceGeneratorHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Counts ids on from the highest id the database holds in each id's table. The rows written with
 * the ids are what persists them, so the persist calls have nothing left to store.
 */
public class ExampleSequenceGeneratorHandler implements SequenceGeneratorHandler {

	/**
	 * Keys are the sequence names that getInitialSequenceGeneralId receives. Values are
	 * schema.table.column strings in the form highestId splits at the last dot.
	 */
	private static final Map<String, String> ID_COLUMNS = new HashMap<String, String>();

	static {
		ID_COLUMNS.put("CASE_INSTALLATION_INFO_ID", "ARENDEADM.WMS_CASE_INSTALLATION_INFO.CASE_INSTALLATION_INFO_ID");
		ID_COLUMNS.put("CASE_CUSTOMER_INFO_ID", "ARENDEADM.WMS_CASE_CUSTOMER_INFO.CASE_CUSTOMER_INFO_ID");
		ID_COLUMNS.put("CASE_CONTACT_INFO_ID", "ARENDEADM.WMS_CASE_CONTACT_INFO.CASE_CONTACT_INFO_ID");
		ID_COLUMNS.put("CASE_METER_INFO_ID", "ARENDEADM.WMS_CASE_METER_INFO.CASE_METER_INFO_ID");
		ID_COLUMNS.put("CASE_COUNTER_INFO_ID", "ARENDEADM.WMS_CASE_COUNTER_INFO.CASE_COUNTER_INFO_ID");
		ID_COLUMNS.put("CASE_CONTRACT_INFO_ID", "ARENDEADM.WMS_CASE_CONTRACT_INFO.CASE_CONTRACT_INFO_ID");
		ID_COLUMNS.put("CASE_METER_READING_INFO_ID", "ARENDEADM.WMS_CASE_METER_READINGS.CASE_METER_READING_INFO_ID");
		ID_COLUMNS.put("CASE_TIMESTAMP_RELATION", "ARENDEADM.CASE_TIMESTAMP_RELATION.CASE_TIMESTAMP_RELATION_ID");
		ID_COLUMNS.put("CASE_DEVICE_ASSET_INFO_ID", "ARENDEADM.WMS_CASE_DEVICE_ASSET_INFO.CASE_DEVICE_ASSET_INFO_ID");
		ID_COLUMNS.put("CASE_ADDRESS_INFO_ID", "ARENDEADM.WMS_CASE_ADDRESS_INFO.CASE_ADDRESS_INFO_ID");
		ID_COLUMNS.put("DOCUMENT_FILESTORE_ID", "ARENDEADM.CASE_FILESTORE.FILE_ID");
		ID_COLUMNS.put("DOCUMENT_ID", "ARENDEADM.CASE_DOCUMENT.DOC_ID");
	}

	private final JdbcTemplate jdbcTemplate;

	public ExampleSequenceGeneratorHandler(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	@Override
	public AtomicLong getInitialSequenceErrandId() {
		return highestId("ARENDEADM.CASE_INFO.CASE_ID");
	}

	@Override
	public AtomicLong getInitialSequenceTimestampId() {
		return highestId("ARENDEADM.CASE_TIMESTAMP.CASE_TIMESTAMP_ID");
	}

	@Override
	public AtomicLong getInitialSequenceGeneralId(String sequenceName) {
		// The sequence name selects the column. Only names present in ID_COLUMNS give highestId a
		// column to query.
		return highestId(ID_COLUMNS.get(sequenceName));
	}

	@Override
	public AtomicLong getInitialSequenceMiscTypeId() {
		return highestId("ARENDEADM.WMS_CASE_MISC_INFO.CASE_MISC_INFO_ID");
	}

	@Override
	public void persistErrandId(AtomicLong sequence) {
	}

	@Override
	public void persistTimestampId(AtomicLong sequence) {
	}

	@Override
	public void persistMiscTypeId(AtomicLong sequence) {
	}

	@Override
	public void persistGeneralId(AtomicLong sequence, String sequenceName) {
	}

	/**
	 * The highest value of schema.table.column, 0 for an empty table.
	 */
	private AtomicLong highestId(String qualifiedColumn) {
		// Splits at the last dot. For "ARENDEADM.CASE_INFO.CASE_ID" the column is CASE_ID and the
		// table is ARENDEADM.CASE_INFO, which gives SELECT MAX(CASE_ID) FROM ARENDEADM.CASE_INFO.
		int columnStart = qualifiedColumn.lastIndexOf('.');
		Long highest = jdbcTemplate.queryForObject("SELECT MAX(" + qualifiedColumn.substring(columnStart + 1)
				+ ") FROM " + qualifiedColumn.substring(0, columnStart), Long.class);
		// Each call builds a new AtomicLong, so the engine owns the counter it is handed and calls
		// share no state.
		return new AtomicLong(highest == null ? 0 : highest);
	}
}
