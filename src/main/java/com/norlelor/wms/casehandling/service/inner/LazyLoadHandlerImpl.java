/*
 * Loads an errand's data carriers on demand and links the loaded objects to each other by calling
 * their setters through reflection. load fetches a carrier and stores it on the errand. A
 * RelationHandler then walks every @Connected setter of the class, reusing or loading the related
 * carrier and passing matching objects to the setter. Hard-coded relations then link meters,
 * registers, readings, customers, contacts and addresses. Related lists found per class are cached
 * in a map shared by all handlers, and the two timestamp methods fill the errand from
 * case-timestamp relation searches.
 */
package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.wms.casehandling.ErrandInfoRelation;
import com.norlelor.wms.casehandling.model.Connected;
import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandAddressInfo;
import com.norlelor.wms.casehandling.model.ErrandContactInfo;
import com.norlelor.wms.casehandling.model.ErrandCustomerInfo;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ErrandMeterReadingInfo;
import com.norlelor.wms.casehandling.model.ErrandRegisterInfo;
import com.norlelor.wms.casehandling.model.LazyLoadHandler;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.model.ParentErrandInfoData;
import com.norlelor.wms.casehandling.model.base.ErrandMeter;
import com.norlelor.wms.casehandling.model.base.ErrandServiceDeliveryPoint;
import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData;
import com.norlelor.wms.casehandling.model.util.DataCarrierUtil;
import com.norlelor.wms.casehandling.service.dao.CaseHandlingPersistence;
import com.norlelor.wms.casehandling.service.dao.inner.DynamicClassLoaderBasePersistence;
import com.norlelor.wms.casehandling.util.CollectionUtil;
import com.norlelor.wms.casehandling.util.ImplementingClassFinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

public class LazyLoadHandlerImpl implements LazyLoadHandler {

    @Inject
    private DynamicClassLoaderBasePersistence persistence;

    @Inject
    private CaseHandlingPersistence caseHandlingPersistence;

    @Inject
    private ImplementingClassFinder implementingClassFinder;

    private Map<Class, List<ErrandInfoRelation>> relationsCache = new ConcurrentHashMap<Class, List<ErrandInfoRelation>>();

