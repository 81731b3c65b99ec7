/*
 * Maintains case event operations inside the Castor configuration and writes the config file after
 * each change. Operations whose event name starts with "MTD" live in their case type's method
 * list. All others live in the operation list of the timestamp that XmlConfigUtil.getTimestampId
 * derives from the event name. Create, update and remove mutate the object from getCurrentConfig
 * and then call saveWMSConfigToXML(false); the find methods only read. findAllwoCaseTypes walks
 * the timestamps of each case type and its connected templates and builds case type, timestamp and
 * WO case type rows from selected operations' parameter strings.
 */
package com.norlelor.wms.casehandling.service.dao.config.template;

import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.config.CaseEventOperationData;
import com.norlelor.wms.casehandling.model.config.CaseTypeTimestampMappingData;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperation;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperationList;
import com.norlelor.wms.casehandling.service.config.castor.CaseMethods;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestamp;
import com.norlelor.wms.casehandling.service.config.castor.CaseType;
import com.norlelor.wms.casehandling.service.config.castor.Template;
import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;
import com.norlelor.wms.casehandling.service.config.util.CaseEventOperationDataConverter;
import com.norlelor.wms.casehandling.service.dao.config.CaseEventOperationDAO;
import com.norlelor.wms.casehandling.service.dao.util.CaseTimestampGroupConstants;
import com.norlelor.wms.casehandling.util.StringUtil;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO for config file (adding new operations to Castor configuration object)
 */
public class XmlCaseEventOperationDAO extends BaseXmlConfigDAO implements CaseEventOperationDAO {

	/**
	 * Static, so it is shared by every instance; in this class only logMessage writes to it.
	 */
	private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(XmlCaseEventOperationDAO.class);

	@Override
	public CaseEventOperationData createCaseEventOperation(CaseEventOperationData data) {

		// The object fetched here is changed in place below; nothing is copied back before the
		// save at the end.
		WMSCaseConfiguration config = getCurrentConfig();

		// Converted before the case type lookup; its id is overwritten below by getNewOperationId
		// for whichever list it joins.
		CaseEventOperation newOperation = CaseEventOperationDataConverter.convertFrom(data);

		CaseType caseTypeConfig = XmlConfigUtil.findConfigForCasetype(config, data.getCaseTypeId());
		// A missing case type is only tolerated for method operations. For example, event "MTD..."
		// on unknown case type 7 registers a new CaseType "7"; any other event name throws here.
		if (caseTypeConfig == null) {
			// new configuration for desired Case Type - the XML file configuration is not existing yet
			// BUT when adding Method to Operation List, we might want to add new case type - it is allowed
			if (!data.getEventName().startsWith("MTD")) {
				throw new BusinessLogicException(
						"Can not create operation {0} on case type id {1} - no configuration found for this case type",
						data.getCaseOperationId(), data.getCaseTypeId());
			}
			caseTypeConfig = new CaseType();
			// Stored as the string form of the numeric id; the log calls below turn it back with
			// Integer.parseInt.
			caseTypeConfig.setId(String.valueOf(data.getCaseTypeId()));
			config.getCaseConfiguration().addCaseType(caseTypeConfig);
		}

		// METHOD - check that have corresponding list
		if (data.getEventName().startsWith("MTD")) {
			// The method container and its list are created on demand, so the add below never
			// meets null.
			if (caseTypeConfig.getCaseMethods() == null) {
				caseTypeConfig.setCaseMethods(new CaseMethods());
			}
			if (caseTypeConfig.getCaseMethods().getCaseEventOperationList() == null) {
				caseTypeConfig.getCaseMethods().setCaseEventOperationList(new CaseEventOperationList());
			}
			// The new id comes from the target list itself, so numbering is per list (a case
			// type's method list, or one timestamp's list).
			newOperation.setId(getNewOperationId(caseTypeConfig.getCaseMethods().getCaseEventOperationList()));

			caseTypeConfig.getCaseMethods().getCaseEventOperationList().addCaseEventOperation(newOperation);
			logMessage("Added new operation", Integer.parseInt(caseTypeConfig.getId()), newOperation);

		} else {
			// Timestamp - if timestamp is not found, exception is thrown
			String timestampId = XmlConfigUtil.getTimestampId(data.getEventName());
			// Blank means the event name could not be mapped to a timestamp id.
			if (StringUtil.isBlank(timestampId)) {
				throw new BusinessLogicException(
						"Can not create operation {0} on case type id {1} - event name {2} is invalid",
						data.getCaseOperationId(), data.getCaseTypeId(), data.getEventName());
			}
			// The timestamp must already be connected to the case type; adding an operation never
			// creates a timestamp.
			CaseTimestamp timestamp = XmlConfigUtil.findTimestampForCasetype(caseTypeConfig, timestampId);
			if (timestamp == null) {
				throw new BusinessLogicException(
						"Can not create operation {0} on case type id {1} - timestamp id {2} not found on this case",
						data.getCaseOperationId(), data.getCaseTypeId(), timestampId);
			}
			if (timestamp.getCaseEventOperationList() == null) {
				timestamp.setCaseEventOperationList(new CaseEventOperationList());
			}
			newOperation.setId(getNewOperationId(timestamp.getCaseEventOperationList()));

			timestamp.getCaseEventOperationList().addCaseEventOperation(newOperation);
			logMessage("Added new operation", Integer.parseInt(caseTypeConfig.getId()), newOperation);
		}

		// Reached only when nothing above threw, so a rejected request leaves the file unwritten.
		getConfig().getConfigFileHandler().saveWMSConfigToXML(false);

		// Rebuilt from the stored operation so the caller sees the id assigned above.
		return CaseEventOperationDataConverter.convertTo(newOperation, data.getCaseTypeId());
	}

