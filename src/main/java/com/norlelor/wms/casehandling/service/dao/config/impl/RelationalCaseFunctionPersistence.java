/*
 * Answers case-operation lookups for a case by passing them to an injected cache, and builds a
 * table of operation settings keyed by case type id and then event name. The table joins three
 * sources: standard operation definitions read over JDBC, custom definitions from an injected DAO,
 * and event-to-operation links from a second DAO. init must run before getCaseOperationList or
 * getCaseEventOperations, because it creates the inherited jdbcTemplate and resolves the table
 * name those methods use.
 */
package com.norlelor.wms.casehandling.service.dao.config.impl;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.CaseOperationData;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;
import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.service.cache.CaseEventOperationCache;
import com.norlelor.wms.casehandling.service.dao.config.CaseEventOperationDAO;
import com.norlelor.wms.casehandling.service.dao.config.CaseFunctionPersistence;
import com.norlelor.wms.casehandling.service.dao.config.CustomCaseOperationDAO;
import com.norlelor.wms.casehandling.service.dao.inner.sql.BasePersistence;
import com.norlelor.wms.casehandling.service.dao.inner.sql.ExtendedSimpleJdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;

@Singleton
public class RelationalCaseFunctionPersistence extends BasePersistence implements CaseFunctionPersistence {

	@Resource(name = "ArendeDB")
	private DataSource dataSource;
	/**
	 * Stays null until init() runs, so the query built in getCaseOperationList is unusable before
	 * then.
	 */
	private String caseOperationTableName = null;

	@Inject
	private CaseEventOperationCache caseEventOperationCache;

	@Inject
	private CaseEventOperationDAO caseEventOperationDAO;

	@Inject
	private CustomCaseOperationDAO customCaseOperationDAO;

	@PostConstruct
	public void init() {
		// Built after injection because dataSource is only set then; getCaseOperationList needs
		// both jdbcTemplate and caseOperationTableName.
		jdbcTemplate = new ExtendedSimpleJdbcTemplate(dataSource);
		// The qualified name comes from a helper in the base class and is built once per instance.
		caseOperationTableName = getSchemaAndTableName("CASE_OPERATION");
	}

	@Override
	public List<CaseOperation> getCaseTypeOperations(ErrandInfo caseData,
			ErrandTimestampInfo timestamp) {
		return caseEventOperationCache.getCaseOperationsForTimestampSet(
				caseData, timestamp);
	}

	@Override
	public List<CaseOperation> getCaseOperationsForMethod(ErrandInfo caseData,
			String event) {
		return caseEventOperationCache
				.getCaseOperationsForMethod(caseData, event);
	}

