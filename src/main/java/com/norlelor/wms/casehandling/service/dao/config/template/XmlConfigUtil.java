/*
 * Static lookups and searches over a parsed case configuration tree, where case types and
 * templates each hold a method list of event operations plus a timestamp list, and each timestamp
 * holds its own operation list. The finders walk these arrays with null checks at most levels and
 * return null or an empty list when nothing matches. The operation searches first flatten a case
 * type's or template's operations, methods first and then each timestamp's in order. They then
 * convert each candidate and test it with meetsSearchCriteria, returning the first hit.
 * clearStatusChanges is the only method that mutates the tree, blanking every status in place.
 */
package com.norlelor.wms.casehandling.service.dao.config.template;

import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;
import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.template.TemplateFunctionBase;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperation;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperationList;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestamp;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestampList;
import com.norlelor.wms.casehandling.service.config.castor.CaseType;
import com.norlelor.wms.casehandling.service.config.castor.Template;
import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;
import com.norlelor.wms.casehandling.service.config.util.CaseEventOperationDataConverter;
import com.norlelor.wms.casehandling.service.config.util.CaseTimestampConnectionDataConverter;
import com.norlelor.wms.casehandling.service.config.util.TemplateEventOperationDataConverter;
import com.norlelor.wms.casehandling.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XmlConfigUtil {

	/**
	 * Integer overload: the id goes through String.valueOf, so a null id becomes the text "null"
	 * and matches only a timestamp with that literal id.
	 */
	public static CaseTimestamp findTimestampForCasetype(CaseType caseTypeConfig, Integer timestampId) {
		return findTimestampForCasetype(caseTypeConfig, String.valueOf(timestampId));
	}

	/**
	 * Returns the first timestamp whose id equals timestampId, or null when the list is absent or
	 * nothing matches; timestampId must be non-null because equals is called on it.
	 */
	public static CaseTimestamp findTimestampForCasetype(CaseType caseTypeConfig, String timestampId) {
		if(caseTypeConfig.getCaseTimestampList() != null &&
			caseTypeConfig.getCaseTimestampList().getCaseTimestamp() != null) {
			for(CaseTimestamp timestamp : caseTypeConfig.getCaseTimestampList().getCaseTimestamp()) {
				if(timestampId.equals(timestamp.getTimestampId())) {
					return timestamp;
				}
			}
		}
		return null;
	}

	/**
	 * Same first-match search as findTimestampForCasetype, but over the template's own timestamp
	 * list.
	 */
	public static CaseTimestamp getTimestampOnTemplate(Template template, String timestampId) {
		if(template.getCaseTimestampList() != null &&
			template.getCaseTimestampList().getCaseTimestamp() != null) {
			for(CaseTimestamp timestamp : template.getCaseTimestampList().getCaseTimestamp()) {
				if(timestampId.equals(timestamp.getTimestampId())) {
					return timestamp;
				}
			}
		}
		return null;
	}

	public static CaseTimestamp getTimestampOnTemplate(Template template, Integer timestampId) {
		return getTimestampOnTemplate(template, String.valueOf(timestampId));
	}

	/**
	 * Returns null rather than an empty array when the case type has no timestamps, so callers
	 * such as getAllOperationsForCaseType must check for null.
	 */
	public static CaseTimestamp[] getAllTimestampsForCasetype(CaseType caseTypeConfig) {
		if(caseTypeConfig.getCaseTimestampList() != null &&
			caseTypeConfig.getCaseTimestampList().getCaseTimestamp() != null) {
			return caseTypeConfig.getCaseTimestampList().getCaseTimestamp();
		}
		return null;
	}

	/**
	 * Flattens every timestamp of every case type into connection data tagged with the owning case
	 * type id, in configuration order; an absent case configuration gives an empty list.
	 */
	public static List<CaseTimestampConnectionData> getAllTimestampsFromConfigConverted(WMSCaseConfiguration config) {
		List<CaseTimestampConnectionData> result = new ArrayList<>();
		if(config.getCaseConfiguration() != null && config.getCaseConfiguration().getCaseType() != null) {
			for(CaseType caseType : config.getCaseConfiguration().getCaseType()) {
				if(caseType.getCaseTimestampList() != null &&
					caseType.getCaseTimestampList().getCaseTimestamp() != null) {
					for(CaseTimestamp timestamp : caseType.getCaseTimestampList().getCaseTimestamp()) {
						result.add(CaseTimestampConnectionDataConverter.convertTo(timestamp, caseType.getId()));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the text between the first and second colon, e.g. "X:12:Y" gives "12", while "X" and
	 * "X:" both give null because split drops the trailing empty part; any name starting with
	 * "MTD" gives null.
	 */
	public static String getTimestampId(String eventName) {
		if(eventName.startsWith("MTD")) return null;

		String[] parts = eventName.split(":");
		if(parts.length > 1) {
			return parts[1];
		}

		return null;
	}

	/**
	 * Each case type id is parsed as an int, so a non-numeric id throws NumberFormatException;
	 * this method expects the case configuration and its case type array to be present.
	 */
	public static CaseType findConfigForCasetype(WMSCaseConfiguration config, Integer caseTypeId) {
		for(CaseType caseType : config.getCaseConfiguration().getCaseType()) {
			if(Integer.parseInt(caseType.getId()) == caseTypeId.intValue()) {
				return caseType;
			}
		}
		return null;
	}

	/**
	 * Each raw operation is converted with the requested caseTypeId attached; an unknown case type
	 * yields an empty list.
	 */
	public static List<CaseEventOperationData> getAllOperationsForCaseTypeConverted(WMSCaseConfiguration config,
																			 Integer caseTypeId) {
		List<CaseEventOperation> operations = getAllOperationsForCaseType(config, caseTypeId);

		List<CaseEventOperationData> result = new ArrayList<>();
		if(!operations.isEmpty()) {
			for(CaseEventOperation operation : operations) {
				result.add(CaseEventOperationDataConverter.convertTo(operation, caseTypeId));
			}
		}
		return result;
	}

	/**
	 * Operation order is case-level methods first, then each timestamp's operations in timestamp
	 * order; this order decides which match getCaseEventOperation returns first.
	 */
	public static List<CaseEventOperation> getAllOperationsForCaseType(WMSCaseConfiguration config,
																			 Integer caseTypeId) {
		CaseType caseType = findConfigForCasetype(config, caseTypeId);

		List<CaseEventOperation> operations = new ArrayList<>();
		if(caseType != null) {
			if(caseType.getCaseMethods() != null &&
				caseType.getCaseMethods().getCaseEventOperationList() != null) {
				Collections.addAll(operations, caseType.getCaseMethods().getCaseEventOperationList().getCaseEventOperation());
			}
			CaseTimestamp[] timestamps = getAllTimestampsForCasetype(caseType);
			if(timestamps != null) {
				for(CaseTimestamp timestamp : timestamps) {
					CaseEventOperation[] timestampOperations = getAllOperationsForTimestamp(timestamp);
					if(timestampOperations != null) {
						Collections.addAll(operations, timestampOperations);
					}
				}
			}
		}
		return operations;
	}

	/**
	 * Returns null, not an empty array, when the timestamp has no operation list.
	 */
	public static CaseEventOperation[] getAllOperationsForTimestamp(CaseTimestamp timestamp) {
		if(timestamp.getCaseEventOperationList() != null &&
			timestamp.getCaseEventOperationList().getCaseEventOperation() != null) {
			return timestamp.getCaseEventOperationList().getCaseEventOperation();
		}
		return null;
	}

	/**
	 * Concatenates the converted operations of each case type in configuration order; each case
	 * type is looked up again by its parsed id.
	 */
	public static List<CaseEventOperationData> getAllOperationsFromConfig(WMSCaseConfiguration config) {
		List<CaseEventOperationData> result = new ArrayList<>();
		if(config.getCaseConfiguration().getCaseType() != null) {
			for(CaseType caseType : config.getCaseConfiguration().getCaseType()) {
				List<CaseEventOperationData> caseEventOperations = getAllOperationsForCaseTypeConverted(config,
						Integer.parseInt(caseType.getId()));

				if(caseEventOperations != null && !caseEventOperations.isEmpty()) {
					result.addAll(caseEventOperations);
				}
			}
		}
		return result;
	}

	/**
	 * Candidates are converted with the filter's case type id before matching, and the raw castor
	 * operation of the first match is returned, or null if none match.
	 */
	public static CaseEventOperation getCaseEventOperation(WMSCaseConfiguration config,
														   CaseEventOperationData filter) {
		List<CaseEventOperation> caseEventOperations = getAllOperationsForCaseType(config,
				filter.getCaseTypeId());
		if(caseEventOperations != null && !caseEventOperations.isEmpty()) {
			for(CaseEventOperation operation : caseEventOperations) {
				if(meetsSearchCriteria(CaseEventOperationDataConverter.convertTo(operation,
						filter.getCaseTypeId()), filter)) {
					return operation;
				}
			}
		}
		return null;
	}

	/**
	 * Collects the template's default methods and then its timestamp operations; the template is
	 * found by comparing the filter's template id as a string, and an unknown template gives null.
	 */
	public static CaseEventOperation getTemplateCaseEventOperationByExample(WMSCaseConfiguration config,
														   TemplateFunctionBase filter) {
		List<CaseEventOperation> caseEventOperations = new ArrayList<>();

		Template template = getTemplateById(config, String.valueOf(filter.getTemplateId()));
		if(template != null) {
			// get default functions for template
			if(template.getCaseMethods() != null &&
					template.getCaseMethods().getCaseEventOperationList() != null) {
				Collections.addAll(caseEventOperations, template.getCaseMethods().getCaseEventOperationList().getCaseEventOperation());
			}

			// get timestamp functions for template
			if(template.getCaseTimestampList() != null &&
					template.getCaseTimestampList().getCaseTimestamp() != null) {
				for(CaseTimestamp timestamp : template.getCaseTimestampList().getCaseTimestamp()) {
					CaseEventOperation[] timestampOperations = getAllOperationsForTimestamp(timestamp);
					if(timestampOperations != null) {
						Collections.addAll(caseEventOperations, timestampOperations);
					}
				}
			}

		}
		if(!caseEventOperations.isEmpty()) {
			for(CaseEventOperation operation : caseEventOperations) {
				// The converter attaches both case type and template id, and the
				// TemplateFunctionBase filter is matched as ordinary CaseEventOperationData.
				if(meetsSearchCriteria(TemplateEventOperationDataConverter.convertTo(operation,
						filter.getCaseTypeId(), filter.getTemplateId()), filter)) {
					return operation;
				}
			}
		}
		return null;
	}

	/**
	 * Keeps the entries that pass meetsSearchCriteria and sorts them ascending by execution order
	 * parsed as an integer, so "2" sorts before "10"; a non-numeric order throws, and ties keep
	 * their input order because the sort is stable.
	 */
	public static List<CaseEventOperationData> searchCaseEventOperationDataByData(
			List<CaseEventOperationData> listToSearch, CaseEventOperationData filter) {
		ArrayList<CaseEventOperationData> result = new ArrayList<>();

		for(CaseEventOperationData data : listToSearch) {
			if(meetsSearchCriteria(data, filter)) {
				result.add(data);
			}
		}

		Collections.sort(result, new Comparator<CaseEventOperationData>() {
			@Override
			public int compare(CaseEventOperationData o1, CaseEventOperationData o2) {
				return Integer.valueOf(o1.getExecutionOrder()).compareTo(Integer.valueOf(o2.getExecutionOrder()));
			}
		});

		return result;
	}

	/**
	 * A null case type id or a blank string field in the filter acts as a wildcard; every set
	 * field must equal the data's value exactly. For example, a filter with only eventName "A:1"
	 * matches every operation with that event name, whatever its order or error settings.
	 */
	public static boolean meetsSearchCriteria(CaseEventOperationData data, CaseEventOperationData filter) {
		if(filter.getCaseTypeId() != null && !filter.getCaseTypeId().equals(data.getCaseTypeId())) {
			return false;
		} else if(!StringUtil.isBlank(filter.getEventName()) && !filter.getEventName().equals(
				data.getEventName())) {
			return false;
		} else if(!StringUtil.isBlank(filter.getExecutionOrder()) &&
				!filter.getExecutionOrder().equals(data.getExecutionOrder())) {
			return false;
		} else if(!StringUtil.isBlank(filter.getCaseOperationId()) &&
				!filter.getCaseOperationId().equals(data.getCaseOperationId())) {
			return false;
		} else if(!StringUtil.isBlank(filter.getErrorCode()) &&
				!filter.getErrorCode().equals(data.getErrorCode())) {
			return false;
		} else if(!StringUtil.isBlank(filter.getErrorHandler()) &&
				!filter.getErrorHandler().equals(data.getErrorHandler())) {
			return false;
		} else if(!StringUtil.isBlank(filter.getFailOnError()) &&
				!filter.getFailOnError().equals(data.getFailOnError())) {
			return false;
		} else if(!StringUtil.isBlank(filter.getParameters()) &&
				!filter.getParameters().equals(data.getParameters())) {
			return false;
		} else if(!StringUtil.isBlank(filter.getCaseEventOperationId()) &&
				!filter.getCaseEventOperationId().equals(data.getCaseEventOperationId())) {
			return false;
		}

		return true;
	}

	/**
	 * Builds a filter with only the key fields (case type, event name, operation id and event
	 * operation id) set, so the other fields stay blank and are ignored by meetsSearchCriteria.
	 */
	public static CaseEventOperation getCaseEventOperationByPrimaryKey(WMSCaseConfiguration config,
																	   CaseEventOperationData data) {
		CaseEventOperationData filter = new CaseEventOperationData();
		filter.setCaseTypeId(data.getCaseTypeId());
		filter.setEventName(data.getEventName());
		filter.setCaseOperationId(data.getCaseOperationId());
		filter.setCaseEventOperationId(String.valueOf(data.getCaseEventOperationId()));

		return getCaseEventOperation(config, filter);
	}

	/**
	 * Template variant of the key lookup: it copies template id, event name, operation id and
	 * event operation id, and searches only that template's operations.
	 */
	public static CaseEventOperation getTemplateEventOperationByPrimaryKey(WMSCaseConfiguration config,
																	   TemplateFunctionBase data) {
		TemplateFunctionBase filter = new TemplateFunctionBase();
		filter.setTemplateId(data.getTemplateId());
		filter.setEventName(data.getEventName());
		filter.setCaseOperationId(data.getCaseOperationId());
		filter.setCaseEventOperationId(String.valueOf(data.getCaseEventOperationId()));

		return getTemplateCaseEventOperationByExample(config, filter);
	}

	/**
	 * First template whose id equals templateId as a string, or null when there is no template
	 * configuration.
	 */
	public static Template getTemplateById(WMSCaseConfiguration config, String templateId) {
		if(config.getTemplateConfiguration() != null && config.getTemplateConfiguration().getTemplate() != null) {
			for(Template template : config.getTemplateConfiguration().getTemplate()) {
				if(templateId.equals(template.getId())) {
					return template;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the case type's connection entries as a new list, which is empty when the case type
	 * or its connection list is missing.
	 */
	public static List<Template> getTemplateConnectionsForCaseType(WMSCaseConfiguration config, Integer caseTypeId) {
		CaseType caseType = findConfigForCasetype(config, caseTypeId);
		List<Template> templateConnections = new ArrayList<>();
		if(caseType != null && caseType.getTemplateConnection() != null &&
				caseType.getTemplateConnection().getTemplate() != null) {
			Collections.addAll(templateConnections, caseType.getTemplateConnection().getTemplate());
		}

		return templateConnections;
	}

	/**
	 * Matches connection entries by string id; an unknown case type gives an empty list and thus
	 * null.
	 */
	public static Template getTemplateConnectionForCaseType(WMSCaseConfiguration config, Integer caseTypeId, String templateId) {
		List<Template> templates = getTemplateConnectionsForCaseType(config, caseTypeId);
		for (Template template : templates) {
			if(template.getId().equals(templateId)) {
				return template;
			}
		}
		return null;
	}

	/**
	 * Blanks the status of every operation and timestamp under every case type and template, in
	 * place; it expects the case configuration and its case type array to be present.
	 */
	public static void clearStatusChanges(WMSCaseConfiguration config) {
		for(CaseType caseType : config.getCaseConfiguration().getCaseType()) {
			if(caseType.getCaseMethods() != null &&
					caseType.getCaseMethods().getCaseEventOperationList() != null) {
				clearOperationStatus(caseType.getCaseMethods().getCaseEventOperationList());
			}
			if(caseType.getCaseTimestampList() != null) {
				clearTimestampAndOpsStatus(caseType.getCaseTimestampList());
			}
		}

		if(config.getTemplateConfiguration() != null && config.getTemplateConfiguration().getTemplate() != null) {
			for(Template template : config.getTemplateConfiguration().getTemplate()) {
				if(template.getCaseMethods() != null &&
						template.getCaseMethods().getCaseEventOperationList() != null) {
					clearOperationStatus(template.getCaseMethods().getCaseEventOperationList());
				}
				if(template.getCaseTimestampList() != null) {
					clearTimestampAndOpsStatus(template.getCaseTimestampList());
				}
			}
		}
	}

	/**
	 * Blanks each timestamp's status and then the statuses of that timestamp's own operations.
	 */
	private static void clearTimestampAndOpsStatus(CaseTimestampList timestampList) {
		if(timestampList.getCaseTimestamp() != null) {
			for(CaseTimestamp timestamp : timestampList.getCaseTimestamp()) {
				timestamp.setStatus("");

				if(timestamp.getCaseEventOperationList() != null) {
					clearOperationStatus(timestamp.getCaseEventOperationList());
				}
			}
		}
	}

	/**
	 * Blanks the status of each operation in the list; an absent array is skipped.
	 */
	private static void clearOperationStatus(CaseEventOperationList operations) {
		if(operations.getCaseEventOperation() != null) {
			for(CaseEventOperation operation : operations.getCaseEventOperation()) {
				operation.setStatus("");
			}
		}
	}
}
