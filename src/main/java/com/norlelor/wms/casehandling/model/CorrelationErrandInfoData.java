/*
 * Getter and setter for a Long correlation id on errand data.
 */
package com.norlelor.wms.casehandling.model;

public interface CorrelationErrandInfoData {

    Long getCorrelationId();

    void setCorrelationId(Long correlationId);
}
