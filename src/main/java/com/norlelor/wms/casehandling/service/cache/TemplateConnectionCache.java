/*
 * Maps each case type id to the templates connected to it, as read from TemplateDAO. loadTemplates
 * walks every template and the case types it applies to, groups the templates by case type in a
 * new map, and swaps that map in at the end; getTemplates only reads it. initObject or
 * reloadTemplates must run before getTemplates, because the map starts out null.
 */
package com.norlelor.wms.casehandling.service.cache;

import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.config.template.CaseTypeTemplate;
import com.norlelor.wms.casehandling.model.config.template.Template;
import com.norlelor.wms.casehandling.service.dao.config.template.TemplateDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A common cache for template connections.
 */
@Singleton
public class TemplateConnectionCache implements AutoReloading {

    private Map<Integer, CaseTypeTemplate> caseTypeTemplateMap = null;

    @Inject
    private TemplateDAO templatePersistence;

    public void initObject() {
        loadTemplates();
    }

    public Collection<Template> getTemplates(Integer caseTypeId) {
        // A case type with no connected template gets a new empty list.
        CaseTypeTemplate caseTypeTemplate = caseTypeTemplateMap.get(caseTypeId);
        if (caseTypeTemplate == null) {
            return new ArrayList<Template>();
        }
        return caseTypeTemplate.getTemplates();
    }

    public void reloadTemplates() {
        loadTemplates();
    }

    protected void loadTemplates() {
        Collection<Template> templates = templatePersistence.findAll();
        Map<Integer, CaseTypeTemplate> caseTypeTemplateMap = new HashMap<Integer, CaseTypeTemplate>();
        for (Template template : templates) {
            Collection<ErrandTypeInfo> errandTypeInfoCollection = templatePersistence.findCaseTypesForTemplate(template.getId());
            for (ErrandTypeInfo errandTypeInfo : errandTypeInfoCollection) {

                // The first template seen for a case type creates the holder with that type's
                // info. Later ones are added to it in the order findAll returns them.
                if (!caseTypeTemplateMap.containsKey(errandTypeInfo.getCaseTypeId())) {
                    CaseTypeTemplate caseTypeTemplate = new CaseTypeTemplate(errandTypeInfo, template);
                    caseTypeTemplateMap.put(errandTypeInfo.getCaseTypeId(), caseTypeTemplate);
                } else {
                    CaseTypeTemplate caseTypeTemplate = caseTypeTemplateMap.get(errandTypeInfo.getCaseTypeId());
                    caseTypeTemplate.addTemplate(template);
                }
            }
        }

        // Readers keep using the old map until this single assignment replaces it.
        this.caseTypeTemplateMap = caseTypeTemplateMap;
    }
}
