/*
 * A mutable, serializable bean that carries a timestamp document's metadata. Every accessor only
 * reads or stores a field, with no checks or defaults. The linked TimestampInfo and the created
 * Date are held by reference, so changes made through those objects show here too. The identifiers
 * start as null until set, including the document id, which the class comment ties to writing the
 * row.
 */
package com.norlelor.wms.casehandling.model;

import com.norlelor.wms.casehandling.model.config.TimestampInfo;

import java.io.Serializable;
import java.util.Date;

/**
 * Metadata of a document linked to a case timestamp. The file itself is read separately by its
 * file id.
 */
public class ErrandTimestampDocument implements Serializable {

    private TimestampInfo timestampInfo;
    private Long documentId;
    private Long fileId;
    private Long caseId;
    private String mimeType;
    private String documentName;
    private String userName;
    /**
     * java.util.Date is mutable. The setter keeps the caller's instance, so changing it afterwards
     * changes this document's date too.
     */
    private Date createdDate;
    private String storage;

    public TimestampInfo getTimestampInfo() {
        return timestampInfo;
    }

    public void setTimestampInfo(TimestampInfo timestampInfo) {
        this.timestampInfo = timestampInfo;
    }

    /**
     * Null until the document row is written.
     */
    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public Long getCaseId() {
        return caseId;
    }

    public void setCaseId(Long caseId) {
        this.caseId = caseId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getStorage() {
        return storage;
    }
}