    /**
     * Returns the loaded carrier in every case, but only a non-empty one is stored on the errand
     * and linked. An empty carrier leaves the errand unchanged, and no related class is loaded.
     */
    @Override
    public <T extends ErrandInfoData> DataCarrier<T> load(Class<T> dataClass, ErrandInfo errandInfo) {
        DataCarrier<T> dataCarrier = persistence.load(dataClass, errandInfo);
        if (!dataCarrier.isEmpty()) {
            // The carrier goes on the errand before linking, so the extra relation steps below can
            // find it or its neighbours through getDataCarriers.
            errandInfo.addDataCarrier(dataClass, dataCarrier);
            // This handler links the new data to each class named by a @Connected setter on
            // dataClass, loading those classes if the errand lacks them.
            RelationHandler relationHandler = new RelationHandler(dataClass);
            relationHandler.addRelations(dataCarrier, errandInfo);
            // meter,reading,register
            if (ErrandMeter.class.isAssignableFrom(dataClass)) {
                // Links readings onto the register carrier that the meter's relations put on the
                // errand; without registers there is nothing to link them to.
                DataCarrier<ErrandRegisterInfo> registerCarrier = (DataCarrier<ErrandRegisterInfo>) errandInfo.getDataCarriers().get(ErrandRegisterInfo.class);
                // Builds the relation register.setMeterValues(List) with readings as the related
                // class; "OneToMany" makes the lookup require a List parameter.
                ErrandInfoRelation relationInfo = LazyLoadUtil.getErrandInfoRelation(ErrandMeterReadingInfo.class, "setMeterValues", ErrandRegisterInfo.class, "OneToMany");
                RelationHandler readingRelationHandler = new RelationHandler(relationInfo);
                if (registerCarrier != null) {
                    readingRelationHandler.addRelations(registerCarrier, errandInfo);
                }
            } else if (dataClass == ErrandRegisterInfo.class) {
                // Resolves the concrete meter class used by this errand, so the relation's related
                // class is that implementation while setMeter is looked up with its base class.
                Class<ErrandMeter> errandMeterClass = implementingClassFinder.find(ErrandMeter.class, errandInfo);
                // register.setMeter(meter)
                ErrandInfoRelation relationInfo = LazyLoadUtil.getErrandInfoRelation(errandMeterClass, "setMeter", ErrandRegisterInfo.class, "OneToOne");
                RelationHandler meterRelationHandler = new RelationHandler(relationInfo);
                // Gives each loaded register its meter. When the pair is matched by class, this is
                // the first meter whose meter number equals the register's.
                meterRelationHandler.addRelations(dataCarrier, errandInfo);
                // register.add(reading)
                relationInfo = LazyLoadUtil.getErrandInfoRelation(ErrandMeterReadingInfo.class, "setMeterValues", ErrandRegisterInfo.class, "OneToMany");
                RelationHandler readingRelationHandler = new RelationHandler(relationInfo);
                // Fills each register's reading list. When matched by class, these are all
                // readings with the same meter number and register counter number.
                readingRelationHandler.addRelations(dataCarrier, errandInfo);
            } else if (dataClass == ErrandMeterReadingInfo.class) {
                // reading.add(register)
                ErrandInfoRelation relationInfo = LazyLoadUtil.getErrandInfoRelation(ErrandRegisterInfo.class, "setRegister", ErrandMeterReadingInfo.class, "OneToOne");
                RelationHandler registerRelationHandler = new RelationHandler(relationInfo);
                // Loads the register carrier if the errand lacks it and gives each reading the
                // first register with its meter number and counter number.
                registerRelationHandler.addRelations(dataCarrier, errandInfo);
                // register.setMeter(meter) for the registers loaded above
                Class<ErrandMeter> errandMeterClass = implementingClassFinder.find(ErrandMeter.class, errandInfo);
                relationInfo = LazyLoadUtil.getErrandInfoRelation(errandMeterClass, "setMeter", ErrandRegisterInfo.class, "OneToOne");
                RelationHandler meterRelationHandler = new RelationHandler(relationInfo);
                // registerRelationHandler holds the register carrier it just reused or loaded for the
                // readings, so the meters are linked to those same registers.
                meterRelationHandler.addRelations(registerRelationHandler.getDataCarrier(), errandInfo);
            } else if (dataClass == ErrandCustomerInfo.class) {
                // customer.add(contact(s))
                ErrandInfoRelation relationInfo = LazyLoadUtil.getErrandInfoRelation(ErrandContactInfo.class, "setContacts", ErrandCustomerInfo.class, "OneToMany");
                RelationHandler contactRelationHandler = new RelationHandler(relationInfo);
                // When matched by class, each customer receives every contact whose parent id
                // equals the customer id.
                contactRelationHandler.addRelations(dataCarrier, errandInfo);
                // customer.add(address(s))
                ErrandInfoRelation addressRelationInfo = LazyLoadUtil.getErrandInfoRelation(ErrandAddressInfo.class, "setAddresses", ErrandCustomerInfo.class, "OneToMany");
                RelationHandler addressRelationHandler = new RelationHandler(addressRelationInfo);
                // Addresses are matched to customers the same way as contacts, by parent id
                // against customer id.
                addressRelationHandler.addRelations(dataCarrier, errandInfo);
            }
            
        }
        return dataCarrier;
    }

    /**
     * Searches relations where this errand is the second case and copies the first non-null
     * created-on timestamp, in the collection's iteration order. With no relations, a null result
     * or only null timestamps, the errand keeps its current value.
     */
    @Override
    public void loadCreatedOnCaseTimestamp(final ErrandInfo errandInfo) {
        CaseTimestampRelationData filter = new CaseTimestampRelationData();
        filter.setCaseId2(errandInfo.getId());
        Collection<CaseTimestampRelationData> relations = caseHandlingPersistence.searchCaseTimestampRelations(filter);

        if (relations != null) {
            for (CaseTimestampRelationData relation : relations) {
                if (relation.getCreatedOnCaseTimestamp() != null) {
                    errandInfo.setCreatedOnCaseTimestamp(relation.getCreatedOnCaseTimestamp());
                    break;
                }
            }
        }
    }

