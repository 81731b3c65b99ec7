package com.norlelor.wms.casehandling.service.dao.inner.sql;

import com.norlelor.wms.casehandling.service.dao.util.DatabaseUtil;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Extensions to the SimpleJdbcTemplate. Adds now functionality to print log
 *
 */
public class ExtendedSimpleJdbcTemplate extends SimpleJdbcTemplate {

    private static final Log LOGGER = LogFactory.getLog(ExtendedSimpleJdbcTemplate.class);
    // to easy see the sql statement with values, ? is replaced with {x}
    private static final Map<String, String> STRING_MAP = new ConcurrentHashMap<String, String>(100);
    private static final int MAX_REPLACE_TRIES = 1000;
    private DataSource dataSource;

    public ExtendedSimpleJdbcTemplate(DataSource dataSource) {
        super(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * Updates using the data as in the update parameter. The method debugLogg is called before the
     * actual update and thus if the dbState is changed by the database constraints, you will
     * see the DEBUG messages. If you want to write SQL statements to file you should use a 
     * listener for that.
     * @param update the InsertUpdater.
     * @return how many changed rows the update made.
     */
    public int updateOrCreate(InsertUpdater update) {
        String data = update.getPreparedSql();
        Object[] args = update.getArgs();
        debugLogg("SingleUpdate", data, args);
        try {
            return super.update(data, args);
        } catch (BadSqlGrammarException e) {
            throw e;
        }
    }

    /**
     * Batch execution of the sql statement using the Spring batch update functionality. The method
     * debugLogg
     * is called before the
     * actual update and thus if the dbState is changed by the database constraints, you will
     * see the DEBUG messages. If you want to write SQL statements to file you should use a 
     * listener for that.
     * @param update the sql set.
     * @return int array with the updates per execution.
     */
    public int[] execute(BatchInsertUpdater update) {
        // In a mixed batch the insert counts come first in the result, then the update counts. The
        // result therefore does not follow the order in which updaters were added.
        if (update.isMixedInsertUpdateBatch()) {
            String sql = update.getPreparedSqlForInsert();
            List<Object[]> argsList = update.getArgsForInsert();
            int[] insertStatementCount = executeBatchStatementForSQL(sql, argsList);
            sql = update.getPreparedSqlForUpdate();
            argsList = update.getArgsForUpdate();
            int[] updateStatementCount = executeBatchStatementForSQL(sql, argsList);
            return mergeIntArray(insertStatementCount, updateStatementCount);
        }
        return executeBatchStatementForSQL(update.getPreparedSql(), update.getArgs());
    }

    /**
     * Example: {1, 1} and {2} give {1, 1, 2}.
     */
    private int[] mergeIntArray(int[] array1, int[] array2) {
        int[] array1and2 = new int[array1.length + array2.length];
        System.arraycopy(array1, 0, array1and2, 0, array1.length);
        System.arraycopy(array2, 0, array1and2, array1.length, array2.length);
        return array1and2;
    }

    private int[] executeBatchStatementForSQL(String sql, List<Object[]> argsList) {

        // Statements are logged before they execute, so they appear even when the batch then
        // fails.
        if (LOGGER.isDebugEnabled()) {
            for (Object[] args : argsList) {
                debugLogg("BatchUpdate", sql, args);
            }
        }

        try {
            return super.batchUpdate(sql, argsList);
        } catch (UncategorizedSQLException batchUpdateException) {
            // run the statements the batch did not apply one by one so the failing one raises its
            // own error
            int[] counts = batchUpdateException.getSQLException() instanceof BatchUpdateException
                    ? ((BatchUpdateException) batchUpdateException.getSQLException()).getUpdateCounts() : null;
            int[] result = counts == null ? new int[argsList.size()] : Arrays.copyOf(counts, argsList.size());
            for (int i = 0; i < argsList.size(); i++) {
                if (counts == null || i >= counts.length || counts[i] == Statement.EXECUTE_FAILED) {
                    result[i] = super.update(sql, argsList.get(i));
                }
            }
            // Reached only when each of those statements succeeded on its own, so every row is
            // written.
            return result;
        }
    }

    /**
     * Factory method to create a new InsertUpdater.
     * @param table the table name to update or insert to.
     * @return the InsertUpdater.
     */
    public InsertUpdater createUpdateTemplate(String table) {
        return new InsertUpdater(table);
    }

    /**
     * Adds an update to the BatchInsertUpdater.
     * @param batchInsertUpdater the storage for the provided update.
     * @param update       the update to add.
     */
    public void addBatch(BatchInsertUpdater batchInsertUpdater, InsertUpdater update) {
        batchInsertUpdater.addInsertUpdater(update);
    }

    /**
     * Logs a SQL statement if DEBUG is enabled.
     * @param message the message before the sql
     * @param data the actual sql
     * @param args the arguments to the sql.
     */
    private void debugLogg(String message, String data, Object[] args) {
        // A connection is taken only to log which one would be used, and only while debug is
        // enabled. Failing to get one raises a RuntimeException before the statement runs.
        if (LOGGER.isDebugEnabled()) {
            Connection conn = null;
            try {
                conn = dataSource.getConnection();
                LOGGER.debug("update using " + conn.toString());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            } finally {
                DatabaseUtil.closeQuietly(conn);
            }
            // Quotes and braces in the SQL are read by MessageFormat, so the logged line can
            // differ from the statement that was sent.
            LOGGER.debug(message + " " + MessageFormat.format(replaceSQLwithJava(data), args));
        }
    }

    /**
     * Logs a SQL statement if DEBUG is enabled.
     * @param update created update from InsertUpdater with sql and values, to print
     */
    public void debugLog(InsertUpdater update) {
        // Unlike debugLogg, this logs the statement before taking a connection, and it ignores a
        // null update.
        if (LOGGER.isDebugEnabled()) {
            if (update != null) {
                String data = update.getPreparedSql();
                Object[] args = update.getArgs();
                LOGGER.debug(MessageFormat.format(replaceSQLwithJava(data), args));
                Connection conn = null;
                try {
                    conn = dataSource.getConnection();
                    LOGGER.debug("update using " + conn.toString());
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                } finally {
                    DatabaseUtil.closeQuietly(conn);
                }
            }

        }
    }


    /**
     * To easily see what values will be inserted into the database all "?" characters
     * are replaced with a {x} where x is the placeholder index, so the statement can be
     * used in a MessageFormat. The loop stops after MAX_REPLACE_TRIES replacements.
     * The result is cached in a map with the original sql statement as key.
     *
     * @param data copy of the sql statement with "?" instead of values
     * @return the string to further use in a MessageFormat
     */
    private String replaceSQLwithJava(String data) {
        // A null statement would otherwise fail on the ConcurrentHashMap lookup with a
        // NullPointerException.
        if (data == null) {
            throw new IllegalAccessError("data can not be null");
        }
        String hit = STRING_MAP.get(data);
        if (hit != null) {
            return hit;
        }
        StringBuilder stringBuilder = new StringBuilder(data);
        // Example: "a = ? and b = ?" becomes "a = {0} and b = {1}". Every '?' is replaced,
        // including one inside a string literal.
        int i = stringBuilder.indexOf("?");
        int index = 0;
        while (i != -1) {
            stringBuilder.replace(i, i + 1, "{" + index + "}");
            i = stringBuilder.indexOf("?");
            //see JavaDoc
            if (index > MAX_REPLACE_TRIES) {
                break;
            }
            index++;
        }
        hit = stringBuilder.toString();
        // Two threads may build the same entry at once; both store the same value.
        STRING_MAP.put(data, hit);
        return hit;
    }
}
