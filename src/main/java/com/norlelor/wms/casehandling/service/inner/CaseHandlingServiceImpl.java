/*
 * Serves errands and their timestamps, mostly by delegating to the inner case handling service.
 * Around that delegation it adds three things: errands read from persistence get their timestamp
 * list and services attached, single-errand reads can go through a cache, and timestamp set and
 * clear calls are bracketed by TimestampExecutionSaveChecker so that only the top-level call
 * writes the timestamp list and merged errand changes. Methods that persist or clear data cast the
 * errand to ErrandInfoHolder, so they need errands of that type. The data-clearing methods and
 * setTimestamp, clearTimestamp and updateTimestamp reject null arguments with IllegalAccessError
 * before delegating.
 */
package com.norlelor.wms.casehandling.service.inner;

import com.norlelor.utility.model.ChangeItem;
import com.norlelor.wms.casehandling.CaseHandlingService;
import com.norlelor.wms.casehandling.ErrandTimestampList;
import com.norlelor.wms.casehandling.model.CasePhaseInfo;
import com.norlelor.wms.casehandling.model.DataCarrier;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandInfoData;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.ErrandTypeInfo;
import com.norlelor.wms.casehandling.model.SearchErrandInfo;
import com.norlelor.wms.casehandling.model.config.CaseOperation;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.config.search.SearchTimestamp;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;
import com.norlelor.wms.casehandling.service.CaseHandlingMetaDataService;
import com.norlelor.wms.casehandling.service.cache.CaseHandlingCache;
import com.norlelor.wms.casehandling.service.config.CaseConfigHandler;
import com.norlelor.wms.casehandling.spi.CasePhaseHandling;
import com.norlelor.wms.casehandling.util.WMSCaseLogger;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.inject.Provider;

public class CaseHandlingServiceImpl implements CaseHandlingService {

    private static final WMSCaseLogger LOGGER = WMSCaseLogger.getInstance(CaseHandlingServiceImpl.class);
	
	/**
	 * Filled only by the cached getErrand path, keyed by errand id.
	 */
	@Inject
	private CaseHandlingCache<ErrandInfo> cache;
	
	@Inject 
	private ErrandInfoFactory infoFactory; 
	
	@Inject
	private InnerCaseHandlingService<ErrandInfo> innerCaseHandlingService;
	
	@Inject
	private CaseHandlingMetaDataService caseHandlingMetaDataService;
	
	/**
	 * Resolved through get() only when a top-level save in setTimestamp fails.
	 */
	@Inject
	private Provider<CasePhaseHandling> casePhaseHandling;
	
	/**
	 * Resolved in performErrorHandling to fetch the operations configured for the initiating
	 * timestamp.
	 */
	@Inject
	private Provider<CaseConfigHandler> caseConfigHandlerProvider;
	
	@Override
	public List<SearchErrandInfo> searchErrands(SearchErrandInfo searchErrandInfo) {
		return innerCaseHandlingService.searchErrands(searchErrandInfo);
	}

	@Override
	public Collection<TimestampInfo> searchTimestamps(SearchTimestamp timestampFilter)
	{
		return innerCaseHandlingService.searchTimestamps(timestampFilter);
	}
	
	@Override
	public Collection<ErrandInfo> getChildErrands(Long id) {
		// Each child gets its timestamp list and services before being returned; children are not
		// added to the cache.
		Collection<ErrandInfo> children = innerCaseHandlingService.getChildErrands(id);
		for (ErrandInfo child : children) {
			attachTimestampsAndServices(child);
		}
		return children;
	}

	@Override
	public ErrandInfo getErrand(Long id) {
		return getErrand(id, true);
	}

	@Override
	public ErrandTypeInfo getErrandTypeInfo(ErrandInfo errandInfo) {
		return caseHandlingMetaDataService.getErrandTypeInfo(errandInfo);
	}

	@Override
	public ErrandInfo getErrandNoCache(Long id) {
		return getErrand(id, false);
	}
	
	/**
	 * With useCache, a cache hit is returned as is. On a miss, or without caching, the errand is
	 * loaded and completed, then added to the cache only when caching is on. A missing errand
	 * yields null and is never cached, so a later call queries persistence again.
	 */
	private ErrandInfo getErrand(Long id, Boolean useCache) {

		ErrandInfo errandInfo = null;

		if (useCache) {
			errandInfo = cache.get(id);
		}
		
		if (errandInfo == null) {
			errandInfo = innerCaseHandlingService.getErrand(id);
			if (errandInfo != null) {
				// Attached before caching so that later cache hits already carry timestamps and
				// services.
				attachTimestampsAndServices(errandInfo);
				if(useCache) {
					cache.add(errandInfo);
				}
			}
		}

		return errandInfo;
	}

