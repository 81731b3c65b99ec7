package com.norlelor.wms.example;

import com.norlelor.wms.casehandling.spi.context.UserProfile;

/**
 * The signing user: the signature it is given.
 */
public class ExampleUserProfile implements UserProfile {

	private final String userSignature;

	public ExampleUserProfile(String userSignature) {
		this.userSignature = userSignature;
	}

	@Override
	public String getUserSignature() {
		return userSignature;
	}
}
