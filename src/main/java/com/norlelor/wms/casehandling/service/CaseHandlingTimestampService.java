/*
 * Declares reading and writing of errand timestamps for a case of type T. It covers listing them,
 * fetching one, fetching the highest-sequence entry by case id and timestamp id, and creating,
 * updating and setting them. It also creates the timestamps of a new case and returns a Long from
 * getTimestampIdFromSequence. updateTimestamp comes in two forms, with and without the case.
 */
package com.norlelor.wms.casehandling.service;

import com.norlelor.wms.casehandling.ErrandTimestampList;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;

public interface CaseHandlingTimestampService<T> {

    public ErrandTimestampList getTimestampList(T errandInfo);

    public TimestampInfo getTimestamp(T errandInfo, TimestampInfo timestampInfo);

    /**
     * Looks up by case id and timestamp id instead of by an errand object.
     */
    public TimestampInfo getTimestampWithHighestSeq(Long caseId, Integer timestampId);

    public TimestampInfo createTimestamp(T caseData, TimestampInfo timestampInfo);

    public void updateTimestamp(T caseData, TimestampInfo timestampInfo);

    public void updateTimestamp(TimestampInfo timestampInfo);

    public void setTimestamp(T caseData, ErrandTimestampInfo timestampData);

    public ErrandTimestampList createTimestampsOnNewCase(T newErrandInfo);

    public Long getTimestampIdFromSequence();

}
