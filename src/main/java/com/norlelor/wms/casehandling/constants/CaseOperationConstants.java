package com.norlelor.wms.casehandling.constants;

/**
 * Case operations named in code, each with its configured operation id: the id of its
 * CASE_OPERATION row.
 */
public enum CaseOperationConstants {
    CHANGE_STATUS(1);

    private final int id;

    private CaseOperationConstants(int id) {
        this.id = id;
    }

    /**
     * The operation id, as configured for case event operations.
     */
    public int getId() {
        return id;
    }
}
