/*
 * Records per thread, for each errand id, the first ErrandTimestampInfo that began on it as that
 * errand's top-level timestamp. begin registers a timestamp only if the errand has none and
 * reports whether it did. end removes the entry when the given timestamp matches it, and the two
 * query methods read the entry. isTopLevel and end read the map without a null check, so begin
 * must have run on the thread first.
 */
package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimestampExecutionSaveChecker {

  private static final InheritableThreadLocal<Map<Long, ErrandTimestampInfo>> TIMESTAMP_THREAD_LOCAL = new InheritableThreadLocal<>();

  public static boolean topLevelExistsForErrand(ErrandInfo errandInfo) {
    if (errandInfo.getId() != null && TIMESTAMP_THREAD_LOCAL.get() != null && TIMESTAMP_THREAD_LOCAL.get().get(errandInfo.getId()) != null) return true;
    return false;
  }

  /**
   * When the registered timestamp has an id, only ids are compared, so differing ids return false
   * even if the timestampIds match. timestampId is compared only when the registered id is null.
   */
  public static boolean isTopLevel(ErrandInfo errandInfo, ErrandTimestampInfo timestampInfo) {
    ErrandTimestampInfo errandTimestampInfo = TIMESTAMP_THREAD_LOCAL.get().get(errandInfo.getId());
    if (errandTimestampInfo != null && errandTimestampInfo.getId() != null) {
      if (errandTimestampInfo.getId().equals(timestampInfo.getId())) return true;
      else return false;
    } else if (errandTimestampInfo != null && errandTimestampInfo.getTimestampId() != null) {
      if (errandTimestampInfo.getTimestampId().equals(timestampInfo.getTimestampId())) return true;
    }
    return false;
  }

  /**
   * For example, begin(e, t1) returns true, then begin(e, t2) returns false and t1 stays top level
   * until end removes it.
   */
  public static boolean begin(ErrandInfo errandInfo, ErrandTimestampInfo timestampInfo) {
    if (TIMESTAMP_THREAD_LOCAL.get() == null) {
      TIMESTAMP_THREAD_LOCAL.set(new ConcurrentHashMap<Long, ErrandTimestampInfo>());
    }
    ErrandTimestampInfo errandTimestampInfo = TIMESTAMP_THREAD_LOCAL.get().get(errandInfo.getId());
    if (errandTimestampInfo == null) {
      TIMESTAMP_THREAD_LOCAL.get().put(errandInfo.getId(), timestampInfo);
      return true;
    }
    return false;
  }

  /**
   * Matching by id needs a positive id on the given timestamp. Otherwise the registered
   * timestampId is compared. A timestamp that matches neither way leaves the entry in place.
   */
  public static void end(ErrandInfo errandInfo, ErrandTimestampInfo timestampInfo) {
    ErrandTimestampInfo errandTimestampInfo = TIMESTAMP_THREAD_LOCAL.get().get(errandInfo.getId());
    try {
      if (errandTimestampInfo != null && timestampInfo.getId() != null && timestampInfo.getId() > 0 && timestampInfo.getId().equals(errandTimestampInfo.getId())) {
        TIMESTAMP_THREAD_LOCAL.get().remove(errandInfo.getId());
      } else if (errandTimestampInfo != null && errandTimestampInfo.getTimestampId() != null && errandTimestampInfo.getTimestampId().equals(timestampInfo.getTimestampId()))
        TIMESTAMP_THREAD_LOCAL.get().remove(errandInfo.getId());
    } catch (NullPointerException e) {
      // The exception is rethrown unchanged, so callers see the same NullPointerException.
      throw e;
    }
  }

  /**
   * The argument must be a TimestampInfo or the cast throws ClassCastException. The result is true
   * if either new-transaction flag is set.
   */
  public static boolean isSaveDueToNewTransaction(ErrandTimestampInfo errandTimestampInfo) {
    TimestampInfo timestampInfo = (TimestampInfo)errandTimestampInfo;
    return timestampInfo.isRunOperationsInNewtransation() || timestampInfo.isUpdateTimestampInNewTransaction();
  }
}
