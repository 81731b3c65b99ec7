package com.norlelor.utility.model;

import com.norlelor.utility.model.asset.DeviceAsset;
import com.norlelor.utility.model.asset.Meter;
import com.norlelor.utility.model.customer.Customer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the service delivery point of the maker's domain library (not served by any
 * registry). A delivery point is no device, so its device type is null.
 */
public class ServiceDeliveryPoint<M extends Meter> implements UtilityObjectType {

	/**
	 * Hides UtilityObjectType.Type from subclasses, which use the name Type for their own.
	 */
	private enum Type {
	}

	private String deliverySiteId;
	private Address address;
	private Customer customer;
	private Contract contract;
	private UtilityType utility;
	private List<M> meters = new ArrayList<M>();
	private List<DeviceAsset> assets = new ArrayList<DeviceAsset>();

	public UtilityObjectType.DeviceType getDeviceType() {
		return null;
	}

	public UtilityObjectType.Type getObjectType() {
		return UtilityObjectType.Type.SERVICE_DELIVERY_POINT;
	}

	public String getDeliverySiteId() {
		return deliverySiteId;
	}

	public void setDeliverySiteId(String deliverySiteId) {
		this.deliverySiteId = deliverySiteId;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public UtilityType getUtility() {
		return utility;
	}

	public void setUtility(UtilityType utility) {
		this.utility = utility;
	}

	public List<M> getMeters() {
		return meters;
	}

	public void setMeters(List<M> meters) {
		this.meters = meters;
	}

	public void addAsset(DeviceAsset asset) {
		assets.add(asset);
	}
}
