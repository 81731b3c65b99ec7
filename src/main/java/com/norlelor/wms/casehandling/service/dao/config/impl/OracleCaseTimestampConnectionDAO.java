/*
 * Implements CaseTimestampConnectionDAO with no storage: every method that returns a value returns
 * null, and removeCaseTimestampConnection does nothing. CaseConfigHandlingDAOImpl.syncTimestamps
 * checks for this class with instanceof and returns before deleting anything when it is the
 * injected DAO.
 */
package com.norlelor.wms.casehandling.service.dao.config.impl;

import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.service.dao.config.CaseTimestampConnectionDAO;

import java.util.Collection;
import java.util.List;

/**
 * Holds no fields, so each instance behaves the same regardless of configuration.
 */
public class OracleCaseTimestampConnectionDAO implements CaseTimestampConnectionDAO {
  @Override
  public CaseTimestampConnectionData createCaseTimestampConnection(CaseTimestampConnectionData data) {
    return null;
  }

  @Override
  public CaseTimestampConnectionData updateCaseTimestampConnection(CaseTimestampConnectionData data) {
    return null;
  }

  @Override
  public CaseTimestampConnectionData findCaseTimestampConnectionByPrimaryKey(String key) {
    return null;
  }

  @Override
  public List<CaseTimestampConnectionData> findCaseTimestampConnectionsByData(CaseTimestampConnectionData data) {
    return null;
  }

  @Override
  public void removeCaseTimestampConnection(CaseTimestampConnectionData data) {

  }

  @Override
  public Collection<String> getCaseTypesWithTemplate(String templateId) {
    return null;
  }
}
