/*
 * Serves templates from the in-memory XML case configuration and writes changes back to it. Each
 * read turns stored template entries into model templates through one shared converter, which
 * gathers the method operations, the timestamp connections and the operations under each
 * timestamp. Writes edit the current configuration object in place and then save it through the
 * config file handler. Create and update return a fresh read by id, so callers get the converted
 * form. Removal also strips case type connections and passes the template's timestamps to the sync
 * handler for removal.
 */
package com.norlelor.wms.casehandling.service.dao.config.template;

import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.config.template.Template;
import com.norlelor.wms.casehandling.model.config.template.TemplateFunctionBase;
import com.norlelor.wms.casehandling.model.config.template.TemplateTimestampConnection;
import com.norlelor.wms.casehandling.service.config.CaseTimestampSyncHandler;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperation;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestamp;
import com.norlelor.wms.casehandling.service.config.castor.CaseType;
import com.norlelor.wms.casehandling.service.config.castor.TemplateConfiguration;
import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;
import com.norlelor.wms.casehandling.service.config.util.TemplateEventOperationDataConverter;
import com.norlelor.wms.casehandling.service.config.util.TemplateTimestampConnectionDataConverter;
import com.norlelor.wms.casehandling.util.StringUtil;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Singleton;

/**
 * Injected as a singleton and declares no fields apart from the logger; every method fetches the
 * current configuration anew.
 */
@Singleton
public class XmlTemplateDAO extends BaseXmlConfigDAO implements TemplateDAO {
    private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(XmlTemplateDAO.class);

    /**
     * Builds model templates for the templates connected to one case type. The connection entries
     * serve only as id references: each id is looked up again among the full template definitions,
     * and an id with no matching definition is skipped. The case type id goes to the converter, so
     * the produced functions and timestamps carry it. A case type with no connections yields an
     * empty list.
     */
    @Override
    public Collection<Template> findTemplatesForCaseType(Integer caseTypeId) {
        WMSCaseConfiguration config = getCurrentConfig();
        List<Template> result = new ArrayList<Template>();
        List<com.norlelor.wms.casehandling.service.config.castor.Template> connectionsForCaseType =
                XmlConfigUtil.getTemplateConnectionsForCaseType(config, caseTypeId);
        if (connectionsForCaseType == null || connectionsForCaseType.isEmpty()) {
            return result;
        }
        for (com.norlelor.wms.casehandling.service.config.castor.Template template : connectionsForCaseType) {
            com.norlelor.wms.casehandling.service.config.castor.Template templateConfig =
                    XmlConfigUtil.getTemplateById(config, template.getId());
            if (templateConfig != null) {
                result.add(convertAndPopulateTemplate(templateConfig, caseTypeId));
            }
        }
        return result;
    }

