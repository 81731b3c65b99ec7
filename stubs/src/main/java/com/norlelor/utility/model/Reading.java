package com.norlelor.utility.model;

import java.util.Date;

/**
 * Stand-in for the meter reading of the maker's domain library (not served by any registry). The
 * reading method and type cannot be derived from the project; both are strings.
 */
public class Reading {

	protected Register register;
	private String meterNo;
	private Date readingDate;
	private Double readingValue;
	private ReadingReason readingReason;
	private String readingMethod;
	private String readingType;
	private Double consumption;

	public Register getRegister() {
		return register;
	}

	public void setRegister(Register register) {
		this.register = register;
	}

	public String getMeterNo() {
		return meterNo;
	}

	public void setMeterNo(String meterNo) {
		this.meterNo = meterNo;
	}

	public Date getReadingDate() {
		return readingDate;
	}

	public void setReadingDate(Date readingDate) {
		this.readingDate = readingDate;
	}

	public Double getReadingValue() {
		return readingValue;
	}

	public void setReadingValue(Double readingValue) {
		this.readingValue = readingValue;
	}

	public ReadingReason getReadingReason() {
		return readingReason;
	}

	public void setReadingReason(ReadingReason readingReason) {
		this.readingReason = readingReason;
	}

	public String getReadingMethod() {
		return readingMethod;
	}

	public void setReadingMethod(String readingMethod) {
		this.readingMethod = readingMethod;
	}

	public String getReadingType() {
		return readingType;
	}

	public void setReadingType(String readingType) {
		this.readingType = readingType;
	}

	public Double getConsumption() {
		return consumption;
	}

	public void setConsumption(Double consumption) {
		this.consumption = consumption;
	}
}
