/*
 * Wraps a raw row-set object and reads typed column values from it. Only a java.sql.ResultSet is
 * recognized, which sets the type to SQL. With SQL, each getter reads from the ResultSet's current
 * row, turns SQLException into RuntimeException and returns null for SQL NULL. Otherwise the
 * getters throw IllegalAccessError and hasField returns false. The cursor is never moved here, so
 * the caller positions it before reading.
 */
package com.norlelor.wms.casehandling.service.dao.inner.storage;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

/**
 * Mapping class for ResultSet-class (contains the actual data) 
 *
 */
public class DataRowSetMapping {
	
	private enum Type {
		SQL, CASSANDRA, MONGODB
	} 
	
	private ResultSet resultSet;
	
	/**
	 * Stays null for any non-ResultSet input, which makes every getter throw IllegalAccessError
	 * and hasField return false.
	 */
	private Type type = null;
	
	/**
	 * Any other object, including null, is accepted without error and leaves the mapping
	 * unsupported.
	 */
	public DataRowSetMapping(Object dataRowset) {
		if(dataRowset instanceof ResultSet) {
			this.resultSet = (ResultSet) dataRowset;
			this.type = Type.SQL;
		}
	}
	
	public String getString(String columnName) {
		
		if (type == Type.SQL) {
			try {
				return resultSet.getString(columnName);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		} else {
			throw new IllegalAccessError(" not supported ");
		}
	}
	
	public boolean hasField(String field) {
		if (type == Type.SQL) {
			try {
				ResultSetMetaData metaData = resultSet.getMetaData();
	            // JDBC column indexes are 1-based, so the loop runs from 1 up to getColumnCount()
	            // inclusive.
	            for (int i = 1; i <= metaData.getColumnCount(); i++) {
	                String name = metaData.getColumnName(i);
	                // The match ignores case, so "case_id" finds a column reported as "CASE_ID".
	                if (field.equalsIgnoreCase(name)) {
	                    return true;
	                }
	            }
	            return false;
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
			
		} else {
			return false;
		}
		
	}

    public Integer getInteger(String columnName) {
		if (type == Type.SQL) {
			try {
				int intValue = resultSet.getInt(columnName);
				// getInt returns 0 for SQL NULL, so wasNull must be checked right after the read
				// to tell a NULL from a real 0.
				if (resultSet.wasNull()) {
	                return null;
	            } else {	 
	               return intValue;
	            }	                         
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		} else {
			throw new IllegalAccessError(" not supported ");
		}
    }
	
	public Date getDate(String columnName) {
		if (type == Type.SQL) {
			try {
				java.sql.Date date = resultSet.getDate(columnName);
				if (date == null) {
					return null;
				} else {
					// Copies the millisecond time into a plain java.util.Date, so callers get the
					// base type rather than java.sql.Date.
					return new Date(date.getTime());
				}
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		} else {
			throw new IllegalAccessError(" not supported ");
		}
	}
	
	public Long getLong(String columnName) {
		if (type == Type.SQL) {
			try {
				 long value = resultSet.getLong(columnName);
				 // Same NULL check as getInteger, because getLong gives 0 for a NULL column.
				 if (resultSet.wasNull()) {
		                return null;
		            } else {
		               return value;
		            }
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		} else {
			throw new IllegalAccessError(" not supported ");
		}
	}
	
	public Double getDouble(String columnName) {
		if (type == Type.SQL) {
			try {
				double value = resultSet.getDouble(columnName);
				// getDouble also gives 0 for NULL, so wasNull decides between null and 0.0.
				if (resultSet.wasNull()) {
		                return null;
		            } else {
		               return value;
		            }
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		} else {
			throw new IllegalAccessError(" not supported ");
		}
	}

}
