package com.norlelor.utility.model;

/**
 * Stand-in for the contract of the maker's domain library (not served by any registry). The
 * project reads none of its members.
 */
public class Contract {

	public Contract() {
	}
}
