/*
 * Loads a per-class properties resource through the thread's context class loader and splits it
 * into three cached views: general entries, entries usable for writes, and entries whose keys
 * contain "metadata". Each getter checks its own concurrent cache first. On a miss it reads the
 * resource, filters it into a new Properties, and stores that copy, so later calls for the same
 * class get the same instance. The write view also drops the keys listed in the
 * metadata.excludeFromInsertUpdate entry. Each view reads the resource separately.
 */
package com.norlelor.wms.casehandling.service.dao.inner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

@Singleton
public class ClassCreationProperties<T> {

    /**
     * Keyed by class, one map per view; entries are never removed.
     */
    private Map<Class, Properties> cacheProperties = new ConcurrentHashMap<>();
    private Map<Class, Properties> cacheWriteProperties = new ConcurrentHashMap<>();
    private Map<Class, Properties> cacheMetaDataProperties = new ConcurrentHashMap<>();

    protected Properties getPropertiesForDataType(Class<T> classData) {
        // A hit returns the shared cached object, so a caller that modifies it changes what later
        // callers see.
        Properties properties = cacheProperties.get(classData);
        if (properties != null) {
            return properties;
        }
        try {
            properties = new Properties();
            InputStream resource = Thread.currentThread().getContextClassLoader().getResourceAsStream(getResourceForClassDAO(classData));
            // A missing resource leaves properties empty, so an empty view is cached and returned
            // rather than null.
            if (resource != null) {
                try {
                    properties.load(resource);
                } finally {
                    resource.close();
                }
            }
            Properties propertiesToReturn = new Properties();

            for (Map.Entry entrySetItem : properties.entrySet()) {
                String key = (String) entrySetItem.getKey();
                // This is a substring test, so a key such as "field.metadataId" is also left out,
                // not only keys starting with "metadata.".
                if (!key.contains("metadata")) {
                    propertiesToReturn.setProperty(key, (String) entrySetItem.getValue());
                }
            }
            cacheProperties.put(classData, propertiesToReturn);
            return propertiesToReturn;
        } catch (Throwable e) {
            return null;
        }
    }

    protected Properties getWritePropertiesForDataType(Class<T> classData)
    {
        Properties properties = cacheWriteProperties.get(classData);
        if (properties != null) {
            return properties;
        }
        try {
            properties = new Properties();
            InputStream resource = Thread.currentThread().getContextClassLoader().getResourceAsStream(getResourceForClassDAO(classData));
            if (resource != null) {
                try {
                    properties.load(resource);
                } finally {
                    resource.close();
                }
            }
            Properties propertiesToReturn = new Properties();
            List<String> excludedKeys = excludedAttributesList(properties);
            for (Map.Entry entrySetItem : properties.entrySet()) {
                String key = (String) entrySetItem.getKey();
                // Excluded names must match keys exactly.
                if (!key.contains("metadata") && !excludedKeys.contains(key)) {
                    propertiesToReturn.setProperty(key, (String) entrySetItem.getValue());
                }
            }
            cacheWriteProperties.put(classData, propertiesToReturn);
            return propertiesToReturn;
        } catch (Throwable e) {
            return null;
        }
    }

    private List<String> excludedAttributesList(Properties properties) {
        String excludedFieldsString = ((String) properties.get("metadata.excludeFromInsertUpdate"));
        if (excludedFieldsString != null) {
            // For example, "createdAt:createdBy" excludes exactly those two keys; parts are not
            // trimmed, so "a: b" yields " b".
            String[] excludedFields = excludedFieldsString.split(":");
            return Arrays.asList(excludedFields);
        }
        return new ArrayList<>();
    }

    public Properties getMetaDataPropertiesForDataType(Class<T> classData) {
        Properties properties = cacheMetaDataProperties.get(classData);
        if (properties != null) {
            return properties;
        }
        try {
            properties = new Properties();
            InputStream resource = Thread.currentThread().getContextClassLoader().getResourceAsStream(getResourceForClassDAO(classData));
            if (resource != null) {
                try {
                    properties.load(resource);
                } finally {
                    resource.close();
                }
            }
            Properties propertiesToReturn = new Properties();

            for (Map.Entry entrySetItem : properties.entrySet()) {
                String key = (String) entrySetItem.getKey();
                // The metadata.excludeFromInsertUpdate entry itself lands in this view.
                if (key.contains("metadata")) {
                    propertiesToReturn.setProperty(key, (String) entrySetItem.getValue());
                }
            }
            cacheMetaDataProperties.put(classData, propertiesToReturn);
            return propertiesToReturn;
        } catch (Throwable e) {
            return null;
        }
    }

    private String getResourceForClassDAO(Class<T> data) {
        String name = data.getSimpleName();
        // For example, class CaseFile maps to "caseFile" + "SQLCompatibility.properties" under the
        // fixed package path. An anonymous class has an empty simple name, so substring throws and
        // the calling getter returns null.
        name = name.substring(0, 1).toLowerCase() + name.substring(1);
        return "com/norlelor/casehandling/service/dao/" + name + "SQLCompatibility.properties";
    }
}
