package com.norlelor.utility.model;

/**
 * Stand-in for the contact of the maker's domain library (not served by any registry): one way to
 * reach a customer. The property types cannot be derived from the project; both are strings.
 */
public class Contact {

	private String contactInfo;
	private String contactInfoType;

	public String getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public String getContactInfoType() {
		return contactInfoType;
	}

	public void setContactInfoType(String contactInfoType) {
		this.contactInfoType = contactInfoType;
	}
}
