/*
 * Links customer, contact and address entries of an errand to each other as their carriers load,
 * and on persist writes the linked customer id for contact and address rows. Carriers may load in
 * any order, so customers are registered in customerContactSyncMap. Contacts and addresses loaded
 * later look their customer up there, and a customer whose contact or address carrier already
 * exists attaches itself to those entries directly. Original and change lists are handled
 * separately throughout, and each load call pairs entries by comparing a customer's id with the
 * parent id held by the contact or address.
 */
package com.norlelor.wms.casehandling.service.dao.function;

import com.norlelor.utility.model.customer.Customer;
import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandAddressInfo;
import com.norlelor.wms.casehandling.model.ErrandContactInfo;
import com.norlelor.wms.casehandling.model.ErrandCustomerInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.model.util.DataCarrierUtil;
import com.norlelor.wms.casehandling.service.dao.inner.sql.InsertUpdater;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendedCustomerContactAttributeSync implements ExtendedPersistenceFunction {

    /**
     * Keyed by list name plus customer id, so customer 42 is stored under "ORIGINAL42" or
     * "CHANGE42", and the two copies of one customer stay apart. The map is held by the instance
     * and so lasts across load calls.
     */
    private Map<String, CustomerContactSync> customerContactSyncMap = new HashMap<>();

    public ExtendedCustomerContactAttributeSync() {
    }

    @Override
    public void load(int beforeChange, DataCarrier dataCarrier, ResultSet resultSet) throws SQLException {
        // The test passes when the base class is one of the three errand info classes or a
        // supertype of one of them, and only when the carrier has errand info.
        if (dataCarrier.getErrandInfo() != null && (dataCarrier.getBaseClass().isAssignableFrom(ErrandCustomerInfo.class)
                || dataCarrier.getBaseClass().isAssignableFrom(ErrandContactInfo.class)
                || dataCarrier.getBaseClass().isAssignableFrom(ErrandAddressInfo.class))) {

            ErrandInfoHolder errandInfo = (ErrandInfoHolder) dataCarrier.getErrandInfo();

            // A beforeChange value of 1 selects the original list; any other value selects the
            // change list.
            if (beforeChange == 1) {
                //Original Data List
                populateBetweenContactCustomer(dataCarrier, resultSet, errandInfo, CarrierList.ORIGINAL);
            } else {
                //Change Data List
                populateBetweenContactCustomer(dataCarrier, resultSet, errandInfo, CarrierList.CHANGE);
            }
        }

    }

    /**
     * Dispatches on each loaded entry's type. Contacts and addresses look up customers that are
     * already registered, and a customer registers itself and attaches to contacts and addresses
     * whose carriers are present.
     */
    private void populateBetweenContactCustomer(DataCarrier dataCarrier, ResultSet resultSet, ErrandInfoHolder errandInfo, CarrierList change) throws SQLException {
        List<ErrandInfoData> errandInfoDataList = getListFromCarrier(dataCarrier, change);

        for (ErrandInfoData errandInfoData : errandInfoDataList) {
            if (errandInfoData instanceof ErrandContactInfo) {
                ErrandContactInfo errandContactInfo = (ErrandContactInfo) errandInfoData;
                // Only the registered customer whose id the contact carries becomes its parent.
                // Others are skipped.
                List<ErrandCustomerInfo> customerInfoList = getListFormErrandInfoNoLazyLoading(ErrandCustomerInfo.class, errandInfo, change);
                for (ErrandCustomerInfo customerInfo : customerInfoList) {
                    CustomerContactSync customerContact = getSyncCustomer(customerInfo, change, false);
                    // A null result means that customer has not loaded yet in this list; the
                    // customer does the linking itself when its own carrier loads.
                    if (customerContact != null && customerInfo.getId().equals(errandContactInfo.getParentId())) {
                        // The parent set is the customer object held in the map, not the entry
                        // taken from the errand's list.
                        errandContactInfo.addParent((ErrandInfoData) customerContact.customerInfo);
                    }
                }

            } else if (errandInfoData instanceof ErrandCustomerInfo) {
                DataCarrier contactCarrier = errandInfo.getDataCarriers().get(ErrandContactInfo.class);
                DataCarrier addressCarrier = errandInfo.getDataCarriers().get(ErrandAddressInfo.class);
                // The customer is registered for the carriers that load later. With no contact or
                // address carrier yet, the next entry in the list is visited.
                if (contactCarrier == null && addressCarrier == null) {
                    ErrandCustomerInfo customerInfo = (ErrandCustomerInfo) errandInfoData;
                    CustomerContactSync customerContact = getSyncCustomer(customerInfo, change, true);
                    customerContact.customerInfo = customerInfo;
                    continue;
                } // else Contact, or Address is first in the erranddata list
                // Registration comes first, so contacts and addresses that load later can still
                // find this customer.
                getSyncCustomer((ErrandCustomerInfo) errandInfoData, change, true).customerInfo = (ErrandCustomerInfo) errandInfoData;
                if (contactCarrier != null) {
                    List<ErrandContactInfo> errandContactInfoList = getListFromCarrier(contactCarrier, change);
                    for (ErrandContactInfo errandContactInfo : errandContactInfoList) {
                        // A parent is attached only to the contacts that carry its id.
                        if (errandInfoData.getId().equals(errandContactInfo.getParentId())) {
                            errandContactInfo.addParent(errandInfoData);
                        }
                    }
                }
                if (addressCarrier != null) {
                    List<ErrandAddressInfo> errandAddressInfoList = getListFromCarrier(addressCarrier, change);
                    for (ErrandAddressInfo errandAddressInfo : errandAddressInfoList) {
                        // Addresses follow the same id rule as contacts: only matching parent ids
                        // get this customer.
                        if (errandInfoData.getId().equals(errandAddressInfo.getParentId())) {
                            errandAddressInfo.addParent(errandInfoData);
                        }
                    }
                }
            } else if (errandInfoData instanceof ErrandAddressInfo) {
                ErrandAddressInfo errandAddressInfo = (ErrandAddressInfo) errandInfoData;
                List<ErrandCustomerInfo> customerInfoList = getListFormErrandInfoNoLazyLoading(ErrandCustomerInfo.class, errandInfo, change);
                for (ErrandCustomerInfo customerInfo : customerInfoList) {
                    CustomerContactSync customerContact = getSyncCustomer(customerInfo, change, false);
                    if (customerContact != null && customerInfo.getId().equals(errandAddressInfo.getParentId())) {
                        errandAddressInfo.addParent((ErrandInfoData) customerContact.customerInfo);
                    }
                }
            }
        }
    }

    /**
     * With create false, an unregistered customer gives null. With create true, an empty holder is
     * stored, and the caller must set customerInfo on it.
     */
    private CustomerContactSync getSyncCustomer(ErrandCustomerInfo customerInfo, CarrierList change, boolean create) {
        CustomerContactSync customerContactSync = customerContactSyncMap.get(change.name() + customerInfo.getId());
        if (create && customerContactSync == null) {
            customerContactSync = new CustomerContactSync();
            customerContactSyncMap.put(change.name() + customerInfo.getId(), customerContactSync);
        }
        return customerContactSync;
    }

    /**
     * For CHANGE the changed entries come first and the added entries follow, in a new list; for
     * ORIGINAL the holder's original list is returned. Both reads skip lazy loading.
     */
    private <T extends ErrandInfoData> List<T> getListFormErrandInfoNoLazyLoading(Class<T> changeType, ErrandInfoHolder errandInfo, CarrierList change) {
        if (change == CarrierList.CHANGE) {
            List<T> changeData = new ArrayList<>();
            changeData.addAll(errandInfo.getChangeDataListNoLazyLoad(changeType));
            changeData.addAll(errandInfo.getAddChangeDataListNoLazyLoad(changeType));
            return changeData;
        } else {
            return errandInfo.getOriginalDataListNoLazyLoad(changeType);
        }
    }

    /**
     * For CHANGE, entries whose manipulation type is CHANGE or ADD are taken; for ORIGINAL, the
     * carrier's original list is taken.
     */
    private List getListFromCarrier(DataCarrier dataCarrier, CarrierList change) {
        if (change == CarrierList.CHANGE) {
            return DataCarrierUtil.getChangeDataList(dataCarrier, ManipulationType.Type.CHANGE, ManipulationType.Type.ADD);
        } else {
            return dataCarrier.getOriginalDataList();
        }
    }


    private enum CarrierList {
        ORIGINAL, CHANGE
    }

    /**
     * The two checks are independent, so a base class that matches both would write the column
     * twice, once from each branch.
     */
    @Override
    public void persist(DataCarrier data, ErrandInfoData changeDataSet, InsertUpdater insertUpdater) {
        if (ErrandContactInfo.class.isAssignableFrom(data.getBaseClass())) {
            ErrandContactInfo errandContactInfo = (ErrandContactInfo) changeDataSet;
            insertUpdater.field("CASE_CUSTOMER_INFO_ID", errandContactInfo.getParentId());
        }

        if (ErrandAddressInfo.class.isAssignableFrom(data.getBaseClass())) {
            ErrandAddressInfo errandAddressInfo = (ErrandAddressInfo) changeDataSet;
            insertUpdater.field("CASE_CUSTOMER_INFO_ID", errandAddressInfo.getParentId());
        }
    }

    @Override
    public void updateChildren(DataCarrier dataCarrier) {

    }

    /**
     * Holds a registered customer; the field is typed as Customer and is cast to ErrandInfoData
     * where it becomes a parent.
     */
    class CustomerContactSync {
        Customer customerInfo;
    }
}
