/*
 * Map key wrapping one case type id for the timestamp connection cache in CaseConfigHandler. Ids
 * are compared by value with two nulls equal, and the hash is the id itself or 0 for null.
 */
package com.norlelor.wms.casehandling.service.config;

public class CaseTypeKey {
    private Integer caseTypeId;

    public CaseTypeKey(Integer caseTypeId) {
        this.caseTypeId = caseTypeId;
    }

    public Integer getCaseTypeId() {
        return caseTypeId;
    }

    @Override
    public boolean equals(Object o) {
        if  (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        CaseTypeKey that = (CaseTypeKey) o;

        if (caseTypeId != null ? !caseTypeId.equals(that.caseTypeId) : that.caseTypeId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return caseTypeId != null ? caseTypeId : 0;
    }
}
