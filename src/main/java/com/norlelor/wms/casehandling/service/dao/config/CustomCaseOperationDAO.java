/*
 * Supplies CaseOperationData lists and exposes application and user as String properties with
 * setters and getters.
 */
package com.norlelor.wms.casehandling.service.dao.config;

import com.norlelor.wms.casehandling.model.config.CaseOperationData;

import java.util.List;

public interface CustomCaseOperationDAO {

  List<CaseOperationData> getCaseOperations();

  void setApplication(String application);

  void setUser(String user);

  String getApplication();

  String getUser();

}
