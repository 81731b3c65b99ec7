/*
 * Merges template configuration into case definitions and into individual errands. The build path,
 * add(Template, CaseBuildComposite), first merges the template's update-or-create operations into
 * the case's update method, stamps the case type id onto the template, then merges template
 * timestamps with the case's own, flagging clashes as template overrides and sorting the result by
 * timestamp order. The errand path, add(Collection, ErrandInfo), appends a placeholder
 * TimestampInfo for each template timestamp the errand lacks, skipping those the injected
 * connection cache or the template marks as dynamic. Template objects are mutated in place
 * throughout, not copied.
 */
package com.norlelor.wms.casehandling.service.template.impl;

import com.norlelor.wms.casehandling.cache.Cache;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;
import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.config.casebuild.CaseBuildComposite;
import com.norlelor.wms.casehandling.model.config.casebuild.CaseMethodComposite;
import com.norlelor.wms.casehandling.model.config.casebuild.CaseTimestampConnectionComposite;
import com.norlelor.wms.casehandling.model.config.template.Template;
import com.norlelor.wms.casehandling.model.config.template.TemplateFunctionBase;
import com.norlelor.wms.casehandling.model.config.template.TemplateTimestampConnection;
import com.norlelor.wms.casehandling.service.cache.CaseTimestampConnectionCache;
import com.norlelor.wms.casehandling.service.cache.TimestampGroupNameCache;
import com.norlelor.wms.casehandling.service.config.CaseOperationKey;
import com.norlelor.wms.casehandling.service.config.comparator.CaseEventOperationComparator;
import com.norlelor.wms.casehandling.service.dao.config.template.TemplateDAO;
import com.norlelor.wms.casehandling.service.template.TemplateTimestampHandling;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class TemplateTimestampHandlingImpl implements TemplateTimestampHandling {

	/**
	 * Per-case-type timestamp configuration, read only by isTimestampDynamic.
	 */
	@Inject
	private CaseTimestampConnectionCache caseTimestampConnectionCache;

	/**
	 * Used only by findAll and findCaseTypesForTemplate, which pass straight through to it.
	 */
	@Inject
	private TemplateDAO templateDAO;

	@Override
	public CaseBuildComposite add(Template template, CaseBuildComposite caseBuildComposite) {
		// Captured before the merges; neither mergeUpdateMethodOperations nor populateTemplate
		// replaces the case's timestamp collection, so this still holds the case's own entries.
		Collection<CaseTimestampConnectionComposite> timestampsOnCase = caseBuildComposite.getCaseTimestampConnections();
		mergeUpdateMethodOperations(template, caseBuildComposite);

		Integer caseTypeId = caseBuildComposite.getCaseTypeData().getCaseTypeId();
		// Must run before the timestamp merge: template timestamps are wrapped into composites
		// without copying, so the case type id set here is what the merged entries carry.
		populateTemplate(caseTypeId, template);

		Collection<CaseTimestampConnectionComposite> newTimestampListForCase = mergeTimestampsWithSortingOrder(template, timestampsOnCase,
				caseBuildComposite);
		// The collection is replaced, not edited, with a sorted list of the case entries plus the
		// template entries whose ids the case lacked.
		caseBuildComposite.setCaseTimestampConnections(newTimestampListForCase);
		return caseBuildComposite;
	}

	private Collection<CaseTimestampConnectionComposite> mergeTimestampsWithSortingOrder(Template template,
			Collection<CaseTimestampConnectionComposite> timestampsOnCase, CaseBuildComposite caseBuildComposite) {
		// Keyed by timestamp id; the first composite seen for an id stays in the map and later
		// ones with that id are folded into it by addIfNotexist, which is why the case's own
		// timestamps are added before the template's.
		Map<Integer, CaseTimestampConnectionComposite> timestampConnectionMap = new HashMap<Integer, CaseTimestampConnectionComposite>();
		for (CaseTimestampConnectionComposite composite : timestampsOnCase) {
			addIfNotexist(timestampConnectionMap, composite, null, caseBuildComposite);
		}

		// add template timestamps
		for (TemplateTimestampConnection templateTimestamp : template.getTemplateTimestamps()) {
			// The wrap runs for every template timestamp, so its operations get their case event
			// operation ids prefixed even when the timestamp already exists on the case and the
			// wrap is then dropped.
			addIfNotexist(timestampConnectionMap,
					getCaseTimestampConnectionComposite(templateTimestamp, template.getTemplateFunctions(templateTimestamp.getTimestampId())), template,
					caseBuildComposite);
		}

		List<CaseTimestampConnectionComposite> timestampConnections = new ArrayList<CaseTimestampConnectionComposite>(timestampConnectionMap.values());
		Collections.sort(timestampConnections, new CaseTimestampOrderComparator());
		return timestampConnections;
	}

	/**
	 * On a clash the incoming composite is discarded; the stored one is marked OVERRIDE_TEMPLATE,
	 * records the template's id, and receives that template's functions for the same timestamp id
	 * through mergeOperations, which replaces its operation list with the merged, sorted list. The
	 * template argument is dereferenced only on a clash.
	 */
	private void addIfNotexist(Map<Integer, CaseTimestampConnectionComposite> timestampConnectionMap, CaseTimestampConnectionComposite composite,
			Template template, CaseBuildComposite caseBuildComposite) {
		CaseTimestampConnectionComposite cachedComposite = timestampConnectionMap.get(composite.getCtcData().getTimestampId());
		if (cachedComposite == null) {
			timestampConnectionMap.put(composite.getCtcData().getTimestampId(), composite);
		} else {
			cachedComposite.getCtcData().setTemplateStatus(TemplateFunctionBase.TemplateStatus.OVERRIDE_TEMPLATE);
			cachedComposite.getCtcData().setTemplateOverrideId(template.getId());
			mergeOperations(template.getTemplateFunctions(composite.getCtcData().getTimestampId()), cachedComposite, caseBuildComposite);
		}
	}

	/**
	 * Sets the given case type id on every template timestamp and every template function,
	 * mutating the template so anything built from it later carries that id.
	 */
	public void populateTemplate(Integer caseTypeId, Template template) {
		Collection<TemplateTimestampConnection> templateTimestamps = template.getTemplateTimestamps();
		for (TemplateTimestampConnection templateTimestampConnection : templateTimestamps) {
			templateTimestampConnection.setCaseTypeId(caseTypeId);
		}
		Collection<TemplateFunctionBase> templateOperations = template.getTemplateFunctions();
		for (TemplateFunctionBase templateFunctionBase : templateOperations) {
			templateFunctionBase.setCaseTypeId(caseTypeId);
		}
	}

	/**
	 * Wraps the update method's operations and connection data in a throwaway composite so
	 * mergeOperations can be reused, then copies both back, because mergeOperations installs a new
	 * operation list on the composite rather than editing the old one.
	 */
	public void mergeUpdateMethodOperations(Template template, CaseBuildComposite caseBuildComposite) {
		CaseMethodComposite caseMethodComposite = caseBuildComposite.getUpdateMethod();
		CaseTimestampConnectionComposite adapter = new CaseTimestampConnectionComposite();
		adapter.setOperationList(caseMethodComposite.getOperationList());
		CaseTimestampConnectionData caseTimestampConnectionData = caseMethodComposite.getCtcData();
		// The case type id is written into the update method's own connection data object, since
		// the adapter shares that object rather than copying it.
		caseTimestampConnectionData.setCaseTypeId(caseBuildComposite.getCaseTypeData().getCaseTypeId());
		adapter.setCtcData(caseTimestampConnectionData);
		mergeOperations(template.getTemplateUpdateOrCreateMethods(), adapter, caseBuildComposite);
		caseMethodComposite.setCtcData(adapter.getCtcData());
		caseMethodComposite.setOperationList(adapter.getOperationList());
	}

	private void mergeOperations(Collection<TemplateFunctionBase> templateFunctions, CaseTimestampConnectionComposite caseTimestampConnectionComposite,
			CaseBuildComposite caseBuildComposite) {
		// Precondition: templateFunctions must actually be a List, or this cast throws
		// ClassCastException.
		List<TemplateFunctionBase> templateOperations = (List<TemplateFunctionBase>) templateFunctions;
		List<TemplateFunctionBase> originalOperations = caseTimestampConnectionComposite.getOperationList();
		Map<CaseOperationKey, TemplateFunctionBase> mergedOperations = new HashMap<CaseOperationKey, TemplateFunctionBase>();
		// Original operations go in first, so on a key clash the case's operation survives; two
		// originals with the same key leave only the later one.
		for (TemplateFunctionBase operationData : originalOperations) {
			mergedOperations.put(createKey(operationData), operationData);
		}
		for (TemplateFunctionBase functionBase : templateOperations) {
			// Keys use execution order and case operation id but not case event operation id, so
			// the "-1" prefix added by getCaseTimestampConnectionComposite does not affect
			// matching; e.g. execution order "2" and id "15" give key (2, 0, 15) on both sides.
			CaseOperationKey caseOperationKey = createKey(functionBase);
			CaseEventOperationData operationData = mergedOperations.get(caseOperationKey);
			if (operationData == null) {
				mergedOperations.put(caseOperationKey, functionBase);
			} else {
				// A template operation matching an existing one is not added; the existing one is
				// marked as overriding that template and the whole case build is flagged as having
				// an overridden operation.
				operationData.setTemplateStatus(TemplateFunctionBase.TemplateStatus.OVERRIDE_TEMPLATE);
				operationData.setTemplateOverrideId(functionBase.getTemplateId());
				caseBuildComposite.setOverriddenOperation(true);
			}
		}
		List<TemplateFunctionBase> sortedOperations = new ArrayList<TemplateFunctionBase>(mergedOperations.values());
		// HashMap values come out in no fixed order, so this sort is what gives the resulting
		// operation list its order.
		Collections.sort(sortedOperations, new CaseEventOperationComparator());

		caseTimestampConnectionComposite.setOperationList(sortedOperations);
	}

	private CaseOperationKey createKey(CaseEventOperationData operationData) {
		// Both strings must parse as numbers or a NumberFormatException reaches the caller; the
		// middle key component is always 0 here.
		return new CaseOperationKey(Integer.parseInt(operationData.getExecutionOrder()), 0, Long.parseLong(operationData.getCaseOperationId()));
	}

	/**
	 * Sorts templateTimestamps in place by timestamp id, which binarySearch requires, then looks
	 * up each case timestamp's id in it; hits are collected, removed from templateTimestamps and
	 * returned. E.g. template ids [7, 3, 5] and case ids 5 and 9: the list becomes [3, 5, 7], 5 is
	 * found at index 1, 9 gives a negative index, so [5] is returned and [3, 7] remain.
	 */
	public List<CaseTimestampConnectionData> getDuplicateTimestamps(LinkedList<? extends CaseTimestampConnectionData> templateTimestamps,
			LinkedList<CaseTimestampConnectionComposite> caseTimestamps) {
		Collections.sort(templateTimestamps, new TimestampIdComparator());
		List<CaseTimestampConnectionData> duplicateTimestamps = new ArrayList<CaseTimestampConnectionData>();
		for (CaseTimestampConnectionComposite caseTimestampConnectionComposite : caseTimestamps) {
			int index = Collections.binarySearch(templateTimestamps, caseTimestampConnectionComposite.getCtcData(), new TimestampIdComparator());

			// binarySearch returns a negative value when the id is absent, so any index of 0 or
			// more is a hit.
			if (index > -1) {
				duplicateTimestamps.add(templateTimestamps.get(index));
			}

		}
		templateTimestamps.removeAll(duplicateTimestamps);
		return duplicateTimestamps;
	}

	/**
	 * Wraps the given data directly, not a copy, and hands over the same function list after
	 * rewriting each function's case event operation id by prefixing the text "-1", e.g. "42"
	 * becomes "-142"; calling it twice on the same functions prefixes twice.
	 */
	public CaseTimestampConnectionComposite getCaseTimestampConnectionComposite(CaseTimestampConnectionData templateTimestampConnection,
			List<TemplateFunctionBase> templateFunctions) {
		CaseTimestampConnectionComposite caseTimestampConnectionComposite = new CaseTimestampConnectionComposite();
		caseTimestampConnectionComposite.setCtcData(templateTimestampConnection);
		for (TemplateFunctionBase functionBase : templateFunctions) {
			functionBase.setCaseEventOperationId("-1" + functionBase.getCaseEventOperationId());
		}
		caseTimestampConnectionComposite.setOperationList(templateFunctions);
		return caseTimestampConnectionComposite;
	}

	/**
	 * Appends directly to the errand's own timestamp list and returns that same list. A template
	 * timestamp is added only when the errand has no latest timestamp with its id and it is not
	 * dynamic for the errand's type; each new entry gets sequence 0 and dependent timestamp "-1".
	 */
	@Override
	public List<TimestampInfo> add(Collection<Template> templates, ErrandInfo baseCaseData) {

		for (Template template : templates) {

			for (TemplateTimestampConnection templateTimestampConnection : template.getTemplateTimestamps()) {

				if ((baseCaseData.getLatestTimestamp(templateTimestampConnection.getTimestampId()) == null)
						&& !isTimestampDynamic(templateTimestampConnection, baseCaseData.getErrandTypeId())) {
					TimestampInfo ctData = new TimestampInfo();

					ctData.setCaseId(baseCaseData.getId());
					ctData.setSequence(0);
					ctData.setDependentTimestamp("-1");
					ctData.setGroupId(templateTimestampConnection.getCaseTimestampGroupId());
					// getName() is called on the lookup result directly, so the group id must be
					// present in TimestampGroupNameCache.
					ctData.setGroupName(Cache.getInstance().getCachedItem(TimestampGroupNameCache.class, ctData.getGroupId()).getName());
					ctData.setTimestampId(templateTimestampConnection.getTimestampId());
					ctData.setTimestampOrder(templateTimestampConnection.getTimestampOrder());
					baseCaseData.getTimestamps().add(ctData);
				}
			}
		}
		return baseCaseData.getTimestamps();
	}

	@Override
	public Collection<Template> findAll() {
		return templateDAO.findAll();
	}

	@Override
	public Collection<ErrandTypeInfo> findCaseTypesForTemplate(Long templateId) {
		return templateDAO.findCaseTypesForTemplate(templateId);
	}

	/**
	 * The case type's configured connection for this timestamp id wins over the template: only
	 * when the cache has no map for the type, or no entry for the id, is the template's own
	 * dynamicCreate used. Only the exact string "1" counts as dynamic; null or any other value
	 * means not dynamic.
	 */
	public boolean isTimestampDynamic(TemplateTimestampConnection templateTimestampConnection, Integer caseTypeId) {
		Map<Integer, CaseTimestampConnectionData> connectionsConcurrent = caseTimestampConnectionCache.getCaseTimestampConnections(caseTypeId);
		if (connectionsConcurrent != null) {
			CaseTimestampConnectionData configTimestamp = connectionsConcurrent.get(templateTimestampConnection.getTimestampId());
			if (configTimestamp != null) {
				return "1".equals(configTimestamp.getDynamicCreate());
			}
		}
		return "1".equals(templateTimestampConnection.getDynamicCreate());
	}

}
