/*
 * Holds the string IDs of the case timestamp groups and decides whether a given ID belongs to the
 * work-order subset. getWorkOrderTimestampGroups builds a list of ten of the twelve constants,
 * leaving out INSTALLATION_METER_CHANGES and INVESTIGATION. isWorkOrderTimestampGroup scans that
 * list with equals.
 */
package com.norlelor.wms.casehandling.service.dao.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Constants for Case Timestamp Groups
 *
 */
public class CaseTimestampGroupConstants {

    public static final String WORK_ORDER_METER_CHANGE = "1";
    public static final String WORK_ORDER_SERVIS_CHANGE = "2";
    public static final String WORK_ORDER_VERIFICATION = "4";
    public static final String WORK_ORDER_INSPECTION = "5";
    public static final String WORK_ORDER_NOTIFICATION = "6";
    public static final String INSTALLATION_METER_CHANGES = "7";
    public static final String WORK_ORDER = "8";
    public static final String WORK_ORDER_ACTIVATE_SERVICE = "9";
    public static final String INVESTIGATION = "10";
    public static final String WORK_ORDER_FIELD_SERVICE = "11";
    public static final String WORK_ORDER_AMM_INCIDENT = "12";
    public static final String WORK_ORDER_INITIATE_METER = "13";

    /**
     * Exact string equality is used, so "08" or " 8" does not match "8", and a null ID returns
     * false.
     */
    public static boolean isWorkOrderTimestampGroup(String timestampGroupId) {
        Collection<String> woTimestampGroups = getWorkOrderTimestampGroups();
        for (String woTimestampGroup : woTimestampGroups) {
            if (woTimestampGroup.equals(timestampGroupId)) {
                return true;
            }
        }
        return false;
    }

    public static Collection<String> getWorkOrderTimestampGroups() {
        // A new mutable list is built on every call, so a caller changing the result does not
        // affect later checks.
        List<String> woTimestampGroups = new ArrayList<String>();
        woTimestampGroups.add(WORK_ORDER_METER_CHANGE);
        woTimestampGroups.add(WORK_ORDER_SERVIS_CHANGE);
        woTimestampGroups.add(WORK_ORDER_VERIFICATION);
        woTimestampGroups.add(WORK_ORDER_INSPECTION);
        woTimestampGroups.add(WORK_ORDER_NOTIFICATION);
        woTimestampGroups.add(WORK_ORDER);
        woTimestampGroups.add(WORK_ORDER_ACTIVATE_SERVICE);
        woTimestampGroups.add(WORK_ORDER_FIELD_SERVICE);
        woTimestampGroups.add(WORK_ORDER_AMM_INCIDENT);
        woTimestampGroups.add(WORK_ORDER_INITIATE_METER);
        return woTimestampGroups;
    }
}
