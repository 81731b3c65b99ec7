/*
 * Connects case timestamps to templates, changes their settings, and disconnects them, all inside
 * the XML case configuration returned by getCurrentConfig. Each write follows the same order. It
 * finds the template by its id, converted to a string, and finds the timestamp on that template.
 * It then changes the timestamp list or the timestamp's fields and sets a status string. After
 * that it saves the whole configuration to XML through the injected CaseConfigHandler, logs the
 * timestamp's values, and finally calls the sync handler with ADD, CHANGE or REMOVE. Create and
 * update throw BusinessLogicException when the template or timestamp check fails; remove does
 * nothing in that case.
 */
package com.norlelor.wms.casehandling.service.dao.config.template;

import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.config.template.Template;
import com.norlelor.wms.casehandling.model.config.template.TemplateTimestampConnection;
import com.norlelor.wms.casehandling.service.config.CaseConfigHandler;
import com.norlelor.wms.casehandling.service.config.CaseTimestampSyncHandler;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperationList;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestamp;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestampList;
import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;
import com.norlelor.wms.casehandling.service.config.util.TemplateTimestampConnectionDataConverter;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.Collection;

import javax.inject.Inject;

public class XmlTemplateTimestampConnectionDAO extends BaseXmlConfigDAO implements TemplateTimestampConnectionDAO {
    private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(XmlTemplateTimestampConnectionDAO.class);

    /**
     * Supplies both the config file handler used to save and the sync handler used afterwards, so
     * every write path depends on it being injected.
     */
    @Inject
    private CaseConfigHandler caseConfigHandler;

    @Override
    public TemplateTimestampConnection find(Long templateId, Long timestampId, String timestampOrder) {
        throw new UnsupportedOperationException("XmlTemplateTimestampConnectionDAO.find(Long templateId, Long timestampId, String timestampOrder) is not implemented");
    }

    @Override
    public Collection<TemplateTimestampConnection> findTimestampConnections(Template template) {
        throw new UnsupportedOperationException("XmlTemplateTimestampConnectionDAO.findTimestampConnections(Template) is not implemented");
    }

    @Override
    public TemplateTimestampConnection find(Long id) {
        throw new UnsupportedOperationException("XmlTemplateTimestampConnectionDAO.find(Long) is not implemented");
    }

    @Override
    public TemplateTimestampConnection find(TemplateTimestampConnection example) {
        throw new UnsupportedOperationException("XmlTemplateTimestampConnectionDAO.find(TemplateTimestampConnection) is not implemented");
    }

    @Override
    public Collection<TemplateTimestampConnection> findCollection(TemplateTimestampConnection example) {
        throw new UnsupportedOperationException("XmlTemplateTimestampConnectionDAO.findCollection(TemplateTimestampConnection) is not implemented");
    }

    @Override
    public Collection<TemplateTimestampConnection> findAll() {
        throw new UnsupportedOperationException("XmlTemplateTimestampConnectionDAO.findAll() is not implemented");
    }

    /**
     * Preconditions are that the template id exists in the configuration and the timestamp id is
     * not yet on that template; otherwise a BusinessLogicException is thrown and nothing is saved
     * or synced.
     */
    @Override
    public TemplateTimestampConnection create(TemplateTimestampConnection entity) {
        WMSCaseConfiguration config = getCurrentConfig();

        com.norlelor.wms.casehandling.service.config.castor.Template template = XmlConfigUtil.getTemplateById(config, String.valueOf(entity.getTemplateId()));
        if (template != null) {
            // The add further down calls into the timestamp list directly, so a template that has
            // never had timestamps gets an empty list first.
            if (template.getCaseTimestampList() == null) {
                template.setCaseTimestampList(new CaseTimestampList());
            }

            // Any timestamp already on the template with the same id counts as a duplicate,
            // whatever its sort order.
            CaseTimestamp timestamp = XmlConfigUtil.getTimestampOnTemplate(template, entity.getTimestampId());
            if (timestamp != null) {
                throw new BusinessLogicException("Cannot connect timestamp to template - timestamp id {0} is already connected to template id {1}", entity.getTimestampId(), entity.getTemplateId());
            }

            // The converted timestamp starts with an empty operation list and the status "Added".
            CaseTimestamp caseTimestamp = TemplateTimestampConnectionDataConverter.convertFrom(entity);
            caseTimestamp.setCaseEventOperationList(new CaseEventOperationList());
            caseTimestamp.setStatus("Added");

            template.getCaseTimestampList().addCaseTimestamp(caseTimestamp);
            // The save happens after the in-memory add and before the sync call, so an exception
            // from the save stops the sync from running.
            caseConfigHandler.getConfigFileHandler().saveWMSConfigToXML(false);
            logMessage("Added new timestamp to template", template.getId(), caseTimestamp);

            caseConfigHandler.getSyncHandler().syncTemplate(entity, CaseTimestampSyncHandler.SyncType.ADD);

            // The caller gets back the same entity it passed in, with no fields set by this
            // method.
            return entity;
        }
        // Reached only when no template in the configuration has the given id.
        throw new BusinessLogicException("Cannot connect timestamp to template - template id {0} doesn't exist", entity.getTemplateId());
    }

