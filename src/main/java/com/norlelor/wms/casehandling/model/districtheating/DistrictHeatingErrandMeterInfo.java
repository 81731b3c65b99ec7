/*
 * Represents a district heating meter while it is edited inside an errand, adding an errand id, a
 * correlation id and a manipulation type to the plain meter. Registers are indexed by errand id so
 * that repeated additions are skipped, and each register gets this meter as its back-reference.
 * getData turns the meter, its service delivery point and its registers into plain utility
 * objects. It works with the service delivery point class, whose getData converts meters the same
 * way.
 */
package com.norlelor.wms.casehandling.model.districtheating;

import com.norlelor.utility.model.Register;
import com.norlelor.utility.model.districtheating.ChangeableDistrictHeatingMeter;
import com.norlelor.utility.model.districtheating.DistrictHeatingMeter;
import com.norlelor.wms.casehandling.model.Connected;
import com.norlelor.wms.casehandling.model.ErrandRegisterInfo;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.model.base.ErrandMeter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;

public class DistrictHeatingErrandMeterInfo extends DistrictHeatingMeter
        implements ErrandMeter<DistrictHeatingMeter>, ManipulationType {
    private Long id;
    private Long correlationId;
    /**
     * New meters default to CHANGE until setManipulationType is called.
     */
    private Type manipulationType = Type.CHANGE;

    /**
     * Indexes registers by their errand id so addRegisterIfNotExits can skip duplicates.
     * setRegisters clears it and indexes the new list.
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
        // Fixed column name reported for this type's manipulation type.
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

    /**
     * Accepts only the errand-side point type, which getData later casts the point to.
     */
    @Connected(DistrictHeatingErrandServiceDeliveryPointInfo.class)
    public void setServiceDeliveryPoint(DistrictHeatingErrandServiceDeliveryPointInfo serviceDeliveryPoint) {
        super.setServiceDeliveryPoint(serviceDeliveryPoint);
    }

    @Override
    @Connected(ErrandRegisterInfo.class)
    public void setRegisters(List<Register> registers) {
        // Only ErrandRegisterInfo entries are indexed, but every register gets this meter as its
        // back-reference. A null list is passed to super and leaves nothing indexed.
        super.setRegisters(registers);
        registerMap.clear();
        if (registers != null) {
            for (Register register : registers) {
                if (register instanceof ErrandRegisterInfo) {
                    registerMap.put(((ErrandRegisterInfo)register).getId(), register);
                }

                // Runs for non-errand registers too, and after the index update, so every register
                // in the list points back to this meter.
                register.setMeter(this);
            }
        }
    }

    @Override
    public DistrictHeatingErrandMeterInfo clone() {
        try {
            // The checked CloneNotSupportedException is rethrown unchecked, so callers need no try
            // block.
            return (DistrictHeatingErrandMeterInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public DistrictHeatingMeter getData() {
        ChangeableDistrictHeatingMeter districtHeatingMeter = new ChangeableDistrictHeatingMeter();
        // Copies bean properties onto a plain changeable meter; the point and the register list on
        // the copy still hold errand-side objects until they are replaced below.
        BeanUtils.copyProperties(this, districtHeatingMeter);
        if (districtHeatingMeter.getServiceDeliveryPoint() != null) {
            DistrictHeatingErrandServiceDeliveryPointInfo districtHeatingErrandServiceDeliveryPointInfo
                    = (DistrictHeatingErrandServiceDeliveryPointInfo) districtHeatingMeter.getServiceDeliveryPoint();
            // This meter's own link to the point is cut while the point is converted, so the
            // point's getData, reaching this meter among its meters, does not convert the point
            // again. The link is restored afterwards.
            super.setServiceDeliveryPoint(null);
            districtHeatingMeter.setServiceDeliveryPoint(districtHeatingErrandServiceDeliveryPointInfo.getData());
            super.setServiceDeliveryPoint(districtHeatingErrandServiceDeliveryPointInfo);
        }
        if (districtHeatingMeter.getRegisters() != null && !districtHeatingMeter.getRegisters().isEmpty()) {
            List<Register> cleanRegisters = new ArrayList<Register>();
            for (Register register : districtHeatingMeter.getRegisters()) {
                // Every register is expected to be an ErrandRegisterInfo; any other type makes
                // this cast throw ClassCastException.
                ErrandRegisterInfo errandRegisterInfo = (ErrandRegisterInfo) register;
                cleanRegisters.add(errandRegisterInfo.getData());
            }
            districtHeatingMeter.setRegisters(cleanRegisters);
        }

        return districtHeatingMeter;
    }

    @Override
    public void addRegisterIfNotExits(ErrandRegisterInfo errandRegisterInfo) {
        // Skips registers whose id is already indexed: adding ids 5, 5, 6 adds two registers. A
        // null id is indexed too, so only the first register with a null id gets in.
        if (!registerMap.containsKey(errandRegisterInfo.getId())) {
            super.addRegister(errandRegisterInfo);
            registerMap.put(errandRegisterInfo.getId(), errandRegisterInfo);
        }
    }
}
