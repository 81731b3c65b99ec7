package com.norlelor.wms.casehandling.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one loader's items, a lookup map by id, and the time in ms after which a reload is due.
 */
public class CacheHolder {

    protected Collection<CacheItem> cachedItems;

    protected String cacheName;

    /**
     * Starts at 0, so the first access always loads.
     */
    protected long nextReload;

    protected Map<String, CacheItem> cachedItemsMap = null;

    /**
     * @return the cachedItems
     */
    public Collection<CacheItem> getCachedItems() {
        return cachedItems;
    }

    /**
     * @param cachedItems the cachedItems to set
     */
    public void setCachedItems(Collection cachedItems) {
        this.cachedItems = cachedItems;
        // The map is rebuilt on every set and stays null for an empty collection or for
        // non-CacheItem elements. It is built aside and installed whole, so lookups meanwhile
        // use the old map.
        Map<String, CacheItem> cachedItemsMap = null;

        if (cachedItems.size() > 0 && cachedItems.iterator().next() instanceof CacheItem) {
            Iterator it = cachedItems.iterator();
            cachedItemsMap = new ConcurrentHashMap<String, CacheItem>();
            while (it.hasNext()) {
                CacheItem item = (CacheItem) it.next();
                // With duplicate ids, the later item wins in the map while the collection keeps
                // both. ConcurrentHashMap rejects a null id.
                cachedItemsMap.put(item.getId(), item);
            }
        }
        this.cachedItemsMap = cachedItemsMap;

    }

    /**
     * @return the cacheName
     */
    public String getCacheName() {
        return cacheName;
    }

    /**
     * @param cacheName the cacheName to set
     */
    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    /**
     * @return the nextReload
     */
    public long getNextReload() {
        return nextReload;
    }

    /**
     * @param nextReload the nextReload to set
     */
    public void setNextReload(long nextReload) {
        this.nextReload = nextReload;
    }

    /**
     * @return the cachedItemsMap
     */
    public Map<String, CacheItem> getCachedItemsMap() {
        return cachedItemsMap;
    }

    /**
     * @param cachedItemsMap the cachedItemsMap to set
     */
    public void setCachedItemsMap(Map<String, CacheItem> cachedItemsMap) {
        this.cachedItemsMap = cachedItemsMap;
    }
}
