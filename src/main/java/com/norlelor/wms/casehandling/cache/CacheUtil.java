/*
 * Resolves a cached item's name by id through the shared Cache, for either an Integer or a String
 * id. A missing item, including one asked for with a null Integer id, throws IllegalAccessError
 * instead of returning null.
 */
package com.norlelor.wms.casehandling.cache;

public class CacheUtil {

	public static String getName(Class<? extends CacheLoader> loaderClass, Integer id) {

		CacheItem cacheItem = Cache.getInstance().getCachedItem(loaderClass, id);
		if (cacheItem == null) {
			throw new IllegalAccessError("CacheItem with id " + id + " not found");
		} else {
			return cacheItem.getName();
		}
	}

	public static String getName(Class<? extends CacheLoader> loaderClass, String id) {

		CacheItem cacheItem = Cache.getInstance().getCachedItem(loaderClass, id);
		if (cacheItem == null) {
			throw new IllegalAccessError("CacheItem with id " + id + " not found for loader:" + loaderClass);
		} else {
			return cacheItem.getName();
		}
	}
}
