/*
 * Marker subtype of ReleasableResource with no methods of its own; clearResources releases only
 * resources that implement it.
 */
package com.norlelor.wms.casehandling.service.inner;

public interface ReleaseableUnrollbackableResource extends ReleasableResource {

}
