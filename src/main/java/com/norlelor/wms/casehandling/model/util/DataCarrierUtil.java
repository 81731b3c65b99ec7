package com.norlelor.wms.casehandling.model.util;

import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that merge an errand's or a carrier's ADD, CHANGE and REMOVE lists into one list.
 */
public class DataCarrierUtil {
    private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(DataCarrierUtil.class);

    /**
     * Returns the change data list, both addChange, change and remove change lists.
     *
     * @param dataClass               specify which data type to return, type specifying each DataCarrier typed right
     * @param errandInfo              parent classes that contains all data
     * @param manipulationTypes       which lists to include
     * @return list of data
     */
    static public <T> List<T> getChangeDataList(Class<T> dataClass, ErrandInfo errandInfo, ManipulationType.Type... manipulationTypes) {
        // Lists are appended in the order the types are given, so a repeated type adds its list
        // twice. No types gives an empty list.
        List<T> allChangedDataList = new ArrayList<>();
        // A NullPointerException anywhere in the loop is logged and swallowed. The caller gets
        // whatever was gathered before it, never null and never the exception.
        try {
            for (ManipulationType.Type manType : manipulationTypes){
                if (manType.equals(ManipulationType.Type.ADD)){
                    allChangedDataList.addAll(errandInfo.getAddChangeDataList(dataClass));
                } else if (manType.equals(ManipulationType.Type.CHANGE)){
                    allChangedDataList.addAll(errandInfo.getChangeDataList(dataClass));
                } else if (manType.equals(ManipulationType.Type.REMOVE)){
                    allChangedDataList.addAll(errandInfo.getRemoveChangeDataList(dataClass));
                }
            }
        } catch (NullPointerException ex){
            LOGGER.error("FATAL ERROR", ex);
        }

        return allChangedDataList;
    }

    /**
     * Get the change data stored in the data carrier.
     * Use the manipulationType to limit the returned data.
     * <p>
     *
     * @param dataCarrier      the DataCarrier storing the data
     * @param manipulationType the type of data to return
     * @return the collected data, or null if there is none
     */
    static public <T extends ErrandInfoData> List<T> getChangeDataList(DataCarrier<T> dataCarrier, ManipulationType.Type... manipulationType) {
        List<T> changedDataList = new ArrayList<>();

        for (ManipulationType.Type manType : manipulationType){
            if (manType.equals(ManipulationType.Type.ADD)) {
                changedDataList.addAll(dataCarrier.getAddChangeDataList());
            } else if (manType.equals(ManipulationType.Type.CHANGE)) {
                changedDataList.addAll(dataCarrier.getChangeDataList());
            } else if (manType.equals(ManipulationType.Type.REMOVE)) {
                changedDataList.addAll(dataCarrier.getRemoveChangeDataList());
            }
        }
        // Unlike the ErrandInfo overload, this returns null rather than an empty list, so callers
        // must check for null.
        return changedDataList.size() > 0 ? changedDataList : null;
    }

    /**
     * Get the original data of the given type from the errand.
     * Use the manipulationType to limit the returned data; original data is only included for CHANGE
     * when it is marked as changed.
     * <p>
     *
     * @param dataClass               specify which data type to return, type specifying each DataCarrier typed right
     * @param errandInfo              parent classes that contains all data
     * @param manipulationTypes       which lists to include
     * @return list of data
     */
    static public <T> List<T> getOriginalDataList(Class<T> dataClass, ErrandInfo errandInfo, ManipulationType.Type... manipulationTypes) {
        // Same contract as getChangeDataList: partial results on a NullPointerException, never
        // null.
        List<T> allOriginalDataList = new ArrayList<>();
        try {
            for (ManipulationType.Type manType : manipulationTypes){
                if (manType.equals(ManipulationType.Type.ADD)){
                    allOriginalDataList.addAll(errandInfo.getAddOriginalDataList(dataClass));
                } else if (manType.equals(ManipulationType.Type.CHANGE)){
                    List<T> originalDataList = errandInfo.getOriginalDataList(dataClass);
                    // Only the first element's manipulation type is checked, and the whole list is
                    // taken or dropped on it. An empty list, or elements that are not
                    // ManipulationType, add nothing for CHANGE.
                    if(originalDataList != null && !originalDataList.isEmpty() && originalDataList.get(0) instanceof ManipulationType &&
                            ((ManipulationType)originalDataList.get(0)).getManipulationType().equals(ManipulationType.Type.CHANGE)) {
                        allOriginalDataList.addAll(originalDataList);
                    }
                } else if (manType.equals(ManipulationType.Type.REMOVE)){
                    allOriginalDataList.addAll(errandInfo.getRemoveOriginalDataList(dataClass));
                }
            }
        } catch (NullPointerException ex){
            LOGGER.error("FATAL ERROR", ex);
        }

        return allOriginalDataList;
    }

