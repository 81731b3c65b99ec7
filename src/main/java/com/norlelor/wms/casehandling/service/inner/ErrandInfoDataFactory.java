package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.utility.model.ChangeItem;
import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandAddressInfo;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.model.ParentErrandInfoData;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.util.ImplementingClassFinder;

import javax.inject.Inject;

/**
 * Builds add, change and remove entities for an errand, resolving the concrete class through
 * implementingClassFinder and recording them in the errand's DataCarrier when an errand is given.
 */
public class ErrandInfoDataFactory {

    @Inject
    private ImplementingClassFinder implementingClassFinder;

    /**
     * Create ChangeData from errandInfo or standalone.
     * Usually this without parentdata
     *
     * for multiple parentData care must be taken since we do not know if this class is identical for each parent.
     * TODO include parent to this change??
     *
     * @param baseClass  Entity class to work with
     * @param errandInfo errand to work with
     * @param <T>        anything that extends ErrandInfoData
     */
    public <T extends ErrandInfoData> ChangeItem<T> createChange(Class<T> baseClass, ErrandInfo errandInfo) {
        return createChange(baseClass,errandInfo,null,null);
    }

    /**
     * Create new entities from errandInfo or standalone, does not support multiple parentdata
     * use parented method for this
     *
     * @param baseClass  Entity base class to work with
     * @param errandInfo that has this data, null for standalone data
     * @return created entity
     */
    public <T extends ErrandInfoData> T createAdd(Class<T> baseClass, ErrandInfo errandInfo) {
        return createAdd(baseClass, errandInfo,null);
    }


    /**
     * Create new entities from errandInfo or standalone
     *
     * @param baseClass  Entity base class to work with
     * @param errandInfo that has this data, null for standalone data
     * @param parentData parent if applicable, else null
     * @return created entity
     */
    public <T extends ErrandInfoData> T createAdd(Class<T> baseClass, ErrandInfo errandInfo, ErrandInfoData parentData) {
        // Unchecked cast; relies on the finder returning a subtype of baseClass.
        Class<T> implementingClass = this.implementingClassFinder.find(baseClass, errandInfo);
        // The check runs on the implementing class found above, so a subtype that needs a parent
        // is caught even when the base class alone would not be.
        if (parentData == null)
            parentDataCreationForcedProtection(implementingClass);

        ChangeDataCreatedInFactory<T> createdInFactory = new ChangeDataCreatedInFactory<>();
        if (errandInfo != null) {
            // A non-null errandInfo must be an ErrandInfoHolder or this cast throws
            // ClassCastException.
            ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errandInfo;
            DataCarrier<T> dataCarrier = errandInfoHolder.getDataCarrier(implementingClass);
            // The carrier is read, extended and written back; createChangeData builds a new
            // carrier when getDataCarrier returns null, and only the write-back keeps that first
            // entry on the errand.
            dataCarrier = createChangeData(implementingClass,errandInfo,null,parentData,ManipulationType.Type.ADD,dataCarrier,createdInFactory);
            errandInfoHolder.addCarrierData(dataCarrier,implementingClass);
        } else {
            // Standalone: the carrier built here is dropped and only the entity is returned.
            createChangeData(implementingClass,errandInfo,null,parentData,ManipulationType.Type.ADD,null,createdInFactory);
        }
        // ADD fills only to; from stays null.
        return createdInFactory.to;
    }

    /**
     * Create new entities from errandInfo or standalone
     *
     * @param baseClass  Entity base class to work with
     * @param errandInfo that has this data, null for standalone data
     * @param parentData parent if applicable, else null
     * @return created entity
     */
    public <T extends ErrandInfoData> T createRemove(Class<T> baseClass, ErrandInfo errandInfo, ErrandInfoData parentData) {
        Class<T> implementingClass = this.implementingClassFinder.find(baseClass, errandInfo);
        if (parentData == null)
            parentDataCreationForcedProtection(implementingClass);

        ChangeDataCreatedInFactory<T> createdInFactory = new ChangeDataCreatedInFactory<>();
        if (errandInfo != null) {
            ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errandInfo;
            DataCarrier<T> dataCarrier = errandInfoHolder.getDataCarrier(implementingClass);
            dataCarrier = createChangeData(implementingClass,errandInfo,parentData,null,ManipulationType.Type.REMOVE,dataCarrier,createdInFactory);
            errandInfoHolder.addCarrierData(dataCarrier,implementingClass);
        } else {
            createChangeData(implementingClass,errandInfo,parentData,null,ManipulationType.Type.REMOVE,null,createdInFactory);
        }
        // REMOVE fills only from; to stays null.
        return createdInFactory.from;
    }

