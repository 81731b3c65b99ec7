/*
 * Document content for a case with its metadata: raw bytes, size, content type, link name,
 * document id and an optional storage name.
 */
package com.norlelor.wms.casehandling.service.function.casehandling.data;

public interface DocumentData
{
  public String getCaseId();

  public byte[] getDocumentBytes();

  public int getDocumentSize();

  // Optional. NULL => default
  public String getStorage();

  public void setStorage(String storage);

  public String getContentType();

  public String getLinkName();

  public void setDocumentId(String documentId);

  public String getDocumentId();
}
