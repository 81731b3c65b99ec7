/*
 * Builds DataCarrier objects that hold new ErrandInfoData instances, created by reflection, on a
 * change side and an original side, and registers them with the ErrandInfo. Most public methods
 * first run guards and look up the carrier the ErrandInfoHolder already keeps for the class. They
 * pass it to a private builder, which makes a carrier if none exists and appends instances, and
 * then hand it back through addCarrierData. The parentless entry points refuse contact, register,
 * meter-reading and address types, which must go through the overloads that take parent data.
 * Every non-null ErrandInfo is cast to ErrandInfoHolder, so any other implementation fails with
 * ClassCastException.
 */
package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandAddressInfo;
import com.norlelor.wms.casehandling.model.ErrandContactInfo;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ErrandMeterReadingInfo;
import com.norlelor.wms.casehandling.model.ErrandRegisterInfo;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.model.ManipulationType.Type;
import com.norlelor.wms.casehandling.model.ParentErrandInfoData;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;

public class CaseDataFactory {

    /**
     * Used by every parentless entry point that refuses address data; the other parent-bound types
     * keep their own messages in parentDataCreationProtection.
     */
    protected static final String NOT_ASSIGNABLE_ADDRESS_EXCEPTION_MESSAGE = "ErrandAddressInfo must be bound to its customer, use createOriginalData/createChangeData with parentData";

    /**
     * @deprecated use createOriginalData or createChangeData
     */
    @Deprecated
    public static <T extends ErrandInfoData> DataCarrier<T> createData(Class<T> baseClass, ErrandInfo errandInfo) {

        parentDataCreationProtection(baseClass);
        // The check is true when baseClass is ErrandAddressInfo or any supertype of it, so broader
        // classes are refused here too.
        if (baseClass.isAssignableFrom(ErrandAddressInfo.class)) {
            throw new IllegalAccessError(NOT_ASSIGNABLE_ADDRESS_EXCEPTION_MESSAGE);
        }

        if (errandInfo != null) {
            ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errandInfo;
            DataCarrier<T> dataCarrier = errandInfoHolder.getDataCarrier(baseClass);
            // This Type overload adds two separate instances, one change and one original, both
            // stamped CHANGE; adding the carrier again afterwards covers the case where the holder
            // had none and a new one was made.
            dataCarrier = createChangeData(baseClass, errandInfo, Type.CHANGE, dataCarrier);
            errandInfoHolder.addCarrierData(dataCarrier, baseClass);

            return dataCarrier;
        } else {
            // With no ErrandInfo the carrier is built with a null holder and is only returned,
            // never registered.
            return createChangeData(baseClass, errandInfo, Type.CHANGE);
        }
    }

    /**
     * Throws IllegalAccessError when baseClass is one of the three parent-bound types or a
     * supertype of one, because isAssignableFrom is asked of baseClass about the concrete class;
     * passing ErrandContactInfo.class fails, and so does any supertype it has.
     */
    protected static <T extends ErrandInfoData> void parentDataCreationProtection(Class<T> baseClass) {
        if (baseClass.isAssignableFrom(ErrandContactInfo.class)) {
            throw new IllegalAccessError("ErrandContactInfo must be bound to its customer, use createOriginalData/createChangeData with parentData");
        }
        if (baseClass.isAssignableFrom(ErrandRegisterInfo.class)) {
            throw new IllegalAccessError("ErrandRegisterInfo must be bound to its meter, use createOriginalData/createChangeData with parentData");
        }
        if (baseClass.isAssignableFrom(ErrandMeterReadingInfo.class)) {
            throw new IllegalAccessError("ErrandMeterReadingInfo must be bound to its meter, use createOriginalData/createChangeData with parentData");
        }
    }


