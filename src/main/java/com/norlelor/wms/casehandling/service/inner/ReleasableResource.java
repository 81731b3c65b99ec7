/*
 * Resource tied to an errand and timestamp id that its holder can release.
 */
package com.norlelor.wms.casehandling.service.inner;

public interface ReleasableResource {

    public Long getErrandTimestampId();

    public Long getErrandId();

    public void release();

}