    /**
     * Get the original data stored in the data carrier.
     * Use the manipulationType to limit the returned data.
     * <p>
     *
     * @param dataCarrier      the DataCarrier storing the data
     * @param manipulationType the type of data to return
     * @return the collected data, or null if there is none
     */
    static public <T extends ErrandInfoData> List<T> getOriginalDataList(DataCarrier<T> dataCarrier, ManipulationType.Type... manipulationType) {
        List<T> originalDataList = new ArrayList<>();

        for (ManipulationType.Type manType : manipulationType){
            if (manType.equals(ManipulationType.Type.ADD)) {
                originalDataList.addAll(dataCarrier.getAddOriginalDataList());
            } else if (manType.equals(ManipulationType.Type.CHANGE)) {
                // Here CHANGE takes the carrier's original list unconditionally, without the
                // manipulation type check used in the ErrandInfo overload.
                originalDataList.addAll(dataCarrier.getOriginalDataList());
            } else if (manType.equals(ManipulationType.Type.REMOVE)) {
                originalDataList.addAll(dataCarrier.getRemoveOriginalDataList());
            }
        }
        // Returns null rather than an empty list when nothing was collected.
        return originalDataList.size() > 0 ? originalDataList : null;
    }


    /**
     * Get data by id from original data list, changed data list or both.
     * <p>
     *
     * @param dataClass        type of data to search for
     * @param errandInfo       errand holding the data
     * @param id               id of the wanted data
     * @param searchInOriginal include original data
     * @param searchInChanged include changed data
     * @return the errand info data or null if not found
     */
    static public <T extends ErrandInfoData> T getDataById(Class<T> dataClass, ErrandInfo errandInfo, Long id, boolean searchInOriginal, boolean searchInChanged){
        // Original data is searched before changed data, each in CHANGE, REMOVE, ADD order. If the
        // same id is in both, the original item is returned. Every collected item needs a non-null
        // id, and a null id argument never matches.
        List<T> allDataList = new ArrayList<>();
        if(searchInOriginal){
            allDataList.addAll(getOriginalDataList(dataClass, errandInfo, ManipulationType.Type.CHANGE,
                    ManipulationType.Type.REMOVE, ManipulationType.Type.ADD));
        }

        if(searchInChanged){
            allDataList.addAll(getChangeDataList(dataClass, errandInfo, ManipulationType.Type.CHANGE,
                    ManipulationType.Type.REMOVE, ManipulationType.Type.ADD));
        }

        if(!allDataList.isEmpty()){
            for(T data : allDataList){
                if(data.getId().equals(id)){
                    return data;
                }
            }
        }

        return null;
    }

    /**
     * Checks whether data with the given id is among the changed original data.
     * <p>
     *
     * @param dataClass  type of data to search for
     * @param errandInfo errand holding the data
     * @param id         id of the data
     * @return if data is original
     */
    static public <T extends ErrandInfoData> boolean isOriginalData(Class<T> dataClass, ErrandInfo errandInfo, Long id){
        // Only original data flagged as CHANGE counts, so original ADD or REMOVE items with the id
        // give false.
        List<T> allDataList = getOriginalDataList(dataClass, errandInfo, ManipulationType.Type.CHANGE);

        if(!allDataList.isEmpty()) {
            for (T data : allDataList) {
                if (data.getId().equals(id)) {
                    return true;
                }
            }
        }

        return false;
    }
}