    public static <T extends ErrandInfoData> DataCarrier<T> createChangeData(Class<T> baseClass, ErrandInfo errandInfo) {
        parentDataCreationProtection(baseClass);
        if (baseClass.isAssignableFrom(ErrandAddressInfo.class)) {
            throw new IllegalAccessError(NOT_ASSIGNABLE_ADDRESS_EXCEPTION_MESSAGE);
        }

        if (errandInfo != null) {
            ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errandInfo;
            DataCarrier<T> dataCarrier = errandInfoHolder.getDataCarrier(baseClass);
            // Casting null to ErrandInfoData selects the parentData overload, which adds only a
            // change instance and sets no ManipulationType, while the null-ErrandInfo branch below
            // adds both a change and an original instance stamped CHANGE.
            dataCarrier = createChangeData(baseClass, errandInfo, (ErrandInfoData) null, dataCarrier);
            errandInfoHolder.addCarrierData(dataCarrier, baseClass);
            return dataCarrier;

        } else {
            return createChangeData(baseClass, errandInfo, Type.CHANGE);
        }
    }

    public static <T extends ErrandInfoData> DataCarrier<T> createOriginalData(Class<T> baseClass, ErrandInfo errandInfo) {
        parentDataCreationProtection(baseClass);
        if (baseClass.isAssignableFrom(ErrandAddressInfo.class)) {
            throw new IllegalAccessError(NOT_ASSIGNABLE_ADDRESS_EXCEPTION_MESSAGE);
        }

        if (errandInfo != null) {
            ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errandInfo;
            DataCarrier<T> dataCarrier = errandInfoHolder.getDataCarrier(baseClass);
            // Selects the four-argument overload: one original instance stamped CHANGE, with no
            // parent and no change instance.
            dataCarrier = createOriginalData(baseClass, errandInfo, Type.CHANGE, dataCarrier);

            errandInfoHolder.addCarrierData(dataCarrier, baseClass);
            return dataCarrier;

        } else {
            // The new carrier is returned unregistered, since there is no holder to attach it to.
            return createOriginalData(baseClass, errandInfo, Type.CHANGE, null);
        }
    }

    /**
     * Runs no parent-bound guards; parentData is attached only when the class implements
     * ParentErrandInfoData and is otherwise dropped without error, as createCarrierDataWithType
     * decides.
     */
    public static  <T extends ErrandInfoData> DataCarrier<T> createAddData(Class<T> baseClass, ErrandInfo errandInfo, ErrandInfoData parentData) {

        if (errandInfo != null) {
            ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errandInfo;
            DataCarrier<T> dataCarrier = errandInfoHolder.getDataCarrier(baseClass);
            // Adds one change instance stamped ADD and no original instance.
            dataCarrier = createNewDataCarrier(baseClass, errandInfo, parentData, Type.ADD, dataCarrier);

            errandInfoHolder.addCarrierData(dataCarrier, baseClass);
            return dataCarrier;

        } else {
            return createNewDataCarrier(baseClass, errandInfo, parentData, Type.ADD, null);
        }
    }

    public static  <T extends ErrandInfoData> DataCarrier<T> createAddData(Class<T> baseClass, ErrandInfo errandInfo) {

        return createAddData(baseClass, errandInfo, null);
    }

    public static  <T extends ErrandInfoData> DataCarrier<T> createRemoveData(Class<T> baseClass, ErrandInfo errandInfo, ErrandInfoData originalData) {

        throw new IllegalAccessError("stop using this, will be removed asap");
    }

    public static  <T extends ErrandInfoData> DataCarrier<T> createRemoveData(Class<T> baseClass, ErrandInfo errandInfo) {

        parentDataCreationProtection(baseClass);
        if (baseClass.isAssignableFrom(ErrandAddressInfo.class)) {
            throw new IllegalAccessError(NOT_ASSIGNABLE_ADDRESS_EXCEPTION_MESSAGE);
        }

        if (errandInfo != null) {
            ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errandInfo;
            DataCarrier<T> dataCarrier = errandInfoHolder.getDataCarrier(baseClass);
            // With a holder, only an original instance stamped REMOVE is added; without one, the
            // fallback below adds both a change and an original instance stamped REMOVE.
            dataCarrier = createRemoveDataCarrier(baseClass, errandInfo, Type.REMOVE, dataCarrier);

            errandInfoHolder.addCarrierData(dataCarrier, baseClass);
            return dataCarrier;

        } else {
            return createChangeData(baseClass, errandInfo, Type.REMOVE);
        }

    }

