package com.norlelor.utility.model.asset;

import com.norlelor.utility.model.Register;

import java.util.List;

/**
 * Stand-in for the meter interface of the maker's domain library (not served by any registry).
 */
public interface MeterInterface {

	String getMeterNo();

	void setMeterNo(String meterNo);

	void setStatus(String status);

	void setFactoryId(String factoryId);

	void setManufCode(String manufCode);

	void setMeterFunctionId(Integer meterFunctionId);

	List<Register> getRegisters();

	void setRegisters(List<Register> registers);
}
