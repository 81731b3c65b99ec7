/*
 * CDI extension that, once bean discovery finishes, hands the class finder to CaseRegisterUtil and
 * then initializes the injected caches and the datasource handler in a fixed order. The container
 * fires afterBeanDiscovery, and the method runs this setup only when the extension's fields were
 * injected; otherwise it logs and returns without touching anything.
 */
package com.norlelor.wms.casehandling.cdi;

import com.norlelor.wms.casehandling.model.util.CaseRegisterUtil;
import com.norlelor.wms.casehandling.service.cache.CaseEventOperationCache;
import com.norlelor.wms.casehandling.service.cache.CaseTimestampConnectionCache;
import com.norlelor.wms.casehandling.service.cache.CaseTypeRelationCache;
import com.norlelor.wms.casehandling.service.cache.TemplateCaseOperationCache;
import com.norlelor.wms.casehandling.service.cache.TemplateConnectionCache;
import com.norlelor.wms.casehandling.service.dao.inner.DatasourceHandler;
import com.norlelor.wms.casehandling.util.ImplementingClassFinder;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.Extension;
import javax.inject.Inject;

public class ContainerStartUpExtension implements Extension {

	private static final WMSCaseLogger LOGGER = WMSCaseLogger
			.getInstance(ContainerStartUpExtension.class);

	@Inject
	private TemplateCaseOperationCache templateCaseOperationCache;

	@Inject
	private TemplateConnectionCache templateConnectionCache;

	@Inject
	private CaseTimestampConnectionCache caseTimestampConnectionCache;

	@Inject
	private CaseEventOperationCache caseEventOperationCache;

	@Inject
	private CaseTypeRelationCache caseTypeRelationCache;

	@Inject
	private DatasourceHandler datasourceHandler;

	@Inject
	private ImplementingClassFinder implementingClassFinder;

	void afterBeanDiscovery(@Observes AfterBeanDiscovery afterBeanDiscovery) {

		// Injection is judged by this one field, so an instance whose fields the container did not
		// inject only writes the debug log.
		if (this.templateCaseOperationCache != null) {
			LOGGER.debug("finished the scanning process");
			// Set before the caches are initialized, so it is already in place for any of them
			// that use CaseRegisterUtil.
			CaseRegisterUtil
					.setImplementingClassFinder(this.implementingClassFinder);
			// The calls run in this order, with the datasource handler initialized after four
			// caches and before the case type relation cache.
			this.templateCaseOperationCache.initObject();
			this.templateConnectionCache.initObject();
			this.caseTimestampConnectionCache.initObject();
			this.caseEventOperationCache.initObject();
			this.datasourceHandler.initObject();
			this.caseTypeRelationCache.initObject();
		} else {
			LOGGER.debug("CDI container tried to do startup, just skip it");
		}
	}

}
