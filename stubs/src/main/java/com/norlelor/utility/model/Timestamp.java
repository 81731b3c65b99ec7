package com.norlelor.utility.model;

import java.util.Date;

/**
 * Stand-in for the timestamp of the maker's domain library (not served by any registry): one
 * dated and signed event of a case.
 */
public class Timestamp {

	protected Long id;
	protected Integer timestampId;
	protected String comment;
	protected String timestampCommentId;
	protected Date timestampDate;
	protected String timestampSignature;
	protected String timestampOrder;
	protected Date scheduleDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getTimestampId() {
		return timestampId;
	}

	public void setTimestampId(Integer timestampId) {
		this.timestampId = timestampId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTimestampCommentId() {
		return timestampCommentId;
	}

	public void setTimestampCommentId(String timestampCommentId) {
		this.timestampCommentId = timestampCommentId;
	}

	public Date getTimestampDate() {
		return timestampDate;
	}

	public void setTimestampDate(Date timestampDate) {
		this.timestampDate = timestampDate;
	}

	public String getTimestampSignature() {
		return timestampSignature;
	}

	public void setTimestampSignature(String timestampSignature) {
		this.timestampSignature = timestampSignature;
	}

	public String getTimestampOrder() {
		return timestampOrder;
	}

	public void setTimestampOrder(String timestampOrder) {
		this.timestampOrder = timestampOrder;
	}

	public Date getScheduleDate() {
		return scheduleDate;
	}

	public void setScheduleDate(Date scheduleDate) {
		this.scheduleDate = scheduleDate;
	}
}
