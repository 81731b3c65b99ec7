package com.norlelor.wms.casehandling;

import com.norlelor.utility.model.ChangeItem;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.SearchErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.config.search.SearchTimestamp;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Errand and timestamp operations. The two FromNewTx methods here are deprecated, and the same
 * signatures are declared on CaseHandlingEngineService.
 */
public interface CaseHandlingService {

	public List<SearchErrandInfo> searchErrands(SearchErrandInfo searchInfo);
	
	/**
	 * Returns the timestamps matching the search criteria.
	 */
	public Collection<TimestampInfo> searchTimestamps(SearchTimestamp searchInfo);


	/**
	 * Returns a list of all the child errands to this errand.
	 * @param errandId The errand Id
	 * @return A list of child errands
	 */
	public Collection<ErrandInfo> getChildErrands(Long errandId);

	/**
	 * This method returns the errand.
	 */
	ErrandInfo getErrand(Long errandId);

	/**
	 * This method returns the errand type of the errand.
	 */
	ErrandTypeInfo getErrandTypeInfo(ErrandInfo errand);

	/**
	 * This method returns the errand without using the cache.
	 */
	ErrandInfo getErrandNoCache(Long errandId);

	/**
	 * Get the parent errand
	 */
	ErrandInfo getParentErrand(ErrandInfo errand);

	/**
	 * Declared to throw Exception, so callers must handle checked failures from persisting.
	 */
	void persistErrand(ErrandInfo errandInfo) throws Exception;

	/**
	 * Set, clear and update all take the errand with the timestamp instance and may throw
	 * Exception.
	 */
	void setTimestamp(ErrandInfo errand, ErrandTimestampInfo errandTSInfo) throws Exception;

	void clearTimestamp(ErrandInfo errand, ErrandTimestampInfo timestampInfo) throws Exception;

	void updateTimestamp(ErrandInfo errand, ErrandTimestampInfo timestampInfo) throws Exception;

	/**
	 * Clone a timestamp to the errand object to be able to make changes on it.
	 */
	void cloneTimestamp(ErrandInfo errand, ErrandTimestampInfo timestampInfo);

	/**
	 * Create a new timestamp for the errand
	 */
	void createNewTimestamp(ErrandInfo errand, TimestampInfo timestampInfo);

	/**
	 * Takes the whole ErrandTimestampList for the errand rather than a single timestamp.
	 */
	void setTimestampList(ErrandInfo errandInstansData, ErrandTimestampList data) throws Exception;

	/**
	 * Method to remove the intermediate data stored in the case object, if there is any.
	 * 
	 * @param errand The errand that holds the changed data that needs to be removed.
	 * @param loadData The data to be removed.
	 */
	void clearData(ErrandInfo errand, ChangeItem<? extends ErrandInfoData> loadData);

	/**
	 * Method to remove the intermediate remove data stored in the case object, if there is any.
	 * 
	 * @param errand The errand that holds the removed data that needs to be removed.
	 * @param data The data to be removed.
	 */
	void clearRemoveData(ErrandInfo errand, ErrandInfoData data);

	/**
	 * Method to remove the intermediate added data stored in the case object, if there is any.
	 * 
	 * @param errand The errand that holds the added data that needs to be removed.
	 * @param data The data to be removed.
	 */
	void clearAddData(ErrandInfo errand, ErrandInfoData data);

	/**
	 * Receives the errand, the timestamp and the Throwable together, so the handling can refer to
	 * that timestamp.
	 */
	public void performErrorHandling(ErrandInfo errandInfo, ErrandTimestampInfo errandTSInfo, Throwable exception);

	/**
	 * Runs the operations listed in the CaseOperation list,
	 * and also sets the timestamp, in a new transaction.
	 * 
	 * @param errandInfo The errand for which the operation is to be run.
	 * @param afterTimestamp The timestamp to be set.
	 * @param sortedOpList The operations to be run.
	 * @return The updated errand.
	 */
	@Deprecated
	public ErrandInfo runOperationsAndSetTimestampFromNewTx(ErrandInfo errandInfo, TimestampInfo afterTimestamp, Collection<CaseOperation> sortedOpList) throws Exception;

	/**
	 * Updates a timestamp on an errand in a new transaction.
	 * 
	 * @param errandInfo The errand that holds the timestamp.
	 * @param timestampInfo The timestamp to be updated.
	 * @return The updated errand.
	 */
	@Deprecated
	public ErrandInfo updateTimestampFromNewTx(ErrandInfo errandInfo, TimestampInfo timestampInfo) throws Exception;

	/**
	 * Overload without a creation date; the other overload takes it explicitly.
	 */
	public ErrandInfo createErrand(Integer errandType) throws Exception;

	public ErrandInfo createErrand(Integer errandType, Date creationDate) throws Exception;

	/**
	 * Unlike create and persist, this declares no checked exception.
	 */
	public void deleteErrand(ErrandInfo errand);

	/**
	 * Clear all changed fields, in all object, on an errand data.
	 * 
	 * @param errand, errandInfoData
	 */
	public void clearChangeData(ErrandInfo errand, ChangeItem<? extends ErrandInfoData> data);
	
	
	/**
	 * Clear all changed fields, in all object, on an errand data.
	 * 
	 * @param errand, errandInfoData
	 * @deprecated use clearChangeData instead
	 */
	@Deprecated
	public void removeChangedDataFromErrand(ErrandInfo errand, ErrandInfoData data);


}
