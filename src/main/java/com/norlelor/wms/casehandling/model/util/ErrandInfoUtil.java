package com.norlelor.wms.casehandling.model.util;

import com.norlelor.utility.model.Address;
import com.norlelor.utility.model.Contact;
import com.norlelor.wms.casehandling.model.ErrandAddressInfo;
import com.norlelor.wms.casehandling.model.ErrandContactInfo;
import com.norlelor.wms.casehandling.model.ErrandCustomerInfo;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.service.inner.CaseDataFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class with misc errand related helper methods.
 * <p>
 */
public class ErrandInfoUtil {

    /**
     * The method name looked up reflectively by getCleanClass. Renaming getData in data classes
     * changes what getCleanClass returns.
     */
    private final static String cleanMethodName = "getData";

    /**
     * Returns an added errand info object of the given type that has no parent yet.
     * An already added address info without parent is reused; otherwise a new object is added
     * to the errand and an unparented object of the type is looked up.
     *
     * @param type type to search for.
     * @param errandInfo errand holding the data
     * @param <T> type of object wanted
     * @return an object without parent, or null if none was found
     */
    private static <T extends ErrandInfoData> T getEmptyErrandTypeInfo(Class<T> type, ErrandInfo errandInfo) {
        // Only ErrandAddressInfo is reused here, and the loop does not stop, so the last
        // unparented address wins. For ErrandContactInfo a new entry is always created.
        List<T> typeInfos = errandInfo.getAddChangeDataList(type);

        T empty = null;
        for (T typeInfo : typeInfos) {
            if (type.equals(ErrandAddressInfo.class) && ((ErrandAddressInfo) typeInfo).getParent() == null) {
                empty = typeInfo;
            }
        }

        if (empty != null) {
            return empty;
        }

        // Adds one new entry of the type, then re-reads the added list to find an unparented
        // object. Types other than address and contact always end in null.
        CaseDataFactory.createAddData(type, errandInfo);

        typeInfos = errandInfo.getAddChangeDataList(type);

        for (T typeInfo : typeInfos) {
            if (type.equals(ErrandAddressInfo.class) && ((ErrandAddressInfo) typeInfo).getParent() == null) {
                return typeInfo;
            } else if (type.equals(ErrandContactInfo.class) && ((ErrandContactInfo) typeInfo).getParent() == null) {
                return typeInfo;
            }
        }

        return null;
    }

    /**
     * Moves the addresses and contacts of the added customer into errand address and contact infos
     * that have the customer as parent.
     * <p>
     */
    public static void propagateCustomerInfo(ErrandInfo errandInfo) {
        ErrandCustomerInfo customerInfo = errandInfo.getAddData(ErrandCustomerInfo.class);
        if (customerInfo != null) {

            List<Address> addresses = customerInfo.getAddresses();

            // clean up list so in case we call this method several times we won't end up with several instances of Errand*Info
            customerInfo.setAddresses(new ArrayList<>());

            if (addresses != null && !addresses.isEmpty()) {
                for (Address address : addresses) {
                    // Each address takes an unparented info, fills it, and then gives it the
                    // customer as parent, one info per address.
                    ErrandAddressInfo addressInfo = getEmptyErrandTypeInfo(ErrandAddressInfo.class, errandInfo);

                    addressInfo.setAddressType(address.getAddressType());
                    addressInfo.setStreet(address.getStreet());
                    addressInfo.setStreetNo(address.getStreetNo());
                    addressInfo.setCity(address.getCity());
                    addressInfo.setZipCode(address.getZipCode());
                    addressInfo.setCountry(address.getCountry());
                    addressInfo.setApartmentNo(address.getApartmentNo());
                    addressInfo.setObjectNo(address.getObjectNo());
                    addressInfo.setFloorNo(address.getFloorNo());
                    addressInfo.setStairs(address.getStairs());
                    addressInfo.setEntrance(address.getEntrance());
                    addressInfo.setCounty(address.getCounty());
                    addressInfo.setMunicipality(address.getMunicipality());
                    addressInfo.setParish(address.getParish());
                    addressInfo.setCo(address.getCo());

                    addressInfo.addParent(customerInfo);
                }
            }


            List<Contact> contacts = customerInfo.getContacts();

            // clean up list so in case we call this method several times we won't end up with several instances of ErrandContactInfo
            customerInfo.setContacts(new ArrayList<>());

            if (contacts != null && !contacts.isEmpty()) {

                for (Contact contact : contacts) {
                    // A new ErrandContactInfo is created for every contact, since the first lookup
                    // loop never reuses contacts.
                    ErrandContactInfo errandContactInfo = getEmptyErrandTypeInfo(ErrandContactInfo.class, errandInfo);

                    errandContactInfo.setContactInfo(contact.getContactInfo());
                    errandContactInfo.setContactInfoType(contact.getContactInfoType());

                    errandContactInfo.addParent(customerInfo);
                }
            }
        }
    }

    /**
     * Return "clean" class of data: the return type of its declared getData method, or its own class if it has none.
     *
     * @param errandInfoData data to inspect
     * @return the clean class
     */
    public static Class<?> getCleanClass(ErrandInfoData errandInfoData) {
        Class<?> aClass = errandInfoData.getClass();

        try {
            // Only methods declared on the exact class are seen, not inherited ones. When bridge
            // methods share the name, Java returns the one with the most specific return type.
            return aClass.getDeclaredMethod(cleanMethodName).getReturnType();

        } catch (NoSuchMethodException e) {
            // Classes that do not declare getData themselves map to their own class.
            return errandInfoData.getClass();
        }
    }
}
