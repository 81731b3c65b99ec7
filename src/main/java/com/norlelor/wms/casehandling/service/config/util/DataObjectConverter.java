/*
 * Builds a TimestampInfo view object from a stored timestamp connection. getTimestampData takes a
 * fresh object from the injected TimestampDataFactory and copies the ids and order. It then looks
 * up display names in the timestamp and timestamp group name caches, turns "1" flag strings into
 * booleans, and finally calls resetChangeDetection.
 */
package com.norlelor.wms.casehandling.service.config.util;

import com.norlelor.wms.casehandling.cache.CacheUtil;
import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.service.cache.TimestampGroupNameCache;
import com.norlelor.wms.casehandling.service.cache.TimestampNameCache;
import com.norlelor.wms.casehandling.util.StringUtil;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DataObjectConverter {

    @Inject
    private TimestampDataFactory factory;

    public TimestampInfo getTimestampData(CaseTimestampConnectionData in) {
        TimestampInfo out = factory.getTimestampData(null);

        // The stub id is built by joining text, so timestamp id 42 gives "-142" and the id -142. A
        // null timestamp id gives "-1null", which Long.parseLong rejects with
        // NumberFormatException.
        out.setId(createUniqueId(in.getTimestampId()));
        out.setCaseId(in.getCaseId());
        out.setCleared(false);
        out.setSequence(0);

        out.setTimestampId(in.getTimestampId());
        out.setTimestampOrder(in.getTimestampOrder());
        out.setHeader(CacheUtil.getName(TimestampNameCache.class, in.getTimestampId()));
        out.setGroupId(in.getCaseTimestampGroupId());

        // The group name is looked up only when a group id is present; otherwise it keeps its
        // initial value.
        if (!StringUtil.isBlank(out.getGroupId())) {
            out.setGroupName(CacheUtil.getName(TimestampGroupNameCache.class, out.getGroupId()));
        }

        // Only the exact string "1" switches a flag on; "0", "true" or null leave it at the value
        // the new object starts with.
        if ("1".equals(in.getEnableBusinessLogic())) {
            out.setEnabledBusinessLogic(true);
        }
        if ("1".equals(in.getEnableClear())) {
            out.setEnableClear(true);
        }
        if ("1".equals(in.getEnableGui())) {
            out.setEnabledGui(true);
        }
        if ("1".equals(in.getEnableSignatureChange())) {
            out.setEnableSignatureChange(true);
        }
        if ("1".equals(in.getTimestampHidden())) {
            out.setTimestampHidden(true);
        }

        out.setDependentTimestamp(in.getDependentTimestamp());
        out.setProhibitedDependentTimestamps(in.getProhibitedDependentTimestamp());

        out.setRunOperationsInNewtransation("1".equals(in.getRunOperationsInNewtransation()));
        out.setUpdateTimestampInNewTransaction("1".equals(in.getUpdateTimestampInNewTx()));

        out.resetChangeDetection();

        return out;
    }

    private Long createUniqueId(Integer timestampId) {
        // this is a unique stub id, will not clash with auto generated db ids
        return Long.parseLong("-1" + timestampId);
    }

}
