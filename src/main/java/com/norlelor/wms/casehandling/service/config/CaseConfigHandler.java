/*
 * Builds, caches and hands out, per case type, the sorted operation lists for setting a timestamp,
 * clearing one, firing a named event, and creating or updating a case, plus the merged timestamp
 * connection map for a case type. Each lookup first reads its own ConcurrentHashMap. On a miss it
 * loads operations from CaseFunctionPersistence and keys them by run order, sub run order and
 * operation id. It then adds template operations only under keys still free, sorts with
 * CaseOperationComparator, and stores the result. reloadCache empties every local map and
 * reinitialises the injected caches, so later lookups rebuild from current data. Cached lists are
 * returned as they are, so all callers share the same list objects.
 */
package com.norlelor.wms.casehandling.service.config;

import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;
import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.CreateCaseOperation;
import com.norlelor.wms.casehandling.model.config.template.Template;
import com.norlelor.wms.casehandling.model.config.template.TemplateTimestampConnection;
import com.norlelor.wms.casehandling.service.cache.CaseEventOperationCache;
import com.norlelor.wms.casehandling.service.cache.CaseTimestampConnectionCache;
import com.norlelor.wms.casehandling.service.cache.TemplateCaseOperationCache;
import com.norlelor.wms.casehandling.service.cache.TemplateConnectionCache;
import com.norlelor.wms.casehandling.service.config.comparator.CaseOperationComparator;
import com.norlelor.wms.casehandling.service.dao.config.CaseFunctionPersistence;
import com.norlelor.wms.casehandling.service.template.TemplateTimestampHandling;
import com.norlelor.wms.casehandling.spi.extension.FunctionCreationHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Being a singleton means every caller shares the six lookup caches below, and one reloadCache
 * call affects all of them.
 */
@Singleton
public class CaseConfigHandler {

    /**
     * Event name used to load both create and update operations; getCaseOperationsForCreate and
     * getCaseOperationsForUpdate split the same database result by whether each entry is a
     * CreateCaseOperation.
     */
    public static final String OPERATION_EVENT_UPDATE_CREATE_CASE = "_updateOrCreateCase";

    /**
     * Sorted operations per case type and timestamp id, filled lazily by getCaseOperations and
     * emptied by reloadCache.
     */
    private final Map<CaseTimestampKey, List<CaseOperation>> caseTimestampOperations = new ConcurrentHashMap<CaseTimestampKey, List<CaseOperation>>();

    /**
     * Same as the set-timestamp cache, but filled by getCaseOperationsForClear from the
     * clear-operation sources.
     */
    private final Map<CaseTimestampKey, List<CaseOperation>> caseClearTimestampOperations = new ConcurrentHashMap<CaseTimestampKey, List<CaseOperation>>();

    /**
     * Sorted operations per case type and event name, filled by getCaseOperationsForMethod.
     */
    private final Map<CaseEventKey, List<CaseOperation>> caseEventOperations = new ConcurrentHashMap<CaseEventKey, List<CaseOperation>>();

    /**
     * Keyed with the fixed create/update event name, so it holds at most one create list per case
     * type.
     */
    private final Map<CaseEventKey, List<CaseOperation>> caseEventCreateOperations = new ConcurrentHashMap<CaseEventKey, List<CaseOperation>>();

    /**
     * Counterpart of the create cache, holding the non-create operations for the same event key.
     */
    private final Map<CaseEventKey, List<CaseOperation>> caseEventUpdateOperations = new ConcurrentHashMap<CaseEventKey, List<CaseOperation>>();

    /**
     * Merged case-type and template timestamp connections per case type; the stored map is the
     * same object getCaseTimestamps returns.
     */
    private final Map<CaseTypeKey, Map<Integer, CaseTimestampConnectionData>> caseTimestamps = new ConcurrentHashMap<CaseTypeKey, Map<Integer, CaseTimestampConnectionData>>();

    @Inject
    private TemplateCaseOperationCache templateCaseOperationCache;

    @Inject
    private TemplateConnectionCache templateConnectionCache;

    @Inject
    private TemplateTimestampHandling templateTimestampHandling;

    /**
     * Supplies the case-type configured operations and timestamps; its entries are put first, so
     * they win over template entries with the same key.
     */
    @Inject
    private CaseFunctionPersistence wmsCaseDatabaseHandler;

