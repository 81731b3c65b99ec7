package com.norlelor.wms.casehandling.model.electricity;

import com.norlelor.utility.model.Register;
import com.norlelor.utility.model.electricity.ChangeableElectricityMeter;
import com.norlelor.utility.model.electricity.ElectricityMeter;
import com.norlelor.utility.model.electricity.ElectricityServiceDeliveryPoint;
import com.norlelor.wms.casehandling.model.Connected;
import com.norlelor.wms.casehandling.model.ErrandRegisterInfo;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.model.base.ErrandMeter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;

/**
 * Errand-side copy of an electricity meter. It adds an id, a correlation id and a manipulation
 * type (CHANGE unless set), and getData turns it back into a plain meter.
 */
public class ElectricityErrandMeterInfo extends ElectricityMeter implements ErrandMeter<ElectricityMeter>, ManipulationType {

    private Long id;
    private Long correlationId;
    private Type manipulationType = Type.CHANGE;
    /**
     * Registers indexed by id, so addRegisterIfNotExits can skip ids already present. Only
     * ErrandRegisterInfo entries are indexed, and setRegisters indexes its list afresh.
     */
    private Map<Long, Register> registerMap = new HashMap<Long, Register>();


    @Override
    public void setManipulationType(Type manipulationType) {
        this.manipulationType = manipulationType;
    }

    @Override
    public Type getManipulationType() {
        return manipulationType;
    }

    @Override
    public String getManipulationTypeColumnName() {
        return "END_METER";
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

    @Connected(ElectricityErrandServiceDeliveryPoint.class)
    public void setServiceDeliveryPoint(ElectricityServiceDeliveryPoint serviceDeliveryPoint) {
        super.setServiceDeliveryPoint(serviceDeliveryPoint);
    }

    @Connected(ErrandRegisterInfo.class)
    @Override
    public void setRegisters(List<Register> registers) {
        super.setRegisters(registers);
        registerMap.clear();
        // A null list is passed to super and leaves nothing indexed. Every register, errand type or
        // not, gets this meter as its meter.
        if (registers != null) {
            for (Register register : registers) {
                if (register instanceof ErrandRegisterInfo) {
                    registerMap.put(((ErrandRegisterInfo) register).getId(), register);
                }
                register.setMeter(this);
            }
        }
    }

    @Override
    public ElectricityErrandMeterInfo clone() {
        try {
            // This method does not copy registerMap.
            return (ElectricityErrandMeterInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ElectricityMeter getData() {
        ChangeableElectricityMeter electricityMeter = new ChangeableElectricityMeter();
        // After the bean copy, the delivery point and registers are still errand types. The steps
        // below replace them with their plain data.
        BeanUtils.copyProperties(this,electricityMeter);
        if (electricityMeter.getServiceDeliveryPoint() != null) {
            ElectricityErrandServiceDeliveryPoint electricityErrandServiceDeliveryPoint =
                    (ElectricityErrandServiceDeliveryPoint) electricityMeter.getServiceDeliveryPoint();
            // This meter's own link to the point is cut while the point is converted, so the
            // point's getData, reaching this meter among its meters, does not convert the point
            // again. The link is restored afterwards.
            super.setServiceDeliveryPoint(null);
            electricityMeter.setServiceDeliveryPoint(electricityErrandServiceDeliveryPoint.getData());
            super.setServiceDeliveryPoint(electricityErrandServiceDeliveryPoint);
        }
        if (electricityMeter.getRegisters() != null && !electricityMeter.getRegisters().isEmpty()) {
            List<Register> cleanRegisters = new ArrayList<Register>();
            // Every register must be an ErrandRegisterInfo, or the cast throws ClassCastException.
            for (Register register : electricityMeter.getRegisters()) {
                ErrandRegisterInfo errandRegisterInfo = (ErrandRegisterInfo) register;
                cleanRegisters.add(errandRegisterInfo.getData());
            }
            electricityMeter.setRegisters(cleanRegisters);
        }
        return electricityMeter;
    }

    @Override
    public void addRegisterIfNotExits(ErrandRegisterInfo errandRegisterInfo) {
        // Only add a register whose id is not yet known, so the same register is not held twice in the meter.
        if (!registerMap.containsKey(errandRegisterInfo.getId())) {
            super.addRegister(errandRegisterInfo);
            registerMap.put(errandRegisterInfo.getId(),errandRegisterInfo);
        }
    }
}