	@Override
	public CaseEventOperationData updateCaseEventOperation(CaseEventOperationData data) {

		WMSCaseConfiguration config = getCurrentConfig();

		// Matched by the primary key fields listed in the message below: case type id, operation
		// id, event name and id.
		CaseEventOperation operationToUpdate = XmlConfigUtil.getCaseEventOperationByPrimaryKey(config, data);
		if (operationToUpdate == null) {
			throw new BusinessLogicException(
					"Cannot update operation, operation not found. Case type id = {0}, operation id = {1}, event name = {2}, id = {3}",
					data.getCaseTypeId(), data.getCaseOperationId(), data.getEventName(), data.getCaseEventOperationId());
		}

		// Logged before and after the copy so the log holds both old and new values.
		logMessage("Updating operation", data.getCaseTypeId(), operationToUpdate);

		// just copy these
		operationToUpdate.setErrorCode(data.getErrorCode());
		operationToUpdate.setErrorHandler(data.getErrorHandler());
		// The operation stays in whichever list holds it; a new event name here does not move it
		// to the list createCaseEventOperation would choose for that name.
		operationToUpdate.setEventName(data.getEventName());
		operationToUpdate.setExecutionOrder(data.getExecutionOrder());
		operationToUpdate.setFailOnError(data.getFailOnError());
		operationToUpdate.setOperationId(data.getCaseOperationId());
		operationToUpdate.setParameters(data.getParameters());

		logMessage("Operation updated - new values", data.getCaseTypeId(), operationToUpdate);

		getConfig().getConfigFileHandler().saveWMSConfigToXML(false);

		// Returns the caller's input as given, not a re-read of the stored operation.
		return data;
	}

	@Override
	public CaseEventOperationData findCaseEventOperationByPrimaryKey(CaseEventOperationData eventOperation) {
		WMSCaseConfiguration config = getCurrentConfig();
		CaseEventOperation caseEventOperation = XmlConfigUtil.getCaseEventOperationByPrimaryKey(config,
				eventOperation);

		// Throws rather than returning null when nothing matches.
		if (caseEventOperation == null) {
			throw new BusinessLogicException(
					"Cannot remove operation, operation not found. Case type id = {0}, operation id = {1}, event name = {2}, id = {3}",
					eventOperation.getCaseTypeId(), eventOperation.getCaseOperationId(), eventOperation.getEventName(),
					eventOperation.getCaseEventOperationId());
		}

		return CaseEventOperationDataConverter.convertTo(caseEventOperation, eventOperation.getCaseTypeId());
	}

	@Override
	public List<CaseEventOperationData> findCaseEventOperationsByData(CaseEventOperationData data) {
		WMSCaseConfiguration config = getCurrentConfig();

		// Flattens every operation of every case type into data objects, then filters them by the
		// fields set on data.
		List<CaseEventOperationData> listToSearch = XmlConfigUtil.getAllOperationsFromConfig(config);

		return XmlConfigUtil.searchCaseEventOperationDataByData(listToSearch, data);
	}

	@Override
	public void removeCaseEventOperation(CaseEventOperationData data) {

		WMSCaseConfiguration config = getCurrentConfig();

		// Uses getCaseEventOperation, not the ByPrimaryKey lookup used by update and find.
		CaseEventOperation operationToRemove = XmlConfigUtil.getCaseEventOperation(config, data);

		// silently skipped when the operation is not found
		if (operationToRemove != null) {

			CaseType caseType = XmlConfigUtil.findConfigForCasetype(config, data.getCaseTypeId());
			// The container is chosen by the stored operation's event name, not by the name in
			// data.
			if (operationToRemove.getEventName().startsWith("MTD")) {
				caseType.getCaseMethods().getCaseEventOperationList().removeCaseEventOperation(operationToRemove);

			} else {
				CaseTimestamp timestamp = XmlConfigUtil.findTimestampForCasetype(caseType, XmlConfigUtil
						.getTimestampId(operationToRemove.getEventName()));
				timestamp.getCaseEventOperationList().removeCaseEventOperation(operationToRemove);
			}
			logMessage("Removed operation", data.getCaseTypeId(), operationToRemove);
		}

		// The save runs whether or not anything was removed.
		getConfig().getConfigFileHandler().saveWMSConfigToXML(false);
	}
	
