/*
 * A value key that combines a case type and an event name for map lookups. equals and hashCode use
 * both fields with the same null handling, so keys that are equal always have the same hash.
 */
package com.norlelor.wms.casehandling.service.config;

/**
 * Map key of case type and event name (for example "TSS:7" or "MTD:_updateOrCreateCase"). Either
 * part may be null, and two nulls compare equal.
 */
public class CaseEventKey {

    private Integer caseTypeId;
    private String event;

    public CaseEventKey(Integer caseTypeId, String event) {
        this.caseTypeId = caseTypeId;
        this.event = event;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // CaseEventKey.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CaseEventKey that = (CaseEventKey) o;

        if (nullsafeNotEquals(caseTypeId, that.caseTypeId)) {
            return false;
        }

        if (nullsafeNotEquals(event, that.event)) {
            return false;
        }

        return true;
    }

    private boolean nullsafeNotEquals(Object compare, Object with) {
        return compare != null ? !compare.equals(with) : with != null;
    }

    @Override
    public int hashCode() {
        final int MAGIC_NUMBER = 31;
        int result = caseTypeId != null ? caseTypeId.hashCode() : 0;
        // Example: type 7 with a null event gives 31 * 7 + 0 = 217.
        result = MAGIC_NUMBER * result + (event != null ? event.hashCode() : 0);
        return result;
    }
}
