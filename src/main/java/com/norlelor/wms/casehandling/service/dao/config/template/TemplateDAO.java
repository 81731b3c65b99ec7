/*
 * Template persistence: the generic PersistenceService operations plus lookups in both directions
 * between templates and case types, by case type id or by template id.
 */
package com.norlelor.wms.casehandling.service.dao.config.template;

import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.config.template.Template;
import com.norlelor.wms.casehandling.service.dao.inner.PersistenceService;

import java.util.Collection;

public interface TemplateDAO extends PersistenceService<Template> {

	public Collection<Template> findTemplatesForCaseType(Integer caseTypeId);
	public Collection<ErrandTypeInfo> findCaseTypesForTemplate(Long templateId);

}