	@Override
	public ErrandInfo getParentErrand(ErrandInfo errandInfo) {
		ErrandInfo parent = innerCaseHandlingService.getParentErrand(errandInfo);
		if (parent != null) {
			attachTimestampsAndServices(parent);
		}
		return parent;
	}

	/**
	 * Gives an errand read from persistence its timestamp list and services, as getErrand does.
	 */
	private void attachTimestampsAndServices(ErrandInfo errandInfo) {
		errandInfo.setErrandTimestampList(innerCaseHandlingService.getTimestampList(errandInfo));
		infoFactory.injectServices(errandInfo);
	}

	@Override
	public void deleteErrand(ErrandInfo errandInfo) {
		innerCaseHandlingService.deleteErrand(errandInfo);
	}

	@Override
	@Deprecated
	public void removeChangedDataFromErrand(ErrandInfo errand, ErrandInfoData infoToRemove) {
		if (infoToRemove == null || errand == null) {
			throw new IllegalAccessError("Can not remove empty object");
		}
		
		innerCaseHandlingService.removeChangedDataFromErrand(errand, infoToRemove);
		
		// The carrier is looked up by the item's runtime class, so that exact class must be a key
		// in the errand's carrier map.
		DataCarrier dc = errand.getDataCarriers().get(infoToRemove.getClass());
		
		if (dc.getChangeDataList().contains(infoToRemove)) {
			dc.getChangeDataList().remove(infoToRemove);
		} else if (dc.getAddChangeDataList().contains(infoToRemove)) {
			dc.getAddChangeDataList().remove(infoToRemove);
		} else if (dc.getRemoveChangeDataList().contains(infoToRemove)) {
			dc.getRemoveChangeDataList().remove(infoToRemove);
		} else if (dc.getOriginalDataList().contains(infoToRemove)) {
			dc.getOriginalDataList().remove(infoToRemove);
		}
	}

	@Override
	public void persistErrand(ErrandInfo errandInfo) throws Exception {
		// The cast requires an ErrandInfoHolder. The changed flag is set before validation, so it
		// stays set even if validation throws.
		ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errandInfo;
		errandInfoHolder.setHasDataChanged(true);
		
		validateErrandDataBeforePersistence(errandInfoHolder);
		
		// Every carrier is flagged changed before the inner service writes the errand, whether or
		// not its data differs.
		for (DataCarrier dataCarrier : errandInfo.getDataCarriers().values()) {
			dataCarrier.setHasChanged(true);
		}
		
		innerCaseHandlingService.updateOrCreateCase(errandInfo);
	}