    /**
     * Collects relations from both directions: those naming the errand as first case and those
     * naming it as second case.
     */
    @Override
    public void loadRelatedErrands(ErrandInfo errand) {
        CaseTimestampRelationData childFilter = new CaseTimestampRelationData();
        childFilter.setCaseId1(errand.getId());
        Collection<CaseTimestampRelationData> childRelations = caseHandlingPersistence.searchCaseTimestampRelations(childFilter);

        CaseTimestampRelationData parentFilter = new CaseTimestampRelationData();
        parentFilter.setCaseId2(errand.getId());
        Collection<CaseTimestampRelationData> parentRelations = caseHandlingPersistence.searchCaseTimestampRelations(parentFilter);

        // A fresh list replaces any earlier one, so repeated calls do not pile up entries, and the
        // list is non-null even when both searches find nothing. Entries from the first-case
        // search come before those from the second-case search.
        errand.setRelatedErrands(new ArrayList<CaseTimestampRelationData>());
        if (!CollectionUtil.isEmpty(childRelations)) {
            errand.getRelatedErrands().addAll(childRelations);
        }
        if (!CollectionUtil.isEmpty(parentRelations)) {
            errand.getRelatedErrands().addAll(parentRelations);
        }
    }

    /**
     * Inner class rather than static, because it reads the enclosing persistence and
     * relationsCache. One handler serves one load step and keeps the carrier of the last relation
     * it processed.
     */
    private class RelationHandler {

        /**
         * The single-relation constructor adds to this list. The class constructor replaces it
         * with the list held in relationsCache, which other handlers for the same class share.
         */
        private List<ErrandInfoRelation> relations = new ArrayList<ErrandInfoRelation>();
        /**
         * Set once for each relation in addRelations, so after the loop it holds the carrier of
         * the last relation. It stays null if addRelations has not run or the relation list is
         * empty.
         */
        private DataCarrier relationDataCarrier = null;

        @SuppressWarnings("unused")
        private RelationHandler() {
        }

        public RelationHandler(Class dataClass) {
            this.relations = getRelations(dataClass);
        }

        @SuppressWarnings({ "unused", "unchecked" })
        public RelationHandler(ErrandInfoRelation relation) {
            this.relations.add(relation);
        }

        @SuppressWarnings("unchecked")
        public DataCarrier getDataCarrier() {
            return relationDataCarrier;
        }

        /**
         * Links the data of the given carrier with the data of each related
         * class. Added and changed data is merged with the original changed
         * and removed data before linking; the original lists are linked
         * separately.
         * 
         * @param dataCarrier
         * @param errandInfo
         */
        public <T extends ErrandInfoData> void addRelations(DataCarrier<T> dataCarrier, ErrandInfo errandInfo) {
            if (!relations.isEmpty()) {
                for (ErrandInfoRelation relationInfo : relations) {
                    // A carrier already on the errand is reused rather than reloaded, so changes
                    // made to it since it was loaded are kept.
                    if (!errandInfo.getDataCarriers().containsKey(relationInfo.getRelatedInfoClass())) {
                        relationDataCarrier = persistence.load(relationInfo.getRelatedInfoClass(), errandInfo);
                    } else {
                        relationDataCarrier = errandInfo.getDataCarriers().get(relationInfo.getRelatedInfoClass());
                    }
                    // An empty related carrier is neither stored on the errand nor linked.
                    if (!relationDataCarrier.isEmpty()) {
                        errandInfo.addDataCarrier(relationInfo.getRelatedInfoClass(), relationDataCarrier);
                        List<T> infoDataListChange = DataCarrierUtil.getChangeDataList(dataCarrier, ManipulationType.Type.ADD, ManipulationType.Type.CHANGE);
                        // A null change list means the carrier has no added or changed data, so
                        // only originals marked CHANGE or REMOVE are linked in this pass.
                        if (infoDataListChange == null) {
                            infoDataListChange = DataCarrierUtil.getOriginalDataList(dataCarrier, ManipulationType.Type.CHANGE, ManipulationType.Type.REMOVE);
                        } else {
                            List<T> originalDataList = DataCarrierUtil.getOriginalDataList(dataCarrier, ManipulationType.Type.CHANGE, ManipulationType.Type.REMOVE);
                            if (originalDataList != null && !originalDataList.isEmpty()) {
                                infoDataListChange.addAll(originalDataList);
                            }
                        }
                        List<T> relationDataListChange = DataCarrierUtil.getChangeDataList(relationDataCarrier, ManipulationType.Type.ADD, ManipulationType.Type.CHANGE);
                        if (relationDataListChange == null) {
                            relationDataListChange = DataCarrierUtil.getOriginalDataList(relationDataCarrier, ManipulationType.Type.CHANGE, ManipulationType.Type.REMOVE);
                        } else {
                            List<T> originalDataList = DataCarrierUtil.getOriginalDataList(relationDataCarrier, ManipulationType.Type.CHANGE, ManipulationType.Type.REMOVE);
                            if (originalDataList != null && !originalDataList.isEmpty()) {
                                relationDataListChange.addAll(originalDataList);
                            }
                        }
                        // Both sides must be non-null; otherwise this pass is skipped and only the
                        // original lists below are linked.
                        if (infoDataListChange != null && relationDataListChange != null) {
                            addRelationsDataToDataCarrier(relationInfo, relationDataListChange, infoDataListChange);
                        }
                        // The unmodified original objects are linked in a second pass, so both the
                        // original state and the changed state of the carrier carry their
                        // relations.
                        List<T> infoDataListOriginal = dataCarrier.getOriginalDataList();
                        List<T> relationDataListOriginal = relationDataCarrier.getOriginalDataList();
                        if (infoDataListOriginal != null && relationDataListOriginal != null) {
                            addRelationsDataToDataCarrier(relationInfo, relationDataListOriginal, infoDataListOriginal);
                        }
                    }
                }
            }
        }

