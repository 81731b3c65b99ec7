/*
 * Wraps a meter register for use inside an errand and adds an errand id, a correlation id, a link
 * to a parent meter and a manipulation type that starts as CHANGE. Links run both ways. Setting
 * the meter or calling addParent also puts this register on the meter, and each reading added
 * through the local add methods gets this register set as its own. A map keyed by reading id lets
 * readings be added without duplicates. getData turns the errand-side objects back into a plain
 * Register, converting a set meter and each held reading.
 */
package com.norlelor.wms.casehandling.model;

import com.norlelor.utility.model.Reading;
import com.norlelor.utility.model.Register;
import com.norlelor.utility.model.UtilityObjectType;
import com.norlelor.utility.model.asset.Meter;
import com.norlelor.wms.casehandling.model.base.ErrandMeter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;

public class ErrandRegisterInfo extends Register implements ErrandInfoData<Register>, ParentErrandInfoData, ManipulationType {

  private Long id;
  private Long correlationId;
  private Long parentId = null;  // meter id
  private String meterNo;
  private UtilityObjectType.DeviceType parentType = null;
  private ManipulationType.Type manipulationType = ManipulationType.Type.CHANGE;

  /**
   * Keyed by reading id and used only to skip readings already added. A reading without an id is
   * skipped by addMeterValueIfNotExist only when it is itself in the list.
   */
  private Map<Long, Reading> readingMap = new HashMap<>();

  @Override
  public Long getId() {
    return this.id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public Long getCorrelationId() {
    return this.correlationId;
  }

  @Override
  public void setCorrelationId(Long correlationId) {
    this.correlationId = correlationId;
  }

  @Override
  public ErrandRegisterInfo clone() throws CloneNotSupportedException {
    ErrandRegisterInfo clone = (ErrandRegisterInfo) super.clone();
    // super.clone copies fields shallowly, so the map is copied here; readings then added to the
    // clone do not enter the original's duplicate check.
    clone.readingMap = new HashMap<>(readingMap);
    return clone;
  }

  @Override
  public Register getData() {
    Register register = new Register();

    // The meter is detached while copyProperties runs, so the plain copy does not take the errand
    // meter itself, and it is put back straight after. A converted meter is set on the copy below
    // instead.
    ErrandMeter<Meter> meterFromRegister = (ErrandMeter) this.getMeter();
    this.setMeter((Meter) null);
    BeanUtils.copyProperties(this, register);
    this.setMeter((Meter) meterFromRegister);

    if (meterFromRegister != null) {
      List<Register> registersFromMeter = meterFromRegister.getRegisters();
      // The meter's registers are held aside while the meter converts itself, so the converted
      // meter is built without them.
      meterFromRegister.setRegisters(null);
      register.setMeter(meterFromRegister.getData());
      meterFromRegister.setRegisters(registersFromMeter); // restore the pointer to the registers
    }

    if (this.getMeterValues() != null && !this.getMeterValues().isEmpty()) {
      List<Reading> cleanList = new ArrayList<Reading>();
      List<Reading> dirtyList = new ArrayList<Reading>();
      // Readings are first copied into a separate list, so the loop works from a snapshot before
      // the new register's list is cleared and refilled. Each reading must be an
      // ErrandMeterReadingInfo, or the cast fails.
      dirtyList.addAll(this.getMeterValues());
      for (Reading reading : dirtyList) {
        ErrandMeterReadingInfo errandMeterReadingInfo = (ErrandMeterReadingInfo) reading;
        cleanList.add(errandMeterReadingInfo.getData());
      }
      // Meter values that copyProperties left on the new register are dropped, so it ends up
      // holding only the converted readings, in their original order.
      register.getMeterValues().clear();
      for (Reading reading : cleanList) {
        register.addMeterValue(reading);
      }
    }

    return register;
  }

  @Override
  public ErrandInfoData getParent() {
    // A null meter gives null, and a meter that is not an ErrandInfoData makes the cast fail.
    return (ErrandInfoData) getMeter();
  }

  @Override
  public Long getParentId() {
    return parentId;
  }

  @Override
  public void setParentId(Long parentId) {
    this.parentId = parentId;
  }


  @Override
  public void addParent(ErrandInfoData errandInfoData) {
    parentId = errandInfoData.getId();
    parentType = ((UtilityObjectType) errandInfoData).getDeviceType();

    Meter meter = (Meter) errandInfoData;
    super.setMeter(meter);
    setMeterNo(meter.getMeterNo());

    meter.addRegister(this);
  }

  public void addMeterValueIfNotExist(ErrandMeterReadingInfo reading) {
    // Example: a reading with id 7 is added only if key 7 is not yet in the map. A reading with a
    // null id falls back to an equals check against the current list.
    if (reading.getId() == null ? !getMeterValues().contains(reading) : !readingMap.containsKey(reading.getId())) {
      addMeterValueAndSyncRegisterNoDuplicates(reading);
    }
  }

  public void setMeter(ErrandMeter meter) {
    setMeter((Meter) meter);
  }

  @Override
  public void setMeter(Meter meter) {
    super.setMeter(meter);

    if (meter != null) {
      ErrandMeter errandMeter = (ErrandMeter) meter;
      errandMeter.addRegisterIfNotExits(this);
    }
  }

  @Override
  public String getMeterNo() {
    return meterNo;
  }

  @Override
  public void setMeterNo(String meterNo) {
    this.meterNo = meterNo;
  }

  @Override
  public void setManipulationType(Type manipulationType) {
    this.manipulationType = manipulationType;
  }

  @Override
  public Type getManipulationType() {
    return this.manipulationType;
  }

  @Override
  public String getManipulationTypeColumnName() {
    return "MANIPULATION_TYPE";
  }

  /**
   * Appends the given readings to those already held instead of replacing them. A null list throws
   * NullPointerException.
   */
  public void setMeterValues(List<ErrandMeterReadingInfo> meterValues) {
    for (ErrandMeterReadingInfo meterValue : meterValues) {
      addMeterValueAndSyncRegisterNoDuplicates(meterValue);
    }
  }

  /**
   * The list takes the reading only if no equal one is present, but the id map and the reading's
   * back-reference are updated on every call. Readings with a null id share the one null key in
   * the map.
   */
  private void addMeterValueAndSyncRegisterNoDuplicates(ErrandMeterReadingInfo meterValue) {
    if (!super.getMeterValues().contains(meterValue)) {
      super.addMeterValue(meterValue);
    }
    readingMap.put(meterValue.getId(), meterValue);
    meterValue.setRegister(this);
  }

  public void addMeterValue(ErrandMeterReadingInfo meterValue) {
    addMeterValueAndSyncRegisterNoDuplicates(meterValue);
  }

  @Override
  public UtilityObjectType.DeviceType getParentType() {
    return parentType;
  }

}
