package com.norlelor.wms.casehandling.service.function.casehandling.data;

import java.util.Map;

public interface SimpleCaseData
{
  public void setBaseCaseData(SimpleCaseData baseCaseData);

  public void setStatus(String status);

  public String getStatus();

  public String getCaseId();

  public String getCaseTypeId();

  public void setCaseId(String caseId);

  public boolean hasChanged();

  // Returns list of changed fields (or null). Note: change tracking must be enabled of this to work.
  public Map getChangedFields();

  // Enables change tracking (initiated with empty list of chenges)
  public void trackChangedFields();

  public boolean trackingEnabled();

  public SimpleCaseData getRelatedCase(String caseRelationTypeId);

  public void addRelatedCase(SimpleCaseData relatedCase);

  public void clearRelatedCases();

  /**
   * Takes an int, while getCaseTypeId returns a String.
   */
  public boolean isCaseType(int caseTypeId);

  /**
   * Records which filter the case was read with, so later code can tell what was loaded.
   */
  public void setReadByFilter(GetCaseFilter filter);

  public GetCaseFilter getReadByFilter();
  
  public void setExternalUser(String externalUser);
  
  public String getExternalUser();
}