    /**
     * Create ChangeData from errandInfo or standalone
     *
     * @param baseClass      Entity class to work with
     * @param errandInfo     errand to work with
     * @param parentFromData from parent of change, may be null
     * @param parentToData   to parent of change, may be null but if parentFromData exists this must exist
     * @param <T>            anything that extends ErrandInfoData
     */
    public <T extends ErrandInfoData> ChangeItem<T> createChange(Class<T> baseClass, ErrandInfo errandInfo, ErrandInfoData parentFromData, ErrandInfoData parentToData) {
        // IllegalAccessError is an Error, so callers catching Exception do not catch it.
        if (parentFromData != null && parentToData == null)
            throw new IllegalAccessError("parentFromData exists but no parentToData, this is not allowed");

        Class<T> implementingClass = this.implementingClassFinder.find(baseClass, errandInfo);
        // The check is skipped only when both parents are given.
        if (parentFromData == null || parentToData == null)
            parentDataCreationForcedProtection(implementingClass);

        ChangeDataCreatedInFactory<T> createdInFactory = new ChangeDataCreatedInFactory<>();
        if (errandInfo != null) {
            ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errandInfo;
            DataCarrier<T> dataCarrier = errandInfoHolder.getDataCarrier(implementingClass);
            dataCarrier = createChangeData(implementingClass,errandInfo,parentFromData,parentToData,ManipulationType.Type.CHANGE,dataCarrier,createdInFactory);
            errandInfoHolder.addCarrierData(dataCarrier,implementingClass);
        } else {
            createChangeData(implementingClass,errandInfo,parentFromData,parentToData,ManipulationType.Type.CHANGE,null,createdInFactory);
        }
        return new ChangeItem<>(createdInFactory.from,createdInFactory.to);
    }

    /**
     * Prevent forgetful developer when creating ErrandInfoData with parentData
     *
     * @param baseClass       class that is created
     * @param <T>             class that is created
     */
    private static <T extends ErrandInfoData> void parentDataCreationForcedProtection(Class<T> baseClass){
        // ErrandInfoData that require access to the parentErrandInfoData for proper construction
        CaseDataFactory.parentDataCreationProtection(baseClass);

        // ErrandInfoData that require access to the parentErrandInfoData for proper construction, although not CaseChangeData
        // errandAddressInfo is most important
        if (ErrandAddressInfo.class.isAssignableFrom(baseClass)) {
            // Reached when baseClass is ErrandAddressInfo or any subtype of it.
            throw new IllegalAccessError("ErrandAddressInfo must be bound to its customer, use createOriginalData/createChangeData with parentData");
        }
    }

    /**
     * @param baseClass      Entity class to work with
     * @param errandInfo     errand to work with
     * @param parentFromData from parent of change, may be null
     * @param parentToData   to parent of change, may be null
     * @param type           manipulation operation of data add/change/remove
     * @param dataCarrier    existing carrier data to add change to
     *
     * @return data carrier holding the created data
     */
    private static <T extends ErrandInfoData> DataCarrier<T> createChangeData(Class<T> baseClass, ErrandInfo errandInfo, ErrandInfoData parentFromData, ErrandInfoData parentToData,
                                                                              ManipulationType.Type type, DataCarrier<T> dataCarrier, ChangeDataCreatedInFactory<T> createdInFactory) {
        DataCarrier<T> innerDataCarrier;
        if (dataCarrier == null)
            innerDataCarrier = new DataCarrier<>(true, baseClass, (ErrandInfoHolder) errandInfo);
        else
            innerDataCarrier = dataCarrier;

        try {
            if (ManipulationType.Type.CHANGE == type) {
                createdInFactory.from = createCarrierDataWithType(baseClass, parentFromData, type);
                createdInFactory.to = createCarrierDataWithType(baseClass, parentToData, type);
                // Argument order is to, then from, the reverse of the ChangeItem returned below.
                innerDataCarrier .addChangeSet(createdInFactory.to, createdInFactory.from);
            } else if (ManipulationType.Type.ADD == type) {
                createdInFactory.to = createCarrierDataWithType(baseClass, parentToData, type);
                innerDataCarrier.addChangeData(createdInFactory.to);
            } else if (ManipulationType.Type.REMOVE == type) {
                createdInFactory.from = createCarrierDataWithType(baseClass, parentFromData, type);
                innerDataCarrier.addOriginalData(createdInFactory.from);
            }
            return innerDataCarrier;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param baseClass      Entity class to work with
     * @param parentData   to parent of change, may be null
     *
     * @return CarrierData created
     */
    private static <T extends ErrandInfoData> T createCarrierDataWithType(Class<T> baseClass, ErrandInfoData parentData, ManipulationType.Type type) throws InstantiationException, IllegalAccessException {
        // Needs an accessible no-argument constructor; reflection failures come back here as
        // checked exceptions.
        T carrierData = baseClass.newInstance();
        if (carrierData instanceof ManipulationType){
            ManipulationType manipulationType =  (ManipulationType) carrierData;
            manipulationType.setManipulationType(type);
        }

        // A null parent, or a type without ParentErrandInfoData, leaves the entity without a
        // parent and raises no error.
        if (parentData != null && carrierData instanceof ParentErrandInfoData) {
            ParentErrandInfoData parentErrandInfoData = (ParentErrandInfoData) carrierData;
            parentErrandInfoData.addParent(parentData);
        }

        return carrierData;
    }

    /**
     * Lets the static helper hand back both created entities; a field stays null when the
     * operation does not create that side.
     */
    private static class ChangeDataCreatedInFactory<T> {
        private T to;
        private T from;
    }
}
