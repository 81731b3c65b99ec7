package com.norlelor.wms.casehandling.model.util;

import com.norlelor.wms.casehandling.ErrandTimestampList;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Timestampsutil class, containing functionalities to bridge the gap between 
 * active timestamps and timestamps used in the errand handling.
 * <p>
 */
public class TimestampUtil {
    
    /**
     * Creates a disconnected timestamp list. Each timestamp is copied, so changes
     * made to the returned list do not affect the given list.
     * <p>
     * 
     * @param timestamps a connected list of timestamps
     * @return a disconnected list of timestamps.
     */
    public static ErrandTimestampList createDisconnectedTimestampList(List<TimestampInfo> timestamps){
        // A null list throws, and an empty list gives an empty ErrandTimestampList.
        List<TimestampInfo> infoList = new ArrayList<>(timestamps.size());
        
        for (TimestampInfo timestampInfo : timestamps) {
            // Only the fields set below are carried over, so a field added to TimestampInfo must
            // also be copied here or the copy loses it.
            TimestampInfo timestampInfoClone = new TimestampInfo();
            timestampInfoClone.setTimestampCommentId(timestampInfo.getTimestampCommentId());
            timestampInfoClone.setTimestampId(timestampInfo.getTimestampId());
            timestampInfoClone.setTimestampDate(timestampInfo.getTimestampDate());
            timestampInfoClone.setTimestampSignature(timestampInfo.getTimestampSignature());
            timestampInfoClone.setTimestampCommentId(timestampInfo.getTimestampCommentId());
            timestampInfoClone.setTimestampOrder(timestampInfo.getTimestampOrder());
            timestampInfoClone.setSequence(timestampInfo.getSequence());
            // The id is kept so each copy can be matched to its source timestamp.
            timestampInfoClone.setId(timestampInfo.getId());
            
            infoList.add(timestampInfoClone);
        }
        
        return new ErrandTimestampList(infoList);
    }
}
