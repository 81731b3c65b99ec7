/*
 * Holds the read options a case fetch consults: load the case documents, load the timestamp list,
 * and allow a cached copy.
 */
package com.norlelor.wms.casehandling.service.function.casehandling.data;

import java.io.Serializable;

/**
 * Abstract because setGetAll and setGetNone are left to subclasses; all three flags start true, so
 * a fresh filter asks for everything and permits caching.
 */
public abstract class BaseGetCaseFilter implements GetCaseFilter, Serializable
{
  protected boolean getCaseDocuments = true;
  protected boolean getTimestampList = true;
  protected boolean allowCache = true;
  
  public boolean doGetCaseDocuments()
  {
    return this.getCaseDocuments;
  }
  
  public void setGetCaseDocuments(boolean getCaseDocuments)
  {
    this.getCaseDocuments = getCaseDocuments;
  }

  public boolean doGetTimestampList()
  {
    return this.getTimestampList;
  }
  
  public void setGetTimestampList(boolean getTimestampList)
  {
    this.getTimestampList = getTimestampList;
  }

  public boolean allowCache()
  {
    return this.allowCache;
  }
  
  public void setAllowCache(boolean allowCache)
  {
    this.allowCache = allowCache;
  }
}
