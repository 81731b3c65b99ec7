/*
 * Manages the links between templates and case types in the current XML configuration. Adding
 * creates the case type if it is missing and refuses duplicate or unknown templates. It then
 * appends a connection entry copying the template's id, name and description, saves the XML, and
 * syncs each template timestamp with ADD. Removing deletes the first matching connection, syncs
 * the template's timestamps with REMOVE, and then saves. Both paths use the template ids converted
 * to strings for matching.
 */
package com.norlelor.wms.casehandling.service.dao.config.template;

import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.config.template.TemplateTimestampConnection;
import com.norlelor.wms.casehandling.service.config.CaseConfigHandler;
import com.norlelor.wms.casehandling.service.config.CaseTimestampSyncHandler;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestamp;
import com.norlelor.wms.casehandling.service.config.castor.CaseType;
import com.norlelor.wms.casehandling.service.config.castor.Template;
import com.norlelor.wms.casehandling.service.config.castor.TemplateConnection;
import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;
import com.norlelor.wms.casehandling.service.config.util.TemplateTimestampConnectionDataConverter;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

public class XmlTemplateCaseTypeConnectionDAO extends BaseXmlConfigDAO implements TemplateCaseTypeConnectionDAO {

	private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(XmlTemplateCaseTypeConnectionDAO.class);

	@Override
	public void addTemplateToCaseType(Long templateId, Integer caseTypeId) {
		WMSCaseConfiguration config = getCurrentConfig();
		CaseType caseType = XmlConfigUtil.findConfigForCasetype(config, caseTypeId);
		if(caseType == null) {
			caseType = new CaseType();
			caseType.setId(String.valueOf(caseTypeId));
			config.getCaseConfiguration().addCaseType(caseType);

			LOGGER.info("Added new case type to configuration. Case type id = {0}", caseTypeId);
		}

		// Rejects a second connection of the same template id to this case type, compared as
		// strings.
		if(XmlConfigUtil.getTemplateConnectionForCaseType(config, caseTypeId, String.valueOf(templateId)) != null) {
			throw new BusinessLogicException("Cannot add template to case type, template id = {0} is already connected", templateId);
		}

		Template template = XmlConfigUtil.getTemplateById(config, String.valueOf(templateId));
		if(template == null) {
			throw new BusinessLogicException("Cannot add template to case type, no config found for template id = {0}", templateId);
		}

		if(caseType.getTemplateConnection() == null) {
			caseType.setTemplateConnection(new TemplateConnection());
		}

		// The connection entry holds only id, name and description; timestamps and operations stay
		// on the template in the template configuration.
		Template templateConnection = new Template();
		templateConnection.setId(String.valueOf(templateId));
		templateConnection.setName(template.getName());
		templateConnection.setDescription(template.getDescription());

		caseType.getTemplateConnection().addTemplate(templateConnection);
		// The XML is saved before timestamps are synced, so the connection is persisted even if a
		// sync call then fails.
		getConfig().getConfigFileHandler().saveWMSConfigToXML(false);

		syncTemplateTimestamps(template, caseTypeId, CaseTimestampSyncHandler.SyncType.ADD);

		logMessage("Added template connection to case type", template, caseType.getId());
	}

	/**
	 * Each template timestamp is converted with the template id parsed as a Long, so a non-numeric
	 * template id throws NumberFormatException, and the result is handed to the sync handler with
	 * the given sync type.
	 */
	private void syncTemplateTimestamps(Template template, Integer caseTypeId, CaseTimestampSyncHandler.SyncType syncType) {
		CaseConfigHandler configHandler = getConfig();

		// sync template timestamps
		if(template.getCaseTimestampList() != null) {
			for(CaseTimestamp timestamp : template.getCaseTimestampList().getCaseTimestamp()) {
				TemplateTimestampConnection templateTimestampConnection = TemplateTimestampConnectionDataConverter.convertTo(timestamp, Long.valueOf(template.getId()), caseTypeId);
				configHandler.getSyncHandler().syncTimestamp(templateTimestampConnection, syncType);
			}
		}
	}

	@Override
	public void removeTemplateFromCaseType(Long templateId, Integer caseTypeId) {
		CaseConfigHandler configHandler = getConfig();
		WMSCaseConfiguration config = configHandler.getConfigFileHandler().getCurrentConfig();
		CaseType caseType = XmlConfigUtil.findConfigForCasetype(config, caseTypeId);
		if(caseType == null || caseType.getTemplateConnection() == null)
			return;

		// Returns right after the removal, so iteration never continues over the connection list
		// it has just modified.
		for(Template template : caseType.getTemplateConnection().getTemplate()) {
			if(template.getId().equals(String.valueOf(templateId))) {
				caseType.getTemplateConnection().removeTemplate(template);

				// The full template is looked up because the connection entry carries no
				// timestamps to sync.
				Template foundTemplate = XmlConfigUtil.getTemplateById(config, String.valueOf(templateId));
				syncTemplateTimestamps(foundTemplate, caseTypeId, CaseTimestampSyncHandler.SyncType.REMOVE);
				configHandler.getConfigFileHandler().saveWMSConfigToXML(false);

				logMessage("Removed template connection from case type", foundTemplate, caseType.getId());
				return;
			}
		}
	}

	private void logMessage(String message, Template template, String caseTypeId) {
		// The message placeholders {0} to {3} are filled in order with case type id, template id,
		// name and description.
		LOGGER.info(message + " - case type id: {0}, template id: {1}, name: {2}, description: {3}", caseTypeId, template.getId(), template.getName(), template.getDescription());
	}
}
