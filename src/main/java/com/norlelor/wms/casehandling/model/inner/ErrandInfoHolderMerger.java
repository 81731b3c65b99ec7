/*
 * Merges edits made on a running ErrandInfoHolder into its persisted errand using reflection.
 * Scalar-typed fields of the holder are compared with its original errand, and each differing
 * value is written to the persisted errand, which is then flagged as changed. When the holder has
 * a parent, the same value is also pushed into the parent's copies. Next, every data carrier's
 * change, add and remove lists are compared entry by entry, by index, against the original lists.
 * Missing persisted entries are created through CaseDataFactory. Field arrays and type checks are
 * cached in static maps shared by all calls.
 */
package com.norlelor.wms.casehandling.model.inner;

import com.norlelor.utility.model.BaseCaseInfo;
import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ParentErrandInfoData;
import com.norlelor.wms.casehandling.service.inner.CaseDataFactory;
import com.norlelor.wms.casehandling.service.inner.ReflectionUtils;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds only static state and static methods, so every merge in the process shares the same field
 * caches.
 */
public class ErrandInfoHolderMerger {

    private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(ErrandInfoHolderMerger.class);

    /**
     * Maps a class to its fields that pass isValidForChange, already made accessible. Filled
     * lazily by getFieldsValidForChange. Two threads may compute the same entry at once; the later
     * put simply replaces the earlier one.
     */
    private static Map<Class, Field[]> dataCarrierFieldsForSync = new ConcurrentHashMap();
    /**
     * Maps a data class to the fields of its superclass that fail isValidForChange. These are the
     * candidates for nested sub-objects. Filled lazily by
     * getSubObjectsWithDataChangesForEvaluation.
     */
    private static Map<Class, Field[]> dataCarrierSubFieldsForSync = new ConcurrentHashMap();

    /**
     * Holds ErrandInfo's declared fields followed by BaseCaseInfo's. It is built once in the
     * static block and read by every call to mergeAndReturnPersistClone.
     */
    private static Field[] caseDataFieldsForSync = null;

    /**
     * Caches each Field's isValidForChange result, so isValidType runs at most once per field
     * unless two threads race on a first lookup.
     */
    private static Map<Field, Boolean> validForChange = new ConcurrentHashMap<Field, Boolean>();

    /**
     * Picks which side of a carrier is read: CHANGE selects the running-change lists and ORIGINAL
     * selects the original lists.
     */
    private enum ChangeType {
        CHANGE, ORIGINAL
    }

    /**
     * Picks which of a carrier's three list pairs is read. Together with ChangeType it names one
     * of six lists.
     */
    private enum ChangeActionType {
        CHANGE, ADD, REMOVE
    }

    static {
        // getDeclaredFields returns only the fields declared directly on that class, so
        // BaseCaseInfo's fields are appended by hand. Fields of any other class in the hierarchy
        // are not included.
        caseDataFieldsForSync = ErrandInfo.class.getDeclaredFields();
        Field[] parentFields = BaseCaseInfo.class.getDeclaredFields();
        // Sizes the array as the sum of both counts. For example, 10 ErrandInfo fields and 4
        // BaseCaseInfo fields give 14 slots, with ErrandInfo's fields first.
        Field[] result = new Field[caseDataFieldsForSync.length + parentFields.length];

        int i = 0;
        for (Field field : caseDataFieldsForSync) {
            result[i] = field;
            i++;
        }
        for (Field field : parentFields) {
            result[i] = field;
            i++;
        }
        caseDataFieldsForSync = result;

        // Needed because the merge reads and writes private fields with Field.get and Field.set,
        // which would otherwise throw IllegalAccessException.
        makePrivateFieldsAccessible(caseDataFieldsForSync);
    }

    private static void makePrivateFieldsAccessible(Field[] fields) {

        for (Field field : fields) {
            makePrivateFieldAccessable(field);
        }
    }

