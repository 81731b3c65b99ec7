/*
 * Creates, edits and removes the event operations stored in templates of the XML case
 * configuration. An operation lives in one of two places, chosen by its event name: names starting
 * with "MTD" go in the template's case methods list, and others go in the list of the timestamp
 * that the event name maps to. Create and remove both apply this rule, update edits the found
 * operation in place, and each write ends by saving the configuration through the config file
 * handler. The find methods throw UnsupportedOperationException.
 */
package com.norlelor.wms.casehandling.service.dao.config.template;

import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.config.template.TemplateFunctionBase;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperation;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperationList;
import com.norlelor.wms.casehandling.service.config.castor.CaseMethods;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestamp;
import com.norlelor.wms.casehandling.service.config.castor.Template;
import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;
import com.norlelor.wms.casehandling.service.config.util.TemplateEventOperationDataConverter;
import com.norlelor.wms.casehandling.util.StringUtil;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.Collection;

/**
 * Declares only the logger; each method reads the current configuration afresh.
 */
public class XmlTemplateEventOperationDAO extends BaseXmlConfigDAO implements TemplateFunctionBaseDAO {
    private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(XmlTemplateEventOperationDAO.class);

    @Override
    public TemplateFunctionBase find(Long id) {
        throw new UnsupportedOperationException("XmlTemplateEventOperationDAO.find(Long id) is not implemented");
    }

    @Override
    public TemplateFunctionBase find(TemplateFunctionBase example) {
        throw new UnsupportedOperationException(
                "XmlTemplateEventOperationDAO.find(TemplateFunctionBase example) is not implemented");
    }

    @Override
    public Collection<TemplateFunctionBase> findCollection(TemplateFunctionBase example) {
        throw new UnsupportedOperationException(
                "XmlTemplateEventOperationDAO.findCollection(TemplateFunctionBase example) is not implemented");
    }

    @Override
    public Collection<TemplateFunctionBase> findAll() {
        throw new UnsupportedOperationException("XmlTemplateEventOperationDAO.findAll() is not implemented");
    }

    /**
     * Converts the incoming data first, then finds the target template, raising
     * BusinessLogicException if it is missing. The new operation's id is derived from the list it
     * is added to. The returned function is converted from the stored operation and carries the
     * case type and template ids from the input.
     */
    @Override
    public TemplateFunctionBase create(TemplateFunctionBase data) {
        WMSCaseConfiguration config = getCurrentConfig();

        CaseEventOperation newOperation = TemplateEventOperationDataConverter.convertFrom(data);
        Template template = XmlConfigUtil.getTemplateById(config, String.valueOf(data.getTemplateId()));
        if (template == null) {
            throw new BusinessLogicException(
                    "Can not create operation {0} on template id {1} - template not found", data.getCaseOperationId(), data.getTemplateId());
        }

        // Method operations: the case methods holder and its operation list are created on demand,
        // so a template without them can still receive its first operation.
        if (data.getEventName().startsWith("MTD")) {
            if (template.getCaseMethods() == null) {
                template.setCaseMethods(new CaseMethods());
            }
            if (template.getCaseMethods().getCaseEventOperationList() == null) {
                template.getCaseMethods().setCaseEventOperationList(new CaseEventOperationList());
            }

            newOperation.setId(getNewOperationId(template.getCaseMethods().getCaseEventOperationList()));
            template.getCaseMethods().getCaseEventOperationList().addCaseEventOperation(newOperation);
            logMessage("Added new operation to template", template.getId(), newOperation);
        // add to timestamp defined by EventName
        } else {
            // Other event names must map to a timestamp already on the template; a blank mapped id
            // or a missing timestamp raises BusinessLogicException before anything is added.
            String timestampId = XmlConfigUtil.getTimestampId(data.getEventName());
            if (StringUtil.isBlank(timestampId)) {
                throw new BusinessLogicException(
                        "Can not create operation {0} on template id {1} - event name {2} is invalid",
                        data.getCaseOperationId(), data.getTemplateId(), data.getEventName());
            }
            CaseTimestamp timestamp = XmlConfigUtil.getTimestampOnTemplate(template, timestampId);
            if (timestamp == null) {
                throw new BusinessLogicException(
                        "Can not create operation {0} on template id {1} - timestamp id {2} not found",
                        data.getCaseOperationId(), data.getTemplateId(), timestampId);
            }
            ensureThatCaseEventOperationListExists(timestamp);
            newOperation.setId(getNewOperationId(timestamp.getCaseEventOperationList()));
            timestamp.getCaseEventOperationList().addCaseEventOperation(newOperation);
            logMessage("Added new operation to template", template.getId(), newOperation);
        }

        getConfig().getConfigFileHandler().saveWMSConfigToXML(false);

        return TemplateEventOperationDataConverter.convertTo(newOperation, data.getCaseTypeId(), data.getTemplateId());
    }