    @Inject
    private CaseConfigFileHandler caseConfigFileHandler;

    @Inject
    private CaseTimestampSyncHandler caseTimestampSyncHandler;

    @Inject
    private CaseTimestampConnectionCache caseTimestampConnectionCache;

    @Inject
    private CaseEventOperationCache caseEventOperationCache;

    @Inject
    private FunctionCreationHandler functionCreationHandler;


    /**
     * The config file handler's current config is cleared before the caches are rebuilt, so both
     * are reset in one call.
     */
    public void reloadConfigAndCache() {
        getConfigFileHandler().clearCurrentConfig();
        reloadCache();
    }

    /**
     * Local maps are only emptied here and refill lazily on the next lookup, while the four
     * injected caches are reinitialised at once.
     */
    public void reloadCache() {
        caseTimestampOperations.clear();
        caseClearTimestampOperations.clear();
        caseEventOperations.clear();
        caseEventCreateOperations.clear();
        caseEventUpdateOperations.clear();
        caseTimestamps.clear();

        templateCaseOperationCache.reloadCaseOperations();
        templateConnectionCache.reloadTemplates();
        caseEventOperationCache.initObject();
        caseTimestampConnectionCache.initObject();
    }

    public CaseTimestampSyncHandler getSyncHandler() {
        return caseTimestampSyncHandler;
    }

    public CaseConfigFileHandler getConfigFileHandler() {
        return caseConfigFileHandler;
    }

    /**
     * Returns the sorted operations to run when the given timestamp is set on a case of this type,
     * built once per case type and timestamp id and then served from cache.
     */
    public List<CaseOperation> getCaseOperations(ErrandInfo caseData, ErrandTimestampInfo timestamp) {
        CaseTimestampKey caseTimestampKey = new CaseTimestampKey(caseData.getErrandTypeId(), timestamp.getTimestampId());

        List<CaseOperation> operations = caseTimestampOperations.get(caseTimestampKey);
        if (operations == null) {
            // Keying by run order, sub run order and operation id merges duplicates; among
            // database operations with the same key the later one replaces the earlier.
            Map<CaseOperationKey, CaseOperation> caseOperationMap = new HashMap<CaseOperationKey, CaseOperation>();
            List<CaseOperation> caseConfigOperations =  wmsCaseDatabaseHandler.getCaseTypeOperations(caseData, timestamp);
            if (caseConfigOperations != null) {
                for (CaseOperation caseOperation : caseConfigOperations) {
                    caseOperationMap.put(createKey(caseOperation), caseOperation);
                }
            }


            // Template operations only fill keys the database did not supply, so case-type
            // configuration overrides a template with the same run order, sub order and id.
            appendTemplateOperations(templateCaseOperationCache.getOperations(caseData, timestamp),caseOperationMap);
            List<CaseOperation> sortedArray = new ArrayList<CaseOperation>(caseOperationMap.values());
            Collections.sort(sortedArray, new CaseOperationComparator());

            // The stored list is the same object returned to this and all later callers until
            // reloadCache runs.
            caseTimestampOperations.put(caseTimestampKey, sortedArray);
            return sortedArray;
        } else {
            return operations;
        }
    }

    /**
     * Same build-and-cache path as getCaseOperations, keyed by case type and event name instead of
     * timestamp.
     */
    public List<CaseOperation> getCaseOperationsForMethod(ErrandInfo caseData, String event) {
        CaseEventKey caseEventKey = new CaseEventKey(caseData.getErrandTypeId(), event);
        List<CaseOperation> operations = caseEventOperations.get(caseEventKey);
        if (operations == null) {
            Map<CaseOperationKey, CaseOperation> caseOperationMap = new ConcurrentHashMap<CaseOperationKey, CaseOperation>();
            List<CaseOperation> caseConfigOperations =  wmsCaseDatabaseHandler.getCaseOperationsForMethod(caseData, event);
            if (caseConfigOperations != null) {
                for (CaseOperation caseOperation : caseConfigOperations) {
                    caseOperationMap.put(createKey(caseOperation), caseOperation);
                }
            }

            appendTemplateOperations(templateCaseOperationCache.getOperations(caseData, event),caseOperationMap);
            List<CaseOperation> sortedArray = new ArrayList<CaseOperation>(caseOperationMap.values());
            Collections.sort(sortedArray, new CaseOperationComparator());

            caseEventOperations.put(caseEventKey, sortedArray);
            return sortedArray;
        } else {
            return operations;
        }
    }