	private void validateErrandDataBeforePersistence(ErrandInfoHolder errandInfoHolder) {
		// Only the errand type id is checked. A null id is rejected before any carrier is flagged
		// or anything is written.
		if (errandInfoHolder.getErrandTypeId() == null) {
			throw new IllegalAccessError("null is not a valid case type");
		}
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void setTimestamp(ErrandInfo errandInfo, ErrandTimestampInfo timestampInfo) throws Exception {
		if (timestampInfo == null) {
			throw new IllegalAccessError("can not set empty timestamp");
		}

		// When begin returns true for this errand and timestamp, the holder starts tracking
		// changes; getMergedChangesForPersist later supplies those changes for the save.
		if (TimestampExecutionSaveChecker.begin(errandInfo, timestampInfo)) {
			((ErrandInfoHolder)errandInfo).beginTracking();
		}

		try {
			// The execution time is the current server time, taken once here.
			innerCaseHandlingService.setTimestamp(errandInfo, timestampInfo, new java.util.Date());

			LOGGER.debug("setTimestamp performed");

			//The phase is finished, and remaining cleanup should be made e.g. save data
			if (TimestampExecutionSaveChecker.isTopLevel(errandInfo, timestampInfo)) {
				try {
					LOGGER.debug("setTimestamp performed is top-level - saving data");
					innerCaseHandlingService.updateOrCreateTimestampList(errandInfo, timestampInfo);
					innerCaseHandlingService.updateOrCreateCase(((ErrandInfoHolder) errandInfo).getMergedChangesForPersist());
					ReleasableResourceManager.releaseResources(errandInfo, timestampInfo);
					ReleasableResourceManager.clearResources(errandInfo, timestampInfo);
					LOGGER.debug("setTimestamp performed is top-level - saved data");
				} catch (Exception e) {
					LOGGER.error("Failed to save errand data for errand id: {0}, timestamp id: {1}. Error :" +
							e.getMessage(), errandInfo.getId(), timestampInfo.getTimestampId());
					// Enqueue errand into the exception phase
					casePhaseHandling.get().enqueueExceptionPhase(CasePhaseInfo.getExceptionCasePhaseInfo(errandInfo, CasePhaseInfo.Phase.EXCEPTION, 
									timestampInfo.getTimestampId(), e, timestampInfo.getTimestampSignature(), timestampInfo.getId()));
					ReleasableResourceManager.clearResources(errandInfo, timestampInfo);
					throw e;
				}
			}
		} catch(Exception e) {
			ReleasableResourceManager.clearResources(errandInfo, timestampInfo);
			throw e;
		} finally {
			TimestampExecutionSaveChecker.end(errandInfo, timestampInfo);
			LOGGER.debug("setTimestamp performed is top-level - saved data");
		}
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void clearTimestamp(ErrandInfo errandInfo, ErrandTimestampInfo timestampInfo) throws Exception {
		if (timestampInfo == null) {
			throw new IllegalAccessError("can not clear empty timestamp");
		}

		// Same bracket as setTimestamp, but failures are not enqueued into the exception phase.
		// Resources are cleared in finally on every path, including successful and non-top-level
		// calls.
		if (TimestampExecutionSaveChecker.begin(errandInfo, timestampInfo)) {
			((ErrandInfoHolder)errandInfo).beginTracking();
		}
		try {
			innerCaseHandlingService.clearTimestamp(errandInfo, timestampInfo);
			LOGGER.debug("clearTimestamp performed");

			//The phase is finished, and remaining cleanup should be made e.g. save data
			if (TimestampExecutionSaveChecker.isTopLevel(errandInfo, timestampInfo)) {
				LOGGER.debug("clearTimestamp performed is toplevel - saving data");
				innerCaseHandlingService.updateOrCreateTimestampList(errandInfo, timestampInfo);
				innerCaseHandlingService.updateOrCreateCase(((ErrandInfoHolder) errandInfo).getMergedChangesForPersist());
				ReleasableResourceManager.releaseResources(errandInfo, timestampInfo);
				LOGGER.debug("clearTimestamp performed is toplevel - saved data");

			}
		} finally {
			TimestampExecutionSaveChecker.end(errandInfo, timestampInfo);
			ReleasableResourceManager.clearResources(errandInfo, timestampInfo); 
			LOGGER.debug("setTimestamp performed is toplevel - saved data");
		}
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public void updateTimestamp(ErrandInfo errandInfo, ErrandTimestampInfo timestampInfo) throws Exception {
		if (timestampInfo == null) {
			throw new IllegalAccessError("can not update empty timestamp");
		}

		// Delegates directly, with no checker bracket, no tracking and no top-level save; only the
		// timestamp is checked for null.
		innerCaseHandlingService.updateTimestamp(errandInfo, timestampInfo);
	}

	@Override
	public void cloneTimestamp(ErrandInfo errandInfo, ErrandTimestampInfo timestampToClone) {
		innerCaseHandlingService.cloneTimestamp(errandInfo, timestampToClone);
	}

	@Override
	public void createNewTimestamp(ErrandInfo errandInfo, TimestampInfo timestampToCreate) {
		innerCaseHandlingService.createTimestamp(errandInfo, timestampToCreate);
	}

	@Override
	public ErrandInfo runOperationsAndSetTimestampFromNewTx(ErrandInfo errandInfo, 
			TimestampInfo timestampData, Collection<CaseOperation> operationList) throws Exception {
		return innerCaseHandlingService.runOperationsAndSetTimestampFromNewTx(errandInfo, timestampData, operationList);
	}

	@Override
	public ErrandInfo updateTimestampFromNewTx(ErrandInfo errandInfo, 
			TimestampInfo timestampData) throws Exception {
		return innerCaseHandlingService.updateTimestampFromNewTx(errandInfo, timestampData);
	}

	@Override
	public void setTimestampList(ErrandInfo errandInfo, ErrandTimestampList timestampList) throws Exception {
		innerCaseHandlingService.setTimestampList(errandInfo,timestampList );
		
	}


	@Override
	public void clearData(ErrandInfo errand, ChangeItem<? extends ErrandInfoData> changeItem) {
		if (changeItem == null || errand == null) {
			throw new IllegalAccessError("Can not remove empty object");
		}
		
		
		// Both the old (from) and new (to) values are removed through the inner service before the
		// holder drops the change item itself.
		innerCaseHandlingService.removeChangedDataFromErrand(errand, changeItem.getFrom());
		innerCaseHandlingService.removeChangedDataFromErrand(errand, changeItem.getTo());
		
		ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errand;
		errandInfoHolder.clearData(changeItem);
	}



	@Override
	public void clearRemoveData(ErrandInfo errand, ErrandInfoData errandInfoData) {
		
		
		if (errandInfoData == null || errand == null) {
			throw new IllegalAccessError("Can not remove empty object");
		}
		// On the holder, only the original side is cleared, through clearDataOriginal.
		innerCaseHandlingService.removeChangedDataFromErrand(errand, errandInfoData);
		
		ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errand;
		errandInfoHolder.clearDataOriginal(errandInfoData);
		
	}

	@Override
	public void clearAddData(ErrandInfo errand, final ErrandInfoData errandInfoData) {
		
		
		if (errandInfoData == null || errand == null) {
			throw new IllegalAccessError("Can not remove empty object");
		}
		
		// On the holder, the value is cleared from its change data through clearDataChange.
		innerCaseHandlingService.removeChangedDataFromErrand(errand, errandInfoData);
		
		ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errand;
		errandInfoHolder.clearDataChange(errandInfoData);
		
	}
	
	@Override
	public void performErrorHandling(ErrandInfo errandInfo, ErrandTimestampInfo initiatedByTimestamp,
			Throwable exception) {

		// Without an initiating timestamp there are no operations to look up, so the failure is
		// only logged.
		if (initiatedByTimestamp != null) {

			try {

				// Only operations flagged as error handlers run, in collection order, each handed
				// the exception first; a null collection runs none.
				Collection<CaseOperation> operationColl = caseConfigHandlerProvider.get().getCaseOperations(errandInfo,
						initiatedByTimestamp);

				if (operationColl != null) {
					for (CaseOperation operation : operationColl) {

						if (operation.isErrorHandler()) {
							operation.setThrowable(exception);
							innerCaseHandlingService.runOperation(errandInfo, initiatedByTimestamp, operation);
						}
					}
				}

			} catch (Exception e) {
				// Any exception from the lookup or from an operation stops the remaining handlers
				// and is logged, not rethrown, so the caller carries on.
				LOGGER.error("Unable to finish the error handling on case id: {0}, timestamp id: {1}!",
						errandInfo.getId(), initiatedByTimestamp.getTimestampId());
			}

		} else {
			LOGGER.error("Unable to finish the error handling on case id: {0} timestamp not found!", errandInfo.getId());
		}
	}

	@Override
	public ErrandInfo createErrand(Integer errandTypeId) throws Exception {
		
		// The new errand is persisted at once, so the returned object has passed persistErrand's
		// type check and been written.
		ErrandInfo errand = infoFactory.createErrandObject(errandTypeId);
		persistErrand(errand);
		return errand;
	}	

	@Override
	public ErrandInfo createErrand(Integer errandTypeId, Date errandDate) throws Exception {
		
		ErrandInfo errand = infoFactory.createErrandObject(errandTypeId);
		
		// A null date leaves the date the factory set.
		if(errandDate != null){
			errand.setErrandDate(errandDate);
		}
		
		persistErrand(errand);
		
		return errand;
	}	
	
	@Override
	public void clearChangeData(ErrandInfo errand, ChangeItem<? extends ErrandInfoData> changeItem) {
		if (changeItem == null || errand == null) {
			throw new IllegalAccessError("Can not remove empty object");
		}
		
		
		// Unlike clearData, only the new (to) value is removed; the from value is left untouched.
		innerCaseHandlingService.removeChangedDataFromErrand(errand, changeItem.getTo());
		
		ErrandInfoHolder errandInfoHolder = (ErrandInfoHolder) errand;
		
		errandInfoHolder.clearDataChange(changeItem.getTo());
		
		
		
	}
}
