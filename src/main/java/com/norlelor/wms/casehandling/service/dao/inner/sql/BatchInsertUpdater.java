/*
 * Collects InsertUpdater statements for one batch, keeping every argument array in adding order
 * and also split into insert and update lists. Each add checks that its prepared SQL matches the
 * previous one of the same kind, then records the updater as that kind's latest. Once both kinds
 * have been added the batch is marked mixed, and ExtendedSimpleJdbcTemplate.execute then runs the
 * insert and update lists as two batches with their own SQL.
 */
package com.norlelor.wms.casehandling.service.dao.inner.sql;

import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to hold a batch of insert/update commands and their corresponding arguments.
 * All inserts added to a batch must have the same prepared sql statement, and so must
 * all updates. When a batch holds both inserts and updates, the insert sql and the
 * update sql are kept separately so they can be executed as two batches.
 */
public class BatchInsertUpdater {
    private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(BatchInsertUpdater.class);

    /**
     * Prepared SQL of the first updater added; execute uses it as the single statement when the
     * batch is not mixed.
     */
    private String sql;
    private String insertSql;
    private String updateSql;
    private String table;
    private List<Object[]> args = new ArrayList<Object[]>();
    private List<Object[]> argsForInsert = new ArrayList<Object[]>();
    private List<Object[]> argsForUpdate = new ArrayList<Object[]>();

    /**
     * Latest updater of each kind; every later updater of that kind must have the same prepared
     * SQL.
     */
    private InsertUpdater previousInsert;
    private InsertUpdater previousUpdate;
    private List<InsertUpdater> insertUpdaters = new ArrayList<InsertUpdater>();
    /**
     * Set once both an insert and an update have been added and never cleared.
     */
    private boolean mixedInsertUpdateBatch = false;

    public BatchInsertUpdater() {
        super();
    }

    public BatchInsertUpdater(String table) {
        super();
        this.table = table;
    }

    public List<InsertUpdater> getInsertUpdaters() {
        return insertUpdaters;
    }

    public String getTable() {
        return table;
    }

    public List<Object[]> getArgs() {
        return args;
    }

    public List<Object[]> getArgsForInsert() {
        return argsForInsert;
    }

    public List<Object[]> getArgsForUpdate() {
        return argsForUpdate;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getPreparedSql() {
        return sql;
    }

    public String getPreparedSqlForInsert() {
        return insertSql;
    }

    public String getPreparedSqlForUpdate() {
        return updateSql;
    }

    public boolean isMixedInsertUpdateBatch() {
        return mixedInsertUpdateBatch;
    }

    /**
     * Gives the updater a null value for each listed field it lacks, so updaters built from
     * partial data carry the same field set before the SQL check in addInsertUpdater.
     */
    public void addInsertUpdaterAndFillWithNilFromFieldMap(InsertUpdater insertUpdater, List<String> fieldMap) {
        for (String field : fieldMap) {
            if (!insertUpdater.hasFieldValue(field)) {
                insertUpdater.field(field, null);
            }
        }
        addInsertUpdater(insertUpdater);
    }

    public void addInsertUpdater(InsertUpdater insertUpdater) {
        // An insert is compared with the previous insert and an update with the previous update; a
        // first insert falls into the second branch, where the kind test lets it pass.
        if (previousInsert != null && insertUpdater.isTypedAsInsert()) {
            if (!insertUpdater.getPreparedSql().equals(previousInsert.getPreparedSql())) {
                LOGGER.debug("BAD SQL batch insert PreparedSQL can not be different when adding to a batch");
                debugStatements(insertUpdater, previousInsert);
                throw new IllegalAccessError("BAD SQL batch insert PreparedSQL can not be different when adding to a batch");
            }
        } else if (previousUpdate != null) {
            if (!insertUpdater.isTypedAsInsert() && !insertUpdater.getPreparedSql().equals(previousUpdate.getPreparedSql())) {
                LOGGER.debug("BAD SQL batch update PreparedSQL can not be different when adding to a batch");
                debugStatements(insertUpdater, previousUpdate);
                throw new IllegalAccessError("BAD SQL batch update PreparedSQL can not be different when adding to a batch");
            }
        }

        if (sql == null) {
            sql = insertUpdater.getPreparedSql();
        }
        args.add(insertUpdater.getArgs());
        insertUpdaters.add(insertUpdater);
        if (insertUpdater.isTypedAsInsert()) {
            argsForInsert.add(insertUpdater.getArgs());
            previousInsert = insertUpdater;
        } else {
            argsForUpdate.add(insertUpdater.getArgs());
            previousUpdate = insertUpdater;
        }
        // Example: adding an insert then an update sets the flag on the second call, with
        // insertSql from the insert and updateSql from the update.
        if (previousInsert != null && previousUpdate != null) {
            mixedInsertUpdateBatch = true;
            insertSql = previousInsert.getPreparedSql();
            updateSql = previousUpdate.getPreparedSql();
        }
    }

    private void debugStatements(InsertUpdater insertUpdater, InsertUpdater previous) {
        LOGGER.debug("insertUpdater.getPreparedSql() " + insertUpdater.getPreparedSql());
        LOGGER.debug("previous.getPreparedSql() " + previous.getPreparedSql());
        LOGGER.debug("mixedInsertUpdateBatch " + mixedInsertUpdateBatch);
        LOGGER.debug("insertSql " + insertSql);
        LOGGER.debug("updateSql " + updateSql);
    }
}
