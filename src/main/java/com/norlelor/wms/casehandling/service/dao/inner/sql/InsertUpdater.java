package com.norlelor.wms.casehandling.service.dao.inner.sql;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One INSERT or UPDATE on one table, with every value as a ? parameter. The statement is an
 * UPDATE once where() has been called, otherwise an INSERT. Column names are upper-cased and the
 * field columns kept sorted, so the same set of columns always gives the same SQL text, whatever
 * the order of the field calls; BatchInsertUpdater relies on that.
 */
public class InsertUpdater {

    private final String table;
    private final Map<String, Object> fields = new TreeMap<String, Object>();
    private final Map<String, Object> wheres = new LinkedHashMap<String, Object>();

    /**
     * @param table the table name, with its schema when it has one.
     */
    public InsertUpdater(String table) {
        this.table = table;
    }

    /**
     * Sets a column value. A null value keeps the column in the statement, and setting a column
     * again replaces its value.
     */
    public InsertUpdater field(String column, Object value) {
        fields.put(column.toUpperCase(), value);
        return this;
    }

    /**
     * Adds "column = ?" to the where clause, joined to the others with AND, and makes the
     * statement an UPDATE.
     */
    public InsertUpdater where(String column, Object value) {
        wheres.put(column.toUpperCase(), value);
        return this;
    }

    public boolean isTypedAsInsert() {
        return wheres.isEmpty();
    }

    public boolean hasFieldValue(String column) {
        return fields.containsKey(column.toUpperCase());
    }

    public String getPreparedSql() {
        StringBuilder sql = new StringBuilder();
        if (isTypedAsInsert()) {
            StringBuilder values = new StringBuilder();
            sql.append("INSERT INTO ").append(table).append(" (");
            for (String column : fields.keySet()) {
                if (values.length() > 0) {
                    sql.append(", ");
                    values.append(", ");
                }
                sql.append(column);
                values.append("?");
            }
            sql.append(") VALUES (").append(values).append(")");
        } else {
            sql.append("UPDATE ").append(table).append(" SET ");
            String separator = "";
            for (String column : fields.keySet()) {
                sql.append(separator).append(column).append(" = ?");
                separator = ", ";
            }
            separator = " WHERE ";
            for (String column : wheres.keySet()) {
                sql.append(separator).append(column).append(" = ?");
                separator = " AND ";
            }
        }
        return sql.toString();
    }

    /**
     * The field values in column order, then the where values.
     */
    public Object[] getArgs() {
        List<Object> args = new ArrayList<Object>(fields.values());
        args.addAll(wheres.values());
        return args.toArray();
    }
}
