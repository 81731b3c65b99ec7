/*
 * Holds the table names used to pick a database schema. CaseSchemaUtil sorts each of these thirty
 * constants into exactly one of its three sets, and a trimmed table name that matches none of them
 * makes getSchemaName throw BusinessLogicException.
 */
package com.norlelor.wms.casehandling.service.config.util;

public interface CaseSchemaConstants {

    /**
     * These seven form CaseSchemaUtil's first set and resolve to WMSCONF, together with
     * XML_CONFIGURATION and the four names from TEMPLATE_TIMESTAMP_CONNECTION down.
     */
    public final static String TIMESTAMP_DEFAULT_OPERATION = "TIMESTAMP_DEFAULT_OPERATION";
    public final static String CASE_TEMPLATE_CONNECTION = "CASE_TEMPLATE_CONNECTION";
    public final static String CASE_TIMESTAMP_CONNECTION = "CASE_TIMESTAMP_CONNECTION";
    public final static String CASE_EVENT_OPERATION = "CASE_EVENT_OPERATION";
    public final static String WMS_CASE_DYNAMIC_WO_TIMESTAMP = "WMS_CASE_DYNAMIC_WO_TIMESTAMP";
    public final static String WMS_CASE_PERFORMER_TIMESTAMP = "WMS_CASE_PERFORMER_TIMESTAMP";
    public final static String WMS_PERFORMED_WORKORDER_RULES = "WMS_PERFORMED_WORKORDER_RULES";
    /**
     * These five form the second set, which also resolves to WMSCONF.
     */
    public final static String CASE_RELATION_TYPE = "CASE_RELATION_TYPE";
    public final static String WMS_CASE_RESPONSIBLE = "WMS_CASE_RESPONSIBLE";
    public final static String CASE_TIMESTAMP_COMMENT = "CASE_TIMESTAMP_COMMENT";
    public final static String CASE_TYPE_RELATION = "CASE_TYPE_RELATION";
    public final static String CREATE_CASE_CHECK = "CREATE_CASE_CHECK";
    /**
     * These nine form the default set and resolve to ARENDEADM, together with the four names from
     * CASE_TIMESTAMP to CASE_FILESTORE.
     */
    public final static String TIMESTAMP_TYPE = "TIMESTAMP_TYPE";
    public final static String CASE_TIMESTAMP_GROUP = "CASE_TIMESTAMP_GROUP";
    public final static String TIMESTAMP_COMMENT = "TIMESTAMP_COMMENT";
    public final static String CASE_OPERATION = "CASE_OPERATION";
    public final static String CASE_STATUS = "CASE_STATUS";
    public final static String CASE_REASON = "CASE_REASON";
    public final static String WMS_CASE_MISC_INFO_TYPE = "WMS_CASE_MISC_INFO_TYPE";
    public final static String WMS_CASE_SEVERITY = "WMS_CASE_SEVERITY";
    public final static String WMS_SERVICE = "WMS_SERVICE";
    public final static String XML_CONFIGURATION = "XML_CONFIGURATION";
    public final static String CASE_TIMESTAMP = "CASE_TIMESTAMP";
    public final static String CASE_DOCUMENT = "CASE_DOCUMENT";
    public final static String WMS_CASE_TIMESTAMP_DOC = "WMS_CASE_TIMESTAMP_DOC";
    public final static String CASE_FILESTORE = "CASE_FILESTORE";
    public final static String TEMPLATE_TIMESTAMP_CONNECTION = "TEMPLATE_TIMESTAMP_CONNECTION";
    public final static String TEMPLATE_EVENT_OPERATION = "TEMPLATE_EVENT_OPERATION";
    public final static String TEMPLATE_TYPE = "TEMPLATE_TYPE";
    /**
     * The value differs from the constant name, so lookups must use the string
     * "CUSTOMER_CASE_TYPE".
     */
    public final static String CASE_TYPE_CUSTOMER = "CUSTOMER_CASE_TYPE";

}
