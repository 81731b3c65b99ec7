package com.norlelor.wms.casehandling.model.config;

import java.io.Serializable;

public class CaseTypeTimestampMappingData implements Serializable
{
  /**
   * The ids are held as strings and start as empty strings rather than null. A setter can still
   * store null.
   */
  private String caseTypeId = "";
  private String timestampId = "";
  private String woCaseType = "";

  /**
   * @return Returns the timestampId.
   */
  public String getTimestampId()
  {
    return timestampId;
  }

  /**
   * @param timestampId The timestampId to set.
   */
  public void setTimestampId(String timestampId)
  {
    this.timestampId = timestampId;
  }

  public String getWoCaseType()
  {
    return woCaseType;
  }

  public void setWoCaseType(String woCaseType)
  {
    this.woCaseType = woCaseType;
  }


  /**
   * @return Returns the caseTypeId.
   */
  public String getCaseTypeId()
  {
    return caseTypeId;
  }

  /**
   * @param caseTypeId The caseTypeId to set.
   */
  public void setCaseTypeId(String caseTypeId)
  {
    this.caseTypeId = caseTypeId;
  }
}
