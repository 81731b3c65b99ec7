/*
 * Errand-side wrapper around a Reading that adds an id, a correlation id, a meter number, a parent
 * link and a manipulation type, and links itself to an ErrandRegisterInfo register. getData turns
 * it back into a plain Reading whose register is also converted to its plain form.
 */
package com.norlelor.wms.casehandling.model;

import com.norlelor.utility.model.Reading;
import com.norlelor.utility.model.UtilityObjectType;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

public class ErrandMeterReadingInfo extends Reading implements ErrandInfoData<Reading>, ParentErrandInfoData, ManipulationType {

    private Long id;
    private Long correlationId;
    private String meterNo;
    private Long parentId = null;
    private UtilityObjectType.DeviceType parentType = null;
    /**
     * Defaults to CHANGE; ErrandInfo.clean() files an item by this value, so a new reading lands
     * in a change list unless it is set to ADD or REMOVE.
     */
    private ManipulationType.Type manipulationType = ManipulationType.Type.CHANGE;
    private Boolean caseOnlyReading = false;
    
    /**
     * Starts with an empty ErrandRegisterInfo, so getRegister() is not null and getParent() can
     * cast it.
     */
    public ErrandMeterReadingInfo() {
        super.setRegister(new ErrandRegisterInfo());
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getCorrelationId() {
        return correlationId;
    }

    @Override
    public void setCorrelationId(Long correlationId) {
        this.correlationId = correlationId;
    }

    /**
     * Unlike the inherited setter, this also records this reading in the register's values; the
     * register must not be null.
     */
    public void setRegister(ErrandRegisterInfo register) {
        super.setRegister(register);
        /*
         * This register class also keeps its the item inside itself for easy navigation
         */
        register.addMeterValueIfNotExist(this);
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
    public ErrandMeterReadingInfo clone() throws CloneNotSupportedException {
        return (ErrandMeterReadingInfo) super.clone();
    }

    /**
     * Copies bean properties into a new plain Reading. An ErrandRegisterInfo register is swapped
     * for its getData() result, and the wrapper's register gets its value list back afterwards, so
     * this wrapper keeps its links.
     */
    @Override
    public Reading getData() {
        final Reading reading = new Reading();
        BeanUtils.copyProperties(this, reading);
        if (reading.getRegister() != null) {
            if(reading.getRegister() instanceof ErrandRegisterInfo){
            
                /* Detach the meter values while the register is converted, they refer back to this reading */
                List<Reading> readingList = new ArrayList<Reading>();
                readingList.addAll(register.getMeterValues());
                register.getMeterValues().clear();
                reading.setRegister(((ErrandRegisterInfo) reading.getRegister()).getData());
                if(readingList != null) register.getMeterValues().addAll(readingList);
            }else{
                reading.setRegister(reading.getRegister());
            }                        
        }
        return reading;
    }

    @Override
    public ErrandInfoData getParent() {
        return (ErrandInfoData) getRegister();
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
    public UtilityObjectType.DeviceType getParentType() {
        return parentType;
    }

    /**
     * Takes the parent's id as parentId and uses the parent as the register; a parent that is not
     * an ErrandRegisterInfo throws ClassCastException. Unlike setRegister, it calls addMeterValue
     * rather than addMeterValueIfNotExist.
     */
    @Override
    public void addParent(ErrandInfoData errandInfoData) {
        parentId = errandInfoData.getId();
        ErrandRegisterInfo register = (ErrandRegisterInfo) errandInfoData;
        super.setRegister(register);
        register.addMeterValue(this);
    }

    @Override
    public void setManipulationType(ManipulationType.Type manipulationType) {
        this.manipulationType = manipulationType;
    }

    @Override
    public ManipulationType.Type getManipulationType() {
        return manipulationType;
    }

    @Override
    public String getManipulationTypeColumnName() {
        return "MANIPULATION_TYPE";
    }

    public Boolean isCaseOnlyReading() {
        return caseOnlyReading;
    }

    public void setCaseOnlyReading(Boolean caseOnlyReading) {
        this.caseOnlyReading = caseOnlyReading;
    }

}
