package com.norlelor.utility.model;

import com.norlelor.utility.model.asset.Meter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the meter register of the maker's domain library (not served by any registry). The
 * links to the meter and to the readings are plain: nothing here calls back into the other side.
 */
public class Register {

	private Meter meter;
	private String meterNo;
	private Integer counterNumber;
	private Double constant;
	private Integer capacity;
	private Integer capacityDecimal;
	private List<Reading> meterValues = new ArrayList<Reading>();

	public Meter getMeter() {
		return meter;
	}

	public void setMeter(Meter meter) {
		this.meter = meter;
	}

	public String getMeterNo() {
		return meterNo;
	}

	public void setMeterNo(String meterNo) {
		this.meterNo = meterNo;
	}

	public Integer getCounterNumber() {
		return counterNumber;
	}

	public void setCounterNumber(Integer counterNumber) {
		this.counterNumber = counterNumber;
	}

	public Double getConstant() {
		return constant;
	}

	public void setConstant(Double constant) {
		this.constant = constant;
	}

	public Integer getCapacity() {
		return capacity;
	}

	public void setCapacity(Integer capacity) {
		this.capacity = capacity;
	}

	public Integer getCapacityDecimal() {
		return capacityDecimal;
	}

	public void setCapacityDecimal(Integer capacityDecimal) {
		this.capacityDecimal = capacityDecimal;
	}

	/**
	 * The live list of this register's readings.
	 */
	public List<Reading> getMeterValues() {
		return meterValues;
	}

	public void addMeterValue(Reading reading) {
		meterValues.add(reading);
	}
}
