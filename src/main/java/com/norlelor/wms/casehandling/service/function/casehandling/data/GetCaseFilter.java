/*
 * Read options for a case fetch, each with a getter and setter, plus the argumentless setGetAll
 * and setGetNone.
 */
package com.norlelor.wms.casehandling.service.function.casehandling.data;

public interface GetCaseFilter
{
  // Retreives all CaseDocuments with this case
  public boolean doGetCaseDocuments();
  public void setGetCaseDocuments(boolean attach);

  public boolean doGetTimestampList();
  public void setGetTimestampList(boolean attach);
  
  public boolean allowCache();
  public void setAllowCache(boolean allowCache);
  
  public void setGetAll();
  public void setGetNone();
}
