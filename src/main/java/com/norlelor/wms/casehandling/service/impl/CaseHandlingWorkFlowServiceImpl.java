package com.norlelor.wms.casehandling.service.impl;

import com.norlelor.wms.casehandling.service.CaseHandlingWorkFlowService;
import com.norlelor.wms.casehandling.spi.context.UserProfile;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 *  Class with methods used by the WorkFlowEngine when interacting with CaseHandling
 */
@Singleton
public class CaseHandlingWorkFlowServiceImpl implements CaseHandlingWorkFlowService {
	
	/** Constants for timestamp-ids */
	private static final int TS_CREATED		= 25;
	private static final int TS_CLOSED		= 25;
	/**
	 * The workflow engine gets timestamp ids only through these getters, so changing a constant
	 * changes which timestamp it records.
	 */
	private static final int TS_RECIEVED	= 123;
	private static final int TS_CANCELLED   = 124;
	private static final int TS_ROLLBACK	= 215;
	
	@Inject
	private UserProfile userProfile;
	
	@Override
	public String getUser() {
		// The user is read from the injected profile on every call.
		return userProfile.getUserSignature();
	}
	
	@Override
	/** Get timestamp for close caste*/
	public Integer timestampIdClosed(){ return TS_CLOSED; }
	
	/** Get timestamp for receive case*/
	@Override
	public Integer timestampReceived(){ return TS_RECIEVED; }

	/** Get timestamp for cancel case */
	@Override
	public Integer timestampCancel(){ return TS_CANCELLED; }
		
	/** Get timestamp for rollback*/
	@Override
	public Integer timestampRollback(){ return TS_ROLLBACK; }
	
	@Override
	/** Get timestamp for created case */
	public Integer timestampCreated(){ return TS_CREATED; }

	// Get status of caseHeader
	@Override
	public String statusNew(){ return ""; }
	/**
	 * Statuses are returned as strings, so callers must compare them as text, not as numbers.
	 */
	@Override
	public String statusOngoing(){ return "1"; }
	@Override
	public String statusCancelled(){ return "2"; }
	@Override
	public String statusClosed(){ return "3"; }
	@Override
	public String statusForwarded(){ return "4"; }
	@Override
	public String statusOnhold(){ return "5"; }
}
