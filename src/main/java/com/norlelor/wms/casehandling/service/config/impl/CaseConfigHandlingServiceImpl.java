/*
 * A singleton service that forwards timestamp and template connection syncs to the injected
 * CaseConfigHandlingDAO. Each sync method first asks getDeveloperSchema for a schema name and
 * passes it, with its data, to the DAO. The bulk variant loads every case type from the DAO and
 * syncs the whole list in one call. The single variants each pass one connection and its SyncType.
 */
package com.norlelor.wms.casehandling.service.config.impl;

import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.template.TemplateTimestampConnection;
import com.norlelor.wms.casehandling.service.config.CaseConfigHandlingService;
import com.norlelor.wms.casehandling.service.config.CaseTimestampSyncHandler;
import com.norlelor.wms.casehandling.service.dao.config.CaseConfigHandlingDAO;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CaseConfigHandlingServiceImpl implements CaseConfigHandlingService {

    private static final WMSCaseLogger LOG = WMSCaseLogger.getInstance(CaseConfigHandlingServiceImpl.class);

    @Inject
    private CaseConfigHandlingDAO caseConfigHandlingDAO;

    @Override
    public void syncTimestampConnections() {
        String schema = getDeveloperSchema();
        Collection<ErrandTypeInfo> typeList = caseConfigHandlingDAO.getCaseTypeListAll();
        // Logs only the number of case types about to be synced.
        LOG.info("loadXMLBasedConfig - sync " + typeList.size());
        caseConfigHandlingDAO.syncTimestamps(schema, typeList);
    }

    @Override
    public void syncTimestampConnection(CaseTimestampConnectionData data, CaseTimestampSyncHandler.SyncType type) {
        String schema = getDeveloperSchema();
        caseConfigHandlingDAO.syncTimestamp(schema, data, type);
    }

    @Override
    public void syncTemplateConnection(TemplateTimestampConnection data, CaseTimestampSyncHandler.SyncType type) {
        String schema = getDeveloperSchema();
        caseConfigHandlingDAO.syncTemplate(schema, data, type);
    }

    /**
     * Returns null, so every DAO call in this class receives a null schema.
     */
    public String getDeveloperSchema() {
        return null;
    }

}
