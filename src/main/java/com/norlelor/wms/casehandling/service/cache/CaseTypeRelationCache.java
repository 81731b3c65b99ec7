/*
 * Looks up the configured relation between two case types. initObject loads each relation from
 * RelationalCaseHandlingPersistence and indexes it by a CaseTypeRelationKey built from both case
 * type ids, the created-on timestamp type id and the relation type. getCaseTypeRelation builds the
 * same kind of key from a case timestamp relation and an optional timestamp, and returns the
 * match. Hash lookups depend on CaseTypeRelationKey's equals and hashCode.
 */
package com.norlelor.wms.casehandling.service.cache;

import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData;
import com.norlelor.wms.casehandling.model.config.CaseTypeRelationData;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.service.config.CaseTypeRelationKey;
import com.norlelor.wms.casehandling.service.dao.inner.sql.RelationalCaseHandlingPersistence;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CaseTypeRelationCache implements AutoReloading {

    @Inject
    private RelationalCaseHandlingPersistence caseHandlingPersistence;

    /**
     * Outer and inner maps use the same key, so each inner map holds one relation, and a lookup
     * reads the outer map and then the inner one with that key.
     */
    private ConcurrentMap<CaseTypeRelationKey, ConcurrentMap<CaseTypeRelationKey, CaseTypeRelationData>> concurrentCache;

    public void initObject() {
        reLoadCache();
    }

    private void reLoadCache() {
        ConcurrentMap<CaseTypeRelationKey, ConcurrentMap<CaseTypeRelationKey, CaseTypeRelationData>> result = new ConcurrentHashMap<CaseTypeRelationKey, ConcurrentMap<CaseTypeRelationKey, CaseTypeRelationData>>();

        Collection<CaseTypeRelationData> relations = caseHandlingPersistence.getCaseTypeRelations();
        for (CaseTypeRelationData relation : relations) {

            CaseTypeRelationKey caseTypeRelationKey = getCaseTypeRelationKey(relation);
            ConcurrentMap<CaseTypeRelationKey, CaseTypeRelationData> relationsMap = result.get(caseTypeRelationKey);
            if (relationsMap == null) {
                relationsMap = new ConcurrentHashMap<CaseTypeRelationKey, CaseTypeRelationData>();
                result.put(caseTypeRelationKey, relationsMap);
            }

            // A later relation with an equal key replaces the earlier one.
            relationsMap.put(caseTypeRelationKey, relation);
        }

        // Assigned only after the whole map is built. Before initObject runs, the field is null
        // and lookups throw NullPointerException.
        concurrentCache = result;
    }

    private CaseTypeRelationKey getCaseTypeRelationKey(CaseTypeRelationData relation) {

        CaseTypeRelationKey caseTypeRelationKey = new CaseTypeRelationKey();
        caseTypeRelationKey.setCaseTypeId1(relation.getCaseTypeId1());
        caseTypeRelationKey.setCaseTypeId2(relation.getCaseTypeId2());
        caseTypeRelationKey.setCreatedOnTimestampTypeId(relation.getCreatedOnTimestampTypeId());
        caseTypeRelationKey.setRelationType(relation.getRelationType());

        return caseTypeRelationKey;
    }

    public CaseTypeRelationData getCaseTypeRelation(CaseTimestampRelationData relationData,
            TimestampInfo createdOnTimestamp) {

        CaseTypeRelationKey caseTypeRelationKey = getCaseTypeRelationKey(relationData, createdOnTimestamp);
        Map<CaseTypeRelationKey, CaseTypeRelationData> relationMap = concurrentCache.get(caseTypeRelationKey);
        if (relationMap == null) {
            // No relation for this key gives null.
            return null;
        } else {
            return relationMap.get(caseTypeRelationKey);
        }
    }

    private CaseTypeRelationKey getCaseTypeRelationKey(CaseTimestampRelationData relationData,
            TimestampInfo createdOnTimestamp) {

        CaseTypeRelationKey caseTypeRelationKey = new CaseTypeRelationKey();
        caseTypeRelationKey.setCaseTypeId1(relationData.getCaseTypeId1());
        caseTypeRelationKey.setCaseTypeId2(relationData.getCaseTypeId2());
        // Example: a null createdOnTimestamp, or one without a timestamp id, with case types 5 and
        // 7 and relation MAIN_CASE gives key (5, 7, 1, MAIN_CASE). It matches only a relation
        // stored with created-on timestamp type id 1.
        if (createdOnTimestamp != null && createdOnTimestamp.getTimestampId() != null) {
            caseTypeRelationKey.setCreatedOnTimestampTypeId(createdOnTimestamp.getTimestampId());
        } else {
            caseTypeRelationKey.setCreatedOnTimestampTypeId(1);
        }
        caseTypeRelationKey.setRelationType(relationData.getRelationType());

        return caseTypeRelationKey;
    }
}
