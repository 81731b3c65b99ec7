/*
 * Declares operations on errands of type T: setting and clearing timestamps, creating, updating
 * and deleting cases, searching errands and timestamps, looking up parent and child errands, and
 * running case operations for a timestamp. ErrandInfoFactory binds T to ErrandInfo and calls
 * getTimestampList while building a new errand. Methods that declare throws Exception make callers
 * catch or rethrow a checked Exception.
 */
package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.wms.casehandling.ErrandTimestampList;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.SearchErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.CaseTimestampRelationData;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.config.search.SearchTimestamp;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Inner case handling operations on errands; several methods declare generic checked exceptions
 */
public interface InnerCaseHandlingService<T extends ErrandInfo> {


    /**
     * The three timestamp mutators return nothing and declare throws Exception, unlike
     * updateOrCreateTimestampList, which declares no checked exception.
     */
    void setTimestamp(T errandInfo, ErrandTimestampInfo errandTimestampInfo, Date date) throws Exception;

    void clearTimestamp(T errandInfo, ErrandTimestampInfo errandTimestampInfo) throws Exception;

    void updateTimestamp(T errandInfo, ErrandTimestampInfo errandTimestampInfo) throws Exception;

    List<SearchErrandInfo> searchErrands(SearchErrandInfo searchErrandInfo);

    Collection<TimestampInfo> searchTimestamps(SearchTimestamp searchTimestamp);

    /**
     * Takes a T and returns a T; the contract does not say whether they are the same instance.
     */
    T updateOrCreateCase(T errandInfo) throws Exception;

    void removeChangedDataFromErrand(T errandInfo, ErrandInfoData errandInfoData);

    void deleteErrand(T errandInfo);

    T getParentErrand(T errandInfo);

    /**
     * Called by ErrandInfoFactory.createErrandObject once the errand's type id and default
     * responsible are set.
     */
    ErrandTimestampList getTimestampList(T errandInfo);

    T getErrand(Long errandId);

    Collection<T> getChildErrands(Long errandId);

    void updateOrCreateTimestampList(T errandInfo, ErrandTimestampInfo errandTimestampInfo);

    T updateTimestampFromNewTx(T errandInfo, TimestampInfo timestampInfo) throws Exception;

    /**
     * runOperations and its FromNewTx variant both take the timestamp that started the run along
     * with the operations to run, and both return a T.
     */
    T runOperations(T errandInfo, TimestampInfo initiatedByTimestamp, Collection<CaseOperation> timestampOperations) throws Exception;

    T runOperationsAndSetTimestampFromNewTx(T errandInfo, TimestampInfo initiatedByTimestamp, Collection<CaseOperation> timestampOperations) throws Exception;

    CaseTimestampRelationData createCaseTimestampRelation(CaseTimestampRelationData caseTimestampRelationData, T errandInfo, TimestampInfo initiatingTimestamp);

    Collection<CaseTimestampRelationData> searchCaseTimestampRelations(CaseTimestampRelationData searchCaseTimestampRelationData);

    void cloneTimestamp(T errandInfo, ErrandTimestampInfo timestampToClone);

    T setTimestampList(T errandInfo, ErrandTimestampList timestamps) throws Exception;

    void createTimestamp(T errandInfo, TimestampInfo timestampToCreate);

    /**
     * Single-operation counterpart of runOperations, keyed by an ErrandTimestampInfo rather than a
     * TimestampInfo and returning nothing.
     */
    void runOperation(T errand, ErrandTimestampInfo errandTimestampInfo, CaseOperation caseOperation) throws Exception;
}