    /**
     * Database operations for the create/update event are filtered to CreateCaseOperation
     * instances, but template operations for that event are added unfiltered.
     */
    public List<CaseOperation> getCaseOperationsForCreate(ErrandInfo caseData) {
        CaseEventKey caseEventKey = new CaseEventKey(caseData.getErrandTypeId(), OPERATION_EVENT_UPDATE_CREATE_CASE);
        List<CaseOperation> operations = caseEventCreateOperations.get(caseEventKey);
        if (operations == null) {
            Map<CaseOperationKey, CaseOperation> caseOperationMap = new ConcurrentHashMap<CaseOperationKey, CaseOperation>();
            List<CaseOperation> caseConfigOperations =  wmsCaseDatabaseHandler.getCaseOperationsForMethod(caseData, OPERATION_EVENT_UPDATE_CREATE_CASE);
            if (caseConfigOperations != null) {
                for (CaseOperation caseOperation : caseConfigOperations) {
                    // Only create operations go in here; getCaseOperationsForUpdate keeps exactly
                    // the rest, so each database entry lands in one of the two lists.
                    if (caseOperation instanceof CreateCaseOperation) {
                        caseOperationMap.put(createKey(caseOperation), caseOperation);
                    }
                }
            }

            appendTemplateOperations(templateCaseOperationCache.getOperations(caseData, OPERATION_EVENT_UPDATE_CREATE_CASE),caseOperationMap);
            List<CaseOperation> sortedArray = new ArrayList<CaseOperation>(caseOperationMap.values());
            Collections.sort(sortedArray, new CaseOperationComparator());

            caseEventCreateOperations.put(caseEventKey, sortedArray);
            return sortedArray;
        } else {
            return operations;
        }
    }

    /**
     * Keeps database operations that are not CreateCaseOperation; template operations for the
     * event are added unfiltered here too, so a template operation can appear in both the create
     * and update lists.
     */
    public List<CaseOperation> getCaseOperationsForUpdate(ErrandInfo caseData) {
        CaseEventKey caseEventKey = new CaseEventKey(caseData.getErrandTypeId(), OPERATION_EVENT_UPDATE_CREATE_CASE);
        List<CaseOperation> operations = caseEventUpdateOperations.get(caseEventKey);
        if (operations == null) {
            Map<CaseOperationKey, CaseOperation> caseOperationMap = new ConcurrentHashMap<CaseOperationKey, CaseOperation>();
            List<CaseOperation> caseConfigOperations =  wmsCaseDatabaseHandler.getCaseOperationsForMethod(caseData, OPERATION_EVENT_UPDATE_CREATE_CASE);
            if (caseConfigOperations != null) {
                for (CaseOperation caseOperation : caseConfigOperations) {
                    if (!(caseOperation instanceof CreateCaseOperation)) {
                        caseOperationMap.put(createKey(caseOperation), caseOperation);
                    }
                }
            }

            appendTemplateOperations(templateCaseOperationCache.getOperations(caseData, OPERATION_EVENT_UPDATE_CREATE_CASE),caseOperationMap);
            List<CaseOperation> sortedArray = new ArrayList<CaseOperation>(caseOperationMap.values());
            Collections.sort(sortedArray, new CaseOperationComparator());

            caseEventUpdateOperations.put(caseEventKey, sortedArray);
            return sortedArray;
        } else {
            return operations;
        }
    }

    /**
     * Convenience overload that reads the case type id from the case.
     */
    public Map<Integer, CaseTimestampConnectionData> getCaseTimestamps(ErrandInfo caseData) {
        return getCaseTimestamps(caseData.getErrandTypeId());
    }

