/*
 * Wraps a customer for an errand whose contact and address lists are meant to hold
 * ErrandContactInfo and ErrandAddressInfo entries. getData turns the whole tree back into plain
 * objects. It copies the customer's bean properties, then rebuilds each non-empty list from the
 * getData result of each wrapper entry.
 */
package com.norlelor.wms.casehandling.model;

import com.norlelor.utility.model.Address;
import com.norlelor.utility.model.Contact;
import com.norlelor.utility.model.customer.Customer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

public class ErrandCustomerInfo extends Customer implements ErrandInfoData<Customer>, ManipulationType {

    private Long id;
    private Long correlationId;
    private Type manipulationType = Type.CHANGE;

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
    public String getManipulationTypeColumnName()  {
        return "MANIPULATION_TYPE";
    }

    @Override
    @Connected(value = ErrandContactInfo.class)
    public void setContacts(List<Contact> contacts) {
        // Overridden only to carry the annotation naming the entry wrapper type; the list is
        // stored by the inherited setter.
        super.setContacts(contacts);
    }

    @Override
    @Connected(value = ErrandAddressInfo.class)
    public void setAddresses(List<Address> addresses) {
        super.setAddresses(addresses);
    }

    @Override
    public ErrandCustomerInfo clone() {
        try {
            return (ErrandCustomerInfo)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Customer getData() {
        Customer customer = new Customer();
        BeanUtils.copyProperties(this, customer);
        // After copyProperties the result shares this object's list, so a new list replaces it and
        // no wrapper entries reach the returned customer. A null or empty list is left as copied.
        if (getContacts() != null && !getContacts().isEmpty()) {
            List<Contact> contactList = getContacts();
            customer.setContacts(new ArrayList<Contact>());
            for (Contact contact : contactList) {
                // Entries that are not wrappers are dropped: contacts [ErrandContactInfo, plain
                // Contact] yield a list with one Contact.
                if (contact instanceof ErrandContactInfo) {
                    customer.getContacts().add(((ErrandContactInfo) contact).getData());
                }
            }
        }
        if (getAddresses() != null && !getAddresses().isEmpty()) {

            List<Address> addressList = getAddresses();
            // Same rebuild as for contacts, using ErrandAddressInfo.getData for each wrapper
            // entry.
            customer.setAddresses(new ArrayList<Address>());
            for (Address address : addressList) {
                if (address instanceof ErrandAddressInfo) {
                    customer.getAddresses().add(((ErrandAddressInfo)address).getData());
                }
            }
        }
        return customer;
    }
}