    /**
     * Unlike createAddData, it does not look up the holder's existing carrier, so it always starts
     * a new carrier with one change instance stamped ADD before passing it to addCarrierData.
     */
    public static <T extends ErrandInfoData> DataCarrier<T> createNewData(Class<T> baseClass, ErrandInfo errandInfo) {
        DataCarrier<T> dataCarrier = createNewDataCarrier(baseClass, errandInfo, Type.ADD);
        if (errandInfo != null) {
            ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errandInfo;
            errandInfoHolder.addCarrierData(dataCarrier, baseClass);
        }

        return dataCarrier;
    }

    private static <T extends ErrandInfoData> DataCarrier<T> createChangeData(Class<T> baseClass, ErrandInfo errandInfo, Type type) {

        return createChangeData(baseClass, errandInfo, type, null);

    }

    /**
     * Makes a carrier bound to the holder when none is passed, then appends a change and an
     * original instance; the two newInstance calls produce distinct objects, so editing one does
     * not touch the other.
     */
    private static <T extends ErrandInfoData> DataCarrier<T> createChangeData(Class<T> baseClass, ErrandInfo errandInfo, Type type, DataCarrier<T> dataCarrier) {

        if (dataCarrier == null) {
            dataCarrier = new DataCarrier<T>(true, baseClass, (ErrandInfoHolder) errandInfo);
        }

        try {
            dataCarrier.addChangeData(createCarrierDataWithType(baseClass, null, type));
            dataCarrier.addOriginalData(createCarrierDataWithType(baseClass, null, type));

            return dataCarrier;
        } catch (InstantiationException e) {
            // Reflection failures, such as a class without an accessible no-argument constructor,
            // are rethrown unchecked, so callers need not declare them.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T extends ErrandInfoData> DataCarrier<T> createOriginalData(Class<T> baseClass, ErrandInfo errandInfo, ErrandInfoData parentData, Type type, DataCarrier<T> dataCarrier) {

        if (dataCarrier == null) {
            dataCarrier = new DataCarrier<T>(true, baseClass, (ErrandInfoHolder) errandInfo);
        }

        try {
            dataCarrier.addOriginalData(createCarrierDataWithType(baseClass, parentData, type));

            return dataCarrier;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T extends ErrandInfoData> DataCarrier<T> createOriginalData(Class<T> baseClass, ErrandInfo errandInfo, Type type, DataCarrier dataCarrier) {

        if (dataCarrier == null) {
            dataCarrier = new DataCarrier<T>(true, baseClass, (ErrandInfoHolder) errandInfo);
        }

        try {
            dataCarrier.addOriginalData(createCarrierDataWithType(baseClass, null, type));

            return dataCarrier;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T extends ErrandInfoData> T createCarrierDataWithType(Class<T> baseClass, ErrandInfoData parentData, Type type) throws InstantiationException, IllegalAccessException {
        // Class.newInstance needs a no-argument constructor; the type is stamped only when the
        // class implements ManipulationType, and the parent is added only when it is non-null and
        // the class implements ParentErrandInfoData.
        T carrierData = baseClass.newInstance();
        if (carrierData instanceof ManipulationType) {
            ((ManipulationType) carrierData).setManipulationType(type);
        }

        if (parentData != null && carrierData instanceof ParentErrandInfoData) {
            ((ParentErrandInfoData) carrierData).addParent(parentData);
        }

        return carrierData;
    }

    private static <T extends ErrandInfoData> DataCarrier<T> createNewDataCarrier(Class<T> baseClass, ErrandInfo errandInfo, Type type) {

        return createNewDataCarrier(baseClass, errandInfo, null, type, null);
    }

    private static <T extends ErrandInfoData> DataCarrier<T> createNewDataCarrier(Class<T> baseClass, ErrandInfo errandInfo, ErrandInfoData parentData, Type type, DataCarrier dataCarrier) {

        if (dataCarrier == null) {
            dataCarrier = new DataCarrier<T>(true, baseClass, (ErrandInfoHolder) errandInfo);
        }

        try {
            dataCarrier.addChangeData(createCarrierDataWithType(baseClass, parentData, type));

            return dataCarrier;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds only the original side of a removal; no change instance is created.
     */
    private static <T extends ErrandInfoData> DataCarrier<T> createRemoveDataCarrier(Class<T> baseClass, ErrandInfo errandInfo, Type type, DataCarrier dataCarrier) {

        if (dataCarrier == null) {
            dataCarrier = new DataCarrier<T>(true, baseClass, (ErrandInfoHolder) errandInfo);
        }

        try {
            dataCarrier.addOriginalData(createCarrierDataWithType(baseClass, null, type));

            return dataCarrier;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Always starts from a new carrier instead of the holder's existing one: with
     * originalParentData it first gets an original instance holding that parent and stamped
     * CHANGE, otherwise it starts empty, and then a change instance with changeParentData is
     * added. errandInfo must be non-null, since addCarrierData is called on it without a check.
     */
    public static <T extends ErrandInfoData> DataCarrier<T> createData(Class<T> baseClass, ErrandInfo errandInfo, ErrandInfoData originalParentData, ErrandInfoData changeParentData) {

        DataCarrier<T> dataCarrier = null;
        if (originalParentData != null) {
            dataCarrier = createOriginalData(baseClass, errandInfo, originalParentData, Type.CHANGE, new DataCarrier<T>(true, baseClass, (ErrandInfoHolder) errandInfo));
        }
        if (dataCarrier == null) {
            dataCarrier = new DataCarrier<T>(true, baseClass, (ErrandInfoHolder) errandInfo);
        }
        // The return value can be ignored because dataCarrier is non-null here, so the private
        // overload fills this same object.
        createChangeData(baseClass, errandInfo, changeParentData, dataCarrier);

        ((ErrandInfoHolder) errandInfo).addCarrierData(dataCarrier, baseClass);
        return dataCarrier;
    }

    public static <T extends ErrandInfoData> DataCarrier<T> createOriginalData(Class<T> baseClass, ErrandInfo errandInfo, ErrandInfoData originalParentData) {

        if (errandInfo != null) {
            ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errandInfo;
            DataCarrier<T> dataCarrier = errandInfoHolder.getDataCarrier(baseClass);
            dataCarrier = createOriginalData(baseClass, errandInfo, originalParentData, Type.CHANGE, dataCarrier);

            errandInfoHolder.addCarrierData(dataCarrier, baseClass);
            return dataCarrier;
        } else {
            // Unlike the parentless overload, a null ErrandInfo is refused with IllegalAccessError
            // instead of getting an unregistered carrier.
            throw new IllegalAccessError("bad doby");
        }
    }

    /**
     * Runs no parent-bound guards, which makes it the route for contact, register and
     * meter-reading data; the carrier is looked up but is not passed back to addCarrierData, so a
     * newly made carrier is only returned.
     */
    public static <T extends ErrandInfoData> DataCarrier<T> createChangeData(Class<T> baseClass, ErrandInfo errandInfo, ErrandInfoData parentData) {

        DataCarrier<T> dataCarrier = null;
        if (errandInfo != null) {
            ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errandInfo;
            dataCarrier = errandInfoHolder.getDataCarrier(baseClass);
        }

        return createChangeData(baseClass, errandInfo, parentData, dataCarrier);
    }


    private static <T extends ErrandInfoData> DataCarrier<T> createChangeData(Class<T> baseClass, ErrandInfo errandInfo, ErrandInfoData parentData, DataCarrier dataCarrier) {

        if (dataCarrier == null) {
            dataCarrier = new DataCarrier<T>(true, baseClass, (ErrandInfoHolder) errandInfo);
        }

        try {
            // A parent given for a class that cannot hold one is refused here, whereas
            // createCarrierDataWithType drops it silently; a null parentData passes for any class.
            if (!ParentErrandInfoData.class.isAssignableFrom(baseClass) && parentData != null) {
                throw new IllegalAccessError(baseClass.getSimpleName() + " does not implement ParentErrandInfoData");
            }
            T emptyErrandInfoData = baseClass.newInstance();
            if (parentData != null) {
                ((ParentErrandInfoData) emptyErrandInfoData).addParent(parentData);
            }

            // Only the change side is filled, and no ManipulationType is set on this instance.
            dataCarrier.addChangeData(emptyErrandInfoData);


            return dataCarrier;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
