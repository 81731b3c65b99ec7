/*
 * Forwards relation searches and relation creation to InnerCaseHandlingService, fetched through
 * the Provider on each call; nothing is checked or changed on the way.
 */
package com.norlelor.wms.casehandling.service.impl;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.service.CaseHandlingRelationService;
import com.norlelor.wms.casehandling.service.inner.InnerCaseHandlingService;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Provider;

public class CaseHandlingRelationServiceImpl implements CaseHandlingRelationService {

	@Inject
	private Provider<InnerCaseHandlingService> innerCaseHandlingService;

	public CaseHandlingRelationServiceImpl() {

	}

	@Override
	public Collection<CaseTimestampRelationData> searchCaseTimestampRelations(CaseTimestampRelationData data) {
		return innerCaseHandlingService.get().searchCaseTimestampRelations(data);
	}

	@Override
	public CaseTimestampRelationData createCaseTimestampRelation(CaseTimestampRelationData ctrData,
			ErrandInfo subErrandInfo,
			TimestampInfo createdOnErrandTimestamp) {
		// ctrData, the sub-errand and the timestamp it was created on pass unchanged; the relation
		// returned is whatever the inner service returns.
		return innerCaseHandlingService.get().createCaseTimestampRelation(ctrData, subErrandInfo,
				createdOnErrandTimestamp);
	}

}
