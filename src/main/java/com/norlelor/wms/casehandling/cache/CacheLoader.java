package com.norlelor.wms.casehandling.cache;

import java.util.Collection;

/**
 * Cache creates implementations through a no-arg constructor on each due reload and injects their
 * dependencies.
 */
public
interface CacheLoader<T extends CacheItem> {

    /**
     * Note: the reload cannot use the holder to load data to, this is due to if reload is done its
     * pushed to holder to put data at once
     */
    Collection<T> reload();

    /**
     * How often the reloading process is done (ms)
     */
    long getReloadInterval();
}
