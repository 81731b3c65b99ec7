package com.norlelor.wms.casehandling.service.impl;

import com.norlelor.wms.casehandling.ErrandTimestampList;
import com.norlelor.wms.casehandling.cache.Cache;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.TimestampTypeInfo;
import com.norlelor.wms.casehandling.model.config.CaseTimestampConnectionData;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.model.config.search.SearchInfoTimestamp;
import com.norlelor.wms.casehandling.model.config.search.SearchTimestamp;
import com.norlelor.wms.casehandling.service.CaseHandlingTimestampService;
import com.norlelor.wms.casehandling.service.cache.TimestampTypeInfoCache;
import com.norlelor.wms.casehandling.service.config.CaseConfigHandler;
import com.norlelor.wms.casehandling.service.config.util.DataObjectConverter;
import com.norlelor.wms.casehandling.service.dao.CaseTimestampPersistence;
import com.norlelor.wms.casehandling.service.inner.CaseTimestampComparator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Service class handling timestamp-persistence
 *
 * @param <T>     type of case data object.
 */
@Singleton
public class CaseHandlingTimestampServiceImpl<T extends ErrandInfo> implements CaseHandlingTimestampService<T>{

	@Inject
	private CaseTimestampPersistence<T> persistence;

	@Inject
	private CaseConfigHandler caseConfigHandler;

	@Inject
	private DataObjectConverter dataObjectConverter;

		/** Get timestamps from database, merged with the case configuration timestamps.
		 *
		 * @param errandInfo  the errand
		 */
		@Override
		public ErrandTimestampList getTimestampList(T errandInfo){
			// The list is built with a comparator bound to this errand's type id and the config
			// handler, so it has to exist before any timestamps are put into it.
			ErrandTimestampList errandTimestampList = new ErrandTimestampList(new CaseTimestampComparator(errandInfo.getErrandTypeId(), caseConfigHandler));
			// Persisted timestamps must be set before the merge, because the merge checks this
			// list for an existing timestamp of each configured type.
			errandTimestampList.setTimestampList(persistence.getTimestampList(errandInfo));
			return mergeErrandTimestampsWithCaseConfigTimestamps(errandTimestampList, errandInfo);
		}

		/**
		 * Get timestamp in db using its id, or else caseId, timestampId and sequence
		 */
		@Override
		public TimestampInfo getTimestamp(T caseData, TimestampInfo timestampData){

			SearchTimestamp filter = new SearchInfoTimestamp();
			// Only a non-null, positive id selects by id; a null or zero id falls back to the case
			// id, timestamp id and sequence together.
			if(timestampData.getId() != null && timestampData.getId() > 0L) {
				filter.setId(timestampData.getId());
			} else {
				filter.setCaseId(timestampData.getCaseId());
				filter.setTimestampId(timestampData.getTimestampId());
				filter.setSequence(timestampData.getSequence());
			}
			List<TimestampInfo> timestamps = persistence.searchTimestamps(filter);

			// A null or empty result gives null, and when several rows match only the first is
			// returned.
			if(timestamps != null && timestamps.size() != 0)
				return timestamps.get(0);
			else
				return null;
		}

		/**
		 * Of the stored timestamps of this type on the errand, the one with the highest sequence, or
		 * null if there is none.
		 */
		@Override
		public TimestampInfo getTimestampWithHighestSeq(Long caseId, Integer timestampId) {
			SearchTimestamp filter = new SearchInfoTimestamp();
			filter.setCaseId(caseId);
			filter.setTimestampId(timestampId);
			TimestampInfo highest = null;
			for (TimestampInfo timestamp : persistence.searchTimestamps(filter)) {
				if (highest == null || timestamp.getSequence() > highest.getSequence())
					highest = timestamp;
			}
			return highest;
		}

		/** Create timestamp in db
		 *
		 * @param newTimestampData
		 * @return created timestamp
		 */
		@Override
		public TimestampInfo createTimestamp(T caseData, TimestampInfo newTimestampData){

			return persistence.createTimestamp(caseData, newTimestampData);
		}

		@Override
		public void updateTimestamp(T caseData, TimestampInfo timestampData) {
			persistence.updateTimestamp(caseData, timestampData);

		}

