/*
 * Extends the timestamp relation data with one extra field, a timestamp type id, and inherits
 * every other field, accessor and toString unchanged.
 */
package com.norlelor.wms.casehandling.model.config;

public class CaseTypeRelationData extends CaseTimestampRelationData
{
  private Integer createdOnTimestampTypeId;
  
  public Integer getCreatedOnTimestampTypeId()
  {
    return createdOnTimestampTypeId;
  }

  public void setCreatedOnTimestampTypeId(Integer createdOnTimestampTypeId)
  {
    this.createdOnTimestampTypeId = createdOnTimestampTypeId;
  }
}
