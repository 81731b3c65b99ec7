/*
 * Maps errand data objects to and from database rows by reflection, driven by per-class properties
 * that pair attribute paths with column names. On the read side, getQueryString builds the select,
 * prepareWithData caches the setter chains, and populate then applies them to each row;
 * prepareWithData must run for a class before populate. On the write side, populateWithData caches
 * the getter chains and turns every original and changed object of a DataCarrier into one
 * InsertUpdater row in a shared batch. Originals are flagged BEFORE_CHANGE 1 and changes
 * BEFORE_CHANGE 0. All per-class lookups are kept in concurrent maps held by this singleton.
 */
package com.norlelor.wms.casehandling.service.dao.inner;

import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.model.ParentErrandInfoData;
import com.norlelor.wms.casehandling.service.dao.function.ExtendedPersistenceService;
import com.norlelor.wms.casehandling.service.dao.inner.sql.BatchInsertUpdater;
import com.norlelor.wms.casehandling.service.dao.inner.sql.InsertUpdater;
import com.norlelor.wms.casehandling.service.dao.inner.storage.DataRowSetMapping;
import com.norlelor.wms.casehandling.service.dao.util.JdbcUtilities;
import com.norlelor.wms.casehandling.service.inner.ReflectionUtils;
import com.norlelor.wms.casehandling.service.inner.SequenceGenerator;
import com.norlelor.wms.casehandling.util.EnumConstantConverter;
import com.norlelor.wms.casehandling.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DynamicClassCreator<T extends ErrandInfoData> {

    @Inject
    private ClassCreationProperties<T> classCreationProperties;
    @Inject
    private SequenceGenerator sequenceGenerator;
    @Inject
    private EnumConstantConverter enumConstantConverter;
    @Inject
    private ExtendedPersistenceService extendedPersistenceService;
    @Inject
    private DataTypeHandler<T> dataTypeHandler;
    @Inject
    private JdbcUtilities jdbcUtilities;

    /**
     * Read-side MethodCache lists built by prepareWithData from the read properties, keyed by data
     * class. populate looks its list up by the object's runtime class, so the class prepared must
     * be exactly that class.
     */
    private Map<Class, List<MethodCache>> cacheMap = new ConcurrentHashMap<>();
    /**
     * Write-side MethodCache lists built by populateWithData from the write properties; nested
     * entries here hold a deep getter and no setter.
     */
    private Map<Class, List<MethodCache>> getterCacheMap = new ConcurrentHashMap<>();
    /**
     * Finished select strings per class, including the schema, so a later change of properties or
     * schema is not reflected for a class already built.
     */
    private Map<Class, String> queryCacheMap = new ConcurrentHashMap<>();
    /**
     * Write column lists per class, read by getFieldsAsSortedListFromCache.
     */
    private Map<Class, List<String>> classFieldCacheMap = new ConcurrentHashMap<>();
    private Map<Class, String> classEndFlagFieldMap = new ConcurrentHashMap<>();
    /**
     * Whether the write properties of a class contain the key correlationId, decided once per
     * class.
     */
    private Map<Class, Boolean> classAndCorrelationSupport = new ConcurrentHashMap<>();

    /**
     * Needs an accessible no-argument constructor; the checked reflection exceptions are rethrown
     * unchecked.
     */
    public T createObject(Class<T> data) {
        try {
            return data.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public String getQueryString(Class<T> data) {

        if (data == null) {
            throw new IllegalAccessError("trying to get the datacarrier data for a null value, this is not possible");
        }
        String query = queryCacheMap.get(data);
        if (query != null) {
            return query;
        }
        Properties metaDataProperties = getMetaDataPropertiesForDataType(data);
        if (!metaDataProperties.containsKey("metadata.select")) {
            throw new IllegalAccessError("No query found for class " + data.getName());
        }

        // String.format below fills the template's first placeholder with the column list and its
        // second with the case schema.
        String sql = (String) metaDataProperties.get("metadata.select");

        StringBuffer params = new StringBuffer();
        int i = 0;
        Properties properties = getPropertiesForDataType(data);
        int size = properties.size() - 1;
        // Each read column is qualified: a value already containing ci. is kept as is, and any
        // other gets the cii. prefix. With the three values NAME, ci.ID and AMOUNT, size is 2, so
        // commas follow only the first two entries and the list becomes cii.NAME,ci.ID,cii.AMOUNT,
        // in Properties iteration order.
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            if (entry.getValue().toString().contains("ci.")) {
                params.append(entry.getValue());
            } else {
                params.append("cii." + entry.getValue());
            }
            if (i < size) {
                params.append(",");
            }
            i++;
        }
        String schemaName = jdbcUtilities.getCaseSchemaForDataCarrier();
        query = String.format(sql, params.toString(), schemaName);
        // Rows come grouped by MANIPULATION_TYPE, and within a group the BEFORE_CHANGE 1 rows come
        // ahead of the 0 rows.
        query += " order by MANIPULATION_TYPE, BEFORE_CHANGE desc";
        queryCacheMap.put(data, query);
        return query;
    }

    /**
     * Builds the read-side setter cache for a class only once. It must run before populate for
     * that class, because populate iterates the cached list with no null check. Nothing is cached
     * when the read properties are null.
     */
    public void prepareWithData(Class<T> classData) {
        if (!cacheMap.containsKey(classData)) {
            try {
                Properties properties = getPropertiesForDataType(classData);
                if (properties != null) {
                    List<MethodCache> setterMethods = new ArrayList<>();
                    for (Map.Entry entrySetItem : properties.entrySet()) {
                        String attributeNameAndPath = (String) entrySetItem.getKey();
                        String value = (String) entrySetItem.getValue();
                        // A table alias before the first dot is dropped, so ci.NAME maps to the
                        // result column NAME, while NAME stays NAME.
                        String persistenceFieldName = value.contains(".") ? value.substring(value.indexOf(".") + 1, value.length()) : value;
                        // The table name is looked up again for every entry, but it is the same
                        // for all of them.
                        String tablename = (String) getMetaDataPropertiesForDataType(classData).get("metadata.table");
                        // A path with no dot is a direct attribute whose setter takes the getter's
                        // return type. A path like address.street gets the deep setter plus the
                        // getter chain [getAddress] that reaches the object owning the attribute.
                        if (isAttributeInSameObject(attributeNameAndPath)) {
                            Method getMethod = ReflectionUtils.getGetMethod(attributeNameAndPath, classData);
                            Method setMethod = ReflectionUtils.getSetMethod(attributeNameAndPath, classData, ReflectionUtils.getReturnType(attributeNameAndPath, classData));
                            setterMethods.add(new MethodCache(getMethod, setMethod, persistenceFieldName, tablename));
                        } else {
                            Method method = ReflectionUtils.getDeepSetMethod(attributeNameAndPath, classData);
                            setterMethods.add(new MethodCache(null, method, persistenceFieldName, getMethodTraceForSetting(attributeNameAndPath, classData), tablename));
                        }
                    }
                    cacheMap.put(classData, setterMethods);
                }
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public Properties getPropertiesForDataType(Class<T> classData) {
        return classCreationProperties.getPropertiesForDataType(classData);
    }

    private Properties getWritePropertiesForDataType(Class<T> classData) {
        return classCreationProperties.getWritePropertiesForDataType(classData);
    }

    public Properties getMetaDataPropertiesForDataType(Class<T> classData) {
        return classCreationProperties.getMetaDataPropertiesForDataType(classData);
    }

    /**
     * Resolves a getter for every path segment, following return types, but keeps all of them
     * except the last, so a.b.c yields [getA, getB]. The last segment must still have a public
     * getter, or NoSuchMethodException is thrown.
     */
    private List<Method> getMethodTraceForSetting(String attributeNameAndPath, Class<T> classData) throws NoSuchMethodException {
        String[] attributes = attributeNameAndPath.split("\\.");
        Class latestClass = classData;
        List<Method> methodList = new ArrayList<>();
        for (int i = 0; i < attributes.length; i++) {
            Method getMethod = latestClass.getMethod(ReflectionUtils.getGetterMethodName(attributes[i]));
            if (i != attributes.length - 1) {
                methodList.add(getMethod);
                latestClass = getMethod.getReturnType();
            }
        }
        return methodList;
    }

    private boolean isAttributeInSameObject(String attributeNameAndPath) {
        return !attributeNameAndPath.contains(".");
    }

    /**
     * Fills createdData from the current row through the cached setters; the dataCarrier argument
     * is not read.
     */
    public void populate(DataCarrier<T> dataCarrier, T createdData, DataRowSetMapping resultSet) {
        List<MethodCache> list = cacheMap.get(createdData.getClass());
        for (MethodCache methodCache : list) {
            if (methodCache.getterMethods == null) {
                ReflectionUtils.invokeSetter(methodCache.setMethod, getValueFromResultSet(resultSet, methodCache.persistenceFieldName, methodCache), createdData);
            } else {
                Object returnObject = createdData;
                // Walks the getter chain from createdData to the object that owns the nested
                // attribute, and the setter is then invoked on that object.
                for (Method getter : methodCache.getterMethods) {
                    returnObject = ReflectionUtils.invoke(getter, returnObject);
                }
                ReflectionUtils.invokeSetter(methodCache.setMethod, getValueFromResultSet(resultSet, methodCache.persistenceFieldName, methodCache), returnObject);
            }
        }
        // The manipulation_type column holds the enum ordinal written on persist, so 0 becomes the
        // first Type constant. A null column leaves the type unset, and a value outside the
        // ordinal range throws ArrayIndexOutOfBoundsException.
        if (createdData instanceof ManipulationType) {
            ManipulationType manipulationTypeData = (ManipulationType) createdData;
            Integer manipulationType = resultSet.getInteger("manipulation_type");
            if (manipulationType != null) {
                manipulationTypeData.setManipulationType(ManipulationType.Type.values()[manipulationType]);
            }
        }

    }

    private ManipulationType hasCorrespondingOriginal(DataCarrier<T> dataCarrier, T createdData) {
        List<T> originalList = dataCarrier.getOriginalDataList();
        for (T originalData : originalList) {
            if (originalData.getId() == null) {

            }
        }

        return null;
    }

    private Boolean getEndFlag(T createdData, DataRowSetMapping resultSet) {
        String fieldName = classEndFlagFieldMap.get(createdData.getClass());
        if (fieldName == null) {
            Properties properties = getMetaDataPropertiesForDataType((Class<T>) createdData.getClass());
            fieldName = (String) properties.get("metadata.manipulationType");
            if (fieldName != null) {
                classEndFlagFieldMap.put(createdData.getClass(), fieldName);
            }
        }

        return "1".equals(resultSet.getString(fieldName));
    }

    /**
     * Write entry point: builds or reuses the getter cache for the carrier's base class, then
     * appends one row per object to the shared batch. Originals go first and changes after them,
     * so ids generated for the originals are already set on those objects when the change rows are
     * built.
     */
    public void populateWithData(BatchInsertUpdater updater, DataCarrier<T> data, long errandId) {
        try {
            Class<T> classData = findClass(data);
            List<MethodCache> methodCacheList = getterCacheMap.get(classData);
            if (methodCacheList == null) {
                Properties properties = getWritePropertiesForDataType(classData);
                if (properties != null) {
                    List<MethodCache> setterMethods = new ArrayList<>();
                    for (Map.Entry entrySetItem : properties.entrySet()) {
                        String attributeNameAndPath = (String) entrySetItem.getKey();
                        // Unlike the read side, write values are used as column names as they are,
                        // with no prefix stripped.
                        String persistenceFieldName = (String) entrySetItem.getValue();
                        String tablename = (String) getMetaDataPropertiesForDataType(classData).get("metadata.table");
                        if (isAttributeInSameObject(attributeNameAndPath)) {
                            Method getmethod = ReflectionUtils.getGetMethod(attributeNameAndPath, classData);
                            Method setmethod = ReflectionUtils.getSetMethod(attributeNameAndPath, classData, getmethod.getReturnType());
                            setterMethods.add(new MethodCache(getmethod, setmethod, persistenceFieldName, tablename));
                        } else {
                            // A nested write path keeps only a deep getter and no setter, so its
                            // setMethodArgType is null and handleValueForField skips enum and date
                            // conversion for it.
                            Method method = ReflectionUtils.getDeepGetMethod(attributeNameAndPath, classData);
                            setterMethods.add(new MethodCache(method, null, persistenceFieldName, getMethodTraceForSetting(attributeNameAndPath, classData), tablename));
                        }
                    }
                    // Stored before use, so later calls for the class skip the reflection lookups.
                    getterCacheMap.put(classData, setterMethods);
                    methodCacheList = setterMethods;
                }
            }
            // This is null only when the write properties for the class are null.
            if (methodCacheList == null) {
                throw new IllegalAccessError("Method cache list is not filled with data");
            } else {
                preparePersistErrandInfoCarrierDataObject(updater, data, errandId, classData, methodCacheList, data.getOriginalDataList());
                preparePersistErrandInfoCarrierDataObject(updater, data, errandId, classData, methodCacheList, data.getAddOriginalDataList());
                preparePersistErrandInfoCarrierDataObject(updater, data, errandId, classData, methodCacheList, data.getRemoveOriginalDataList());
                preparePersistErrandInfoCarrierDataObjectChanges(updater, data, errandId, classData, methodCacheList, data.getChangeDataList());
                preparePersistErrandInfoCarrierDataObjectChanges(updater, data, errandId, classData, methodCacheList, data.getAddChangeDataList());
                preparePersistErrandInfoCarrierDataObjectChanges(updater, data, errandId, classData, methodCacheList, data.getRemoveChangeDataList());
            }


        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Writes each changed object as an after-change row with BEFORE_CHANGE 0; a null or empty list
     * adds nothing.
     */
    private void preparePersistErrandInfoCarrierDataObjectChanges(BatchInsertUpdater updater, DataCarrier<T> data, long errandId, Class<T> classData, List<MethodCache> methodCacheList, List<T> changeSetDataList) {
        if (changeSetDataList == null || changeSetDataList.size() == 0) {
            return;
        }
        for (T changeSetData : changeSetDataList) {
            InsertUpdater changeInsertUpdater = new InsertUpdater(updater.getTable());
            changeInsertUpdater.field("BEFORE_CHANGE", "0");
            if (changeSetData instanceof ManipulationType) {
                ManipulationType manipulationType = (ManipulationType) changeSetData;
                // The ordinal is stored, which matches how populate maps the value back through
                // Type.values().
                changeInsertUpdater.field("MANIPULATION_TYPE", manipulationType.getManipulationType().ordinal());
            }
            T origData = data.getOrigSetData(changeSetData);
            // CORRELATION_ID links the row to its original's id. It is set only for classes whose
            // write properties declare correlationId, and only when the carrier returns an
            // original for this object.
            if (origData != null && hasCorrelationId(changeSetData)) {
                changeInsertUpdater.field("CORRELATION_ID", origData.getId());
            }
            if (changeSetData instanceof ParentErrandInfoData) {
                ParentErrandInfoData errandInfoData = (ParentErrandInfoData) changeSetData;
                // Fills a missing parent id from the parent object before persist and the column
                // mapping run, so the row carries it; an explicitly set parent id is kept.
                if (errandInfoData.getParent() != null && errandInfoData.getParentId() == null) {
                    errandInfoData.setParentId(errandInfoData.getParent().getId());
                }
            }
            // The extended persistence service receives the InsertUpdater before the mapped fields
            // are added to it.
            extendedPersistenceService.persist(data, changeSetData, changeInsertUpdater);
            appendInsertUpdateBatchQuery(updater, data, errandId, classData, methodCacheList, changeSetData, changeInsertUpdater);
        }
    }

    /**
     * Looks the answer up once per runtime class. The write properties of the class must exist,
     * because getProperty is called on them directly.
     */
    private boolean hasCorrelationId(T changeSetData) {
        Class classData = changeSetData.getClass();
        Boolean hasSupport = classAndCorrelationSupport.get(classData);
        if (hasSupport == null) {
            Properties properties = classCreationProperties.getWritePropertiesForDataType(classData);
            String value = properties.getProperty("correlationId");
            if (value != null) {
                classAndCorrelationSupport.put(classData, true);
                return true;
            } else {
                classAndCorrelationSupport.put(classData, false);
                return false;
            }
        }
        return hasSupport;
    }

    /**
     * Writes original objects as before-change rows with BEFORE_CHANGE 1; a null or empty list
     * adds nothing.
     */
    private void preparePersistErrandInfoCarrierDataObject(BatchInsertUpdater updater, DataCarrier<T> data, long errandId, Class<T> classData, List<MethodCache> methodCacheList, List<T> origSetDataList) {
        if (origSetDataList == null || origSetDataList.size() == 0) {
            return;
        }
        for (T origSetData : origSetDataList) {
            InsertUpdater origInsertUpdater = new InsertUpdater(updater.getTable());
            origInsertUpdater.field("BEFORE_CHANGE", "1");
            if (origSetData instanceof ManipulationType) {
                ManipulationType manipulationType = (ManipulationType) origSetData;
                origInsertUpdater.field("MANIPULATION_TYPE", manipulationType.getManipulationType().ordinal());
                // Originals typed ADD write no row. Every other type is written, and
                // updateChildren then runs for the whole carrier, once for each such object.
                if (manipulationType.getManipulationType() != ManipulationType.Type.ADD) {
                    extendedPersistenceService.persist(data, origSetData, origInsertUpdater);
                    appendInsertUpdateBatchQuery(updater, data, errandId, classData, methodCacheList, origSetData, origInsertUpdater);
                    extendedPersistenceService.updateChildren(data);
                }
            } else {
                // The instanceof test above is false for null, so null elements end up here and
                // are skipped.
                if (origSetData != null) {
                    extendedPersistenceService.persist(data, origSetData, origInsertUpdater);
                    appendInsertUpdateBatchQuery(updater, data, errandId, classData, methodCacheList, origSetData, origInsertUpdater);
                }

            }
        }
    }

    /**
     * Completes one row. It sets CASE_ID, adds a where condition on the id column for an object
     * that has an id unless the carrier is marked create-new, and adds each mapped field. It then
     * hands the row, together with the full write column list, to the batch.
     */
    private void appendInsertUpdateBatchQuery(BatchInsertUpdater updater, DataCarrier<T> data, long errandId, Class<T> classData, List<MethodCache> list, ErrandInfoData changeSetData, InsertUpdater insertUpdater) {
        insertUpdater.field("CASE_ID", errandId);
        Properties properties = classCreationProperties.getWritePropertiesForDataType(classData);
        if (!data.isCreateNew() && changeSetData.getId() != null) {
            // The write properties map the key id to the name of the id column.
            String id = (String) properties.get("id");
            insertUpdater.where(id, changeSetData.getId());
        }
        for (MethodCache methodCache : list) {
            if (methodCache.getterMethods == null) {
                handleValueForField(insertUpdater, methodCache, changeSetData, classData);
            } else {
                // For a nested attribute, the getter chain yields the owning object, and
                // handleValueForField reads the value from it with the cached getter.
                Object returnObject = changeSetData;
                for (Method getter : methodCache.getterMethods) {
                    returnObject = ReflectionUtils.invoke(getter, returnObject);
                }
                handleValueForField(insertUpdater, methodCache, returnObject, classData);
            }
        }

        List<String> fieldMap = getFieldsAsSortedListFromCache(classData, properties);
        updater.addInsertUpdaterAndFillWithNilFromFieldMap(insertUpdater, fieldMap);

    }

    /**
     * Returns the cached column list for the class, or builds one from the values of the given
     * properties in stringPropertyNames order.
     */
    private List<String> getFieldsAsSortedListFromCache(Class<T> classData, Properties properties) {
        List<String> fieldMap = classFieldCacheMap.get(classData);
        if (fieldMap == null) {
            fieldMap = new ArrayList<>();
            for (String propertyName : properties.stringPropertyNames()) {
                String field = (String) properties.get(propertyName);
                fieldMap.add(field);
            }
        }
        return fieldMap;
    }

    /**
     * Reads the value through the cached getter, with a null owner giving a null value, then
     * converts it and writes it into the row.
     */
    private void handleValueForField(InsertUpdater changeInsertUpdater, MethodCache methodCache, Object returnObject, Class<T> classData) {
        Object value = null;
        if (returnObject != null) {
            value = ReflectionUtils.invokeGetter(methodCache.getMethod, returnObject);
        }

        if (value != null && methodCache.setMethodArgType != null) {
            if (methodCache.setMethodArgType.isEnum()) {
                // An enum value is looked up in the converter by its enum class name plus constant
                // name, for example com.example.Status.OPEN.
                value = enumConstantConverter.convertEnumValue(methodCache.setMethodArgType.getName() + "." + ((Enum) value).name());
            } else if (methodCache.setMethodArgType.isAssignableFrom(Date.class)) {
                // A value whose setter takes a Date goes through dataTypeHandler, together with
                // the column name and the owning object.
                value = dataTypeHandler.handleDate(methodCache.persistenceFieldName, value, classData, returnObject);
            }
        }
        // A null id read through getId is replaced by the next value of the sequence named after
        // the id column. That value goes into the row and back onto the object, so later reads of
        // its id in this batch see it. Any other null value leaves its column unset here.
        if (value == null && methodCache.getMethod.getName().equals("getId")) {
            long id = sequenceGenerator.getSequence(methodCache.persistenceFieldName);
            changeInsertUpdater.field(methodCache.persistenceFieldName, id);
            ReflectionUtils.invokeSetter(methodCache.setMethod, id, returnObject);
        } else if (value != null) {
            changeInsertUpdater.field(methodCache.persistenceFieldName, value);
        }
    }

    /**
     * The carrier's base class is the key for every cache and property lookup in this class.
     */
    public Class<T> findClass(DataCarrier<T> data) {
        return data.getBaseClass();

    }

    /**
     * The setter's parameter type picks the branch, and the first match wins, so an Object
     * parameter is served as a String. Types that match no branch, and null enum or Boolean
     * columns, return null; a null column for a primitive boolean gives false.
     */
    private Object getValueFromResultSet(DataRowSetMapping resultSet, String resultSetName, MethodCache methodCache) {
        Class setMethodArgType = methodCache.setMethodArgType;
        if (methodCache.setMethodArgType == null) {
            throw new NullPointerException();
        }
        if (setMethodArgType.isAssignableFrom(String.class)) {
            return resultSet.getString(resultSetName);
        } else if (setMethodArgType.isAssignableFrom(Long.class) || setMethodArgType.isAssignableFrom(long.class)) {
            Long value = resultSet.getLong(resultSetName);
            // For primitive long, int and double setters, a null column becomes -1.
            if (setMethodArgType.isPrimitive()) {
                if (value != null) {
                    return value;
                }
                return -1;
            } else {
                return resultSet.getLong(resultSetName);
            }
        } else if (setMethodArgType.isAssignableFrom(Date.class)) {
            return resultSet.getDate(resultSetName);
        } else if (setMethodArgType.isAssignableFrom(Integer.class) || setMethodArgType.isAssignableFrom(int.class)) {
            Integer value = resultSet.getInteger(resultSetName);
            if (setMethodArgType.isPrimitive()) {
                return value != null ? value : -1;
            } else {
                return resultSet.getInteger(resultSetName);
            }
        } else if (setMethodArgType.isAssignableFrom(Double.class) || setMethodArgType.isAssignableFrom(double.class)) {
            Double value = resultSet.getDouble(resultSetName);
            if (setMethodArgType.isPrimitive()) {
                if (value != null) {
                    return value;
                }
                return -1;
            } else {
                return resultSet.getDouble(resultSetName);
            }
        } else if (setMethodArgType.isEnum()) {
            String strIntValue = resultSet.getString(resultSetName);
            if (strIntValue != null) {
                // The raw column text is translated through the converter with the key
                // table.column.value, for example ERRAND.STATUS.2. The result must be a constant
                // name of the setter's enum type, or valueOf throws IllegalArgumentException.
                strIntValue = enumConstantConverter.convertEnumValue(methodCache.tablename + '.' + resultSetName + '.' + strIntValue);
                return Enum.valueOf(setMethodArgType, strIntValue);
            }
        } else if (setMethodArgType.isAssignableFrom(Boolean.class) || setMethodArgType.isAssignableFrom(boolean.class)) {
            String strIntValue = resultSet.getString(resultSetName);
            if (strIntValue != null) {
                boolean bool;
                // Numeric text is true only for 1, so 0 and 2 give false. A single non-numeric
                // character is true only for Y, so N and y give false. Anything else follows
                // Boolean.parseBoolean, so TRUE gives true and yes gives false.
                if (StringUtil.isNumeric(strIntValue)) {
                    bool = Integer.parseInt(strIntValue) == 1;
                } else if (strIntValue.length() == 1) {
                    bool = strIntValue.equals("Y");
                } else {
                    bool = Boolean.parseBoolean(strIntValue);
                }
                if (setMethodArgType.isPrimitive()) {
                    return bool;
                } else {
                    return new Boolean(bool);
                }
            } else if (setMethodArgType.isPrimitive()) {
                // A primitive setter cannot take null, so a null column gives false.
                return false;
            }
        }
        return null;
    }

    /**
     * getterMethods is non-null only for nested paths. setMethodArgType is the setter's single
     * parameter type, and it is null when there is no setter or the setter does not take exactly
     * one argument.
     */
    private class MethodCache {
        Method getMethod;
        Method setMethod;
        /**
         * The column read or written for this attribute.
         */
        String persistenceFieldName;
        List<Method> getterMethods;
        Class setMethodArgType;
        /**
         * The table name from metadata.table, used only to build the enum conversion key on read.
         */
        String tablename;

        /**
         * Entry for a direct attribute. getterMethods stays null, which is how populate and
         * appendInsertUpdateBatchQuery tell direct entries from nested ones.
         */
        private MethodCache(Method getMethod, Method setMethod, String persistenceFieldName, String tablename) {
            this.getMethod = getMethod;
            this.setMethod = setMethod;
            this.persistenceFieldName = persistenceFieldName;
            if (setMethod != null) {
                if (setMethod.getParameterTypes().length == 1) {
                    this.setMethodArgType = setMethod.getParameterTypes()[0];
                }
            }
            this.tablename = tablename;
        }

        /**
         * Entry for a nested attribute, carrying the getter chain that leads to the owning object.
         */
        private MethodCache(Method getMethod, Method setMethod, String persistenceFieldName, List<Method> getterMethods, String tablename) {
            this.getMethod = getMethod;
            this.setMethod = setMethod;
            this.persistenceFieldName = persistenceFieldName;
            this.getterMethods = getterMethods;
            if (setMethod != null) {
                if (setMethod.getParameterTypes().length == 1) {
                    this.setMethodArgType = setMethod.getParameterTypes()[0];
                }
            }
            this.tablename = tablename;
        }
    }

    /**
     * Public so that DynamicDataCarrierCreateData can put the case schema in front of the table
     * name.
     */
    public String getCaseSchemaForDataCarrier() {
        return jdbcUtilities.getCaseSchemaForDataCarrier();
    }
}
