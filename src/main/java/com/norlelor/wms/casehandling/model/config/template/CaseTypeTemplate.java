/*
 * Groups the templates of one errand type: the constructor seeds the list with a first template,
 * and addTemplate appends more, keeping duplicates and insertion order.
 */
package com.norlelor.wms.casehandling.model.config.template;

import com.norlelor.wms.casehandling.model.ErrandTypeInfo;

import java.util.ArrayList;
import java.util.Collection;

public class CaseTypeTemplate {
    private ErrandTypeInfo caseType;
    private Collection<Template> templates;

    /**
     * The list starts with exactly one element, so getTemplates is never empty after construction.
     */
    public CaseTypeTemplate(ErrandTypeInfo caseType, Template template) {
        this.caseType = caseType;
        this.templates = new ArrayList<Template>();
        this.templates.add(template);
    }

    public void addTemplate(Template template) {
        templates.add(template);
    }

    public ErrandTypeInfo getCaseType() {
        return caseType;
    }

    public Collection<Template> getTemplates() {
        return templates;
    }
}
