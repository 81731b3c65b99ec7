/*
 * Relation between two cases, held as two case ids plus a relation type id; the type id is
 * read-only through this interface.
 */
package com.norlelor.wms.casehandling.service.function.casehandling.data;

public interface CaseTimestampRelationData
{
  public String getCaseTimestampRelationId();
  public void setCaseTimestampRelationId(String caseTimestampRelationId);
  public String getCaseId1();
  public void setCaseId1(String caseId1);
  public String getCaseId2();
  public void setCaseId2(String caseId2);
  public String getCaseRelationTypeId();
}
