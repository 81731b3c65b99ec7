/*
 * Declares adding and removing a link between a template id and a case type id.
 */
package com.norlelor.wms.casehandling.service.dao.config.template;

public interface TemplateCaseTypeConnectionDAO {
	public void addTemplateToCaseType(Long templateId, Integer caseTypeId);


	public void removeTemplateFromCaseType(Long templateId, Integer caseTypeId);

}
