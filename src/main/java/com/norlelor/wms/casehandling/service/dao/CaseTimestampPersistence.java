/*
 * Contract for an errand's timestamps and the documents attached to them, generic over the errand
 * subtype T. Timestamps are listed per errand or by a SearchTimestamp, and they can be created,
 * updated or set; getTimestampIdFromSequence hands out Long ids. Documents are addressed through
 * ErrandTimestampDocument: listed per errand, read back as Document, saved from a byte array with
 * a long result, and deleted.
 */
package com.norlelor.wms.casehandling.service.dao;

import com.norlelor.wms.casehandling.ErrandTimestampDocumentList;
import com.norlelor.wms.casehandling.model.Document;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampDocument;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.config.search.SearchTimestamp;

import java.util.List;

public interface CaseTimestampPersistence<T extends ErrandInfo> {

  List<TimestampInfo> getTimestampList(T parent);

  List<TimestampInfo> searchTimestamps(SearchTimestamp parent);

  void setTimestamp(T errand, TimestampInfo timestamp);

  TimestampInfo createTimestamp(T errand, TimestampInfo timestamp);

  TimestampInfo updateTimestamp(T errand, TimestampInfo timestamp);

  Long getTimestampIdFromSequence();

  ErrandTimestampDocumentList getTimestampDocuments(T errand);

  Document getDocumentData(ErrandTimestampDocument document);

  /**
   * Content arrives as a raw byte array, separate from the document's metadata object.
   */
  public long saveDocumentToTimestamp(final ErrandTimestampDocument eeDocument,
                                      final byte[] dataContainer);

  public void deleteTimestampDocument(final ErrandTimestampDocument eeDocument);

  boolean timestampExists(Integer timestampId);
}
