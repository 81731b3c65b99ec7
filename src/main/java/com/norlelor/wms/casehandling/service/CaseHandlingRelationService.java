/*
 * Declares relations between case timestamps: a search that takes a CaseTimestampRelationData as
 * criteria, and creation of a relation for a case with an initiating timestamp, for which
 * CreateRelationWithMainErrandFunction passes null.
 */
package com.norlelor.wms.casehandling.service;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;

import java.util.Collection;

public interface CaseHandlingRelationService {

    Collection<CaseTimestampRelationData> searchCaseTimestampRelations(CaseTimestampRelationData relationData);

    CaseTimestampRelationData createCaseTimestampRelation(CaseTimestampRelationData ctrData, ErrandInfo caseData,
            TimestampInfo initiatingTimestamp);

}
