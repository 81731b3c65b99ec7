/*
 * Key that CaseConfigHandler uses to merge case-type and template operations. Two keys are equal
 * only when run order, sub run order and operation id all match, so pieces split from one template
 * operation share id and run order but stay distinct through their sub order.
 */
package com.norlelor.wms.casehandling.service.config;

public class CaseOperationKey {

    private int sortOrder;
    private int subSortOrder;
    private long caseOperationId;

    public CaseOperationKey(int sortOrder, int subSortOrder, long caseOperationId) {
        this.sortOrder = sortOrder;
        this.subSortOrder = subSortOrder;
        this.caseOperationId = caseOperationId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getSubSortOrder() {
        return subSortOrder;
    }

    public long getCaseOperationId() {
        return caseOperationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CaseOperationKey that = (CaseOperationKey) o;

        if (caseOperationId != that.caseOperationId) {
            return false;
        }
        if (sortOrder != that.sortOrder) {
            return false;
        }
        if (subSortOrder != that.subSortOrder) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int MAGIC_HASH_KEY = 31;
        int result = sortOrder;
        result = MAGIC_HASH_KEY * result + subSortOrder;
        // Folds the 64-bit id into an int by xor of its high and low halves; e.g. sort order 1,
        // sub order 0, id 5 gives (31*1+0)*31+5 = 966.
        result = MAGIC_HASH_KEY * result + (int) (caseOperationId ^ (caseOperationId >>> 32));
        return result;
    }
}
