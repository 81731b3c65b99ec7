/*
 * Collects case timestamp search criteria as an ordered list of fields, each pairing a FieldInfo
 * (column text and SQL condition) with zero or more values. Every setter appends one field and
 * returns this, so calls chain; calling a setter twice adds the condition twice. getWhereClause
 * walks the list and writes the conditions joined by AND with "?" placeholders. getValueList walks
 * the same list and flattens the values in the same order, so the two results must be taken from
 * the same state to line up positionally.
 */
package com.norlelor.wms.casehandling.model.config.search;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchInfoTimestamp implements SearchTimestamp {
	
	// The row of ct is the latest of its timestamp id on its case; the persistence puts the schema
	// before CASE_TIMESTAMP.
	private static final String LATEST_OF_ITS_ID = "ct.SEQUENCE = (SELECT MAX(l.SEQUENCE) FROM CASE_TIMESTAMP l"
			+ " WHERE l.CASE_ID = ct.CASE_ID AND l.TIMESTAMP_ID = ct.TIMESTAMP_ID) AND TIMESTAMP_DATE";
	
	/**
	 * The number of values decides the SQL shape: none or one gives the FieldInfo condition,
	 * several give an IN list.
	 */
	class Field<T> {
		private FieldInfo fieldInfo;
		private List<T> fieldValues = new ArrayList<T>();
		
		public Field() {
			
		}
		
		public Field(FieldInfo fieldInfo, T value) {
			this.fieldInfo = fieldInfo;
			// A null value is still added, so it yields one placeholder and a null bind value.
			this.fieldValues.add(value);
		}
		
		public Field(FieldInfo fieldInfo, List<T> values) {
			this.fieldInfo = fieldInfo;
			// Keeps the caller's list itself, so later changes to that list change both the
			// placeholders and the values.
			this.fieldValues = values;
		}
		
		void setFieldValue(T value) {
			fieldValues.add(value);
		}
		
		List<T> getFieldValues() {
			return fieldValues; 
		}
		
		void setFieldInfo(FieldInfo fieldInfo) {
			this.fieldInfo = fieldInfo;
		}

		FieldInfo getFieldInfo() {
			return fieldInfo;
		}
		
	}
	
	/**
	 * The name is written verbatim into the SQL as the column (for the latest timestamp, a
	 * condition ending in the column), followed by the condition (" = ?" unless given). fieldClass
	 * only records the expected value type and is not checked when fields are added.
	 */
	enum FieldInfo {
		ID("CASE_TIMESTAMP_ID", Long.class),
		TIMESTAMP_ID("TIMESTAMP_ID", Integer.class),
		TIMESTAMP_DATE("TIMESTAMP_DATE", Date.class),
		TIMESTAMP_DATE_BEFORE("TIMESTAMP_DATE", " < ?", Date.class),
		INCLUDE_TS_DATE_BEFORE("TIMESTAMP_DATE", " <= ?", Date.class),
		TIMESTAMP_DATE_AFTER("TIMESTAMP_DATE", " > ?", Date.class),
		INCLUDE_DATE_AFTER("TIMESTAMP_DATE", " >= ?", Date.class), 
		COMMENT("TIMESTAMP_COMMENT", String.class),
		COMMENT_ID("TIMESTAMP_COMMENT_ID", String.class),
		CASE_ID("CASE_ID", Long.class),
		SEQUENCE("SEQUENCE", Integer.class),
		SIGNATURE("TIMESTAMP_SIGN", String.class),
		PERFORMER_UNIT_ID("PERFORMER_UNIT_ID", String.class),
		CASE_ID_REFERENCE("CASE_ID_REF", Integer.class),
		/**
		 * Unlike most names this one is qualified with the ct alias, and GROUP_NAME refers to ctg,
		 * so the surrounding query must define those aliases.
		 */
		GROUP_ID("ct.CASE_TIMESTAMP_GROUP_ID", String.class),
		GROUP_NAME("ctg.NAME", String.class),
		PARENT_ID("PARENT_CASE_TIMESTAMP_ID", Long.class),
		SCHEDULE_DATE("SCHEDULE_DATE", Date.class),
		SCHEDULE_DATE_BEFORE("SCHEDULE_DATE", " < ?", Date.class),
		INCLUDE_SCHEDULE_DATE_BEFORE("SCHEDULE_DATE", " <= ?", Date.class),
		SCHEDULE_DATE_AFTER("SCHEDULE_DATE", " > ?", Date.class),
		INCLUDE_SCHEDULE_DATE_AFTER("SCHEDULE_DATE", " >= ?", Date.class), 
		WORK_ORDER_TYPE_ID("WORK_ORDER_TYPE_ID", Long.class),
		/**
		 * Built from LATEST_OF_ITS_ID, which ends in TIMESTAMP_DATE, so the condition tests
		 * whether the latest row of that timestamp id has a date; no placeholder is written, so
		 * the field carries no values.
		 */
		LATEST_TIMESTAMP_SET(LATEST_OF_ITS_ID, " IS NOT NULL", Boolean.class),
		LATEST_TIMESTAMP_NOT_SET(LATEST_OF_ITS_ID, " IS NULL", Boolean.class);		
		
		private String name;
		private String condition = " = ?";
		private Class fieldClass;
		
		FieldInfo(String fieldName, Class fieldClass) {
			name = fieldName;
			this.fieldClass = fieldClass;
		}
		
		FieldInfo(String fieldName, String condition, Class fieldClass) {
			this(fieldName, fieldClass);
			this.condition = condition;
		}
		
		public String getName() {
			return name;
		}
		
		public String getCondition() {
			return condition;
		}
		
		public Class getFieldClass() {
			return fieldClass;
		}
	}
	
	/**
	 * Insertion order is the order of both the AND conditions and the bind values.
	 */
	private List<Field> fieldList = new ArrayList<Field>();
	
	protected <T> Field<T> createField(FieldInfo fieldInfo, T value) {
		return new Field<T>(fieldInfo, value);
	}

	protected <T> Field<T> createFields(FieldInfo fieldInfo, List<T> values) {
		return new Field<T>(fieldInfo, values);
	}
	
	@Override
	public SearchInfoTimestamp setId(Long id) {
		fieldList.add(createField(FieldInfo.ID, id));
		return this;
	}	

	@Override
	public SearchInfoTimestamp setTimestampId(Integer timestampId) {
		fieldList.add(createField(FieldInfo.TIMESTAMP_ID, timestampId));
		return this;
	}	
	
	@Override
	public SearchTimestamp setTimestampIds(List<Integer> ids) {
		// An empty list is skipped: with zero values it would write " = ?" with nothing to bind. A
		// one-element list gives " = ?" and several give an IN list.
		if(ids.size() > 0)
			fieldList.add(createFields(FieldInfo.TIMESTAMP_ID, ids));
		return this;
	}
	
	@Override
	public SearchInfoTimestamp setTimestampDate(Date timestampDate) {
		fieldList.add(createField(FieldInfo.TIMESTAMP_DATE, timestampDate));
		return this;
	}

	@Override
	public SearchInfoTimestamp setTimestampDateBefore(Date timestampDate, boolean includeDate) {
		// includeDate true picks "<=", false picks "<"; the date after uses ">=" and ">" the same
		// way.
		fieldList.add(createField(includeDate ? FieldInfo.INCLUDE_TS_DATE_BEFORE : FieldInfo.TIMESTAMP_DATE_BEFORE, timestampDate));
		return this;
	}
	
	@Override
	public SearchInfoTimestamp setTimestampDateAfter(Date timestampDate, boolean includeDate) {
		fieldList.add(createField(includeDate ? FieldInfo.INCLUDE_DATE_AFTER : FieldInfo.TIMESTAMP_DATE_AFTER, timestampDate));
		return this;
	}
	
	@Override
	public SearchInfoTimestamp setComment (String comment) {
		fieldList.add(createField(FieldInfo.COMMENT, comment));
		return this;		
	}
	
	@Override
	public SearchInfoTimestamp setCommentId (String commentId) {
		fieldList.add(createField(FieldInfo.COMMENT_ID, commentId));
		return this;		
	}
	
	@Override
	public SearchInfoTimestamp setCaseId (Long caseId) {
		fieldList.add(createField(FieldInfo.CASE_ID, caseId));
		return this;		
	}
	
	@Override
	public SearchInfoTimestamp setSequence (Integer sequence) {
		this.fieldList.add(createField(FieldInfo.SEQUENCE, sequence));
		return this;		
	}	
	
	@Override
	public SearchInfoTimestamp setTimestampSignature(String timestampSignature) {
		fieldList.add(createField(FieldInfo.SIGNATURE, timestampSignature));
		return this;		
	}
	
	@Override
	public SearchInfoTimestamp setPerformerUnitId(String performerUnitId) {
		fieldList.add(createField(FieldInfo.PERFORMER_UNIT_ID, performerUnitId));
		return this;		
	}

	@Override
	public SearchInfoTimestamp setCaseIdReference(Integer caseIdReference) {
		fieldList.add(createField(FieldInfo.CASE_ID_REFERENCE, caseIdReference));
		return this;		
	}
	
	@Override
	public SearchInfoTimestamp setGroupId(String groupId) {
		fieldList.add(createField(FieldInfo.GROUP_ID, groupId));
		return this;		
	}
	
	@Override
	public SearchInfoTimestamp setGroupName(String groupName) {
		fieldList.add(createField(FieldInfo.GROUP_NAME, groupName));
		return this;		
	}
	
	@Override
	public SearchInfoTimestamp setParentId(Long parentCaseTimestampId) {
		fieldList.add(createField(FieldInfo.PARENT_ID, parentCaseTimestampId));
		return this;		
	}

	@Override
	public SearchInfoTimestamp setScheduleDate(Date scheduleDate) {
		fieldList.add(createField(FieldInfo.SCHEDULE_DATE, scheduleDate));
		return this;
	}

	@Override
	public SearchInfoTimestamp setScheduleDateBefore(Date scheduleDate, boolean includeDate) {
		fieldList.add(createField(includeDate ? FieldInfo.INCLUDE_SCHEDULE_DATE_BEFORE : FieldInfo.SCHEDULE_DATE_BEFORE, scheduleDate));
		return this;
	}
	
	@Override
	public SearchInfoTimestamp setScheduleDateAfter(Date scheduleDate, boolean includeDate) {
		fieldList.add(createField(includeDate ? FieldInfo.INCLUDE_SCHEDULE_DATE_AFTER : FieldInfo.SCHEDULE_DATE_AFTER, scheduleDate));
		return this;
	}

	@Override
	public SearchInfoTimestamp setWorkOrderTypeId(Long id) {
		fieldList.add(createField(FieldInfo.WORK_ORDER_TYPE_ID, id));
		return this;
	}	

	@Override
	public SearchInfoTimestamp setLatestTimestampMustBeSet(boolean latestMustBeSet) {
		if(latestMustBeSet)
			fieldList.add(createFields(FieldInfo.LATEST_TIMESTAMP_SET, new ArrayList<Boolean>()));
		return this;
	}	
	@Override
	public SearchInfoTimestamp setLatestTimestampMustNotBeSet(boolean latestMustNotBeSet) {
		if(latestMustNotBeSet)
			fieldList.add(createFields(FieldInfo.LATEST_TIMESTAMP_NOT_SET, new ArrayList<Boolean>()));
		return this;
	}	
	
	@Override
	public String getWhereClause() {
		StringBuilder whereClause = new StringBuilder();
		// Starting with a true condition lets every field be prefixed with " AND " without a
		// first-field special case.
		whereClause.append(" 1=1");
		if (!fieldList.isEmpty()) {
			for(Field field : fieldList) {
				// One value, or none, gives the column and its condition, e.g. "COLUMN = ?".
				if(field.getFieldValues().size() < 2) {
					whereClause.append(" AND ").append(field.getFieldInfo().getName()).append(field.getFieldInfo().getCondition());
				}
				// Must be more than one so a where IN clause is constructed
				else {
					// More than one value gives an IN list. For three values the loop writes "IN
					// (?, ?, ?, ".
					whereClause.append(" AND ").append(field.getFieldInfo().getName()).append(" IN (");
					for(int i = 1; i <= field.getFieldValues().size(); i++) {
						whereClause.append("?, ");
					}
					// Removes only the comma of the last "?, ", so "IN (?, ?, ?, " becomes "IN (?,
					// ?, ? " and then "IN (?, ?, ? )". The FieldInfo condition is not used on this
					// path.
					whereClause.deleteCharAt(whereClause.lastIndexOf(","));
					whereClause.append(")");
				}
			}
		}
		return whereClause.toString();
	}
	
	@Override
	public List getValueList() {
		// Fields with no values contribute nothing here, matching their placeholder-free
		// conditions.
		List<Object> valueList = new ArrayList<Object>();
		for(Field field : fieldList) {
			valueList.addAll(field.getFieldValues());
		}
		return valueList;
	}
}
