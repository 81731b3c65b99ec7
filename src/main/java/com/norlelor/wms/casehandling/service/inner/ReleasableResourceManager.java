/*
 * Tracks resources registered on the current thread in two inheritable thread-local maps:
 * resources with an errand timestamp id are filed under that id, all others under their errand id.
 * addResource files each resource, creating the map and set on first use. clearResources releases
 * only the unrollbackable resources for the given ids and then drops their entries, while the
 * public releaseResources releases every resource but keeps the entries. A thread started after a
 * map is set sees the same map object, because the default childValue of InheritableThreadLocal
 * hands the parent's value to the child.
 */
package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReleasableResourceManager {

  /**
   * Maps errand timestamp id to the resources registered for it, so several resources per
   * timestamp are kept in one set.
   */
  private static final InheritableThreadLocal<Map<Long, Set<ReleasableResource>>> TIMESTAMP_RESOURCES_THREAD_LOCAL = new InheritableThreadLocal<>();
  private static final InheritableThreadLocal<Map<Long, Set<ReleasableResource>>> ERRAND_RESOURCES_THREAD_LOCAL = new InheritableThreadLocal<>();

  /**
   * Synchronized on the class. The LinkedHashSet keeps resources in the order they were added, and
   * adding an equal resource again has no effect.
   */
  public static synchronized void addResource(ReleasableResource releasableResource) {
    Map<Long,Set<ReleasableResource>> resourceMap = getResourceMap(releasableResource);
    Long key = getKey(releasableResource);
    Set<ReleasableResource> resourcesSet = resourceMap.get(key);
    if (resourcesSet == null){
      resourcesSet = new LinkedHashSet<>();
      resourceMap.put(key, resourcesSet);
    }
    resourcesSet.add(releasableResource);
  }

  /**
   * The map is chosen by whether a timestamp id is present, which matches the key chosen by
   * getKey.
   */
  private static Map<Long, Set<ReleasableResource>> getResourceMap(ReleasableResource releasableResource) {
    Map<Long, Set<ReleasableResource>> resourceMap = null;
    if (releasableResource.getErrandTimestampId() != null){
      resourceMap = TIMESTAMP_RESOURCES_THREAD_LOCAL.get();
      if (resourceMap == null) {
        resourceMap = new ConcurrentHashMap<>();
        TIMESTAMP_RESOURCES_THREAD_LOCAL.set(resourceMap);
      }
    } else {
      resourceMap = ERRAND_RESOURCES_THREAD_LOCAL.get();
      if (resourceMap == null) {
        resourceMap = new ConcurrentHashMap<>();
        ERRAND_RESOURCES_THREAD_LOCAL.set(resourceMap);
      }
    }

    return resourceMap;
  }

  /**
   * The timestamp id wins. For example, a resource with errand id 5 and timestamp id 9 is filed
   * under 9 in the timestamp map, never under 5.
   */
  private static Long getKey(ReleasableResource releasableResource) {
    if (releasableResource.getErrandTimestampId() != null) return releasableResource.getErrandTimestampId();
    return releasableResource.getErrandId();
  }

  /**
   * errandInfo is dereferenced and must not be null, while errandTimestampInfo may be null. The
   * timestamp set is handled before the errand set, and each entry is removed after release, so a
   * repeat call for the same ids does nothing.
   */
  public static synchronized void clearResources(ErrandInfo errandInfo, ErrandTimestampInfo errandTimestampInfo) {
    if (TIMESTAMP_RESOURCES_THREAD_LOCAL.get() != null && errandTimestampInfo != null && errandTimestampInfo.getId() != null && TIMESTAMP_RESOURCES_THREAD_LOCAL.get().get(errandTimestampInfo.getId()) != null) {
      releaseResources(TIMESTAMP_RESOURCES_THREAD_LOCAL.get().get(errandTimestampInfo.getId()), true);
      TIMESTAMP_RESOURCES_THREAD_LOCAL.get().remove(errandTimestampInfo.getId());
    }
    if (ERRAND_RESOURCES_THREAD_LOCAL.get() != null && errandInfo.getId() != null && ERRAND_RESOURCES_THREAD_LOCAL.get().get(errandInfo.getId()) != null) {
      releaseResources(ERRAND_RESOURCES_THREAD_LOCAL.get().get(errandInfo.getId()), true);
      ERRAND_RESOURCES_THREAD_LOCAL.get().remove(errandInfo.getId());
    }
  }

  /**
   * Releases every registered resource, errand set first, then timestamp set. Entries are not
   * removed, so a later clearResources for the same ids calls release again on the unrollbackable
   * ones. errand must not be null.
   */
  public static synchronized void releaseResources(ErrandInfo errand, ErrandTimestampInfo errandTimestampInfo) {
    if (ERRAND_RESOURCES_THREAD_LOCAL.get() != null && errand.getId() != null && ERRAND_RESOURCES_THREAD_LOCAL.get().get(errand.getId()) != null && !ERRAND_RESOURCES_THREAD_LOCAL.get().get(errand.getId()).isEmpty()) {
      Set<ReleasableResource> resources = ERRAND_RESOURCES_THREAD_LOCAL.get().get(errand.getId());
      releaseResources(resources, false);
    }
    if (TIMESTAMP_RESOURCES_THREAD_LOCAL.get() != null && TIMESTAMP_RESOURCES_THREAD_LOCAL.get() != null && errandTimestampInfo != null && errandTimestampInfo.getId() != null && TIMESTAMP_RESOURCES_THREAD_LOCAL.get().get(errandTimestampInfo.getId()) != null) {
      Set<ReleasableResource> resources = TIMESTAMP_RESOURCES_THREAD_LOCAL.get().get(errandTimestampInfo.getId());
      releaseResources(resources, false);
    }
  }

  /**
   * A null set is a no-op. Resources are released in insertion order.
   */
  private static void releaseResources(Set<ReleasableResource> resources, boolean onlyExceptional) {
    if (resources == null) return;
    for (ReleasableResource releasableResource : resources) {
      // when onlyExceptional is set, only unrollbackable resources are released
      if (!onlyExceptional || onlyExceptional && releasableResource instanceof ReleaseableUnrollbackableResource) {
        releasableResource.release();
      }
    }
  }
}
