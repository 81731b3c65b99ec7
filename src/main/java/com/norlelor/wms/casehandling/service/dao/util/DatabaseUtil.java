package com.norlelor.wms.casehandling.service.dao.util;

import com.norlelor.wms.casehandling.exception.PersistenceException;
import com.norlelor.wms.casehandling.service.dao.inner.sql.BatchInsertUpdater;
import com.norlelor.wms.casehandling.service.dao.inner.sql.InsertUpdater;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Checks of executed statements and quiet closing of JDBC resources.
 */
public final class DatabaseUtil {

	private DatabaseUtil() {
	}

	/**
	 * Throws PersistenceException when the statement changed no row.
	 */
	public static void validateExecution(InsertUpdater insertUpdater, int count) {
		validateExecution(insertUpdater.getPreparedSql(), count);
	}

	/**
	 * Throws PersistenceException when the statement changed no row.
	 */
	public static void validateExecution(String sql, int count) {
		if (count < 1) {
			throw new PersistenceException("No row changed by: " + sql);
		}
	}

	/**
	 * Throws PersistenceException when a statement of the batch changed no row. A count of
	 * Statement.SUCCESS_NO_INFO is a success.
	 */
	public static void validateExecution(BatchInsertUpdater batchInsertUpdater, int[] counts) {
		for (int count : counts) {
			if (count < 1 && count != Statement.SUCCESS_NO_INFO) {
				throw new PersistenceException("No row changed by a statement of the batch: " + batchInsertUpdater.getPreparedSql());
			}
		}
	}

	public static void closeQuietly(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				// closing quietly
			}
		}
	}

	public static void closeQuietly(ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {
				// closing quietly
			}
		}
	}
}
