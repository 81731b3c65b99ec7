/*
 * Gates timestamp connection syncing on the appNode system property and forwards allowed requests
 * to CaseConfigHandlingService. Sync runs when appNode is unset or does not start with
 * "localhost"; otherwise each entry point returns without calling the service. Only
 * loadXMLBasedConfig logs whether it skipped or synced.
 */
package com.norlelor.wms.casehandling.service.config;

import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.template.TemplateTimestampConnection;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import javax.inject.Inject;

public class CaseTimestampSyncHandler {
    private static final WMSCaseLogger LOG = WMSCaseLogger.getInstance(CaseTimestampSyncHandler.class);

    /**
     * Kind of change passed along with a single case-type or template connection sync.
     */
    public enum SyncType {
        ADD,
        REMOVE,
        CHANGE
    }


    @Inject
    private CaseConfigHandlingService caseConfigHandlingService;

    public void loadXMLBasedConfig() {
        if(!performSync()) {
            LOG.info("loadXMLBasedConfig - skip");
            return;
        }
        LOG.info("loadXMLBasedConfig - do sync");
        caseConfigHandlingService.syncTimestampConnections();
    }

    public void syncTimestamp(CaseTimestampConnectionData data, SyncType syncType) {
        if(!performSync()) {
            return;
        }

        caseConfigHandlingService.syncTimestampConnection(data, syncType);
    }

    /**
     * E.g. appNode unset or "node2" allows sync, while "localhost" or "localhost-1" blocks it; the
     * property is read on every call.
     */
    private boolean performSync() {
        return System.getProperty("appNode") == null
            || !System.getProperty("appNode").startsWith("localhost");
    }

    public void syncTemplate(TemplateTimestampConnection data, SyncType syncType) {
        if(!performSync()) {
            return;
        }

        caseConfigHandlingService.syncTemplateConnection(data, syncType);
    }
}
