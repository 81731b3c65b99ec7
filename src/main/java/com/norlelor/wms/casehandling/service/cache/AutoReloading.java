/*
 * Holds the shared reload interval, 60 * 60 * 1000 = 3,600,000 ms.
 */
package com.norlelor.wms.casehandling.service.cache;

public interface AutoReloading {

    public static final long RELOAD = 60 * 60 * 1000;

}
