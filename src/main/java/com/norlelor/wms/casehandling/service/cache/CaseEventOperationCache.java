/*
 * Turns configured event entries into new CaseOperation instances for each errand type. initObject
 * loads, from CaseFunctionPersistence, a map keyed by errand type id and then by event key. The
 * public getters build that key from a prefix, "TSS:" or "TSC:" plus a timestamp id, or "MTD:"
 * plus a method name. getCaseOperations creates each stored entry's class through
 * FunctionCreationHandler. initObject must run first, since the cache field is null until then.
 */
package com.norlelor.wms.casehandling.service.cache;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;
import com.norlelor.wms.casehandling.service.dao.config.CaseFunctionPersistence;
import com.norlelor.wms.casehandling.spi.extension.FunctionCreationHandler;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class CaseEventOperationCache {

    private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(CaseEventOperationCache.class);

    @Inject
    private Provider<CaseFunctionPersistence> caseFunctionPersistence;

    @Inject
    private FunctionCreationHandler functionCreationHandler;

    private Map<Integer, Map<String, List<CaseOperationInfo>>> cache;

    public void initObject() {
        reload();
    }

    private void reload() {

        LOGGER.info("Reloading cache");

        // Loading runs outside the lock and only the reference swap is synchronized, so a reader
        // gets either the old map or the new one whole.
        final Map<Integer, Map<String, List<CaseOperationInfo>>> newCache = caseFunctionPersistence.get()
                .getCaseEventOperations();

        LOGGER.info("Done reloading cache");

        synchronized (this) {
            cache = newCache;
        }

    }

    public List<CaseOperation> getCaseOperationsForTimestampSet(ErrandInfo caseData, ErrandTimestampInfo timestampData) {

        return getCaseOperations(caseData, "TSS:" + timestampData.getTimestampId());
    }

    public List<CaseOperation> getCaseOperationsForTimestampClear(ErrandInfo caseData,
            ErrandTimestampInfo timestampData) {

        return getCaseOperations(caseData, "TSC:" + timestampData.getTimestampId());
    }

    @SuppressWarnings("unchecked")
    public List<CaseOperation> getCaseOperationsForMethod(ErrandInfo caseData, String methodName) {

        return getCaseOperations(caseData, "MTD:" + methodName);
    }

    @SuppressWarnings("unchecked")
    protected List<CaseOperation> getCaseOperations(ErrandInfo caseData, String eventName) {

        // An errand type or event with no entry gives null, not an empty list, so callers must
        // handle null.
        Map<String, List<CaseOperationInfo>> opsForCT = cache.get(caseData.getErrandTypeId());

        if (opsForCT != null) {
            List<CaseOperationInfo> opsForCTAndEvent = opsForCT.get(eventName);

            if (opsForCTAndEvent != null) {
                List<CaseOperation> result = new ArrayList<>();
                for (CaseOperationInfo info : opsForCTAndEvent) {
                    try {
                        // The class name is what follows the first ':', so "x:com.example.Op"
                        // gives "com.example.Op". With no ':' indexOf is -1, so the whole string
                        // is used.
                        Class operationClass = Class.forName(info.getImplementation().substring(
                                info.getImplementation().indexOf(':') + 1));

                        /**
                         * If the parameter string includes a divider create one
                         * operation per parameter
                         **/
                        if (info.getParameters() != null && info.getParameters().indexOf(";") != -1) {
                            // StringTokenizer skips empty tokens, so parameters "a;;b;" give two
                            // operations, each built from info.clone() with one token: "a" at
                            // subRunOrder 0 and "b" at 1.
                            StringTokenizer st = new StringTokenizer(info.getParameters(), ";");
                            int subOrder = 0;
                            while (st.hasMoreElements()) {
                                String param = (String) st.nextElement();
                                CaseOperationInfo caseOpInfo = (CaseOperationInfo) info.clone();
                                caseOpInfo.setParameters(param);
                                caseOpInfo.setSubRunOrder(subOrder);

                                CaseOperation caseOp = functionCreationHandler.createInstance(operationClass);
                                caseOp.setCaseOperationInfo(caseOpInfo);
                                result.add(caseOp);
                                subOrder++;
                            }
                        } else {
                            // Without a ';' only one operation is made, and it is given the cached
                            // info object itself, not a clone.
                            CaseOperation caseOp = functionCreationHandler.createInstance(operationClass);
                            caseOp.setCaseOperationInfo(info);

                            result.add(caseOp);
                        }

                    } catch (ClassNotFoundException e) {
                        // A class that fails to load or to be created is logged and its entry is
                        // skipped; the other entries still go into the result.
                        LOGGER.error("ClassNotFoundException during loading of Operation", e);
                    } catch (InstantiationException e) {
                        LOGGER.error("ClassNotFoundException during loading of Operation", e);
                    } catch (IllegalAccessException e) {
                        LOGGER.error("ClassNotFoundException during loading of Operation", e);
                    }
                }
                // If every entry for the event failed, the result is an empty list, not null.
                return result;
            }
        }
        return null;
    }

}
