/*
 * When an errand has a parent other than itself, records a MAIN_CASE relation through the
 * inherited relation service. The parent is case 1 and the errand is case 2, each with its case
 * type id, and there is no created-on case timestamp.
 */
package com.norlelor.wms.casehandling.operations.relations;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData;
import com.norlelor.wms.casehandling.service.function.BaseExtendedCaseHandlingFunction;

public class CreateRelationWithMainErrandFunction extends BaseExtendedCaseHandlingFunction {

    @Override
    public void process(ErrandInfo caseData, ErrandTimestampInfo initiatedByTimestamp) {

        // A null parent id, or a parent id equal to the errand's own id, creates nothing, so no
        // errand is related to itself.
        if (caseData.getParentId() != null && !caseData.getId().equals(caseData.getParentId())) {
            CaseTimestampRelationData ctrData = new CaseTimestampRelationData();
            ctrData.setCaseId1(caseData.getParentId());
            ctrData.setCaseId2(caseData.getId());
            ctrData.setCreatedOnCaseTimestamp(null);
            ctrData.setRelationType(CaseTimestampRelationData.RelationType.MAIN_CASE);
            ctrData.setCaseTypeId1(caseData.getParentTypeId());
            ctrData.setCaseTypeId2(caseData.getErrandTypeId());

            caseHandlingRelationService.createCaseTimestampRelation(ctrData, caseData, null);
        }

    }

}