    @Override
    public TemplateTimestampConnection update(TemplateTimestampConnection data) {
        WMSCaseConfiguration config = getCurrentConfig();

        com.norlelor.wms.casehandling.service.config.castor.Template template = XmlConfigUtil.getTemplateById(config, String.valueOf(data.getTemplateId()));
        if (template != null) {
            // Update changes an existing connection only; a timestamp id that is not on the
            // template is rejected instead of being added.
            CaseTimestamp timestamp = XmlConfigUtil.getTimestampOnTemplate(template, data.getTimestampId());
            if (timestamp == null) {
                throw new BusinessLogicException("Cannot update timestamp in template - timestamp id {0} not found in template id {1}", data.getTimestampId(), data.getTemplateId());
            }

            // Logging before the setters records the old values, and the log call after the save
            // records the new ones, so the two log lines show the change.
            logMessage("Updating timestamp in template", template.getId(), timestamp);
            // Every setting is overwritten from data, including null values, so the caller must
            // send a complete connection and not just the changed fields.
            timestamp.setControlNull(data.getControlNull());
            timestamp.setDependentTimestamp(data.getDependentTimestamp());
            timestamp.setDynamic(data.getTimestampDynamic());
            timestamp.setDynamicCreate(data.getDynamicCreate());
            timestamp.setEnableBusinessLogic(data.getEnableBusinessLogic());
            timestamp.setEnableChangesAfterClosed(data.getEnableChangesAfterClosed());
            timestamp.setEnableClear(data.getEnableClear());
            timestamp.setEnableGUI(data.getEnableGui());
            timestamp.setEnableSignatureChange(data.getEnableSignatureChange());
            timestamp.setHidden(data.getTimestampHidden());
            timestamp.setLastTimestamp(data.getLastTimestamp());
            timestamp.setProhibitedDependentTimestamp(data.getProhibitedDependentTimestamp());
            timestamp.setReadOnly(data.getTimestampReadonly());
            timestamp.setRunOperationsInNewTx(data.getRunOperationsInNewtransation());
            timestamp.setUpdateTimestampInNewTx(data.getUpdateTimestampInNewTx());
            // The XML sort order comes from the connection's timestampOrder.
            timestamp.setSortOrder(data.getTimestampOrder());
            timestamp.setTimestampChange(data.getTimestampChange());
            timestamp.setTimestampGroupId(data.getCaseTimestampGroupId());
            // The status "Changed" is set on every update, even when no value differs.
            timestamp.setStatus("Changed");

            caseConfigHandler.getConfigFileHandler().saveWMSConfigToXML(false);
            logMessage("Timestamp in template updated - new values", template.getId(), timestamp);

            caseConfigHandler.getSyncHandler().syncTemplate(data, CaseTimestampSyncHandler.SyncType.CHANGE);
            return data;
        }

        throw new BusinessLogicException("Cannot update timestamp in template - template id {0} doesn't exist", data.getTemplateId());
    }

    /**
     * A missing template or timestamp is not an error here: the method returns without saving,
     * logging or syncing.
     */
    @Override
    public void remove(TemplateTimestampConnection data) {
        WMSCaseConfiguration config = getCurrentConfig();

        com.norlelor.wms.casehandling.service.config.castor.Template template = XmlConfigUtil.getTemplateById(config, String.valueOf(data.getTemplateId()));
        if (template != null) {
            CaseTimestamp timestampToRemove = XmlConfigUtil.getTimestampOnTemplate(template, data.getTimestampId());
            if (timestampToRemove != null) {
                // The found timestamp object is removed from the template's list; the list was
                // non-null when the lookup found the timestamp on it.
                template.getCaseTimestampList().removeCaseTimestamp(timestampToRemove);

                caseConfigHandler.getConfigFileHandler().saveWMSConfigToXML(false);
                // The removed object is still readable, so the log shows the values it had when it
                // was detached.
                logMessage("Removed timestamp from template", template.getId(), timestampToRemove);

                caseConfigHandler.getSyncHandler().syncTemplate(data, CaseTimestampSyncHandler.SyncType.REMOVE);
            }
        }
    }

    /**
     * Placeholders {0} to {15} are filled by position: the template id is {0}, the timestamp id is
     * {1} and the sort order is {2}, then the other getters follow in the order given. A new field
     * needs the next index and an argument in the same position.
     */
    private void logMessage(String message, String templateId, CaseTimestamp timestamp) {
        LOGGER.info(message + " - template id: {0}, timestamp id: {1}, order: {2}, group id: {3}, dep. TS: {4}, proh. dep. TS: {5}, dynamic: {6}, enable BL:{7}," +
                        " hidden: {8}, gui: {9}, null: {10}, dyn. create: {11}, changes after closed: {12}, clear: {13}, sig. chng.: {14}, read only: {15}",
                templateId,
                timestamp.getTimestampId(),
                timestamp.getSortOrder(),
                timestamp.getTimestampGroupId(),
                timestamp.getDependentTimestamp(),
                timestamp.getProhibitedDependentTimestamp(),
                timestamp.getDynamic(),
                timestamp.getEnableBusinessLogic(),
                timestamp.getHidden(),
                timestamp.getEnableGUI(),
                timestamp.getControlNull(),
                timestamp.getDynamicCreate(),
                timestamp.getEnableChangesAfterClosed(),
                timestamp.getEnableClear(),
                timestamp.getEnableSignatureChange(),
                timestamp.getReadOnly());
    }
}
