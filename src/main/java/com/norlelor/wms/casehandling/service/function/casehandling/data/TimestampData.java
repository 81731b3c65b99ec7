/*
 * One timestamp on a case: its own case-timestamp id, the owning case id, the timestamp type id,
 * sequence, date, signature, header and comment, with flags for hiding, business logic, GUI use,
 * signature change, clearing and cleared state. Timestamps can be grouped by group id and name,
 * nested under a parent case-timestamp id, and list the timestamps they depend on or prohibit.
 * Further flags say whether operations are ignored or run in a new transaction, and whether the
 * update itself uses one.
 */
package com.norlelor.wms.casehandling.service.function.casehandling.data;

import java.util.Date;
import java.util.List;

public interface TimestampData
{
  public String getCaseTimestampId();

  public String getCaseId();

  public void setCaseId(String caseId);

  public String getTimestampId();

  public void setTimestampId(String timestampId);

  public int getSequence();

  public void setSequence(int sequence);

  public void setCaseTimestampId(String caseTimestampId);

  public void setTimestampDate(Date timestampDate);

  public Date getTimestampDate();

  public void setTimestampSignature(String timestampSignature);

  public String getTimestampSignature();

  public boolean isHidden();

  public void setHidden(boolean hidden);

  public boolean isEnabledBusinessLogic();

  public void setEnabledBusinessLogic(boolean enabledBusinessLogic);

  public boolean isEnabledGUI();

  public void setEnabledGUI(boolean enabledGUI);

  public boolean isEnabledSignatureChange();

  public void setEnabledSignatureChange(boolean enabledSignatureChange);

  public boolean isEnabledClearTimestamp();

  public void setEnabledClearTimestamp(boolean enabledClearTimestamp);

  public boolean isCleared();

  public void setCleared(boolean cleared);

  /**
   * Dependent timestamps come as an array here; the id and name forms below are single strings
   * with no setter of their own.
   */
  public String[] getDependentTimestamps();

  public void setDependentTimestamps(String[] dependentTimestamps);

  public String getDependentTimestampIds();

  public String getDependentTimestampNames();
  
  /**
   * Raw List, so the element type is not fixed by this interface and callers must cast.
   */
  public List getDocumentInfoList();

  public void setIgnoreOperations(boolean ignoreOperations);
  
  public void setDocumentInfoList(List docStubInfos);

  public String getHeader();

  public void setHeader(String header);

  public String getGroupId();

  public void setGroupId(String groupId);

  public String getGroupName();
  
  public void setGroupName(String groupName);

  public String getParentCaseTimestampId();
  
  public void setParentCaseTimestampId(String parentCaseTimestampId);

  public boolean ignoreOperations();

  public String getComment();

  public void setComment(String comment);
  
  public void setSortOrder(int sortOrder);
  
  public int getSortOrder();
  
  public boolean isRunOperationsInNewtransation();
  
  public void setRunOperationsInNewtransation(boolean setRunOperationsInNewTransaction);
  
  public String[] getProhibitedDependentTimestamps();
  
  public void setProhibitedDependentTimestamps(String[] prohibitedDependentTimestamps);
  
  /**
   * Compares with another timestamp on its base data; which fields count is left to
   * implementations.
   */
  public boolean baseDataEquals(TimestampData o);
  
  public boolean updateTimestampInNewTransaction();
  
  public void setUpdateTimestampInNewTransaction(boolean updateTimestampInNewTransaction);
  
  /**
   * Has no setter here, unlike getSortOrder.
   */
  public int getOverriddenSortOrder();
}
