/*
 * Applies the generic PersistenceService operations to TemplateFunctionBase and adds no methods.
 */
package com.norlelor.wms.casehandling.service.dao.config.template;

import com.norlelor.wms.casehandling.model.config.template.TemplateFunctionBase;
import com.norlelor.wms.casehandling.service.dao.inner.PersistenceService;

public interface TemplateFunctionBaseDAO extends PersistenceService<TemplateFunctionBase> {

}
