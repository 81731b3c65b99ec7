/*
 * Wraps a contact for an errand with its own id, correlation id and manipulation type, and links
 * it to a parent customer. addParent stores the parent and appends this object to that customer's
 * contact list. From then on, the parent id is read from and written to the parent object rather
 * than the local field. getData strips the wrapper by copying bean properties onto a new plain
 * Contact.
 */
package com.norlelor.wms.casehandling.model;

import com.norlelor.utility.model.Contact;
import com.norlelor.utility.model.UtilityObjectType;
import com.norlelor.utility.model.customer.Customer;

import org.springframework.beans.BeanUtils;

/**
 * Wraps a Contact with ErrandInfoData
 */
public class ErrandContactInfo extends Contact implements ErrandInfoData<Contact>, ParentErrandInfoData, ManipulationType {

    private Long id;
    private Long correlationId;
    private ErrandInfoData parentData;
    private Long parentId;
    private UtilityObjectType.DeviceType parentType = null;
    private ManipulationType.Type manipulationType = ManipulationType.Type.CHANGE;

    @Override
    public Long getCorrelationId() {
        return correlationId;
    }

    @Override
    public void setCorrelationId(Long correlationId) {
        this.correlationId = correlationId;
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
    public Long getParentId() {
        // Once a parent is attached, its current id wins over the locally stored one, so an id
        // given to the parent later is still seen here.
        return parentData != null ? parentData.getId() : parentId;
    }

    @Override
    public void setParentId(Long parentId) {
        // The id is written onto the parent object itself. With no parent added (as when a row is
        // read), it is kept here until one is.
        if (this.parentData != null) {
            this.parentData.setId(parentId);
        } else {
            this.parentId = parentId;
        }
    }

    @Override
    public void addParent(ErrandInfoData errandInfoData) {
        this.parentData = errandInfoData;
        // The parent must be a Customer whose contact list is not null; any other ErrandInfoData
        // fails here with a ClassCastException.
        Customer customer = (Customer) errandInfoData;
        // Calling addParent twice with the same customer adds this contact to its list twice.
        customer.getContacts().add(this);
    }

    @Override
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

    @Override
    public ErrandContactInfo clone() {
        try {
            // The checked exception is rethrown unchecked, so callers of this covariant override
            // need no try block.
            return (ErrandContactInfo)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Contact getData() {
        Contact contact = new Contact();
        // Copies each property readable here and writable on Contact, so callers get a plain
        // Contact instead of this wrapper.
        BeanUtils.copyProperties(this, contact);
        return contact;
    }

    @Override
    public UtilityObjectType.DeviceType getParentType() {
        return parentType;
    }

}
