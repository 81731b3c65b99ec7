package com.norlelor.wms.casehandling.service.function.casehandling.data;

/**
 * Both timestamp ids are optional. With neither set, the document stays on the case only.
 */
public interface TimestampDocumentData extends DocumentData
{
  // Optional. If set, try to attach document to this timestamp (if it exists)
  public String getCaseTimestampId();

  // Optional. If set, try to attach document to this timestamp (if it already
  // is attached to case).
  // If it exists on case, but not on a timestamp, then ignore document
  //(may still be attached to case, but not timestamp).
  // If it is not attached to the case, then it will be attachned
  // (as the combination of CaseId, FullPath etc. will be unique)
  public String getNewCaseTimestampId();

  public void setCaseTimestampId(String caseTimestampId);

  public void setNewCaseTimestampId(String newCaseTimestampId);

}
