/*
 * Keeps one shared registry of CacheHolder objects, one per CacheLoader class and keyed by that
 * class's name, and fills each holder on first read. Readers call getCacheList or getCachedItem,
 * which fetch or create the holder through getCacheHolder and then pass it to reloadIfNeeded.
 * reloadIfNeeded makes a fresh loader, injects its dependencies from the container config bound to
 * the current thread, and schedules the next reload from the loader's own interval.
 * reloadCacheList forces a reload by setting the holder's due time to zero, and
 * reloadAllCacheLists does that for every registered name.
 */
package com.norlelor.wms.casehandling.cache;

import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hrodberaht.inject.extension.cdi.CDIContainerConfigBase;
import org.hrodberaht.inject.spi.ThreadConfigHolder;

public class Cache {

    /**
     * Shared instance, either supplied through setInstance or created by the first getInstance
     * call.
     */
    protected static Cache instance = null;

    private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(Cache.class);

    private static final int MINUTES = 10;

    private static final int SECONDS_IN_MINUTE = 60;

    private static final int MILLIS_IN_SECOND = 1000;

    protected Map cacheListMap;

    /**
     * Defaults to 10 * 60 * 1000 = 600000 ms; a CACHE_RELOAD_TIME system property read in the
     * constructor overrides it.
     */
    protected long reloadTime = MINUTES * SECONDS_IN_MINUTE * MILLIS_IN_SECOND;

    protected Cache() {
        cacheListMap = new ConcurrentHashMap();
        String reloadTimeStr = System.getProperty("CACHE_RELOAD_TIME");
        // An absent or empty property keeps the default, and a value that does not parse as a long
        // is logged while the default stays.
        if (reloadTimeStr != null && !reloadTimeStr.equals("")) {
            try {
                reloadTime = Long.parseLong(reloadTimeStr);
            } catch (Exception e) {
                LOGGER.error("failed to set reloadtime:" + reloadTimeStr, e);
            }
        }
    }

    /**
     * To be used when a custom cache implementations are needed, if not call getInstance() to initialize it.
     * @param instance
     */
    public static void setInstance(Cache instance) {
        Cache.instance = instance;
    }

    /**
     *  Singleton
     */
    public static Cache getInstance() {

        if (instance == null) {
            synchronized (Cache.class) {
                // Checked again inside the lock so two threads that both passed the first check
                // create only one instance.
                if (instance == null) {
                    instance = new Cache();
                }
            }
        }

        return instance;
    }

    public void reloadCacheList(Class<? extends CacheLoader> loaderClass) {

        CacheHolder holder = getCacheHolder(loaderClass);

        // To make reload happen instantly, set nextReload to 0
        holder.setNextReload(0);

        reloadIfNeeded(loaderClass, holder);
    }

    protected CacheHolder getCacheHolder(Class loaderClass) {
        CacheHolder holder = (CacheHolder) cacheListMap.get(loaderClass.getName());

        // Holders are keyed by loader class name; reloadAllCacheLists relies on this
        if (holder == null) {
            // Creation runs under the class lock and re-reads the map, so concurrent first calls
            // for one loader end up sharing a single holder.
            synchronized (Cache.class) {
                if (cacheListMap.get(loaderClass.getName()) == null) {
                    holder = new CacheHolder();
                    holder.setCacheName(loaderClass.getName());
                    cacheListMap.put(loaderClass.getName(), holder);
                } else {
                    holder = (CacheHolder) cacheListMap.get(loaderClass.getName());
                }
            }
        }
        return holder;
    }

    public void reloadIfNeeded(Class loaderClass, CacheHolder holder) {
        try {
            // TODO in the future, maybe do not check time so often
            if (System.currentTimeMillis() > holder.getNextReload()) {

                // Set only when a loader was prepared for a holder that already has data; that
                // reload then runs after the lock is released, so readers keep the old items
                // meanwhile.
                boolean load = false;
                CacheLoader loader = null;

                // puts a lock for the cache during requests until the reload is done, perhaps this needs to be user cache specific
                synchronized (holder) {

                    // Re-checked under the holder lock: a thread that waited here finds nextReload
                    // already moved forward by the thread before it and does nothing.
                    if (System.currentTimeMillis() > holder.getNextReload()) {

                        // A new loader is built on every reload, so no loader state carries over
                        // between reloads.
                        loader = (CacheLoader) loaderClass.newInstance();

                        CDIContainerConfigBase config =
                                (CDIContainerConfigBase) ThreadConfigHolder.get();
                        if (config == null) {
                            throw new IllegalAccessError(
                                    "there is no web-filter or thread-initializer defined that puts config(CDIContainerConfigBase) to the thread before execution ");
                        }

                        config.getActiveContainer().injectDependencies(loader);

                        load = true;

                        // when data is missing it is loaded inside the lock, otherwise it is reloaded outside it
                        if (holder.getCachedItems() == null) {
                            holder.setCachedItems(loader.reload());
                            load = false;
                        }
                        // For example, an interval of 60000 ms puts the next reload one minute
                        // ahead; it is set before the lock is released, so other threads skip the
                        // outside-lock reload instead of starting a second one.
                        holder.setNextReload(System.currentTimeMillis() + loader.getReloadInterval());
                    }
                }
                if (load) {
                    holder.setCachedItems(loader.reload());
                }
            }
        } catch (InstantiationException e) {
            // Reflection failures from newInstance are rethrown unchecked, so callers handle no
            // checked exceptions.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void reloadAllCacheLists() {

        // Each key is a loader class name stored by getCacheHolder, which is why Class.forName can
        // turn it back into the loader class.
        for (Object o : cacheListMap.keySet()) {
            String key = (String) o;
            Class loaderClass = null;
            try {
                loaderClass = Class.forName(key);
            } catch (ClassNotFoundException e) {
                LOGGER.error(e);
                // TODO what to do with failed class
            }
            reloadCacheList(loaderClass);
        }
    }

    public
    <T extends CacheItem> Collection<T> getCacheList(Class<? extends CacheLoader<T>> loaderClass) {
        CacheHolder holder = getCacheHolder(loaderClass);

        reloadIfNeeded(loaderClass, holder);

        return (Collection) holder.getCachedItems();
    }

    public <T extends CacheItem> T getCachedItem(Class<? extends CacheLoader> loaderClass,
                                                 String id) {
        CacheHolder holder = getCacheHolder(loaderClass);

        reloadIfNeeded(loaderClass, holder);

        // The id map is left null when the loaded collection is empty, so the lookup then gives
        // null instead of failing.
        if (holder.getCachedItemsMap() == null) {
            return null;
        }

        return (T) holder.getCachedItemsMap().get(id);
    }

    public <T extends CacheItem> T getCachedItem(Class<? extends CacheLoader> loaderClass,
                                                 Integer id) {

        // A null id returns null before any holder is touched, so no load is triggered.
        if (id == null) {
            return null;
        }

        CacheHolder holder = getCacheHolder(loaderClass);

        reloadIfNeeded(loaderClass, holder);

        if (holder.getCachedItemsMap() == null) {
            return null;
        }

        // Integer ids are matched by their string form; for example 42 finds the item whose
        // getId() returns "42".
        return (T) holder.getCachedItemsMap().get(id.toString());
    }

    public long getReloadTime() {
        return reloadTime;
    }
}
