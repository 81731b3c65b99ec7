package com.norlelor.wms.casehandling.service.config.util;

import com.norlelor.wms.casehandling.exception.BusinessLogicException;

import java.util.HashSet;

/**
 *
 * This class is for getting the databases schema name.
 *
 */
public class CaseSchemaUtil {

    /**
     * Created on the first getInstance call. The three sets are filled once in the constructor and
     * never modified afterwards.
     */
    private static CaseSchemaUtil instance = null;
    private HashSet firstCategory = null;
    private HashSet secondCategory = null;
    private HashSet defaultCategory = null;

    private CaseSchemaUtil() {
        firstCategory = getFirstCategory();
        secondCategory = getSecondCategory();
        defaultCategory = getDefaultCategory();
    }

    /**
     * Returns CaseSchemaUtil
     *
     * @return CaseSchemaUtil
     */
    public static CaseSchemaUtil getInstance() {
        if (instance == null) {
            instance = new CaseSchemaUtil();
        }
        return instance;
    }

    /**
     * Returns a Hashset that contains tables with schema name 'ARENDEADM'
     *
     * @return Hashset
     */
    private HashSet<String> getDefaultCategory() {
        // Tables listed here resolve to ARENDEADM. A name that is in none of the three sets makes
        // getSchemaName throw.
        HashSet<String> defaultSet = new HashSet<String>();

        defaultSet.add(CaseSchemaConstants.TIMESTAMP_TYPE);
        defaultSet.add(CaseSchemaConstants.CASE_TIMESTAMP_GROUP);
        defaultSet.add(CaseSchemaConstants.TIMESTAMP_COMMENT);
        defaultSet.add(CaseSchemaConstants.CASE_OPERATION);
        defaultSet.add(CaseSchemaConstants.CASE_STATUS);
        defaultSet.add(CaseSchemaConstants.CASE_REASON);
        defaultSet.add(CaseSchemaConstants.WMS_CASE_MISC_INFO_TYPE);
        defaultSet.add(CaseSchemaConstants.WMS_CASE_SEVERITY);
        defaultSet.add(CaseSchemaConstants.WMS_SERVICE);
        defaultSet.add(CaseSchemaConstants.CASE_TIMESTAMP);
        defaultSet.add(CaseSchemaConstants.CASE_FILESTORE);
        defaultSet.add(CaseSchemaConstants.CASE_DOCUMENT);
        defaultSet.add(CaseSchemaConstants.WMS_CASE_TIMESTAMP_DOC);
        return defaultSet;
    }

    /**
     * Returns a Hashset that contains tables with schema name 'WMSCONF'
     *
     * @return Hashset
     */
    private HashSet<String> getSecondCategory() {
        HashSet<String> secondCategorySet = new HashSet<String>();
        secondCategorySet.add(CaseSchemaConstants.CASE_RELATION_TYPE);
        secondCategorySet.add(CaseSchemaConstants.WMS_CASE_RESPONSIBLE);
        secondCategorySet.add(CaseSchemaConstants.CASE_TIMESTAMP_COMMENT);
        secondCategorySet.add(CaseSchemaConstants.CASE_TYPE_RELATION);
        secondCategorySet.add(CaseSchemaConstants.CREATE_CASE_CHECK);

        return secondCategorySet;
    }

    /**
     * Returns a Hashset that contains tables with schema name 'WMSCONF'
     *
     * @return Hashset
     */
    private HashSet<String> getFirstCategory() {
        HashSet<String> firstCategorySet = new HashSet<String>();

        firstCategorySet.add(CaseSchemaConstants.TIMESTAMP_DEFAULT_OPERATION);
        firstCategorySet.add(CaseSchemaConstants.CASE_TIMESTAMP_CONNECTION);
        firstCategorySet.add(CaseSchemaConstants.CASE_TEMPLATE_CONNECTION);
        firstCategorySet.add(CaseSchemaConstants.CASE_EVENT_OPERATION);
        firstCategorySet.add(CaseSchemaConstants.CASE_TYPE_CUSTOMER);

        firstCategorySet.add(CaseSchemaConstants.WMS_CASE_DYNAMIC_WO_TIMESTAMP);
        firstCategorySet.add(CaseSchemaConstants.WMS_CASE_PERFORMER_TIMESTAMP);
        firstCategorySet.add(CaseSchemaConstants.WMS_PERFORMED_WORKORDER_RULES);

        firstCategorySet.add(CaseSchemaConstants.TEMPLATE_TIMESTAMP_CONNECTION);
        firstCategorySet.add(CaseSchemaConstants.TEMPLATE_EVENT_OPERATION);
        firstCategorySet.add(CaseSchemaConstants.TEMPLATE_TYPE);

        firstCategorySet.add(CaseSchemaConstants.XML_CONFIGURATION);
        return firstCategorySet;
    }

    /**
     * Returns the  databases schema name for the given table.
     *
     * @param tableName table name
     * @return String database schema name
     */
    public String getDatabaseSchema(String tableName) {
        return getSchemaName(tableName);
    }

    /**
     * Returns the databases schema name and table name.
     *
     * @param tableName table name
     * @return String database schema name and table name.
     */
    public String getDatabaseSchemaAndTableName(String tableName) {
        // Example: "CASE_STATUS" gives "ARENDEADM.CASE_STATUS". An unknown table throws instead of
        // returning the bare name.
        String schemaAndTableName = getSchemaName(tableName);
        if (!"".equals(schemaAndTableName)) {
            schemaAndTableName = schemaAndTableName + ".";
        }
        schemaAndTableName = schemaAndTableName + tableName;
        return schemaAndTableName;
    }

    /**
     * Returns the database schema name. If the schema name is not found it
     * throws exception.
     *
     * @param tableName table name
     * @return String database schema name
     */
    private String getSchemaName(String tableName) {
        String schemaName = null;
        // Only the lookup uses the trimmed name, and a null name fails here with
        // NullPointerException.
        tableName = tableName.trim();

        // The first and second categories both map to WMSCONF. Order only matters if a name is put
        // into more than one set, in which case the first match wins.
        if (firstCategory.contains(tableName)) {
            schemaName = "WMSCONF";

        } else if (secondCategory.contains(tableName)) {
            schemaName = "WMSCONF";

        } else if (defaultCategory.contains(tableName)) {
            schemaName = "ARENDEADM";
        }

        if (schemaName == null) {
            throw new BusinessLogicException("No schema found for table: " + tableName);
        }

        return schemaName;
    }

    /**
     * A fixed schema that ignores the category sets and takes no table name.
     */
    public String getDatabaseSchema() {
        return "ARENDEADM";
    }
}
