/*
 * Turns the custom operations in the current XML-backed configuration into CaseOperationData
 * entries carrying only an id and an implementation class name. As a check, each implementation
 * class is loaded and instantiated once; a failure is logged, but the entry is still returned. The
 * user and application properties are only stored and are not read when building the list.
 */
package com.norlelor.wms.casehandling.service.dao.config.impl;

import com.norlelor.wms.casehandling.model.config.CaseOperationData;
import com.norlelor.wms.casehandling.service.config.castor.CustomOperation;
import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;
import com.norlelor.wms.casehandling.service.dao.config.CustomCaseOperationDAO;
import com.norlelor.wms.casehandling.service.dao.config.template.BaseXmlConfigDAO;
import com.norlelor.wms.casehandling.service.function.casehandling.operation.CaseOperation;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class XMLCustomCaseOperationDAO extends BaseXmlConfigDAO implements CustomCaseOperationDAO {
    private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(XMLCustomCaseOperationDAO.class);
    /**
     * Not used by getCaseOperations.
     */
    private String user;
    private String application;

	@Override
	public List<CaseOperationData> getCaseOperations() {
        WMSCaseConfiguration config = getCurrentConfig();
        List<CaseOperationData> data = new ArrayList<CaseOperationData>();
        // A missing configuration or a missing custom-operations section both fall through to the
        // empty list at the end.
        if (config!=null && config.getCustomOperations()!=null) {
            Enumeration<CustomOperation> enumeration = config.getCustomOperations().enumerateCustomOperation();
            while (enumeration.hasMoreElements()) {
                CustomOperation operation = enumeration.nextElement();
                CaseOperationData caseOperationData = new CaseOperationData();
                caseOperationData.setCaseOperationId(operation.getId());
                caseOperationData.setImplementation(operation.getImplementation());
                // Instantiated only to log implementations that cannot be loaded
                try {
                    // The class needs an accessible no-argument constructor. Every Throwable,
                    // including a missing class or a failed cast to CaseOperation, is caught, and
                    // the created instance is thrown away.
                    CaseOperation operationInstance = (CaseOperation)Class.forName(operation.getImplementation()).newInstance();
                } catch (Throwable th) {
                	LOGGER.error(th);
                }
                // Added whether or not loading succeeded, so a lookup by this id still finds the
                // entry.
                data.add(caseOperationData);
            }
            return data;
        }
        return new ArrayList<CaseOperationData>();
    }
	
	@Override
	public String getUser() {
		return user;
	}

	@Override
	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String getApplication() {
		return application;
	}

	@Override
	public void setApplication(String application) {
		this.application = application;
	}
}
