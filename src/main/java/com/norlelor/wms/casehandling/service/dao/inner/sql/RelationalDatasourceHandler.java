/*
 * Checks at startup that the database tables have a column for each settable property of the model
 * classes listed in a classpath properties file. initObject loads the file into
 * ormConfigProperties, then validate walks its non-config entries, each mapping a model class name
 * to a table name. For each entry, validateTable compares the class's set/is methods against JDBC
 * column metadata. Missing columns are gathered into ALTER TABLE scripts, printed to standard
 * output, and reported by failing initialisation. Columns are compared only when both the
 * validation and the compatibility switches in the file are "on".
 */
package com.norlelor.wms.casehandling.service.dao.inner.sql;

import com.norlelor.wms.casehandling.service.dao.inner.DatasourceHandler;
import com.norlelor.wms.casehandling.service.dao.inner.DynamicClassCreator;
import com.norlelor.wms.casehandling.service.dao.util.DatabaseUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.sql.DataSource;

@Singleton
public class RelationalDatasourceHandler implements DatasourceHandler {

    @Inject
    private DynamicClassCreator dynamicClassCreator;

    @Resource(name = "ArendeDB")
    private DataSource dataSource;

    /**
     * Stays null until loadProperties succeeds; validate and validateTable read it and assume it
     * is already loaded.
     */
    private Properties ormConfigProperties = null;
    private final String configFilePath = "com/norlelor/casehandling/service/dao/ORMConfiguration.properties";

