/*
 * Contract that CaseTimestampSyncHandler calls to sync timestamp connections, either all at once
 * or one case-type or template connection with an ADD, REMOVE or CHANGE sync type.
 */
package com.norlelor.wms.casehandling.service.config;

import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.template.TemplateTimestampConnection;

public interface CaseConfigHandlingService {
    void syncTimestampConnections();

    void syncTimestampConnection(CaseTimestampConnectionData caseTimestampConnectionData, CaseTimestampSyncHandler.SyncType syncType);

    void syncTemplateConnection(TemplateTimestampConnection templateTimestampConnection, CaseTimestampSyncHandler.SyncType syncType);
}