    /**
     * Ids are compared as strings, so template 5 matches a connection id of "5" but not "05". The
     * break ends the scan of one case type at its first match, so each case type is added at most
     * once even if it lists the template twice.
     */
    @Override
    public Collection<ErrandTypeInfo> findCaseTypesForTemplate(Long templateId) {
        WMSCaseConfiguration config = getCurrentConfig();
        Collection<ErrandTypeInfo> result = new ArrayList<ErrandTypeInfo>();

        // find all case types connected to the passed template
        CaseType[] caseTypeList = config.getCaseConfiguration().getCaseType();

        if (caseTypeList != null) {
            for (CaseType caseType : caseTypeList) {
                if (caseType.getTemplateConnection() != null && caseType.getTemplateConnection().getTemplate() != null) {
                    for (com.norlelor.wms.casehandling.service.config.castor.Template template : caseType.getTemplateConnection().getTemplate()) {
                        if (template.getId().equals(String.valueOf(templateId))) {
                            result.add(new ErrandTypeInfo(Integer.parseInt(caseType.getId())));
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Converts without a case type, so functions and timestamps get a null case type id; returns
     * null when no template has this id.
     */
    @Override
    public Template find(Long id) {
        WMSCaseConfiguration config = getCurrentConfig();
        com.norlelor.wms.casehandling.service.config.castor.Template template = XmlConfigUtil.getTemplateById(config, String.valueOf(id));
        if (template != null) {
            return convertAndPopulateTemplate(template, null);
        }
        return null;
    }

    /**
     * Copies the basic fields, then attaches two empty lists to the result and fills them
     * afterwards. Functions collect the method operations first, then, for each timestamp, the
     * operations returned for it, in stored order. Template ids must be numeric strings, since
     * they are parsed as longs.
     */
    private Template convertAndPopulateTemplate(com.norlelor.wms.casehandling.service.config.castor.Template template,
                                                Integer caseTypeId) {
        Template result = new Template();
        result.setComment(template.getDescription());
        result.setId(Long.valueOf(template.getId()));
        result.setName(template.getName());

        // The version is optional; a blank value leaves it unset instead of reaching
        // Integer.valueOf.
        if (!StringUtil.isBlank(template.getChVersion())) {
            result.setChVersion(Integer.valueOf(template.getChVersion()));
        }
        List<TemplateTimestampConnection> templateTimestamps = new ArrayList<TemplateTimestampConnection>();
        Collection<TemplateFunctionBase> templateFunctions = new ArrayList<TemplateFunctionBase>();
        result.setTemplateTimestamps(templateTimestamps);
        result.setTemplateFunctions(templateFunctions);

        long templateId = Long.parseLong(template.getId());

        if (template.getCaseMethods() != null && template.getCaseMethods().getCaseEventOperationList() != null) {
            for (CaseEventOperation operation : template
                    .getCaseMethods().getCaseEventOperationList().getCaseEventOperation()) {
                templateFunctions.add(TemplateEventOperationDataConverter.convertTo(operation, caseTypeId, templateId));
            }
        }

        if (template.getCaseTimestampList() != null && template.getCaseTimestampList().getCaseTimestamp() != null) {
            // Each timestamp adds one timestamp connection and also adds its own operations to the
            // shared function list.
            for (CaseTimestamp timestamp : template.getCaseTimestampList().getCaseTimestamp()) {
                templateTimestamps.add(TemplateTimestampConnectionDataConverter.convertTo(timestamp,
                        Long.valueOf(templateId), caseTypeId));
                CaseEventOperation[] timestampOperations = XmlConfigUtil.getAllOperationsForTimestamp(timestamp);
                if (timestampOperations != null) {
                    for (CaseEventOperation operation : timestampOperations) {
                        templateFunctions.add(TemplateEventOperationDataConverter.convertTo(operation, caseTypeId,
                                templateId));
                    }
                }
            }
        }

        // sort timestamps by their order numbers
        Collections.sort(templateTimestamps, new Comparator<TemplateTimestampConnection>() {
            @Override
            public int compare(TemplateTimestampConnection o1, TemplateTimestampConnection o2) {
                // Ascending order; Collections.sort is stable, so timestamps with equal order
                // numbers keep their stored order, e.g. orders 3, 1, 3 become 1, 3, 3 with the two
                // 3s in their original sequence.
                return Integer.valueOf(o1.getTimestampOrder()).compareTo(Integer.valueOf(o2.getTimestampOrder()));
            }
        });

        return result;
    }


    @Override
    public Template find(Template example) {
        throw new UnsupportedOperationException("XmlTemplateDAO.find(template example) is not implemented");
    }

    @Override
    public Collection<Template> findCollection(Template example) {
        throw new UnsupportedOperationException("XmlTemplateDAO.findCollection(template example) is not implemented");
    }

    /**
     * Converts every stored template without a case type; an absent template configuration or
     * template array gives an empty collection.
     */
    @Override
    public Collection<Template> findAll() {
        WMSCaseConfiguration config = getCurrentConfig();
        Collection<Template> result = new ArrayList<Template>();
        if (config.getTemplateConfiguration() == null || config.getTemplateConfiguration().getTemplate() == null) {
            return result;
        }
        com.norlelor.wms.casehandling.service.config.castor.Template[] templates = config.getTemplateConfiguration().getTemplate();
        for (com.norlelor.wms.casehandling.service.config.castor.Template template : templates) {
            result.add(convertAndPopulateTemplate(template, null));
        }
        return result;
    }

    /**
     * Only comment and name are taken from the entity; its id is ignored and a new one assigned.
     * When the template configuration or its array is missing, a new configuration is set and the
     * first template gets id "0"; otherwise the id is one above the current maximum. After saving,
     * the template is read back by id, so the result has the same shape as find returns.
     */
    @Override
    public Template create(Template entity) {
        WMSCaseConfiguration config = getCurrentConfig();

        com.norlelor.wms.casehandling.service.config.castor.Template template =
                new com.norlelor.wms.casehandling.service.config.castor.Template();
        template.setDescription(entity.getComment());
        template.setName(entity.getName());

        if (config.getTemplateConfiguration() == null || config.getTemplateConfiguration().getTemplate() == null) {
            config.setTemplateConfiguration(new TemplateConfiguration());
            template.setId("0");
        } else {
            template.setId(getNewId(config.getTemplateConfiguration().getTemplate()));

        }
        config.getTemplateConfiguration().addTemplate(template);

        getConfig().getConfigFileHandler().saveWMSConfigToXML(false);
        logMessage("Created new template", template);

        return find(Long.valueOf(template.getId()));
    }

    /**
     * Starts from 0, so an empty array yields "1" and ids 2, 7 and 4 yield "8". Every id must
     * parse as an int, and ids below 1 never raise the maximum.
     */
    private String getNewId(com.norlelor.wms.casehandling.service.config.castor.Template[] templates) {
        int maxId = 0;
        for (com.norlelor.wms.casehandling.service.config.castor.Template template : templates) {
            if (Integer.parseInt(template.getId()) > maxId) {
                maxId = Integer.parseInt(template.getId());
            }
        }
        return String.valueOf(maxId + 1);
    }

    /**
     * Only description and name are written; timestamps and operations are left as they are. A
     * missing id raises BusinessLogicException before anything changes. The old values are logged
     * before the edit and the new ones after the save, and the result is read again by id.
     */
    @Override
    public Template update(Template entity) {
        WMSCaseConfiguration config = getCurrentConfig();
        com.norlelor.wms.casehandling.service.config.castor.Template template =
                XmlConfigUtil.getTemplateById(config, String.valueOf(entity.getId()));
        if (template == null) {
            throw new BusinessLogicException("Cannot update template, template with id = {0} doesn't exist.",
                    entity.getId());
        }
        logMessage("Updating template", template);
        template.setDescription(entity.getComment());
        template.setName(entity.getName());
        getConfig().getConfigFileHandler().saveWMSConfigToXML(false);

        logMessage("Template updated - new values", template);

        return find(Long.valueOf(template.getId()));
    }

    /**
     * Removes the template definition, its case type connections and its timestamps; when no
     * template has the entity's id, the method does nothing.
     */
    @Override
    public void remove(Template entity) {
        WMSCaseConfiguration config = getCurrentConfig();
        com.norlelor.wms.casehandling.service.config.castor.Template template =
                XmlConfigUtil.getTemplateById(config, String.valueOf(entity.getId()));
        if (template != null) {
            config.getTemplateConfiguration().removeTemplate(template);
            logMessage("Removed template", template);

            // Deleting a template also drops every case type's connection to it, so no case type
            // points at a removed id. The file is saved only when the template existed, and its
            // timestamps are then removed from every case type through the sync.
            for (CaseType caseType : config.getCaseConfiguration().getCaseType()) {
                if (caseType.getTemplateConnection() != null) {
                    for (com.norlelor.wms.casehandling.service.config.castor.Template templateConnection :
                            caseType.getTemplateConnection().getTemplate()) {
                        if (templateConnection.getId().equals(String.valueOf(entity.getId()))) {
                            caseType.getTemplateConnection().removeTemplate(templateConnection);
                            LOGGER.info("Removed template connection from case type id: {0}", caseType.getId());
                        }
                    }
                }
            }
            getConfig().getConfigFileHandler().saveWMSConfigToXML(false);
            // Runs after the save: each timestamp of the removed template is converted with a null
            // case type id and passed to the sync handler with REMOVE.
            if (template.getCaseTimestampList() != null) {
                for (CaseTimestamp timestamp : template.getCaseTimestampList().getCaseTimestamp()) {
                    getConfig().getSyncHandler().syncTemplate(TemplateTimestampConnectionDataConverter.convertTo(timestamp,
                            Long.valueOf(template.getId()), null), CaseTimestampSyncHandler.SyncType.REMOVE);
                }
            }
        }
    }

    /**
     * Fills the numbered placeholders with the template's id, name and description.
     */
    private void logMessage(String message, com.norlelor.wms.casehandling.service.config.castor.Template template) {
        LOGGER.info(message + " - template id: {0}, name: {1}, description: {2}",
                template.getId(), template.getName(), template.getDescription());
    }
}
