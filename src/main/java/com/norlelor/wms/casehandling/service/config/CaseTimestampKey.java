/*
 * Map key pairing a case type id with a timestamp id for the per-timestamp operation caches.
 * equals compares ids by value and treats two nulls as equal, and hashCode uses 0 for null, so
 * keys built from separate Integer objects with the same values match.
 */
package com.norlelor.wms.casehandling.service.config;

public class CaseTimestampKey {

    private Integer caseTypeId;
    private Integer timestampId;

    public CaseTimestampKey(Integer caseTypeId, Integer timestampId) {
        this.caseTypeId = caseTypeId;
        this.timestampId = timestampId;
    }

    public Integer getCaseTypeId() {
        return caseTypeId;
    }

    public Integer getTimestampId() {
        return timestampId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CaseTimestampKey that = (CaseTimestampKey) o;

        if (nullsafeNotEquals(caseTypeId, that.caseTypeId)) {
            return false;
        }

        if (nullsafeNotEquals(timestampId, that.timestampId)) {
            return false;
        }

        return true;
    }

    private boolean nullsafeNotEquals(Integer compare, Integer with) {
        // True when the values differ; a null on one side only counts as different, and nulls on
        // both sides count as equal.
        return compare != null ? !compare.equals(with) : with != null;
    }

    @Override
    public int hashCode() {
        final int MAGIC_NUMBER = 31;
        int result = caseTypeId != null ? caseTypeId.hashCode() : 0;
        // E.g. case type 2 and timestamp 3 hash to 31*2+3 = 65.
        result = MAGIC_NUMBER * result + (timestampId != null ? timestampId.hashCode() : 0);
        return result;
    }
}
