/*
 * Builds per-case-type lookup tables of ready CaseOperation instances from the templates and the
 * case operation catalog. Each is keyed by timestamp set, timestamp clear or named event.
 * loadCaseOperations first makes sure the shared id-to-operation catalog is loaded. Then, for each
 * template and each case type tied to it, it converts the template's functions into operations,
 * sorts them, and files each into one of three maps by its event-name prefix. The getters only
 * read the published maps and take no lock, while load and reload are synchronized on the
 * instance. initObject must run before the timestamp getOperations is used, since that getter
 * throws while its map is null.
 */
package com.norlelor.wms.casehandling.service.cache;

import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.CaseOperationData;
import com.norlelor.wms.casehandling.model.config.CaseOperationInfo;
import com.norlelor.wms.casehandling.model.config.template.Template;
import com.norlelor.wms.casehandling.model.config.template.TemplateFunctionBase;
import com.norlelor.wms.casehandling.service.config.CaseEventKey;
import com.norlelor.wms.casehandling.service.config.CaseOperationComposite;
import com.norlelor.wms.casehandling.service.config.CaseTimestampKey;
import com.norlelor.wms.casehandling.service.config.comparator.CaseOperationCompositeComparator;
import com.norlelor.wms.casehandling.service.dao.config.CaseFunctionPersistence;
import com.norlelor.wms.casehandling.service.template.TemplateTimestampHandling;
import com.norlelor.wms.casehandling.spi.extension.FunctionCreationHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Cache for template functions.
 */
@Singleton
public class TemplateCaseOperationCache implements AutoReloading {
    /**
     * Named-event functions store their full event name including this prefix, and the event
     * lookup prepends it to the bare event type.
     */
    private static final String EVENT_PREFIX = "MTD:";
    /**
     * The set and clear prefixes are both four characters, which extractTimestamp relies on; for
     * example TSS:12 and TSC:12 both yield timestamp 12 but land in different maps.
     */
    private static final String SET_TIMESTAMP_PREFIX = "TSS:";
    private static final String CLEAR_TIMESTAMP_PREFIX = "TSC:";

    private static final String EVENT_NAME = EVENT_PREFIX + "_updateOrCreateCase";

    // Contains static mapping between case operation id and case operation properties
    private static Map<String, CaseOperationData> operations = null;

    /**
     * These three maps are never edited after publication. A reload builds new ones and swaps them
     * in, so a reader sees each map whole, either the old one or the new one.
     */
    private volatile Map<CaseTimestampKey, List<CaseOperation>> caseTimestampOperationsMap = null;
    /**
     * Holds TSC: functions, so clearing a timestamp runs a different list than setting it.
     */
    private volatile Map<CaseTimestampKey, List<CaseOperation>> caseClearTimestampOperationsMap = null;
    private volatile Map<CaseEventKey, List<CaseOperation>> caseEventOperationsMap = null;

    /**
     * Caches Class lookups by implementation name across loads. Only successful lookups are
     * stored, so a missing class is looked up again on every load. It is reached only from the
     * synchronized load path.
     */
    private Map<String, Class> operationImplementations = new HashMap<String, Class>();

    @Inject
    private CaseFunctionPersistence caseFunctionPersistence;

    @Inject
    private TemplateTimestampHandling templateTimestampHandling;

    @Inject
    private FunctionCreationHandler functionCreationHandler;

    /**
     * Fills every map. Until this runs, the timestamp getter throws and the other two getters
     * return empty lists.
     */
    public void initObject() {
        loadCaseOperations();
    }

    /**
     * Looks up by the case's errand type id and the timestamp id. The list returned is the one
     * held in the map, not a copy, and a fresh empty list comes back when nothing is configured.
     */
    public List<CaseOperation> getOperations(ErrandInfo caseData, ErrandTimestampInfo timestamp) {
        if (caseTimestampOperationsMap == null) {
            // Unlike the other two getters, which return an empty list here, this one fails when
            // no load has happened yet.
            throw new IllegalAccessError("Operations not initialized");
        }
        List<CaseOperation> caseOperations = caseTimestampOperationsMap.get(new CaseTimestampKey(caseData.getErrandTypeId(), timestamp.getTimestampId()));
        if (caseOperations == null) {
            return new ArrayList<CaseOperation>();
        }

        return caseOperations;
    }

    public List<CaseOperation> getClearOperations(ErrandInfo caseData, ErrandTimestampInfo timestamp) {
        if (caseClearTimestampOperationsMap == null) {
            return new ArrayList<CaseOperation>();
        }

        // Keyed the same way as getOperations, but against the TSC: map, which holds the functions
        // tied to clearing the timestamp.
        List<CaseOperation> caseOperations = caseClearTimestampOperationsMap.get(new CaseTimestampKey(caseData.getErrandTypeId(), timestamp.getTimestampId()));
        if (caseOperations == null) {
            return new ArrayList<CaseOperation>();
        }

        return caseOperations;
    }