    /**
     * Returns the timestamp connections for a case type, keyed by timestamp id, with template
     * timestamps added where the case type has none of its own.
     */
    public Map<Integer, CaseTimestampConnectionData> getCaseTimestamps(Integer caseTypeId) {

        CaseTypeKey caseTypeKey = new CaseTypeKey(caseTypeId);
        Map<Integer, CaseTimestampConnectionData> map =  caseTimestamps.get(caseTypeKey);

        if (map != null) {
            return map;
        } else {
            // Template connections are put straight into this map before it is cached.
            Map<Integer, CaseTimestampConnectionData> connectionMap = caseTimestampConnectionCache.getCaseTimestampConnections(caseTypeId);
            // append templates
            Collection<Template> templates = templateConnectionCache.getTemplates(caseTypeId);
            for (Template template : templates) {
                for (TemplateTimestampConnection timestampConnection : template.getTemplateTimestamps()) {
                    // An existing id is never replaced, so case-type config wins, and among
                    // templates the first one seen for an id wins; e.g. with 5 in the map and a
                    // template holding 5 and 7, only 7 is added.
                    if (!connectionMap.containsKey(timestampConnection.getTimestampId())) {
                        connectionMap.put(timestampConnection.getTimestampId(), timestampConnection);
                    }
                }
            }
            caseTimestamps.put(caseTypeKey, connectionMap);
            return connectionMap;
        }
    }

    /**
     * appendCaseConfigAndTemplateTimestamps
     * Append/create timestamps for case
     * @param caseData
     */
    public void appendCaseConfigAndTemplateTimestamps(ErrandInfo caseData, boolean saveInDB) {
        // append casetypetimestamps
        Map<Integer, CaseTimestampConnectionData> map = wmsCaseDatabaseHandler.getCaseTimestampConnections(caseData.getErrandTypeId());
        // auto create missing or invalid timestamps
        Iterator<CaseTimestampConnectionData> it = map.values().iterator();
        // Reads connections straight from persistence rather than through the connection cache,
        // and creates any timestamp the case lacks.
        while (it.hasNext()) {
            CaseTimestampConnectionData connection = it.next();
            ErrandTimestampInfo latestTimestamp = caseData.getLatestTimestamp(connection.getTimestampId());

            // A timestamp is created when the case has none for this id, or when its latest has id
            // -1 and the connection's dynamicCreate is not "1"; with id -1 and dynamicCreate "1"
            // nothing is created.
            if ((latestTimestamp == null) || ((latestTimestamp.getId().longValue() == -1L) && !"1".equals(connection.getDynamicCreate()))) {
                wmsCaseDatabaseHandler.createTimestamp(caseData, connection);
            }
        }

        // append templatetimestamps
        Collection<Template> templates = templateConnectionCache.getTemplates(caseData.getErrandTypeId());
        // Template timestamps are added after the case-type ones, through
        // TemplateTimestampHandling.
        appendTemplateTimestamps(templates, caseData);

    }

    /**
     * Convenience overload that takes the case type and timestamp ids from the case and timestamp
     * objects.
     */
    public boolean checkNotExistsInTemplate(ErrandInfo caseData, ErrandTimestampInfo timestampData) {
        return checkNotExistsInTemplate(caseData.getErrandTypeId(), timestampData.getTimestampId());
    }

    /**
     * Checks the merged map from getCaseTimestamps, which already includes template connections,
     * so the result is true only when the timestamp id is absent from both case-type and template
     * configuration.
     */
    public boolean checkNotExistsInTemplate(Integer caseTypeId, Integer timestampId) {
        // first check if timestamp exists within case type config
        // If timestamp exist with case type, then  timestamp is not part of template
        Map<Integer, CaseTimestampConnectionData> timestampMapForCaseType = getCaseTimestamps(caseTypeId);
        // Throws a BusinessLogicException if getCaseTimestamps returns no map.
        if (timestampMapForCaseType == null) {
            throw new BusinessLogicException("No timestamp configuration found for case type: " + caseTypeId);
        }

        return timestampMapForCaseType.get(timestampId) == null;

    }

    private void appendTemplateTimestamps(Collection<Template> templates, ErrandInfo baseCaseData) {
        templateTimestampHandling.add(templates, baseCaseData);
    }