        /**
         * Chooses how each owner object finds its related objects. Id against parent id is used
         * when one or both classes are ParentErrandInfoData; otherwise matching falls to the
         * class-pair rules in addRelationsUsingClassCompare. Every owner is then passed to
         * populateRelations.
         */
        private <T> void addRelationsDataToDataCarrier(ErrandInfoRelation relationInfo, List<T> relationDataListChange, List<T> infoDataList) {
            for (T infoData : infoDataList) {
                // A setter taking a list gets the children: [info data id] is compared to
                // [relation data parent id]. Any other setter gets the parent: [relation data id]
                // is compared to [info data parent id]. Ids of different tables may be equal.
                if (ParentErrandInfoData.class.isAssignableFrom(relationInfo.getRelatedInfoClass()) && ParentErrandInfoData.class.isAssignableFrom(relationInfo.getInfoClass())) {
                    List<T> matches = new ArrayList<T>();
                    // The setter's first parameter type decides the direction. For example,
                    // setContacts(List) takes children, so an owner with id 7 and related objects
                    // whose parent ids are 7, 7 and 9 gets the first two.
                    boolean children = List.class.isAssignableFrom(relationInfo.getRelatedMethod().getParameterTypes()[0]);
                    for (T relationData : relationDataListChange) {
                        ParentErrandInfoData relationParent = (ParentErrandInfoData) relationData;
                        ParentErrandInfoData infoParent = (ParentErrandInfoData) infoData;
                        if (children && ((ErrandInfoData) infoData).getId().equals(relationParent.getParentId())) {
                            matches.add(relationData);
                        } else if (!children && ((ErrandInfoData) (relationParent)).getId().equals(infoParent.getParentId())) {
                            matches.add(relationData);
                        }
                    }
                    populateRelations(relationInfo, infoData, matches);
                } else if (ParentErrandInfoData.class.isAssignableFrom(relationInfo.getRelatedInfoClass())) {
                    List<T> matches = new ArrayList<T>();
                    for (T relationData : relationDataListChange) {
                        ParentErrandInfoData relationParent = (ParentErrandInfoData) relationData;
                        if (((ErrandInfoData) infoData).getId().equals(relationParent.getParentId())) {
                            matches.add(relationData);
                        }
                    }
                    populateRelations(relationInfo, infoData, matches);
                } else {
                    addRelationsUsingClassCompare(relationInfo, relationDataListChange, infoData);
                }
            }
        }