    public List<CaseOperation> getOperations(ErrandInfo caseData, String eventType) {
        if (caseEventOperationsMap == null) {
            return new ArrayList<CaseOperation>();
        }

        // The event type is given without prefix and MTD: is prepended here, so eventType "closed"
        // finds functions whose event name is "MTD:closed". Only stored names beginning with MTD:
        // can match.
        List<CaseOperation> caseOperations = caseEventOperationsMap.get(new CaseEventKey(caseData.getErrandTypeId(), EVENT_PREFIX + eventType));
        if (caseOperations == null) {
            return new ArrayList<CaseOperation>();
        }

        return caseOperations;
    }

    /**
     * Clears the static catalog so loadCaseOperations re-reads it from persistence along with the
     * templates; the lock keeps this from interleaving with another load.
     */
    public synchronized void reloadCaseOperations() {
        operations = null;
        loadCaseOperations();
    }

    protected synchronized void loadCaseOperations() {
        // The catalog is read once and then reused by later loads, unless reloadCaseOperations has
        // cleared it.
        if (operations == null) {
            loadAllOperations();
        }

        // New maps are filled locally and published only at the end. Readers keep the old maps
        // during the build, and an exception anywhere (unknown operation id, bad timestamp number)
        // leaves the old maps in place.
        Collection<Template> templates = templateTimestampHandling.findAll();
        Map<CaseTimestampKey, List<CaseOperation>> caseTimestampOperationsMap = new HashMap<CaseTimestampKey, List<CaseOperation>>();
        Map<CaseTimestampKey, List<CaseOperation>> caseClearTimestampOperationsMap = new HashMap<CaseTimestampKey, List<CaseOperation>>();
        Map<CaseEventKey, List<CaseOperation>> caseEventOperationsMap = new HashMap<CaseEventKey, List<CaseOperation>>();

        for (Template template : templates) {
            Collection<ErrandTypeInfo> caseTypeDatas = templateTimestampHandling.findCaseTypesForTemplate(template.getId());
            for (ErrandTypeInfo caseTypeData : caseTypeDatas) {
                // Each key's list keeps this sorted order within one template, and lists from
                // later templates are appended after those of earlier ones.
                List<CaseOperationComposite> caseOperationList = getCaseOperation(caseTypeData.getCaseTypeId(), template);

                for (CaseOperationComposite composite : caseOperationList) {
                    // The prefix decides the map: TSS: goes to the set map, TSC: to the clear map,
                    // and anything else to the event map under its full event name.
                    if (composite.getFunctionBase().getEventName().startsWith(SET_TIMESTAMP_PREFIX)) {
                        CaseTimestampKey caseTimestampKey = new CaseTimestampKey(caseTypeData.getCaseTypeId(),
                                extractTimestamp(composite.getFunctionBase()));

                        if (!caseTimestampOperationsMap.containsKey(caseTimestampKey)) {
                            List<CaseOperation> caseOperations = new ArrayList<CaseOperation>();
                            caseOperations.add(composite.getCaseOperation());
                            caseTimestampOperationsMap.put(caseTimestampKey, caseOperations);
                        } else {
                            caseTimestampOperationsMap.get(caseTimestampKey).add(composite.getCaseOperation());
                        }
                    } else if (composite.getFunctionBase().getEventName().startsWith(CLEAR_TIMESTAMP_PREFIX)) {

                        CaseTimestampKey caseTimestampKey = new CaseTimestampKey(caseTypeData.getCaseTypeId(),
                                extractTimestamp(composite.getFunctionBase()));

                        if (!caseClearTimestampOperationsMap.containsKey(caseTimestampKey)) {
                            List<CaseOperation> caseOperations = new ArrayList<CaseOperation>();
                            caseOperations.add(composite.getCaseOperation());
                            caseClearTimestampOperationsMap.put(caseTimestampKey, caseOperations);
                        } else {
                            caseClearTimestampOperationsMap.get(caseTimestampKey).add(composite.getCaseOperation());
                        }
                    } else {
                        CaseEventKey caseEventKey = new CaseEventKey(caseTypeData.getCaseTypeId(),
                                composite.getFunctionBase().getEventName());

                        if (!caseEventOperationsMap.containsKey(caseEventKey)) {
                            List<CaseOperation> caseOperations = new ArrayList<CaseOperation>();
                            caseOperations.add(composite.getCaseOperation());
                            caseEventOperationsMap.put(caseEventKey, caseOperations);
                        } else {
                            caseEventOperationsMap.get(caseEventKey).add(composite.getCaseOperation());
                        }
                    }
                }
            }
        }

        // Each field is written separately, so a reader running between these writes can see the
        // new timestamp map together with the old event or clear map.
        this.caseTimestampOperationsMap = caseTimestampOperationsMap;
        this.caseEventOperationsMap = caseEventOperationsMap;
        this.caseClearTimestampOperationsMap = caseClearTimestampOperationsMap;
    }