	@Override
	public List findAllwoCaseTypes(){
		WMSCaseConfiguration config = getCurrentConfig();
		List<CaseTypeTimestampMappingData> result = new ArrayList<CaseTypeTimestampMappingData>();
		
		for(CaseType caseType : config.getCaseConfiguration().getCaseType()){
			CaseTimestamp[] caseTimestamps = XmlConfigUtil.getAllTimestampsForCasetype(caseType);
			if(caseTimestamps != null){
				populateCaseTimestampMappingData(result, caseTimestamps , caseType.getId());
			}
			// Template timestamps are tagged with the owning case type id, not with the template.
			if(caseType.getTemplateConnection() != null && caseType.getTemplateConnection().getTemplate() != null){
				Template[] templateConnections = caseType.getTemplateConnection().getTemplate();
				for(Template template : templateConnections){
					if(template.getCaseTimestampList() != null && template.getCaseTimestampList().getCaseTimestamp() != null){
						CaseTimestamp[] templateTimestamps = template.getCaseTimestampList().getCaseTimestamp();
						populateCaseTimestampMappingData(result, templateTimestamps, caseType.getId());
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Appends to the given list and returns it. Only timestamps in a work order group and
	 * operations accepted by isCreateWoOperation give rows, one per matching operation, so one
	 * timestamp can give several rows.
	 */
	private List<CaseTypeTimestampMappingData> populateCaseTimestampMappingData(List<CaseTypeTimestampMappingData> mappingDataList,  CaseTimestamp[] caseTimestamps , String caseTypeId){
		for(CaseTimestamp caseTimestamp : caseTimestamps){
			
			if(CaseTimestampGroupConstants.isWorkOrderTimestampGroup(caseTimestamp.getTimestampGroupId())){
				CaseEventOperation[] timestampOperations =  XmlConfigUtil.getAllOperationsForTimestamp(caseTimestamp);
				if(timestampOperations != null){
					for(CaseEventOperation timestampOperation : timestampOperations){
						if(isCreateWoOperation(timestampOperation.getOperationId())){
							String woCaseType = getWoCaseTypeFromParameters(timestampOperation.getParameters());
							CaseTypeTimestampMappingData resultData = new CaseTypeTimestampMappingData();
							resultData.setCaseTypeId(caseTypeId);
							resultData.setTimestampId(caseTimestamp.getTimestampId());
							resultData.setWoCaseType(woCaseType);
							mappingDataList.add(resultData);
						}
					}
				}
			}
	
		}
		return mappingDataList;
	}
	
	/**
	 * Takes the text after the key up to the next colon. Example: "WO_CASE_TYPE_ID=42:X" gives
	 * start 0+16=16, end 18, result "42"; without a later colon it runs to the end; without the
	 * key it returns "". The key is 15 characters, so one character after it is skipped.
	 */
	private String getWoCaseTypeFromParameters(String parameters){
		String woCaseTypeId = "";
		int start;
		int end;
		int LENGTH_OF_TEXT_TO_SKIP = 16;
		if (parameters.indexOf("WO_CASE_TYPE_ID") > -1) {
			start = parameters.indexOf("WO_CASE_TYPE_ID") + LENGTH_OF_TEXT_TO_SKIP;
			// The colon is searched from the key's position, so colons earlier in the string are
			// ignored.
			end = parameters.indexOf(":", parameters.indexOf("WO_CASE_TYPE_ID"));
			if (end > -1) {
				woCaseTypeId = parameters.substring(start, end);
			} else {
				woCaseTypeId = parameters.substring(start, parameters.length());
			}
		}
		
		if (woCaseTypeId == null) {
			return "";
		} else {
			return woCaseTypeId;
		}
	}
	
	/**
	 * Exact string match against a fixed set of five ids; a null id returns false.
	 */
	private boolean isCreateWoOperation(String id){
		List<String> createWoOperations = new ArrayList<String>();
		Collections.addAll(createWoOperations,"9", "18", "117", "141", "197");
		for(String operationId : createWoOperations){
			if(operationId.equals(id)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Placeholders {0} to {8} are filled by position from the arguments in this order.
	 */
	private void logMessage(final String message, final Integer caseTypeId, final CaseEventOperation operation) {
		LOGGER.info(message
				+ " - case type: {0}, id: {1}, event name: {2}, operation id : {3}, sort order: {4}, parameters: \"{5}\","
				+ " error code: {6}, error handler: {7}, fail on err.: {8}, user: ", caseTypeId,
				Long.valueOf(operation.getId()),
				operation.getEventName(),
				operation.getOperationId(),
				operation.getExecutionOrder(),
				operation.getParameters(),
				operation.getErrorCode(),
				operation.getErrorHandler(),
				operation.getFailOnError());
	}

}
