package com.norlelor.utility.model;

import com.norlelor.utility.model.asset.Meter;

/**
 * Stand-in for the delivery point interface of the maker's domain library (not served by any
 * registry). The project extends it and calls none of its members.
 */
public interface ServiceDeliveryPointInterface<K extends Meter> {
}
