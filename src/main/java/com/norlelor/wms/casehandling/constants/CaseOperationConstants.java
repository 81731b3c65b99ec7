package com.norlelor.wms.casehandling.constants;

/**
 * Case operations named in code, each with its configured operation id. No operation is named
 * yet; a constant is added with the id of its CASE_OPERATION row when code first needs one.
 */
public enum CaseOperationConstants {
    ;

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
