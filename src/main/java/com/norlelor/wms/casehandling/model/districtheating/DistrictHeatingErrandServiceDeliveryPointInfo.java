/*
 * Represents a district heating service delivery point while it is edited in an errand, adding an
 * errand id, a correlation id and a manipulation type. getData produces a plain point whose meters
 * are each converted through the meter class's getData. That method in turn converts its own point
 * link.
 */
package com.norlelor.wms.casehandling.model.districtheating;

import com.norlelor.utility.model.Address;
import com.norlelor.utility.model.Contract;
import com.norlelor.utility.model.UtilityType;
import com.norlelor.utility.model.customer.Customer;
import com.norlelor.utility.model.districtheating.ChangeableDistrictHeatingServiceDeliveryPoint;
import com.norlelor.utility.model.districtheating.DistrictHeatingMeter;
import com.norlelor.utility.model.districtheating.DistrictHeatingServiceDeliveryPoint;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.model.base.ErrandServiceDeliveryPoint;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

public class DistrictHeatingErrandServiceDeliveryPointInfo extends DistrictHeatingServiceDeliveryPoint implements
        ErrandServiceDeliveryPoint<DistrictHeatingServiceDeliveryPoint, DistrictHeatingMeter>, ManipulationType {
    private Long id;
    private Long correlationId;
    /**
     * Defaults to CHANGE until set.
     */
    private Type manipulationType = Type.CHANGE;
    /**
     * Seeds an empty address, customer and contract and fixes the utility type, so a new point has
     * these parts to fill in before any setter runs.
     */
    public DistrictHeatingErrandServiceDeliveryPointInfo() {
        super.setAddress(new Address());
        super.setCustomer(new Customer());
        super.setContract(new Contract());
        super.setUtility(UtilityType.DISTRICT_HEATING);
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Long getCorrelationId() {
        return correlationId;
    }

    @Override
    public void setCorrelationId(Long correlationId) {
        this.correlationId = correlationId;
    }

    @Override
    public DistrictHeatingErrandServiceDeliveryPointInfo clone() {
        try {
            return (DistrictHeatingErrandServiceDeliveryPointInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public DistrictHeatingServiceDeliveryPoint getData() {
        ChangeableDistrictHeatingServiceDeliveryPoint districtHeatingServiceDeliveryPoint =
                new ChangeableDistrictHeatingServiceDeliveryPoint();
        // Shallow bean copy: the meter list on the copy still holds errand-side meters until it is
        // replaced below.
        BeanUtils.copyProperties(this, districtHeatingServiceDeliveryPoint);

        // A null or empty meter list is left as copied.
        if (districtHeatingServiceDeliveryPoint.getMeters() != null &&
                !districtHeatingServiceDeliveryPoint.getMeters().isEmpty()) {
            List<DistrictHeatingMeter> cleanList = new ArrayList<DistrictHeatingMeter>();
            for (DistrictHeatingMeter districtHeatingMeter : districtHeatingServiceDeliveryPoint.getMeters()) {
                // Each meter must be a DistrictHeatingErrandMeterInfo, or the cast throws
                // ClassCastException. Its getData briefly unlinks it from its point, so the mutual
                // conversion stops.
                DistrictHeatingErrandMeterInfo districtHeatingErrandMeterInfo =
                        (DistrictHeatingErrandMeterInfo)districtHeatingMeter;
                cleanList.add(districtHeatingErrandMeterInfo.getData());
            }

            districtHeatingServiceDeliveryPoint.setMeters(cleanList);
        }
        return districtHeatingServiceDeliveryPoint;
    }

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
        // Fixed column name reported for this type's manipulation type, different from the
        // meter's.
        return "MANIPULATION_TYPE";
    }
}
