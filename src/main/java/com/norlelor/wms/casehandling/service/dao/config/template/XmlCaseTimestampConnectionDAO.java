/*
 * Connects timestamps to case types in the Castor configuration and keeps that connection in step
 * elsewhere. Create, update and remove change the current config, save it with
 * saveWMSConfigToXML(false), call the sync handler with ADD, CHANGE or REMOVE, then log, in that
 * order. Create builds a missing case type, rejects a timestamp already connected, and marks the
 * entry "Added"; update overwrites its flags and marks it "Changed". The search filters by case
 * type and optional timestamp id, or falls back to every timestamp in the config, while lookup by
 * id and the template query throw UnsupportedOperationException.
 */
package com.norlelor.wms.casehandling.service.dao.config.template;

import com.norlelor.wms.casehandling.exception.BusinessLogicException;
import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.service.config.CaseConfigHandler;
import com.norlelor.wms.casehandling.service.config.CaseTimestampSyncHandler;
import com.norlelor.wms.casehandling.service.config.castor.CaseEventOperationList;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestamp;
import com.norlelor.wms.casehandling.service.config.castor.CaseTimestampList;
import com.norlelor.wms.casehandling.service.config.castor.CaseType;
import com.norlelor.wms.casehandling.service.config.castor.WMSCaseConfiguration;
import com.norlelor.wms.casehandling.service.config.util.CaseTimestampConnectionDataConverter;
import com.norlelor.wms.casehandling.service.dao.config.CaseTimestampConnectionDAO;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Singleton;

/**
 * javax.inject scope annotation; under a container that honours it one instance is shared, and the
 * class keeps no state besides the static logger.
 */
@Singleton
public class XmlCaseTimestampConnectionDAO extends BaseXmlConfigDAO implements CaseTimestampConnectionDAO {

    private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(XmlCaseTimestampConnectionDAO.class);

    @Override
    public CaseTimestampConnectionData createCaseTimestampConnection(CaseTimestampConnectionData data) {

        CaseConfigHandler configHandler = getConfig();
        // Taken from the same CaseConfigHandler that later saves and syncs, so all three steps
        // work through one handler.
        WMSCaseConfiguration config = configHandler.getConfigFileHandler().getCurrentConfig();

        CaseType caseType = XmlConfigUtil.findConfigForCasetype(config, data.getCaseTypeId());
        // if configuration is new for desired caseTypeId (it is not existing yet), then create it
        if (caseType == null) {
            caseType = new CaseType();
            caseType.setId(String.valueOf(data.getCaseTypeId()));
            config.getCaseConfiguration().addCaseType(caseType);
        }

        CaseTimestamp timestampToAdd = XmlConfigUtil.findTimestampForCasetype(caseType, data.getTimestampId());
        // A timestamp can be connected to a case type only once; a second create with the same ids
        // throws.
        if (timestampToAdd != null) {
            throw new BusinessLogicException(
                    "Cannot create case timestamp connection - timestamp id = {0} is already connected to case type id {1}",
                    data.getTimestampId(), data.getCaseTypeId());
        }

        timestampToAdd = CaseTimestampConnectionDataConverter.convertFrom(data);

        if (caseType.getCaseTimestampList() == null) {
            caseType.setCaseTimestampList(new CaseTimestampList());
        }

        // Each new connection starts with an empty, non-null operation list.
        timestampToAdd.setCaseEventOperationList(new CaseEventOperationList());
        timestampToAdd.setStatus("Added");
        caseType.getCaseTimestampList().addCaseTimestamp(timestampToAdd);

        // Saved before the sync; if the save throws, neither the sync nor the log runs.
        configHandler.getConfigFileHandler().saveWMSConfigToXML(false);
        
        // The sync gets the caller's data object, not the converted timestamp.
        configHandler.getSyncHandler().syncTimestamp(data, CaseTimestampSyncHandler.SyncType.ADD);

        logMessage("Added new timestamp", caseType.getId(), timestampToAdd);

        return data;
    }