    /**
     * Custom operations load second, so a custom entry with the same id replaces the standard one.
     * The map is installed only once both lists are read, so a failed read is retried by the next
     * load.
     */
    private void loadAllOperations() {
        Map<String, CaseOperationData> operations = new HashMap<String, CaseOperationData>();
        List<CaseOperationData> caseOperations = caseFunctionPersistence.getCaseOperationList();
        for (CaseOperationData operationData : caseOperations) {
            operations.put(operationData.getCaseOperationId(), operationData);
        }

        List<CaseOperationData> customCaseOperations = caseFunctionPersistence.getCustomCaseOperationList();
        for (CaseOperationData operationData : customCaseOperations) {
            operations.put(operationData.getCaseOperationId(), operationData);
        }
        TemplateCaseOperationCache.operations = operations;
    }

    private Integer extractTimestamp(TemplateFunctionBase function) {
        // 4 is the length of both TSS: and TSC:. A remainder that is not an integer makes parseInt
        // throw NumberFormatException, which aborts the whole load.
        int lengthOfTimestampKeyName = 4;
        return Integer.parseInt(function.getEventName().substring(lengthOfTimestampKeyName, function.getEventName().length()));
    }

    private List<CaseOperationComposite> getCaseOperation(Integer caseTypeId, Template template) {
        Collection<TemplateFunctionBase> functions = template.getTemplateFunctions();
        List<CaseOperationComposite> caseOperations = new ArrayList<CaseOperationComposite>();
        for (TemplateFunctionBase function : functions) {
            CaseOperation caseOperation = convert(function, caseTypeId);
            if (caseOperation != null) {
                caseOperations.add(new CaseOperationComposite(caseOperation, function));
            }
        }
        // Functions that convert to null are already dropped, so only instantiated operations are
        // sorted.
        Collections.sort(caseOperations, new CaseOperationCompositeComparator());

        return caseOperations;

    }

    private CaseOperation convert(TemplateFunctionBase function, Integer caseTypeId) {
        // Every function must name an operation in the catalog; an unknown id throws and stops the
        // whole load.
        CaseOperationData operationData = operations.get(function.getCaseOperationId());
        if (operationData == null) {
            throw new IllegalArgumentException("Operation with id:" + function.getCaseOperationId() + " not found");
        }

        CaseOperation caseOperation = createOperation(operationData);
        // A missing implementation class, or one that is not a CaseOperation, yields null, so that
        // function is skipped rather than failing the load.
        if (caseOperation == null) {
            return null;
        }

        caseOperation.setCaseOperationInfo(createCaseOperationInfo(operationData, function, caseTypeId));

        return caseOperation;
    }

    private CaseOperationInfo createCaseOperationInfo(CaseOperationData operationData, TemplateFunctionBase function, Integer caseTypeId) {
        CaseOperationInfo caseOperationInfo = new CaseOperationInfo();
        caseOperationInfo.setCaseOperationId(function.getCaseOperationId());
        caseOperationInfo.setCaseTypeId(caseTypeId);
        // Only the string "1" counts as true; null or any other value gives false.
        caseOperationInfo.setErrorHandler("1".equals(function.getErrorHandler()));
        caseOperationInfo.setFailOnError("1".equals(function.getFailOnError()));
        caseOperationInfo.setImplementation(operationData.getImplementation());
        caseOperationInfo.setParameters(function.getParameters());
        // The execution order must be a decimal integer string; null or anything else throws
        // NumberFormatException.
        caseOperationInfo.setRunOrder(Integer.parseInt(function.getExecutionOrder()));

        return caseOperationInfo;
    }

    private CaseOperation createOperation(CaseOperationData operationData) {
        Class operationClass = operationImplementations.get(operationData.getImplementation());
        if (operationClass == null) {
            try {
                operationClass = Class.forName(operationData.getImplementation());
                operationImplementations.put(operationData.getImplementation(), operationClass);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }

        try {
            // Checked before instantiation so a class that is not a CaseOperation is skipped
            // instead of failing a cast.
            if (!CaseOperation.class.isAssignableFrom(operationClass)) {
                return null;
            }

            // Reflective failures from the creation handler become IllegalArgumentException, which
            // stops the load.
            return functionCreationHandler.createInstance(operationClass);
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