    @Override
    public void initObject() {
        try {
            loadProperties();
            validate();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The file is read only once. Later calls reuse the cached Properties. If the resource is not
     * on the context class loader, a FileNotFoundException names it.
     */
    private void loadProperties() throws IOException {
        Properties properties = ormConfigProperties;
        if (properties == null) {
            InputStream resource = Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream(configFilePath);
            if (resource != null) {
                properties = new Properties();
                try {
                    properties.load(resource);
                } finally {
                    resource.close();
                }
            } else {
                throw new FileNotFoundException(configFilePath);
            }
            ormConfigProperties = properties;
        }
    }

    private void validate() throws ClassNotFoundException, SQLException {
        // Only the exact value "on" enables the check; a missing key or any other value skips it
        // and initialisation succeeds.
        if ("on".equals(ormConfigProperties.get("config.validation"))) {
            StringBuffer message = new StringBuffer();
            // Keys containing "config" anywhere are treated as switches. Every other key is taken
            // as a fully qualified model class name with its table name as value, so an unknown
            // class name fails with ClassNotFoundException.
            for (Map.Entry<Object, Object> entry : ormConfigProperties.entrySet()) {
                String key = (String) entry.getKey();
                if (!key.contains("config")) {
                    StringBuffer alterStatement = validateTable(key, (String) entry.getValue());
                    if (alterStatement != null) {
                        message.append(alterStatement);
                    }
                }
            }
            // Every table is checked before failing, so the printed script lists all missing
            // columns at once.
            if (message.length() > 0) {
                System.out.println("Database columns are missing! Run scripts:");
                System.out.println(message.toString());
                throw new SQLException("Database columns are missing!");
            }
        }

    }

    /**
     * This builds one statement per table, e.g. setCaseNumber(String) missing from ERRAND gives
     * "ALTER TABLE ERRAND ADD(caseNumber VARCHAR);" followed by CRLF. It returns null when no
     * column is missing, as when the database columns are not read.
     */
    private StringBuffer validateTable(String modelClassName, String tableName) throws ClassNotFoundException, SQLException {
        Properties tableColumns = null;
        boolean alterNeeded = false;
        StringBuffer alterStatement = new StringBuffer("ALTER TABLE " + tableName + " ADD(");
        Class modelClass = Class.forName(modelClassName);
        // Lets the model class map a derived property name to a different column name.
        Properties modelClassProperties = dynamicClassCreator.getPropertiesForDataType(modelClass);
        // Without this switch tableColumns stays null and the missing-column test below never
        // fires.
        if ("on".equals(ormConfigProperties.get("config.useCompatibilityProperties"))) {
            tableColumns = loadDatabaseColumns(tableName);
        }

        Method[] methods = modelClass.getMethods();
        for (Method method : methods) {
            // An "is" method normally takes no parameter, and isAssignableFromPrimitive rejects
            // those, so in practice only setters with one supported parameter type can add a
            // column.
            if (method.getName().startsWith("set") || method.getName().startsWith("is")) {
                String columnName = getColumnName(method);
                if (modelClassProperties.containsKey(columnName)) {
                    columnName = (String) modelClassProperties.get(columnName);
                }
                // Column names are compared in upper case to match the upper-cased keys built by
                // loadDatabaseColumns, so caseNumber matches a CASENUMBER column.
                if (tableColumns != null && !tableColumns.containsKey(columnName.toUpperCase()) && isAssignableFromPrimitive(method)) {
                    alterStatement.append(columnName);
                    alterStatement.append(" ");
                    alterStatement.append(getDataType(method.getParameterTypes()[0]));
                    alterStatement.append(", ");
                    alterNeeded = true;
                }
            }
        }
        // strip the trailing ", " before closing the column list
        alterStatement.deleteCharAt(alterStatement.length() - 1);
        alterStatement.deleteCharAt(alterStatement.length() - 1);
        alterStatement.append(");");
        alterStatement.append("\r\n");
        if (alterNeeded) {
            return alterStatement;
        } else {
            return null;
        }
    }

    /**
     * Returns a map from upper-cased column name to its JDBC DATA_TYPE as text. The table name is
     * passed to getColumns as given, so if no table matches it the map is empty and every
     * qualifying setter is reported missing.
     */
    private Properties loadDatabaseColumns(String tableName) throws SQLException {
        Properties tableColumns = new Properties();
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = dataSource.getConnection();
            DatabaseMetaData metaData = conn.getMetaData();
            rs = metaData.getColumns(null, null, tableName, null);
            while (rs.next()) {
                tableColumns.put(rs.getString("COLUMN_NAME").toUpperCase(), rs.getString("DATA_TYPE"));
            }
        } finally {
            DatabaseUtil.closeQuietly(rs);
            DatabaseUtil.closeQuietly(conn);
        }
        return tableColumns;
    }

    /**
     * The prefix is stripped and the first letter lowered, e.g. setCaseNumber becomes caseNumber
     * and isActive becomes active.
     */
    private String getColumnName(Method m) {
        String columnName = null;
        if (m.getName().startsWith("set")) {
            columnName = m.getName().substring("set".length());
        } else {
            columnName = m.getName().substring("is".length());
        }
        columnName = columnName.substring(0, 1).toLowerCase() + columnName.substring(1);
        return columnName;
    }

    /**
     * Maps a setter's parameter type to the SQL type name used in the script; Long, Double and
     * Boolean all give INTEGER, so setActive(boolean) yields "active INTEGER". It is only called
     * after isAssignableFromPrimitive accepted the same type list, so validateTable never receives
     * the null fallback.
     */
    private Object getDataType(Class t) {
        if (t.isAssignableFrom(String.class)) {
            return "VARCHAR";
        } else if (t.isAssignableFrom(Integer.class) || t.isAssignableFrom(int.class)) {
            return "INTEGER";
        } else if (t.isAssignableFrom(Long.class) || t.isAssignableFrom(long.class)) {
            return "INTEGER";
        } else if (t.isAssignableFrom(Double.class) || t.isAssignableFrom(double.class)) {
            return "INTEGER";
        } else if (t.isAssignableFrom(Boolean.class) || t.isAssignableFrom(boolean.class)) {
            return "INTEGER";
        } else if (t.isAssignableFrom(Date.class)) {
            return "DATE";
        }
        return null;
    }

    /**
     * Accepts a method whose first parameter type can hold one of the listed types. Because the
     * test is isAssignableFrom, a setter taking Object or CharSequence also qualifies and maps to
     * VARCHAR. Methods without parameters are rejected.
     */
    private boolean isAssignableFromPrimitive(Method m) {
        if (m.getParameterTypes().length > 0) {
            if (m.getParameterTypes()[0].isAssignableFrom(String.class)) {
                return true;
            } else if (m.getParameterTypes()[0].isAssignableFrom(Integer.class) || m.getParameterTypes()[0].isAssignableFrom(int.class)) {
                return true;
            } else if (m.getParameterTypes()[0].isAssignableFrom(Long.class) || m.getParameterTypes()[0].isAssignableFrom(long.class)) {
                return true;
            } else if (m.getParameterTypes()[0].isAssignableFrom(Double.class) || m.getParameterTypes()[0].isAssignableFrom(double.class)) {
                return true;
            } else if (m.getParameterTypes()[0].isAssignableFrom(Boolean.class) || m.getParameterTypes()[0].isAssignableFrom(boolean.class)) {
                return true;
            } else if (m.getParameterTypes()[0].isAssignableFrom(Date.class)) {
                return true;
            }
        }
        return false;
    }

}
