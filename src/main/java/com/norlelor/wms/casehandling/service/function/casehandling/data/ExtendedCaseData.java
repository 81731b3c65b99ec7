package com.norlelor.wms.casehandling.service.function.casehandling.data;

public interface ExtendedCaseData extends SimpleCaseData
{
  /**
   * What this returns for an unset timestampId is up to implementations. checkLatestTimestampSet
   * tests presence.
   */
  public TimestampData getLatestTimestamp(String timestampId);

  /**
   * Checks if an timestamp is set on a case
   * 
   * @param timestampId
   * @return true if existing and false if not existing
   */
  public boolean checkLatestTimestampSet(String timestampId);
}
