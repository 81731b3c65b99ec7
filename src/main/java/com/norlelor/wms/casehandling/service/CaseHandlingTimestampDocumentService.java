/*
 * Declares document storage on errand timestamps for a case of type T. It lists a case's
 * documents, fetches one document's data, saves raw bytes against a timestamp document and returns
 * a long, and deletes a timestamp document.
 */
package com.norlelor.wms.casehandling.service;

import com.norlelor.wms.casehandling.ErrandTimestampDocumentList;
import com.norlelor.wms.casehandling.model.Document;
import com.norlelor.wms.casehandling.model.ErrandTimestampDocument;

public interface CaseHandlingTimestampDocumentService<T> {

    public ErrandTimestampDocumentList getTimestampDocuments(T outerCase);

    public Document getDocumentData(ErrandTimestampDocument timestampDocument);

    public long saveDocumentToTimestamp(ErrandTimestampDocument errandTimestampDocument, byte[] data);
    
    public void deleteTimestampDocument(ErrandTimestampDocument errandTimestampDocument);
    
}
