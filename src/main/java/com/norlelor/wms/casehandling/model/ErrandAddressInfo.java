package com.norlelor.wms.casehandling.model;

import com.norlelor.utility.model.Address;
import com.norlelor.utility.model.UtilityObjectType;
import com.norlelor.utility.model.customer.Customer;

import org.springframework.beans.BeanUtils;

/**
 * Special implementation of address info, this are the holding of customer addresses
 */
public class ErrandAddressInfo extends Address implements ErrandInfoData<Address>, ParentErrandInfoData , ManipulationType {

    private Long id;

    private Long correlationId;

    private ErrandInfoData parentData;

    private Long parentId;

    private UtilityObjectType.DeviceType parentType = null;

    /**
     * Defaults to CHANGE, so DataCarrier files it in the change lists unless another type is set.
     */
    private ManipulationType.Type manipulationType = ManipulationType.Type.CHANGE;

    @Override
    public Long getCorrelationId() {
        return correlationId;
    }

    @Override
    public void setCorrelationId(Long correlationId) {
        this.correlationId = correlationId;
    }

    public void setManipulationType(ManipulationType.Type manipulationType) {
        this.manipulationType = manipulationType;
    }

    public ManipulationType.Type getManipulationType() {
        return manipulationType;
    }

    @Override
    public Long getParentId() {
        // The parent id is read from the parent data, or is the one kept when there is no parent.
        return parentData != null ? parentData.getId() : parentId;
    }

    @Override
    public void setParentId(Long parentId) {
        // The parent id is written to the parent data. Without a parent (as when a row is read),
        // it is kept here.
        if (this.parentData != null) {
            this.parentData.setId(parentId);
        } else {
            this.parentId = parentId;
        }
    }

    /**
     * The parent must be a Customer, otherwise the cast throws. This address is also appended to
     * that customer's address list.
     */
    public void addParent(ErrandInfoData errandInfoData) {
        this.parentData = errandInfoData;
        Customer customer = (Customer) errandInfoData;

        customer.getAddresses().add(this);
    }

    public ErrandInfoData getParent() {
        return parentData;
    }

    @Override
    public String getManipulationTypeColumnName() {
        return "MANIPULATION_TYPE";
    }


    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * CloneNotSupportedException is rethrown unchecked.
     */
    @Override
    public ErrandAddressInfo clone() {
        try {
            return (ErrandAddressInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a new plain Address with matching properties copied by Spring BeanUtils. Property
     * values themselves are not cloned.
     */
    @Override
    public Address getData() {
        Address address = new Address();
        BeanUtils.copyProperties(this, address);
        return address;
    }

    @Override
    public UtilityObjectType.DeviceType getParentType() {
        return parentType;
    }
}