    @Override
    public CaseTimestampConnectionData updateCaseTimestampConnection(CaseTimestampConnectionData data) {
        CaseConfigHandler configHandler = getConfig();
        WMSCaseConfiguration config = configHandler.getConfigFileHandler().getCurrentConfig();

        CaseType caseType = XmlConfigUtil.findConfigForCasetype(config, data.getCaseTypeId());
        // Update never creates anything: both the case type and the timestamp must already exist.
        if (caseType == null) {
            throw new BusinessLogicException(
                    "Cannot update case timestamp connection - no configuration found for case type id {0}",
                    data.getCaseTypeId());
        }

        CaseTimestamp timestampToUpdate = XmlConfigUtil.findTimestampForCasetype(caseType, data.getTimestampId());
        if (timestampToUpdate == null) {
            throw new BusinessLogicException(
                    "Cannot update case timestamp connection - timestamp id = {0} not found on case type id {1}",
                    data.getTimestampId(), data.getCaseTypeId());
        }

        logMessage("Updating timestamp", caseType.getId(), timestampToUpdate);

        // Each field is overwritten from data unconditionally; there is no merge, so the caller
        // must send the full set of values.
        timestampToUpdate.setControlNull(data.getControlNull());
        timestampToUpdate.setDependentTimestamp(data.getDependentTimestamp());
        timestampToUpdate.setDynamic(data.getTimestampDynamic());
        timestampToUpdate.setDynamicCreate(data.getDynamicCreate());
        timestampToUpdate.setEnableBusinessLogic(data.getEnableBusinessLogic());
        timestampToUpdate.setEnableChangesAfterClosed(data.getEnableChangesAfterClosed());
        timestampToUpdate.setEnableClear(data.getEnableClear());
        timestampToUpdate.setEnableGUI(data.getEnableGui());
        timestampToUpdate.setEnableSignatureChange(data.getEnableSignatureChange());
        timestampToUpdate.setHidden(data.getTimestampHidden());
        timestampToUpdate.setLastTimestamp(data.getLastTimestamp());
        timestampToUpdate.setProhibitedDependentTimestamp(data.getProhibitedDependentTimestamp());
        timestampToUpdate.setReadOnly(data.getTimestampReadonly());
        timestampToUpdate.setRunOperationsInNewTx(data.getRunOperationsInNewtransation());
        timestampToUpdate.setUpdateTimestampInNewTx(data.getUpdateTimestampInNewTx());
        timestampToUpdate.setSortOrder(data.getTimestampOrder());
        timestampToUpdate.setTimestampChange(data.getTimestampChange());
        timestampToUpdate.setTimestampGroupId(data.getCaseTimestampGroupId());
        // Replaces any earlier status, including "Added".
        timestampToUpdate.setStatus("Changed");

        configHandler.getConfigFileHandler().saveWMSConfigToXML(false);
        
        configHandler.getSyncHandler().syncTimestamp(data, CaseTimestampSyncHandler.SyncType.CHANGE);

        logMessage("Timestamp updated - new values", caseType.getId(), timestampToUpdate);

        return data;
    }

    @Override
    public CaseTimestampConnectionData findCaseTimestampConnectionByPrimaryKey(String id) {
        // Lookup by a single id is not supported and always throws.
        throw new UnsupportedOperationException("Search for case timestamp connection by id is not supported!");
    }

