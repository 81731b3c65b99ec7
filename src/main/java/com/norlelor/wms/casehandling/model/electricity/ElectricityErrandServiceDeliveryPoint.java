/*
 * Errand-side electricity service delivery point that holds an errand id, a correlation id and a
 * manipulation type (CHANGE unless set) on top of the inherited point data. getData turns it into
 * a plain ChangeableElectricityServiceDeliveryPoint by copying bean properties and then replacing
 * each errand meter with that meter's own getData result.
 */
package com.norlelor.wms.casehandling.model.electricity;

import com.norlelor.utility.model.Address;
import com.norlelor.utility.model.Contract;
import com.norlelor.utility.model.UtilityType;
import com.norlelor.utility.model.customer.Customer;
import com.norlelor.utility.model.electricity.ChangeableElectricityServiceDeliveryPoint;
import com.norlelor.utility.model.electricity.ElectricityMeter;
import com.norlelor.utility.model.electricity.ElectricityServiceDeliveryPoint;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.model.base.ErrandServiceDeliveryPoint;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

public class ElectricityErrandServiceDeliveryPoint extends ElectricityServiceDeliveryPoint<ElectricityErrandMeterInfo>
        implements ErrandServiceDeliveryPoint<ElectricityServiceDeliveryPoint,ElectricityErrandMeterInfo>, ManipulationType {

    private Long id;
    private Long correlationId;
    private Type manipulationType = Type.CHANGE; //Default

    public ElectricityErrandServiceDeliveryPoint() {

        // The address, customer and contract start as empty objects rather than null, and the
        // utility is fixed to ELECTRICITY.
        super();
        super.setAddress(new Address());
        super.setCustomer(new Customer());
        super.setContract(new Contract());
        super.setUtility(UtilityType.ELECTRICITY);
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
    public ElectricityErrandServiceDeliveryPoint clone() {
        try {
            return (ElectricityErrandServiceDeliveryPoint) super.clone();
        } catch (CloneNotSupportedException e) {
            // Wraps the checked exception so callers of this clone need not declare it.
            throw new RuntimeException(e);
        }
    }

    @Override
    public ElectricityServiceDeliveryPoint getData() {
        ChangeableElectricityServiceDeliveryPoint electricityServiceDeliveryPoint =
                new ChangeableElectricityServiceDeliveryPoint();
        // Properties are copied through getters and setters, so the copy's meter list still holds
        // ElectricityErrandMeterInfo objects until they are replaced below.
        BeanUtils.copyProperties(this, electricityServiceDeliveryPoint);

        // A null or empty meter list is left as it was copied.
        if (electricityServiceDeliveryPoint.getMeters() != null
                && !electricityServiceDeliveryPoint.getMeters().isEmpty()) {
            // A new list is built and set instead of the copied one being rewritten in place, so
            // the list read from this point is not altered.
            List<ElectricityMeter> cleanList = new ArrayList<ElectricityMeter>();
            List<ElectricityMeter> meters = electricityServiceDeliveryPoint.getMeters();
            for (ElectricityMeter electricityMeter : meters) {
                // Each meter must be an ElectricityErrandMeterInfo, or this cast throws
                // ClassCastException. A meter that links back to this point calls this method
                // again from its own getData, after first cutting that link.
                ElectricityErrandMeterInfo electricityErrandMeterInfo =
                        (ElectricityErrandMeterInfo) electricityMeter;
                cleanList.add(electricityErrandMeterInfo.getData());
            }
            electricityServiceDeliveryPoint.setMeters(cleanList);
        }
        return electricityServiceDeliveryPoint;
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
        return "MANIPULATION_TYPE";
    }
}
