/*
 * Describes a timestamp definition for a cache, with its id, name, description and kind. The cache
 * id is the numeric id as text.
 */
package com.norlelor.wms.casehandling.model;

import com.norlelor.wms.casehandling.cache.CacheItem;

public class TimestampTypeInfo implements CacheItem {

  private Integer timestampId;
  private String timestampName;
  private String timestampDesc;
  private TimestampType timestampType;

  @Override
  public String getId() {
    // String.valueOf turns an unset id into the text "null" instead of throwing. For example, id
    // 12 gives "12" and no id gives "null".
    return String.valueOf(timestampId);
  }

  @Override
  public String getName() {
    return timestampName;
  }

  public Integer getTimestampId() {
    return timestampId;
  }

  public void setTimestampId(Integer timestampId) {
    this.timestampId = timestampId;
  }

  public String getTimestampName() {
    return timestampName;
  }

  public void setTimestampName(String timestampName) {
    this.timestampName = timestampName;
  }

  public String getTimestampDesc() {
    return timestampDesc;
  }

  public void setTimestampDesc(String timestampDesc) {
    this.timestampDesc = timestampDesc;
  }

  public TimestampType getTimestampType() {
    return timestampType;
  }

  public void setTimestampType(TimestampType timestampType) {
    this.timestampType = timestampType;
  }
}
