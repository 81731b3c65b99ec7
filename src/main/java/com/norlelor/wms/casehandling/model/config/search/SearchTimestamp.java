/*
 * Fluent interface for collecting case timestamp search criteria. Each setter records one
 * condition and returns the builder so calls chain. getWhereClause then gives the SQL condition
 * text with placeholders, and getValueList the values to bind to them.
 */
package com.norlelor.wms.casehandling.model.config.search;

import java.util.Date;
import java.util.List;

public interface SearchTimestamp {
	
	public SearchTimestamp setId(Long id);
	public SearchTimestamp setTimestampId(Integer timestampId);
	/**
	 * In SearchInfoTimestamp an empty list adds no condition and several ids become an IN list.
	 */
	public SearchTimestamp setTimestampIds(List<Integer> ids);
	public SearchTimestamp setTimestampDate(Date timestampDate);
	public SearchTimestamp setTimestampDateBefore(Date timestampDate, boolean includeDate);
	public SearchTimestamp setTimestampDateAfter(Date timestampDate, boolean includeDate);
	public SearchTimestamp setComment (String comment);
	public SearchTimestamp setCommentId (String commentId);
	public SearchTimestamp setCaseId (Long caseId);
	public SearchTimestamp setSequence (Integer sequence);
	public SearchTimestamp setTimestampSignature(String timestampSignature);
	public SearchTimestamp setPerformerUnitId(String performerUnitId);
	public SearchTimestamp setCaseIdReference(Integer caseIdReference);
	public SearchTimestamp setGroupId(String groupId);
	public SearchTimestamp setGroupName(String groupName);
	public SearchTimestamp setParentId(Long parentCaseTimestampId);
	public SearchTimestamp setScheduleDate(Date scheduleDate);
	public SearchTimestamp setScheduleDateBefore(Date scheduleDate, boolean includeDate);
	public SearchTimestamp setScheduleDateAfter(Date scheduleDate, boolean includeDate);
	public SearchTimestamp setWorkOrderTypeId(Long id);
	/**
	 * These two return the concrete SearchInfoTimestamp rather than the interface, so any
	 * implementation must be or extend that class; a false argument adds no criterion.
	 */
	public SearchInfoTimestamp setLatestTimestampMustBeSet(boolean latestMustBeSet);
	public SearchInfoTimestamp setLatestTimestampMustNotBeSet(boolean latestMustNotBeSet);	
	
	/**
	 * The placeholders in this text must be bound from getValueList in the same order, taken from
	 * the same builder state.
	 */
	public String getWhereClause();
	public List getValueList();
	
}