		/**
		 * The errand is the one the timestamp's case id names.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public void updateTimestamp(TimestampInfo timestampData){
			ErrandInfo errandInfo = new ErrandInfo();
			errandInfo.setId(timestampData.getCaseId());
			persistence.updateTimestamp((T) errandInfo, timestampData);
		}

		@Override
		public void setTimestamp(T errandInfo, ErrandTimestampInfo timestampInfo) {
			// The cast throws ClassCastException unless the given object is also a TimestampInfo.
			persistence.setTimestamp(errandInfo, (TimestampInfo)timestampInfo);
		}

		/**
		 * A new errand has no stored timestamps, so these are the configured ones, not yet saved.
		 */
		@Override
		public ErrandTimestampList createTimestampsOnNewCase(T caseData) {
			return getTimestampList(caseData);
		}

		@Override
		public Long getTimestampIdFromSequence() {
			return persistence.getTimestampIdFromSequence();
		}

		/**
		 * This method is used to recreate an errand with existing timestamps and
		 * create missing timestamps from CaseTimestampConnection and set timstampType
		 * from TimestampType.
		 *
		 * @param errandTimestampList		List with existing timestamps.
		 * @param errandInfo				Errand-object.
		 *
		 * @return							The original errandTimestampList with new elements added
		 * 									to its member-list timestampList.
		 */
		private ErrandTimestampList mergeErrandTimestampsWithCaseConfigTimestamps(
				ErrandTimestampList errandTimestampList, T errandInfo) {

			/*
			 * We use the CaseTimestampConnection as base. Get connection data.
			 */
			Map<Integer, CaseTimestampConnectionData> configTimestampDataMap = caseConfigHandler
					.getCaseTimestamps(errandInfo);

			/*
			 * Create new merged timestamp list.
			 */
			List<TimestampInfo> mergedTimestamps = new ArrayList<>(errandTimestampList.getTimestampList());

			/*
			 * Merge timestamp-info with data from connection.
			 */
			for (CaseTimestampConnectionData configTimestamp : configTimestampDataMap.values()) {

				// The lookup reads the original list, not mergedTimestamps, so it only ever sees
				// persisted timestamps. Only the latest one of each type gets the configured flag,
				// and no configured type is added twice.
				TimestampInfo errandTimestamp = errandTimestampList
						.getLatestTimestampOfType(configTimestamp.getTimestampId());

				if (errandTimestamp == null) {

					/*
					 * Create new merged timestamp missing in case.
					 */
					errandTimestamp = dataObjectConverter.getTimestampData(configTimestamp);

					// A configured type with no persisted timestamp is added to the copy, so the
					// errand always holds every configured type.
					mergedTimestamps.add(errandTimestamp);
				} else {
					/**
					 * Add connection connection-info to existing value.
					 */
					errandTimestamp
						.setRunOperationsInNewtransation("1".equals(configTimestamp.getRunOperationsInNewtransation()));
				}
			}

			/**
			 * Set timestamp-type in timestamp-list.
			 */
			setTimestampType(mergedTimestamps);
			// Types are set on the whole merged list first, so that new and existing entries both
			// get them before the list replaces the old one.
			errandTimestampList.setTimestampList(mergedTimestamps);

			// This is the same instance that was passed in, now holding the merged list.
			return errandTimestampList;
		}

		/**
		 * Set timestamp-type in case TimestampList.
		 *
		 * @param mergedTimestamps	List with merged timestamps.
		 */
		private void setTimestampType(List<TimestampInfo> mergedTimestamps) {

			for (TimestampInfo mergedTimestamp : mergedTimestamps) {

				/**
				 * Get timestamp-type from cache.
				 */
				TimestampTypeInfo timestampType = (TimestampTypeInfo) Cache.getInstance().getCachedItem(
						TimestampTypeInfoCache.class,
						mergedTimestamp.getTimestampId()
				);

				// A null type from the cache leaves the timestamp's current type in place.
				if (timestampType.getTimestampType() != null){
					mergedTimestamp.setTimestampType(timestampType.getTimestampType());
				}
			}
		}
}