    /**
     * Merges template operations into the map without replacing any key already present; a
     * parameter string holding ';' is expanded into one operation per piece.
     */
    private void appendTemplateOperations(List<CaseOperation> operations, Map<CaseOperationKey, CaseOperation> caseOperations) {
        // append operations.
        for (CaseOperation caseOperation : operations) {
            CaseOperationInfo caseOperationInfo = caseOperation.getCaseOperationInfo();
            // A parameter string without ';' keeps the operation as it is, including its own sub
            // run order.
            if (!caseOperationInfo.getParameters().contains(";")) {
                CaseOperationKey caseOperationKey = createKey(caseOperation);
                CaseOperation cachedOperation = caseOperations.get(caseOperationKey);
                if (cachedOperation == null) {
                    caseOperations.put(caseOperationKey, caseOperation);
                }
            } else {
                // split up and use subcount
                try {
                    // Each ';'-separated piece becomes its own operation with sub run order 0, 1,
                    // 2…; e.g. "a;b;c" gives three operations that share run order and id but have
                    // distinct keys. StringTokenizer skips empty pieces, so "a;;b" gives only two.
                    StringTokenizer st = new StringTokenizer(caseOperationInfo.getParameters(), ";");
                    int subOrder = 0;

                    // The class name is the text after the first ':' in the implementation string;
                    // with no ':' indexOf returns -1, so the whole string is used.
                    Class operationClass = Class.forName(caseOperationInfo.getImplementation().substring(caseOperationInfo.getImplementation().indexOf(':') + 1));

                    while (st.hasMoreElements()) {
                        String param = (String) st.nextElement();
                        // Each piece gets its own cloned info, so setting parameters and sub order
                        // does not change the template's info or the other pieces.
                        CaseOperationInfo caseOpInfo = (CaseOperationInfo) caseOperationInfo.clone();
                        caseOpInfo.setParameters(param);
                        caseOpInfo.setSubRunOrder(subOrder);

                        // A fresh instance per piece is needed because each carries its own info
                        // object.
                        CaseOperation caseOp = functionCreationHandler.createInstance(operationClass);
                        caseOp.setCaseOperationInfo(caseOpInfo);

                        CaseOperationKey caseOperationKey = createKey(caseOp);
                        CaseOperation cachedOperation = caseOperations.get(caseOperationKey);
                        if (cachedOperation == null) {
                            caseOperations.put(caseOperationKey, caseOp);
                        }
                        subOrder++;
                    }
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }


    }

    /**
     * The operation id is held as text and parsed with Long.parseLong, so a non-numeric or null id
     * throws NumberFormatException and aborts the lookup.
     */
    private CaseOperationKey createKey(CaseOperation caseOperation) {
        CaseOperationInfo caseOperationInfo = caseOperation.getCaseOperationInfo();
        return new CaseOperationKey(caseOperationInfo.getRunOrder(), caseOperationInfo.getSubRunOrder(), Long.parseLong(caseOperationInfo.getCaseOperationId()));
    }

    /**
     * Returns the sorted operations to run when the given timestamp is cleared, built from the
     * clear-specific database and template sources and cached per case type and timestamp id.
     */
    public Collection<CaseOperation> getCaseOperationsForClear(ErrandInfo caseData, ErrandTimestampInfo timestamp) {
        CaseTimestampKey caseTimestampKey = new CaseTimestampKey(caseData.getErrandTypeId(), timestamp.getTimestampId());

        List<CaseOperation> operations = caseClearTimestampOperations.get(caseTimestampKey);
        if (operations == null) {
            Map<CaseOperationKey, CaseOperation> caseOperationMap = new HashMap<CaseOperationKey, CaseOperation>();
            Collection<CaseOperation> caseConfigOperations =  wmsCaseDatabaseHandler.getCaseOperationsForTimestampClear(caseData, timestamp);
            if (caseConfigOperations != null) {
                for (CaseOperation caseOperation : caseConfigOperations) {
                    caseOperationMap.put(createKey(caseOperation), caseOperation);
                }
            }


            appendTemplateOperations(templateCaseOperationCache.getClearOperations(caseData, timestamp),caseOperationMap);
            List<CaseOperation> sortedArray = new ArrayList<CaseOperation>(caseOperationMap.values());
            Collections.sort(sortedArray, new CaseOperationComparator());

            caseClearTimestampOperations.put(caseTimestampKey, sortedArray);
            return sortedArray;
        } else {
            return operations;
        }
    }

}
