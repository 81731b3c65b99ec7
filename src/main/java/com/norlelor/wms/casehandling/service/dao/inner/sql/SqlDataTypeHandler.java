/*
 * Decides whether a date value is handed to the database as a Date or as a "yyyy-MM-dd" string, by
 * looking up the JDBC type of the target column. The type is read from connection metadata for the
 * table named in the class's metadata properties. It is looked up once per class and field and
 * kept in a concurrent map, because the singleton is shared between callers.
 */
package com.norlelor.wms.casehandling.service.dao.inner.sql;

import com.norlelor.wms.casehandling.service.dao.inner.ClassCreationProperties;
import com.norlelor.wms.casehandling.service.dao.inner.DataTypeHandler;
import com.norlelor.wms.casehandling.service.dao.util.DatabaseUtil;
import com.norlelor.wms.casehandling.util.DateUtil;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.sql.DataSource;

@Singleton
public class SqlDataTypeHandler<T> implements DataTypeHandler<T>{
	
	private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(SqlDataTypeHandler.class);
	@Inject
	private ClassCreationProperties<T> classCreationProperties;
	@Resource(name="ArendeDB")
	private DataSource dataSource;

    /**
     * Keys have the form "SimpleClassName.fieldName"; values are only ever Types.TIME, Types.DATE
     * or Types.VARCHAR.
     */
    private Map<String, Integer> formatToDateStringCacheMap = new ConcurrentHashMap<String, Integer>();

    @Override
    public Object handleDate(String fieldName, Object value, Class<T> classData, Object returnObject){
        try {
            String key = getKey(fieldName, classData);
            Integer columnType = formatToDateStringCacheMap.get(key);
            if(columnType == null){
                columnType = createAndFillCacheWithType(fieldName, classData, key);
            }
            // For a DATE, TIME or TIMESTAMP column the value passes through unchanged. For any
            // other column, such as VARCHAR, the value must be a Date or the cast throws, and it
            // becomes its year-month-day string.
            if(columnType == Types.DATE || columnType == Types.TIME){
                return value;
            }else{
                return DateUtil.formatDate((Date) value,"yyyy-MM-dd");
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
	}

	/**
	 * TIMESTAMP is stored as TIME. A missing column or any other type caches VARCHAR, so the
	 * lookup is never retried for that key. An error gives VARCHAR uncached, so the next call retries.
	 */
	private int createAndFillCacheWithType(String fieldName, Class<T> classData, String key) throws SQLException {
		// This call sits outside the try, so its failures propagate to the caller. Failures inside
		// the try are caught as Throwable and never reach the SQLException catch in handleDate.
		Properties properties = classCreationProperties.getMetaDataPropertiesForDataType(classData);
		Connection conn = null;
		ResultSet rs = null;
		try{
			conn = dataSource.getConnection();
			// The table comes from the "metadata.table" property of the class, and the column is
			// matched to fieldName ignoring case.
			rs = conn.getMetaData().getColumns(null, null, (String)properties.get("metadata.table"), null);
			while (rs.next()) {
				String columnName = rs.getString("column_name");
				if(columnName.equalsIgnoreCase(fieldName)){
					int columnTypeInner = rs.getInt("data_type");
					if(columnTypeInner == Types.TIME || columnTypeInner== Types.TIMESTAMP){
					    formatToDateStringCacheMap.put(key, Types.TIME);
						return Types.TIME;
					}else if(columnTypeInner == Types.DATE){
                        formatToDateStringCacheMap.put(key, Types.DATE);
						return Types.DATE;
					}
				}
			}
		}catch (Throwable e) {
			LOGGER.error(e);
			return Types.VARCHAR;
		} finally {
			DatabaseUtil.closeQuietly(rs);
			DatabaseUtil.closeQuietly(conn);
		}
		formatToDateStringCacheMap.put(key,Types.VARCHAR);
		return Types.VARCHAR;
	}

	private String getKey(String fieldName, Class<T> classData) {
		return classData.getSimpleName() + "." +fieldName;
	}

}
