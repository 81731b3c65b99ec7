package com.norlelor.utility.model.customer;

import com.norlelor.utility.model.Address;
import com.norlelor.utility.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the customer of the maker's domain library (not served by any registry). The
 * setters copy the given list into the customer's own, so the caller's list is never shared.
 */
public class Customer {

	private final List<Contact> contacts = new ArrayList<Contact>();
	private final List<Address> addresses = new ArrayList<Address>();

	public Customer() {
	}

	/**
	 * The live list of this customer's contacts.
	 */
	public List<Contact> getContacts() {
		return contacts;
	}

	/**
	 * Replaces the contacts with those given; null leaves none.
	 */
	public void setContacts(List<Contact> contacts) {
		List<Contact> given = contacts == null ? new ArrayList<Contact>() : new ArrayList<Contact>(contacts);
		this.contacts.clear();
		this.contacts.addAll(given);
	}

	/**
	 * The live list of this customer's addresses.
	 */
	public List<Address> getAddresses() {
		return addresses;
	}

	/**
	 * Replaces the addresses with those given; null leaves none.
	 */
	public void setAddresses(List<Address> addresses) {
		List<Address> given = addresses == null ? new ArrayList<Address>() : new ArrayList<Address>(addresses);
		this.addresses.clear();
		this.addresses.addAll(given);
	}
}