        /**
         * Compares the class pair with each rule in turn and applies the first rule that fits.
         * Pairs covered by no rule pass the whole related list to populateRelations.
         */
        private <T> void addRelationsUsingClassCompare(ErrandInfoRelation relationInfo, List<T> relationDataListChange, T infoData) {
            List<T> matches = new ArrayList<T>();
            // compare meter
            if (ErrandMeter.class.isAssignableFrom(relationInfo.getInfoClass()) && (relationInfo.getRelatedInfoClass() == ErrandRegisterInfo.class)) {
                for (T relationData : relationDataListChange) {
                    ErrandRegisterInfo register = (ErrandRegisterInfo) relationData;
                    // A meter gets every register with an equal meter number; the owner's
                    // getMeterNo must not return null.
                    if (((ErrandMeter) infoData).getMeterNo().equals(register.getMeterNo())) {
                        matches.add(relationData);
                    }
                }
            } // compare register, first matching meter only
            else if ((relationInfo.getInfoClass() == ErrandRegisterInfo.class) && ErrandMeter.class.isAssignableFrom(relationInfo.getRelatedInfoClass())) {
                for (T relationData : relationDataListChange) {
                    ErrandMeter meter = (ErrandMeter) relationData;
                    ErrandRegisterInfo register = (ErrandRegisterInfo) infoData;
                    // The break keeps only the first meter with the register's meter number,
                    // because setMeter takes a single meter.
                    if (register.getMeterNo().equals(meter.getMeterNo())) {
                        matches.add(relationData);
                        break;
                    }
                }
            } // compare meter reading by meter number and counter number, first matching register only
            else if ((relationInfo.getInfoClass() == ErrandMeterReadingInfo.class) && (relationInfo.getRelatedInfoClass() == ErrandRegisterInfo.class)) {
                for (T relationData : relationDataListChange) {
                    ErrandRegisterInfo register = (ErrandRegisterInfo) relationData;
                    ErrandMeterReadingInfo reading = (ErrandMeterReadingInfo) infoData;
                    // A reading is identified by meter number plus the counter number of the
                    // register it already holds, so getRegister must be non-null here. For
                    // example, a reading for meter M1 with counter 2 matches register M1/2, not
                    // M1/1.
                    if (reading.getMeterNo().equals(register.getMeterNo()) && reading.getRegister().getCounterNumber().equals(register.getCounterNumber())) {
                        matches.add(relationData);
                        break;
                    }
                }
            } else if ((relationInfo.getInfoClass() == ErrandRegisterInfo.class) && (relationInfo.getRelatedInfoClass() == ErrandMeterReadingInfo.class)) {
                for (T relationData : relationDataListChange) {
                    ErrandMeterReadingInfo reading = (ErrandMeterReadingInfo) relationData;
                    ErrandRegisterInfo register = (ErrandRegisterInfo) infoData;
                    // This is the reverse of the reading rule, but without a break, so a register
                    // collects every reading with its meter number and counter number.
                    if (register.getMeterNo().equals(reading.getMeterNo()) && register.getCounterNumber().equals(reading.getRegister().getCounterNumber())) {
                        matches.add(relationData);
                    }
                }
            } // compare contacts
            else if ((relationInfo.getInfoClass() == ErrandCustomerInfo.class) && relationInfo.getRelatedInfoClass() == ErrandContactInfo.class) {
                for (T relationData : relationDataListChange) {
                    ErrandContactInfo contact = (ErrandContactInfo) relationData;
                    // The contact's parent id holds the customer's id.
                    if (((ErrandCustomerInfo) infoData).getId().equals(contact.getParentId())) {
                        matches.add(relationData);
                    }
                }
            } else if ((relationInfo.getInfoClass() == ErrandContactInfo.class) && relationInfo.getRelatedInfoClass() == ErrandCustomerInfo.class) {
                for (T relationData : relationDataListChange) {
                    ErrandCustomerInfo customer = (ErrandCustomerInfo) relationData;
                    ErrandContactInfo contact = (ErrandContactInfo) infoData;
                    // The contact's parent id must not be null, because equals is called on it.
                    if (contact.getParentId().equals(customer.getId())) {
                        matches.add(relationData);
                    }
                }
            } // compare addresses
            else if ((relationInfo.getInfoClass() == ErrandCustomerInfo.class) && relationInfo.getRelatedInfoClass() == ErrandAddressInfo.class) {
                for (T relationData : relationDataListChange) {
                    ErrandAddressInfo address = (ErrandAddressInfo) relationData;
                    if (((ErrandCustomerInfo) infoData).getId().equals(address.getParentId())) {
                        matches.add(relationData);
                    }
                }
            } else if ((relationInfo.getInfoClass() == ErrandAddressInfo.class) && relationInfo.getRelatedInfoClass() == ErrandCustomerInfo.class) {
                for (T relationData : relationDataListChange) {
                    ErrandCustomerInfo customer = (ErrandCustomerInfo) relationData;
                    ErrandAddressInfo address = (ErrandAddressInfo) infoData;
                    // The address's parent id must be non-null for the same reason.
                    if (address.getParentId().equals(customer.getId())) {
                        matches.add(relationData);
                    }
                }
            } // compare delivery point
            else if (ErrandMeter.class.isAssignableFrom(relationInfo.getInfoClass()) && (ErrandServiceDeliveryPoint.class.isAssignableFrom(relationInfo.getRelatedInfoClass()))) {
                // A meter is given the first delivery point in the list, without any comparison.
                if (relationDataListChange != null && !relationDataListChange.isEmpty()) {
                    matches.add(relationDataListChange.get(0));
                }
            }// no compare basic case
            else {
                // With no rule, every owner receives the same related list instance.
                matches = relationDataListChange;
            }
            populateRelations(relationInfo, infoData, matches);
        }

