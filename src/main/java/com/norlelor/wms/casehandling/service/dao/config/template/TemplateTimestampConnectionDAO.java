/*
 * Persistence for TemplateTimestampConnection: the generic operations, a lookup of a single
 * connection by its from and to timestamp connection ids plus a type string, and a lookup of every
 * connection for a template.
 */
package com.norlelor.wms.casehandling.service.dao.config.template;

import com.norlelor.wms.casehandling.model.config.template.Template;
import com.norlelor.wms.casehandling.model.config.template.TemplateTimestampConnection;
import com.norlelor.wms.casehandling.service.dao.inner.PersistenceService;

import java.util.Collection;

public interface TemplateTimestampConnectionDAO extends PersistenceService<TemplateTimestampConnection> {

    public TemplateTimestampConnection find(Long fromTimestampConnectionId,
			Long toTimestampConnectionId, String type);
	public Collection<TemplateTimestampConnection> findTimestampConnections(Template template);

}