    @Override
    public List<CaseTimestampConnectionData> findCaseTimestampConnectionsByData(CaseTimestampConnectionData data) {

        WMSCaseConfiguration config = getCurrentConfig();

        // The case type filter applies only when data and its case type id are non-null; otherwise
        // every timestamp in the config is returned from XmlConfigUtil, without the sort below.
        if (data != null && data.getCaseTypeId() != null) {
            CaseType caseType = XmlConfigUtil.findConfigForCasetype(config, data.getCaseTypeId());

            List<CaseTimestampConnectionData> result = new ArrayList<CaseTimestampConnectionData>();

            if (caseType != null && caseType.getCaseTimestampList() != null
                    && caseType.getCaseTimestampList().getCaseTimestamp() != null) {
                for (CaseTimestamp timestamp : caseType.getCaseTimestampList().getCaseTimestamp()) {
                    if (data.getTimestampId() != null) {
                        // The stored id is parsed as a number, so "5" and "05" both match id 5,
                        // and a non-numeric stored id throws NumberFormatException.
                        if (data.getTimestampId().intValue() == Integer.parseInt(timestamp.getTimestampId())) {
                            result.add(CaseTimestampConnectionDataConverter.convertTo(timestamp, caseType.getId()));
                        }
                    } else {
                        result.add(CaseTimestampConnectionDataConverter.convertTo(timestamp, caseType.getId()));
                    }
                }
            }

            // Ascending by timestamp order; Collections.sort is stable, so equal orders keep their
            // config order.
            Collections.sort(result, new Comparator<CaseTimestampConnectionData>() {

                @Override
                public int compare(CaseTimestampConnectionData o1, CaseTimestampConnectionData o2) {
                    return Integer.valueOf(o1.getTimestampOrder()).compareTo(Integer.valueOf(o2.getTimestampOrder()));
                }
            });
            return result;
        }

        return XmlConfigUtil.getAllTimestampsFromConfigConverted(config);
    }

    @Override
    public void removeCaseTimestampConnection(CaseTimestampConnectionData data) {
        CaseConfigHandler configHandler = getConfig();
        WMSCaseConfiguration config = configHandler.getConfigFileHandler().getCurrentConfig();

        CaseType caseType = XmlConfigUtil.findConfigForCasetype(config, data.getCaseTypeId());

        // Silently does nothing when the case type or timestamp is absent: no save, no sync, no
        // log.
        if (caseType != null) {

            CaseTimestamp timestampToRemove = XmlConfigUtil.findTimestampForCasetype(caseType, data.getTimestampId());

            if (timestampToRemove != null) {
                caseType.getCaseTimestampList().removeCaseTimestamp(timestampToRemove);

                configHandler.getConfigFileHandler().saveWMSConfigToXML(false);
                
                configHandler.getSyncHandler().syncTimestamp(data, CaseTimestampSyncHandler.SyncType.REMOVE);

                logMessage("Timestamp removed", caseType.getId(), timestampToRemove);
            }
        }
    }

    @Override
    public Collection<String> getCaseTypesWithTemplate(String templateId) {
        // Always throws; case types are not looked up by template here.
        throw new UnsupportedOperationException(
                "CaseTimestampConnectionDAO.getCaseTypesWithTemplate() is not needed anymore, we don't update templates on case types");
    }

    /**
     * Placeholders {0} to {15} are filled by position; the case type id is passed as its config
     * string.
     */
    private void logMessage(final String message, final String caseTypeId, final CaseTimestamp timestamp) {
        LOGGER.info(message
                + " - case type: {0}, timestamp id: {1}, order: {2}, group id: {3}, dep. TS: {4}, proh. dep. TS: {5}, dynamic: {6}, enable BL:{7},"
                + " hidden: {8}, gui: {9}, null: {10}, dyn. create: {11}, changes after closed: {12}, clear: {13}, sig. chng.: {14}, read only: {15}",
                caseTypeId,
                timestamp.getTimestampId(),
                timestamp.getSortOrder(),
                timestamp.getTimestampGroupId(),
                timestamp.getDependentTimestamp(),
                timestamp.getProhibitedDependentTimestamp(),
                timestamp.getDynamic(),
                timestamp.getEnableBusinessLogic(),
                timestamp.getHidden(),
                timestamp.getEnableGUI(),
                timestamp.getControlNull(),
                timestamp.getDynamicCreate(),
                timestamp.getEnableChangesAfterClosed(),
                timestamp.getEnableClear(),
                timestamp.getEnableSignatureChange(),
                timestamp.getReadOnly());
    }
}
