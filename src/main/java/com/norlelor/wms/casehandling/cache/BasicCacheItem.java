package com.norlelor.wms.casehandling.cache;

/**
 * A plain cache element holding an id and a name. The id is the cache key, so it must be the
 * plain decimal text of a numeric id for getCachedItem(Class, Integer) to find it.
 */
public class BasicCacheItem implements CacheItem {

    private final String id;
    private final String name;

    public BasicCacheItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