        /**
         * Decides by the setter's name whether it takes a list. A name ending in "s" but not "ss"
         * gets all matches, as setContacts does. Any other name, such as setMeter or setAddress,
         * gets the single match, and more than one match throws IllegalArgumentException. With no
         * match the setter is not called, so the owner keeps its earlier value.
         */
        private <T> void populateRelations(ErrandInfoRelation relationInfo, T infoData, List<T> matches) {
            if (matches.size() > 0) {
                if (relationInfo.getRelatedMethod().getName().endsWith("s") && !relationInfo.getRelatedMethod().getName().endsWith("ss")) {
                    LazyLoadUtil.addOneToManyRelationData(relationInfo, infoData, matches);
                } else if (matches.size() == 1) {
                    LazyLoadUtil.addOneToOneRelationData(relationInfo, infoData, matches.get(0));
                } else {
                    throw new IllegalArgumentException("Business logic is missing for handling a relation");
                }
            }
        }

        private <T> List<ErrandInfoRelation> getRelations(Class<T> dataClass) {
            List<ErrandInfoRelation> cachedRelations = relationsCache.get(dataClass);
            if (cachedRelations != null) {
                return cachedRelations;
            }
            List<ErrandInfoRelation> foundRelations = new ArrayList<ErrandInfoRelation>();
            for (Method method : dataClass.getMethods()) {
                if (method.isAnnotationPresent(Connected.class)) {
                    Connected connected = method.getAnnotation(Connected.class);
                    foundRelations.add(new ErrandInfoRelation(connected.value(), method, dataClass));
                }
            }
            relationsCache.put(dataClass, foundRelations);
            return foundRelations;
        }
    }

    /**
     * Reflection helpers that turn the checked reflection exceptions into RuntimeException, so a
     * missing or failing setter stops the whole load.
     */
    private static class LazyLoadUtil {

        /**
         * "OneToMany" selects a setter taking List. Any other value, including null, selects a
         * setter taking the base class of relationClass, so a concrete meter class still finds
         * setMeter declared with the base type.
         */
        public static <T> ErrandInfoRelation getErrandInfoRelation(Class<T> relationClass, String methodName, @SuppressWarnings("rawtypes") Class infoClass, String relationType) {
            try {
                Method setter;
                if (relationType != null && relationType.equals("OneToMany")) {
                    setter = infoClass.getMethod(methodName, new Class[] { List.class });
                } else {
                    setter = infoClass.getMethod(methodName, new Class[] { ImplementingClassFinder.getBaseClass(relationClass) });
                }
                return new ErrandInfoRelation(relationClass, setter, infoClass);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Invokes the list setter on the owner with all matches; an exception thrown inside the
         * setter arrives wrapped in InvocationTargetException and is rethrown wrapped.
         */
        public static <T> void addOneToManyRelationData(ErrandInfoRelation relationInfo, T infoData, List<?> relationData) {
            try {
                getMethod(relationInfo).invoke(infoData, relationData);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Invokes a single-value setter; it differs from addOneToManyRelationData only in the
         * argument type.
         */
        public static <T> void addOneToOneRelationData(ErrandInfoRelation relationInfo, T infoData, T relationData) {
            try {
                getMethod(relationInfo).invoke(infoData, relationData);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Looks the setter up again by name and erased parameter types on the info class, rather
         * than invoking the stored Method directly. The generic and erased parameter arrays have
         * the same length, so the array is filled exactly.
         */
        private static Method getMethod(ErrandInfoRelation relationInfo) {
            Class[] params = new Class[relationInfo.getRelatedMethod().getGenericParameterTypes().length];
            int paramCounter = 0;
            for (Class parameterType : relationInfo.getRelatedMethod().getParameterTypes()) {
                params[paramCounter++] = parameterType;
            }
            try {
                return relationInfo.getInfoClass().getMethod(relationInfo.getRelatedMethod().getName(), params);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