    /**
     * Calls setAccessible only when the field is not already accessible.
     */
    private static void makePrivateFieldAccessable(Field field) {
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }
    }

    /**
     * Returns the persisted errand object that it modified in place. Both originalErrand and
     * persistedErrand must be set, because values are read from the first and written into the
     * second.
     */
    public static ErrandInfo mergeAndReturnPersistClone(ErrandInfoHolder errandInfoHolder) {

        // case data
        for (Field field : caseDataFieldsForSync) {
            // The explicit "id" test matches isValidForChange, which also rejects "id". Only
            // fields of enum, String, Date, Boolean, Integer, Long or Double type, or of a type
            // these are assignable to, are compared.
            if (!field.getName().equals("id") && isValidForChange(field)) {

                Object value = ReflectionUtils.getFieldValue(errandInfoHolder, field);
                Object originalValue = ReflectionUtils.getFieldValue(errandInfoHolder.originalErrand, field);

                // True when the values differ, including a change from null to a value or from a
                // value to null.
                if (nullSafeCompareForChange(originalValue, value)) {

                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug(errandInfoHolder.toString() + " changing: " + field.getName() + " from:" +
                                originalValue + " to:" + value);
                    try {
                        field.set(errandInfoHolder.persistedErrand, value);

                        // The parent is cast to ErrandInfoHolder here, so a parent of any other
                        // type would fail with ClassCastException.
                        if (errandInfoHolder.getParent() != null) {

                            if (LOGGER.isDebugEnabled())
                                LOGGER.debug(
                                        errandInfoHolder.toString() + " change populated to parent for:" + field.getName() +
                                                " from:" + originalValue + " to " + value);
                            // The parent's original copy, when it has one, gets the same value as
                            // its running copy. When the parent itself is merged later, this field
                            // then no longer differs from its original and is not reported as
                            // changed a second time.
                            if (((ErrandInfoHolder) errandInfoHolder.getParent()).originalErrand != null)
                                field.set(((ErrandInfoHolder) errandInfoHolder.getParent()).originalErrand, value);
                            // Writes the value into the parent's persisted errand and into the
                            // parent holder itself, so both the parent's running state and its
                            // persisted state carry the child's value.
                            field.set(((ErrandInfoHolder) errandInfoHolder.getParent()).persistedErrand, value);
                            field.set(errandInfoHolder.getParent(), value);
                        }

                        // The flag and the changedFields entry are set for every differing field.
                        // Callers can use them to see what the merge touched.
                        errandInfoHolder.persistedErrand.hasDataChanged = true;
                        errandInfoHolder.persistedErrand.changedFields.add(field);

                    } catch (IllegalAccessException e) {
                        // Reflection failures are rethrown unchecked, which aborts the merge
                        // part-way; fields already written stay written.
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        // Carriers whose base class is not a ParentErrandInfoData are synced first.
        // createMissingPersistedData for ParentErrandInfoData entries looks up entries in the
        // persisted errand's carrier of the parent class, and that lookup can then see entries
        // made in the earlier passes.
        List<DataCarrier> sortedCarriers = getSortedCarriers(errandInfoHolder.getDataCarriers());
        // all data carriers
        for (DataCarrier dataCarrier : sortedCarriers) {

            LOGGER.debug("dataCarrier sync CHANGE: " + dataCarrier.getBaseClass());
            syncChanges(errandInfoHolder, dataCarrier, ChangeType.CHANGE);
        }

        // The original lists are merged only during the gather phase. Outside it, only running
        // changes reach the persisted errand.
        if (errandInfoHolder.isInGatherPhase()) {

            for (DataCarrier dataCarrier : sortedCarriers) {

                LOGGER.debug("dataCarrier sync ORIGINAL: " + dataCarrier.getBaseClass());
                syncChanges(errandInfoHolder, dataCarrier, ChangeType.ORIGINAL);
            }
        }

        return errandInfoHolder.persistedErrand;
    }

    /**
     * Collections.sort is stable, so within each group the carriers keep the order in which
     * values() returned them.
     */
    private static List<DataCarrier> getSortedCarriers(Map<Class, DataCarrier> dataCarriers) {

        List<DataCarrier> carrierList = new ArrayList<DataCarrier>(dataCarriers.size());
        carrierList.addAll(dataCarriers.values());

        Collections.sort(carrierList, new Comparator<DataCarrier>() {
            public int compare(DataCarrier o1, DataCarrier o2) {

                Class o1BaseClass = o1.getBaseClass();
                Class o2BaseClass = o2.getBaseClass();

                // Example: o1 with a ParentErrandInfoData base class and o2 without one gives 1,
                // placing o1 after o2. Two carriers of the same kind give 0 and keep their order.
                if (ParentErrandInfoData.class.isAssignableFrom(o1BaseClass) &&
                        !ParentErrandInfoData.class.isAssignableFrom(o2BaseClass)) {
                    return 1;
                } else if (!ParentErrandInfoData.class.isAssignableFrom(o1BaseClass) &&
                        ParentErrandInfoData.class.isAssignableFrom(o2BaseClass)) {
                    return -1;
                }

                return 0;
            }
        });

        return carrierList;
    }

    /**
     * For each action type, three lists are read: the running list from the given carrier, and the
     * original and persisted lists for the same base class from the holder's original and
     * persisted errands. Entries are matched purely by index, and the running list's length drives
     * the loop. Example: 3 running entries and 1 original entry compare index 0 with the original
     * and indices 1 and 2 against null.
     */
    private static void syncChanges(ErrandInfoHolder errandInfoHolder, DataCarrier dataCarrier, ChangeType changeType) {

        try {

            Class baseClass = dataCarrier.getBaseClass();

            for (ChangeActionType actionType : ChangeActionType.values()) {

                // get modified data
                List<ErrandInfoData> dataList = getChangeDataFromCarrierWithChangeType(dataCarrier, changeType, actionType);
                // A holder errand with no carrier for this class yields an empty list rather than
                // null, so the index checks below simply find nothing.
                List<ErrandInfoData> originalDataList = getChangeDataFromCarrierWithChangeType(errandInfoHolder.originalErrand, baseClass, changeType, actionType);
                List<ErrandInfoData> persistedDataList = getChangeDataFromCarrierWithChangeType(errandInfoHolder.persistedErrand, baseClass, changeType, actionType);

                for (int i = 0; i < dataList.size(); i++) {

                    ErrandInfoData runningData = dataList.get(i);

                    // A missing counterpart stays null. With a null original entry, every non-null
                    // running value counts as a change.
                    ErrandInfoData originalData = null;
                    ErrandInfoData persistedData = null;

                    if (originalDataList.size() > i) {
                        originalData = originalDataList.get(i);
                    }
                    if (persistedDataList.size() > i) {
                        persistedData = persistedDataList.get(i);
                    }

                    // data object fields
                    Field[] fields = getFieldsValidForChange(baseClass);

                    for (Field field : fields) {
                        if (!field.getName().equals("id")) {

                            Object value = nullSafeGet(field, runningData);
                            Object originalValue = nullSafeGet(field, originalData);

                            if (nullSafeCompareForChange(originalValue, value)) {

                                // Persisted entries are created only when a real change is found.
                                // For the ADD/ORIGINAL and REMOVE/CHANGE lists, the factory step
                                // throws IllegalAccessError instead of creating an entry.
                                if (persistedData == null) {

                                    persistedDataList = createMissingPersistedData(errandInfoHolder, baseClass, changeType, actionType, dataList, persistedDataList);
                                    // The list reference is replaced by a fresh read of the
                                    // persisted carrier. This relies on the factory having
                                    // appended entries so that index i now exists, and later
                                    // indices reuse the entries created here.
                                    persistedData = persistedDataList.get(i);
                                }

                                if (LOGGER.isDebugEnabled())
                                    LOGGER.debug(dataCarrier.getBaseClass() + " change " + changeType.name() + ":" +
                                            field.getName() + " from:" + originalValue + " to:" + value);

                                field.set(persistedData, value);

                                if (errandInfoHolder.getParent() != null) {

                                    if (LOGGER.isDebugEnabled())
                                        LOGGER.debug(dataCarrier.getBaseClass() + " change " + changeType.name() + ":" +
                                                field.getName() + " populated to parent from:" + originalValue + " to " + value);
                                    // A null subObjectField tells the parent sync to set the field
                                    // directly on the parent's entry.
                                    syncAttributeToParentObject(errandInfoHolder, changeType, actionType, baseClass, i, null, field, value);
                                }

                                // Records the change in the persisted errand's carrier for this
                                // base class, tagged with the change type's name.
                                errandInfoHolder.persistedErrand.getDataCarriers().get(baseClass).addChangeForTracking(field, value, changeType.name());
                            }
                        }
                    } // fields

                    // special objects
                    Map<Field, Field[]> subObjectsWithData = getSubObjectsWithDataChangesForEvaluation(runningData);

                    // Only sub-objects that are non-null in the running entry appear in this map,
                    // so subData below is never null.
                    for (Field subObjectField : subObjectsWithData.keySet()) {

                        Field[] subFields = subObjectsWithData.get(subObjectField);

                        Object subData = subObjectField.get(runningData);

                        // If the original entry or its sub-object is missing, every non-null
                        // sub-field value counts as a change.
                        Object subOriginalData = nullSafeGet(subObjectField, originalData);

                        for (Field field : subFields) {

                            if (!field.getName().equals("id")) {

                                Object value = field.get(subData);
                                Object originalValue = nullSafeGet(field, subOriginalData);

                                if (nullSafeCompareForChange(originalValue, value)) {

                                    if (persistedData == null) {

                                        persistedDataList = createMissingPersistedData(errandInfoHolder, baseClass, changeType, actionType, dataList, persistedDataList);
                                        persistedData = persistedDataList.get(i);
                                    }

                                    if (LOGGER.isDebugEnabled())
                                        LOGGER.debug(dataCarrier.getBaseClass() + " change " + changeType.name() + ":" +
                                                field.getName() + " from:" + originalValue + " to:" + value);

                                    Object subPersistedData = subObjectField.get(persistedData);
                                    field.set(subPersistedData, value);

                                    if (errandInfoHolder.getParent() != null) {

                                        if (LOGGER.isDebugEnabled())
                                            LOGGER.debug(dataCarrier.getBaseClass() + " change " + changeType.name() + ":" +
                                                    field.getName() + " populated to parent from:" + originalValue + " to " + value);
                                        // Passing subObjectField makes the parent sync write into
                                        // the parent entry's sub-object rather than into the entry
                                        // itself.
                                        syncAttributeToParentObject(errandInfoHolder, changeType, actionType, baseClass, i, subObjectField, field, value);
                                    }

                                    errandInfoHolder.persistedErrand.getDataCarriers().get(baseClass).addChangeForTracking(field, value, changeType.name());
                                }
                            }
                        }
                    }
                }
            }

        } catch (IllegalAccessException e) {
            // Catches only IllegalAccessException. The IllegalAccessError thrown for invalid list
            // combinations is an Error and passes through unchanged.
            throw new RuntimeException(e);
        }
    }

    /**
     * One persisted entry is created for every running entry that has none yet, not only for the
     * index being merged, and the persisted list is then read again. Example: three running
     * entries and one persisted entry give two new persisted entries.
     */
    private static List<ErrandInfoData> createMissingPersistedData(ErrandInfoHolder errandInfoHolder, Class baseClass, ChangeType changeType,
                                                                   ChangeActionType actionType, List<ErrandInfoData> dataList,
                                                                   List<ErrandInfoData> persistedDataList) {

        // Reached only when the persisted list has no entry at the current index, so its size is
        // at most the running list's size and the sub-list start is valid.
        for (ErrandInfoData baseData : dataList.subList(persistedDataList.size(), dataList.size())) {
            // A ParentErrandInfoData entry is created under the persisted parent entry that
            // getParentData finds. That lookup returns null for ADD and REMOVE, which falls back
            // to the factory call without a parent.
            if (baseData instanceof ParentErrandInfoData) {
                createDataForPersistentDataObjectFromFactory(errandInfoHolder, baseClass, changeType, actionType,
                        getParentData(errandInfoHolder.persistedErrand, baseData, changeType, actionType));
            } else {
                createDataForPersistentDataObjectFromFactory(errandInfoHolder, baseClass, changeType, actionType);
            }
        }

        // The list is read again from the persisted carrier instead of being assembled here, so it
        // reflects exactly what the factory added.
        DataCarrier persistentDataCarrier = errandInfoHolder.persistedErrand.getDataCarrier(baseClass);
        return getChangeDataFromCarrierWithChangeType(persistentDataCarrier, changeType, actionType);
    }

    /**
     * Looks up the carrier of the entry's parent's runtime class in the given holder. It returns
     * that carrier's single change or original data, and returns null for ADD and REMOVE actions.
     */
    private static ErrandInfoData getParentData(ErrandInfoHolder errandInfo, ErrandInfoData errandInfoData,
                                                ChangeType changeType, ChangeActionType actionType) {

        ParentErrandInfoData parentBaseData = (ParentErrandInfoData) errandInfoData;

        if (parentBaseData != null) {

            DataCarrier<ErrandInfoData> carrier = errandInfo.getDataCarrier(parentBaseData.getParent().getClass());

            if (changeType == ChangeType.CHANGE && actionType == ChangeActionType.CHANGE) {

                return carrier.getChangeData();

            } else if (changeType == ChangeType.ORIGINAL && actionType == ChangeActionType.CHANGE) {

                return carrier.getOriginalData();
            }
        }

        return null;
    }

    /**
     * Same dispatch with no parent entry.
     */
    private static void createDataForPersistentDataObjectFromFactory(ErrandInfoHolder errandInfoHolder, Class baseClass, ChangeType changeType, ChangeActionType actionType) {
        createDataForPersistentDataObjectFromFactory(errandInfoHolder, baseClass, changeType, actionType, null);
    }

    /**
     * Dispatch: CHANGE/CHANGE creates change data, CHANGE/ORIGINAL creates original data and
     * ADD/CHANGE creates add data. Each of these uses the parent-aware factory call when a parent
     * is given. REMOVE/ORIGINAL creates remove data, while ADD/ORIGINAL and REMOVE/CHANGE throw.
     */
    private static void createDataForPersistentDataObjectFromFactory(ErrandInfoHolder errandInfoHolder, Class baseClass, ChangeType changeType, ChangeActionType actionType, ErrandInfoData parent) {

        if (actionType == ChangeActionType.CHANGE && changeType == ChangeType.CHANGE) {

            if (parent != null) {
                CaseDataFactory.createChangeData(baseClass, errandInfoHolder.persistedErrand, parent);
            } else {
                CaseDataFactory.createChangeData(baseClass, errandInfoHolder.persistedErrand);
            }
        }
        if (actionType == ChangeActionType.CHANGE && changeType == ChangeType.ORIGINAL) {

            if (parent != null) {
                CaseDataFactory.createOriginalData(baseClass, errandInfoHolder.persistedErrand, parent);
            } else {
                CaseDataFactory.createOriginalData(baseClass, errandInfoHolder.persistedErrand);
            }
        }

        if (actionType == ChangeActionType.ADD && changeType == ChangeType.CHANGE) {

            if (parent != null) {
                CaseDataFactory.createAddData(baseClass, errandInfoHolder.persistedErrand, parent);
            } else {
                CaseDataFactory.createAddData(baseClass, errandInfoHolder.persistedErrand);
            }
        }

        if (actionType == ChangeActionType.ADD && changeType == ChangeType.ORIGINAL) {
            // IllegalAccessError is an Error, so the IllegalAccessException handlers in this class
            // do not catch it and it reaches the caller of the merge.
            throw new IllegalAccessError("not valid combination");
        }

        if (actionType == ChangeActionType.REMOVE && changeType == ChangeType.CHANGE) {
            throw new IllegalAccessError("not valid combination");
        }
        if (actionType == ChangeActionType.REMOVE && changeType == ChangeType.ORIGINAL) {
            // The parent argument is not passed on for remove data.
            CaseDataFactory.createRemoveData(baseClass, errandInfoHolder.persistedErrand);
        }
    }

    /**
     * Reads the same list, chosen by change and action type, from the parent holder, from its
     * persisted errand and, when present, from its original errand. Then it writes the value at
     * the child's index.
     */
    private static void syncAttributeToParentObject(ErrandInfoHolder errandInfoHolder, ChangeType changeType,
                                                    ChangeActionType actionType, Class baseClass, int index,
                                                    Field subObjectField, Field field,
                                                    Object value) throws IllegalAccessException {
        List<ErrandInfoData> parentDataList = getChangeDataFromCarrierWithChangeType(((ErrandInfoHolder) errandInfoHolder.getParent()),
                baseClass, changeType, actionType);
        List<ErrandInfoData> parentPersistedDataList = getChangeDataFromCarrierWithChangeType(((ErrandInfoHolder) errandInfoHolder.getParent()).persistedErrand,
                baseClass, changeType, actionType);

        // Only the parent's entry at the child's index receives the value, into its sub-object
        // when subObjectField is given. A parent list without that index is left untouched.
        if (index < parentDataList.size()) {

            ErrandInfoData parentData = parentDataList.get(index);

            field.set(subObjectField != null ? subObjectField.get(parentData) : parentData, value);
            // The parent's persisted entry is updated only when the parent's running list also
            // reaches this index.
            if (index < parentPersistedDataList.size()) {
                ErrandInfoData parentPersistedData = parentPersistedDataList.get(index);
                field.set(subObjectField != null ? subObjectField.get(parentPersistedData) : parentPersistedData, value);
            }
        }

        // Checked independently of the running list's length. A parent without an original errand
        // gets only its running and persisted entries updated.
        if (((ErrandInfoHolder) errandInfoHolder.getParent()).originalErrand != null) {

            List<ErrandInfoData> parentOriginalDataList = getChangeDataFromCarrierWithChangeType(((ErrandInfoHolder) errandInfoHolder.getParent()).originalErrand,
                    baseClass, changeType, actionType);

            if (index < parentOriginalDataList.size()) {
                ErrandInfoData parentOriginalData = parentOriginalDataList.get(index);
                field.set(subObjectField != null ? subObjectField.get(parentOriginalData) : parentOriginalData, value);
            }
        }
    }

    /**
     * Returns, for a data entry, each non-null sub-object field mapped to that sub-object's
     * comparable fields. A null entry gives an empty map, so no sub-object checks run.
     */
    private static Map<Field, Field[]> getSubObjectsWithDataChangesForEvaluation(ErrandInfoData data) {

        if (data != null) {

            Field[] fieldsForEvaluation = dataCarrierSubFieldsForSync.get(data.getClass());

            // Cached per runtime class of the entry. getFieldsWithObjectData throws
            // IllegalAccessError for classes that are not ErrandInfoData.
            if (fieldsForEvaluation == null) {
                fieldsForEvaluation = getFieldsWithObjectData(data.getClass());
                dataCarrierSubFieldsForSync.put(data.getClass(), fieldsForEvaluation);
            }

            try {

                Map<Field, Field[]> subObjectsWithData = new HashMap<Field, Field[]>();

                for (Field field : fieldsForEvaluation) {

                    // todo fix better solution
                    if (field.getName().equals("address")) {

                        // Fields from getFieldsWithObjectData are not made accessible when cached,
                        // unlike those from getFieldsValidForChange, so this is done before
                        // reading.
                        makePrivateFieldAccessable(field);
                        Object subData = field.get(data);

                        if (subData != null) {
                            // The sub-object's own runtime class is searched, because it is not an
                            // ErrandInfoData and so its superclass is not used instead.
                            subObjectsWithData.put(field, getFieldsValidForChange(subData.getClass()));
                        }
                    }
                }

                return subObjectsWithData;

            } catch (IllegalAccessException e) {

                throw new RuntimeException(e);
            }
        }

        return new HashMap<Field, Field[]>();
    }

    /**
     * A missing carrier yields a new empty list, so the callers' loops and index checks run zero
     * times.
     */
    private static List<ErrandInfoData> getChangeDataFromCarrierWithChangeType(
            ErrandInfoHolder errandInfoHolder, Class baseClass, ChangeType changeType,
            ChangeActionType actionType) {

        DataCarrier dataCarrier = errandInfoHolder.getDataCarrier(baseClass);

        if (dataCarrier == null) {
            return new ArrayList<ErrandInfoData>();
        }

        return getChangeDataFromCarrierWithChangeType(dataCarrier, changeType, actionType);
    }

    /**
     * All six enum combinations are covered, so the final throw is reached only when a null change
     * type or action type is passed.
     */
    private static List<ErrandInfoData> getChangeDataFromCarrierWithChangeType(
            DataCarrier dataCarrier, ChangeType changeType, ChangeActionType actionType) {

        if (actionType == ChangeActionType.CHANGE && changeType == ChangeType.CHANGE) {
            return dataCarrier.getChangeDataList();
        }
        if (actionType == ChangeActionType.CHANGE && changeType == ChangeType.ORIGINAL) {
            return dataCarrier.getOriginalDataList();
        }
        if (actionType == ChangeActionType.ADD && changeType == ChangeType.CHANGE) {
            return dataCarrier.getAddChangeDataList();
        }
        if (actionType == ChangeActionType.ADD && changeType == ChangeType.ORIGINAL) {
            return dataCarrier.getAddOriginalDataList();
        }
        if (actionType == ChangeActionType.REMOVE && changeType == ChangeType.CHANGE) {
            return dataCarrier.getRemoveChangeDataList();
        }
        if (actionType == ChangeActionType.REMOVE && changeType == ChangeType.ORIGINAL) {
            return dataCarrier.getRemoveOriginalDataList();
        }
        throw new IllegalAccessError("not valid combination");
    }

    /**
     * Fields are made accessible before they are cached, so every cached array can be used with
     * Field.get and Field.set at once.
     */
    private static Field[] getFieldsValidForChange(Class baseClass) {

        Field[] fields = dataCarrierFieldsForSync.get(baseClass);

        if (fields == null) {

            fields = ErrandInfoHolderMerger.getValidDeclaredFieldsForAllLevels(baseClass);
            makePrivateFieldsAccessible(fields);
            dataCarrierFieldsForSync.put(baseClass, fields);
        }
        return fields;
    }

    /**
     * Returns null for a null target, so a missing original entry behaves like one whose fields
     * are all null.
     */
    private static Object nullSafeGet(Field field, Object data) {

        if (data == null) {
            return null;
        }

        try {
            return field.get(data);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the superclass fields that fail isValidForChange, including "id", for ErrandInfoData
     * subclasses only. Any other class throws IllegalAccessError.
     */
    private static Field[] getFieldsWithObjectData(Class baseClass) {

        if (ErrandInfoData.class.isAssignableFrom(baseClass)) {

            Class superClass = baseClass.getSuperclass();

            List<Field> fields = ReflectionUtils.findFields(superClass);

            List<Field> objectDataFields = new ArrayList<Field>();

            for (Field field : fields) {

                if (!isValidForChange(field)) {
                    objectDataFields.add(field);
                }
            }
            return objectDataFields.toArray(new Field[objectDataFields.size()]);
        }
        throw new IllegalAccessError(baseClass.getSimpleName() + " does not inherit " +
                "ErrandInfoData, this prevents save population handling");
    }

    /**
     * For an ErrandInfoData subclass, the field search starts at its direct superclass rather than
     * at the class itself. For any other class it starts at the class.
     */
    private static Field[] getValidDeclaredFieldsForAllLevels(Class baseClass) {

        Class classForFindingFields = baseClass;
        if (ErrandInfoData.class.isAssignableFrom(baseClass)) {
            classForFindingFields = baseClass.getSuperclass();
        }

        List<Field> fields = ReflectionUtils.findFields(classForFindingFields);

        List<Field> validFields = new ArrayList<Field>();

        for (Field field : fields) {

            if (isValidForChange(field)) {
                validFields.add(field);
            }
        }

        return validFields.toArray(new Field[validFields.size()]);
    }

    /**
     * Both null gives false; exactly one null gives true; otherwise it returns !equals. For
     * example, 5 and 5 give false, 3 and 4 give true, and null and 4 give true.
     */
    private static boolean nullSafeCompareForChange(Object from, Object to) {

        if (to == null && from == null) {
            return false;

        } else if (from == null) {
            return true;
        } else if (to == null) {
            return true;
        }

        return !from.equals(to);
    }

    /**
     * "id" always gives false without touching the cache. Any other field is checked once and its
     * result memoised.
     */
    private static boolean isValidForChange(Field field) {

        if (field.getName().equals("id")) {
            return false;
        }

        Boolean isValid = validForChange.get(field);

        // Two threads may both miss and compute; both store the same result for the field.
        if (isValid == null) {

            if (isValidType(field)) {
                isValid = true;
                validForChange.put(field, isValid);

            } else {
                isValid = false;
                validForChange.put(field, isValid);
            }
        }

        return isValid;
    }

    /**
     * isAssignableFrom passes when the field's type is the listed class or any supertype of it.
     * For example, a field declared as Object or Number also passes. The primitives boolean, int,
     * long and double pass through their TYPE checks, while short, float and char do not.
     */
    private static boolean isValidType(Field field) {

        Class type = field.getType();

        if (type.isEnum()) {
            return true;
        }
        if (type.isAssignableFrom(String.class)) {
            return true;
        }
        if (type.isAssignableFrom(Date.class)) {
            return true;
        }
        if (type.isAssignableFrom(Boolean.class)) {
            return true;
        }
        if (type.isAssignableFrom(Boolean.TYPE)) {
            return true;
        }
        if (type.isAssignableFrom(Integer.class)) {
            return true;
        }
        if (type.isAssignableFrom(Integer.TYPE)) {
            return true;
        }
        if (type.isAssignableFrom(Long.class)) {
            return true;
        }
        if (type.isAssignableFrom(Long.TYPE)) {
            return true;
        }
        if (type.isAssignableFrom(Double.class)) {
            return true;
        }
        if (type.isAssignableFrom(Double.TYPE)) {
            return true;
        }

        return false;
    }

}
