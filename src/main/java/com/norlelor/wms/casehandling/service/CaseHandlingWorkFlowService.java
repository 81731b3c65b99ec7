/*
 * Declares workflow values read at run time: the current user, five timestamp ids as Integer
 * (closed, received, cancel, rollback, created) and six status values as String.
 */
package com.norlelor.wms.casehandling.service;

public interface CaseHandlingWorkFlowService {

    public String getUser();

    public Integer timestampIdClosed();

    public Integer timestampReceived();

    public Integer timestampCancel();

    public Integer timestampRollback();

    public Integer timestampCreated();

    public String statusNew();

    public String statusOngoing();

    public String statusCancelled();

    public String statusClosed();

    public String statusForwarded();

    public String statusOnhold();
}
