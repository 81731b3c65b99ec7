/*
 * Entry a loader returns: its string id keys lookups; its name is displayed.
 */
package com.norlelor.wms.casehandling.cache;

public interface CacheItem {

    String ID_SEPARATOR = "#";

    String getId();

    String getName();
}