	/**
	 * Indexes standard and custom definitions by id, then turns each link into a CaseOperationInfo
	 * under its case type and event. For example, a link with case type 5, event "X" and operation
	 * "A" lands in result.get(5).get("X"). Any link whose id matches neither index makes the whole
	 * call fail, and no partial table is returned.
	 */
	@Override
	public Map<Integer, Map<String, List<CaseOperationInfo>>> getCaseEventOperations() {
		List<CaseOperationData> caseOperations = getCaseOperationList();
		List<CaseOperationData> customCaseOperations = getCustomCaseOperationList();
		List<CaseEventOperationData> caseEventOperations = getCaseEventOperationList();

		Map<String, CaseOperationData> caseOperationsById = new HashMap<String, CaseOperationData>();
		Map<String, CaseOperationData> customCaseOperationsById = new HashMap<String, CaseOperationData>();
		Map<Integer, Map<String, List<CaseOperationInfo>>> newCache = new HashMap<Integer, Map<String, List<CaseOperationInfo>>>();

		for (CaseOperationData operationData : caseOperations) {
			// If two rows share an id, the later one replaces the earlier in the index.
			caseOperationsById.put(operationData.getCaseOperationId(), operationData);
		}

		for (CaseOperationData operationData : customCaseOperations) {
			customCaseOperationsById.put(operationData.getCaseOperationId(), operationData);
		}
		// Missing ids are collected rather than thrown at once, so one exception names all of
		// them; for example ids 7 and 9 give "Operations with id: 7,9, not found." with a trailing
		// comma.
		StringBuffer failedOperations = new StringBuffer();
		for (CaseEventOperationData data : caseEventOperations) {
			Map<String, List<CaseOperationInfo>> operationsForCaseType = newCache
					.get(data.getCaseTypeId());

			// The case type map and event list are created before the operation lookup, so a
			// missing id still leaves an empty list here, but the exception discards the whole
			// table anyway.
			if (operationsForCaseType == null) {
				operationsForCaseType = new HashMap<String, List<CaseOperationInfo>>();
				newCache.put(data.getCaseTypeId(), operationsForCaseType);
			}

			List<CaseOperationInfo> operationsForCaseTypeAndEvent = operationsForCaseType.get(data
					.getEventName());
			if (operationsForCaseTypeAndEvent == null) {
				operationsForCaseTypeAndEvent = new ArrayList<CaseOperationInfo>();
				operationsForCaseType.put(data.getEventName(), operationsForCaseTypeAndEvent);
			}

			// Standard operations are looked up first, custom operations second
			CaseOperationData operationData = caseOperationsById.get(data.getCaseOperationId());
			if (operationData == null) {
				operationData = customCaseOperationsById.get(data.getCaseOperationId());
			}
			if (operationData == null) {
				failedOperations.append(data.getCaseOperationId() + ",");
			} else {
				CaseOperationInfo operationInfo = new CaseOperationInfo();
				operationInfo.setCaseOperationId(data.getCaseOperationId());
				operationInfo.setCaseTypeId(data.getCaseTypeId());
				// Only the exact string "1" gives true; null, "0" or any other value gives false,
				// and the same holds for the two flags below.
				operationInfo.setFailOnError("1".equals(data.getFailOnError()));
				operationInfo.setErrorHandler("1".equals(data.getErrorHandler()));
				operationInfo.setImplementation(operationData.getImplementation());
				operationInfo.setParameters(data.getParameters());
				operationInfo.setRunOnEvent(data.getEventName());
				// A null or non-numeric execution order throws NumberFormatException, which aborts
				// the whole build.
				operationInfo.setRunOrder(Integer.parseInt(data.getExecutionOrder()));
				operationInfo.setValidation("1".equals(operationData.getValidation()));

				// Entries keep the order in which the DAO returned the links; runOrder is only
				// stored and is not used to sort here.
				operationsForCaseTypeAndEvent.add(operationInfo);

			}
		}
		if (failedOperations.length() > 0) {
			throw new RuntimeException("Operations with id: "
					+ failedOperations.toString() + " not found.");
		}
		return newCache;
	}

	private List<CaseEventOperationData> getCaseEventOperationList() {
		// An empty filter object is passed, and the DAO decides which links it matches.
		CaseEventOperationData filter = new CaseEventOperationData();
		return caseEventOperationDAO.findCaseEventOperationsByData(filter);
	}

	@Override
	public Map<Integer, CaseTimestampConnectionData> getCaseTimestampConnections(
			Integer caseTypeId) {
		return null;
	}

	@Override
	public List<CaseTimestampConnectionData> findCaseTimestampConnections() {
		return null;
	}

	@Override
	public void createTimestamp(ErrandInfo caseData,
			CaseTimestampConnectionData connection) {
	}

	@Override
	public Collection<CaseOperation> getCaseOperationsForTimestampClear(
			ErrandInfo caseData, ErrandTimestampInfo timestamp) {

		return caseEventOperationCache.getCaseOperationsForTimestampClear(
				caseData, timestamp);
	}

	@Override
	public List<CaseOperationData> getCaseOperationList() {
		// caseOperationTableName comes from init(), so this fails if called before it.
		String sql = "select CASE_OPERATION_ID, NAME, DESCRIPTION, IMPLEMENTATION, VALIDATION " +
				"FROM " + caseOperationTableName;
		// The query runs on every call with no caching, mapping each row through the inner mapper.
		return jdbcTemplate.query(sql, new CaseOperationDataRowMapper());
	}

	@Override
	public List<CaseOperationData> getCustomCaseOperationList() {
		return customCaseOperationDAO.getCaseOperations();
	}

	/**
	 * Copies the five selected columns by name into a new CaseOperationData; the row index is not
	 * used.
	 */
	private class CaseOperationDataRowMapper implements
			RowMapper<CaseOperationData> {
		public CaseOperationData mapRow(ResultSet resultSet, int i)
				throws SQLException {
			CaseOperationData caseOperationData = new CaseOperationData();
			caseOperationData.setCaseOperationId(resultSet.getString("CASE_OPERATION_ID"));
			caseOperationData.setName(resultSet.getString("NAME"));
			caseOperationData.setDescription(resultSet.getString("DESCRIPTION"));
			caseOperationData.setImplementation(resultSet.getString("IMPLEMENTATION"));
			caseOperationData.setValidation(resultSet.getString("VALIDATION"));
			return caseOperationData;
		}
	}
}
