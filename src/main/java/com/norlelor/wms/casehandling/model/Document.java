/*
 * A plain serializable bean with no logic. Each setter stores its value as given, so
 * documentLength is not derived from documentData, and the byte array is held by reference, not
 * copied.
 */
package com.norlelor.wms.casehandling.model;

import java.io.Serializable;

/**
 * A stored file: its filestore id, its length and its bytes.
 */
public class Document implements Serializable {

    private Long id;
    private int documentLength;
    private byte[] documentData;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getDocumentLength() {
        return documentLength;
    }

    public void setDocumentLength(int documentLength) {
        this.documentLength = documentLength;
    }

    public byte[] getDocumentData() {
        return documentData;
    }

    public void setDocumentData(byte[] documentData) {
        this.documentData = documentData;
    }
}
