/*
 * Reads, saves and deletes documents on case timestamps through CaseTimestampPersistence. Saving
 * first makes sure the target timestamp exists: if it is not yet persisted, it is created on its
 * errand through InnerCaseHandlingService and then in persistence, and only after that is the
 * document stored.
 */
package com.norlelor.wms.casehandling.service.impl;

import com.norlelor.wms.casehandling.ErrandTimestampDocumentList;
import com.norlelor.wms.casehandling.model.Document;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampDocument;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.service.CaseHandlingTimestampDocumentService;
import com.norlelor.wms.casehandling.service.dao.CaseTimestampPersistence;
import com.norlelor.wms.casehandling.service.inner.InnerCaseHandlingService;
import com.norlelor.wms.casehandling.util.TimestampUtil;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CaseHandlingTimestampDocumentServiceImpl<T extends ErrandInfo> implements CaseHandlingTimestampDocumentService<T> {
  
  @Inject
  private  CaseTimestampPersistence<T> persistence;
  
  @Inject
  private InnerCaseHandlingService innerCaseHandlingService;
  
  public CaseHandlingTimestampDocumentServiceImpl()
  {
    
  }
  
  @Override
  public ErrandTimestampDocumentList getTimestampDocuments(T errandInfo) {
    return persistence.getTimestampDocuments(errandInfo);
  }
  
  @Override
  public Document getDocumentData(ErrandTimestampDocument errandTimestampDocument) {
      return persistence.getDocumentData(errandTimestampDocument);
  }
    
  @Override
  public long saveDocumentToTimestamp(ErrandTimestampDocument newDocument, byte[] documentData) {
    // The timestamp must exist before a document can be attached to it
    if (newDocument.getTimestampInfo() != null && newDocument.getTimestampInfo() instanceof TimestampInfo) {
      // Only a TimestampInfo reaches this check; any other timestamp type, or none, goes straight
      // to saving, and the errand is loaded by the timestamp's own case id.
      ErrandInfo errandInfo = innerCaseHandlingService.getErrand(newDocument.getTimestampInfo().getCaseId());
      boolean isPersisted = TimestampUtil.isTimestampPersisted(newDocument.getTimestampInfo(), false);
      if(!isPersisted) {
        // The errand's timestamp list is refreshed from the inner service before the new timestamp
        // is created on it.
        errandInfo.setErrandTimestampList(innerCaseHandlingService.getTimestampList(errandInfo));
        innerCaseHandlingService.createTimestamp(errandInfo, newDocument.getTimestampInfo());
        // Created in persistence after the inner service; the unchecked cast to T assumes the
        // loaded errand is of this service's type.
        persistence.createTimestamp((T) errandInfo, newDocument.getTimestampInfo());
      }
    }

    // Returns the long the persistence layer yields for the saved document.
    return persistence.saveDocumentToTimestamp(newDocument, documentData);
  }

  @Override
  public void deleteTimestampDocument(ErrandTimestampDocument existingDocument) {
    persistence.deleteTimestampDocument(existingDocument);    
  }
}
