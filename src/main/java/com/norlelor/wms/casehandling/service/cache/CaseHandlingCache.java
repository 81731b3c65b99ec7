/*
 * Keeps a per-thread map of errands by id. initThreadCache installs a fresh
 * CaseHandlingCacheHolder, and threads started after that see the same holder through
 * InheritableThreadLocal. get and add delegate to the holder. With no holder they throw
 * IllegalAccessError when the flag is false. When the flag is null or true, get returns null and
 * add does nothing.
 */
package com.norlelor.wms.casehandling.service.cache;

import com.norlelor.wms.casehandling.model.ErrandInfo;

import javax.inject.Singleton;

@Singleton
public class CaseHandlingCache<T extends ErrandInfo> {

    private static InheritableThreadLocal<CaseHandlingCacheHolder> errandInfoThread = new InheritableThreadLocal<CaseHandlingCacheHolder>();

    private static InheritableThreadLocal<Boolean> allowDisabledCache = new InheritableThreadLocal<Boolean>();

    /**
     * Initialize the cache for the current thread
     */
    public static void initThreadCache() {
        allowDisabledCache.set(false);
        errandInfoThread.set(new CaseHandlingCacheHolder<>());
    }

    /**
     * Destroy the cache for the current thread
     */
    public static void destroyThreadCache() {
        // The flag stays false, so later get or add on this thread throw IllegalAccessError until
        // initThreadCache or disableInitError runs again.
        errandInfoThread.remove();
    }

    public T get(Long id) {

        CaseHandlingCacheHolder<T> cacheHolder = errandInfoThread.get();

        if (cacheHolder == null) {
            if (allowDisabledCache.get() != null && allowDisabledCache.get() == false) {
                throw new IllegalAccessError("Cache is not initialized"); 
            } else {
                return null;
            }
        } else {
            return cacheHolder.getErrand(id);
        }
    }

    public void add(T errandInfo) {

        CaseHandlingCacheHolder<T> cacheHolder = errandInfoThread.get();

        if (cacheHolder == null) {
            if (allowDisabledCache.get() != null && allowDisabledCache.get() == false) {
                throw new IllegalAccessError("Cache is not initialized"); 
            } else {
                return;
            }
        } else {
            cacheHolder.addErrand(errandInfo);
        }
    }
    
    public static void disableInitError() {
        allowDisabledCache.set(true);
    }
}