    /**
     * Gives a timestamp an empty operation list when it has none, so the id lookup and the add
     * that follow have a list to work on.
     */
    private void ensureThatCaseEventOperationListExists(CaseTimestamp timestamp) {
        if (timestamp.getCaseEventOperationList() == null) {
            timestamp.setCaseEventOperationList(new CaseEventOperationList());
        }
    }

    /**
     * Finds the operation by the primary key in the data and overwrites seven of its fields with
     * the data's values; a missing operation raises BusinessLogicException. The stored id is kept,
     * and the input object itself is returned rather than a fresh conversion.
     */
    @Override
    public TemplateFunctionBase update(TemplateFunctionBase data) {
        WMSCaseConfiguration config = getCurrentConfig();

        CaseEventOperation operationToUpdate = XmlConfigUtil.getTemplateEventOperationByPrimaryKey(config, data);
        if (operationToUpdate == null) {
            throw new BusinessLogicException(
                    "Cannot update operation, operation not found. Template id = {0}, operation id = {1}, event name = {2}, id = {3}",
                    data.getTemplateId(), data.getCaseOperationId(), data.getEventName(), data.getCaseEventOperationId());
        }
        logMessage("Updating operation in template", String.valueOf(data.getTemplateId()), operationToUpdate);

        operationToUpdate.setErrorCode(data.getErrorCode());
        operationToUpdate.setErrorHandler(data.getErrorHandler());
        operationToUpdate.setEventName(data.getEventName());
        operationToUpdate.setExecutionOrder(data.getExecutionOrder());
        operationToUpdate.setFailOnError(data.getFailOnError());
        operationToUpdate.setOperationId(data.getCaseOperationId());
        operationToUpdate.setParameters(data.getParameters());

        getConfig().getConfigFileHandler().saveWMSConfigToXML(false);

        logMessage("Operation in template updated - new values", String.valueOf(data.getTemplateId()),
                operationToUpdate);

        return data;
    }

    /**
     * Finds the operation by example and deletes it from the list chosen by its stored event name,
     * using the same "MTD" rule as create. The save runs whether or not an operation was found.
     */
    @Override
    public void remove(TemplateFunctionBase data) {
        WMSCaseConfiguration config = getCurrentConfig();

        CaseEventOperation operationToRemove = XmlConfigUtil.getTemplateCaseEventOperationByExample(config, data);
        if (operationToRemove != null) {
            Template template = XmlConfigUtil.getTemplateById(config, String.valueOf(data.getTemplateId()));

            if (operationToRemove.getEventName().startsWith("MTD")) {
                template.getCaseMethods().getCaseEventOperationList().removeCaseEventOperation(operationToRemove);
            // remove from timestamp defined by EventName
            } else {
                CaseTimestamp timestamp =
                        XmlConfigUtil.getTimestampOnTemplate(template,
                                XmlConfigUtil.getTimestampId(operationToRemove.getEventName()));
                timestamp.getCaseEventOperationList().removeCaseEventOperation(operationToRemove);
                logMessage("Removed operation from template", String.valueOf(data.getTemplateId()), operationToRemove);
            }
        }

        getConfig().getConfigFileHandler().saveWMSConfigToXML(false);
    }

    /**
     * Fills the numbered placeholders with the template id and the operation's stored fields; the
     * operation id is parsed to a Long for the id slot.
     */
    private void logMessage(String message, String templateId, CaseEventOperation operation) {
        LOGGER.info(message + " - template id: {0}, id: {1}, event name: {2}, operation id : {3}, sort order: {4}" +
                ", parameters: \"{5}\", error code: {6}, error handler: {7}, fail on err.: {8}",
                templateId, Long.valueOf(operation.getId()), operation.getEventName(), operation.getOperationId(),
                operation.getExecutionOrder(), operation.getParameters(), operation.getErrorCode(),
                operation.getErrorHandler(), operation.getFailOnError());
    }
}
