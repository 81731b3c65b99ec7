package com.norlelor.utility.model.asset;

import com.norlelor.utility.model.Register;
import com.norlelor.utility.model.UtilityObjectType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the meter of the maker's domain library (not served by any registry). The link to
 * the registers is plain: nothing here calls back into a register.
 */
public class Meter extends EndDeviceAsset implements MeterInterface {

	private String meterNo;
	private String status;
	private String factoryId;
	private String manufCode;
	private Integer meterFunctionId;
	private List<Register> registers = new ArrayList<Register>();

	public UtilityObjectType.DeviceType getDeviceType() {
		return UtilityObjectType.DeviceType.METER;
	}

	public String getMeterNo() {
		return meterNo;
	}

	public void setMeterNo(String meterNo) {
		this.meterNo = meterNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFactoryId() {
		return factoryId;
	}

	public void setFactoryId(String factoryId) {
		this.factoryId = factoryId;
	}

	public String getManufCodeName() {
		return manufCode;
	}

	public void setManufCode(String manufCode) {
		this.manufCode = manufCode;
	}

	public Integer getMeterFunctionId() {
		return meterFunctionId;
	}

	public void setMeterFunctionId(Integer meterFunctionId) {
		this.meterFunctionId = meterFunctionId;
	}

	/**
	 * The live list, or null when set so.
	 */
	public List<Register> getRegisters() {
		return registers;
	}

	public void setRegisters(List<Register> registers) {
		this.registers = registers;
	}

	public void addRegister(Register register) {
		registers.add(register);
	}
}
