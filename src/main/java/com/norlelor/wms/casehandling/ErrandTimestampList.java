package com.norlelor.wms.casehandling;

import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;
import com.norlelor.wms.casehandling.model.config.TimestampInfo;
import com.norlelor.wms.casehandling.service.inner.CaseTimestampComparator;
import com.norlelor.wms.casehandling.util.StringUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for handling timestamps on an Errand.
 * This class contains methods for retrieving data about timestamps
 */
public class ErrandTimestampList implements Serializable {

	/**
	 * List of all timestamps on the Errand - contains all data, including history
	 */
	private List<TimestampInfo> timestamps;
	/**
	 * Keyed by timestamp type (getTimestampId()), holding the entry with the highest sequence.
	 */
	private Map<Integer, TimestampInfo> latestTimestampsMap;
	private CaseTimestampComparator caseTimestampComparator;
	private TimestampInfo lastUpdatedTimestamp;

	/**
	 * Builds the maps but leaves the comparator null and does not sort.
	 */
	public ErrandTimestampList(List<TimestampInfo> timestamps) {
		this.timestamps = timestamps;
		rebuildMapDataFromList();
	}

	/**
	 * Leaves the list and maps null until setTimestampList is called, and registers this list with
	 * the comparator.
	 */
	public ErrandTimestampList(CaseTimestampComparator caseTimestampComparator) {
		this.caseTimestampComparator = caseTimestampComparator;
		caseTimestampComparator.setTimestampList(this);
	}

	private void rebuildMapDataFromList() {
		latestTimestampsMap = new HashMap<Integer, TimestampInfo>(timestamps.size());
		for (TimestampInfo timestampInfo : timestamps) {
			TimestampInfo foundTimestampInfo = latestTimestampsMap.get(timestampInfo.getTimestampId());
			if (foundTimestampInfo == null) {
				latestTimestampsMap.put(timestampInfo.getTimestampId(), timestampInfo);
			} else {
				// On equal sequences the entry found first is kept. For example, sequences 1, 3
				// and 2 of one type keep the entry with 3.
				if (foundTimestampInfo.getSequence() < timestampInfo.getSequence()) {
					latestTimestampsMap.put(timestampInfo.getTimestampId(), timestampInfo);
				}
			}
		}
	}


	public List<TimestampInfo> getTimestampList()
	{
		return timestamps;
	}

	public void setTimestampList(List<TimestampInfo> list)
	{
		timestamps = list;
		rebuildMapDataFromList();
		// Sorts the caller's list in place, after the maps are built, so ties in the maps follow
		// the incoming order.
		Collections.sort(timestamps, caseTimestampComparator);

	}

	/**
	 * Get a specific timestamp using timestamp id.
	 */
	public ErrandTimestampInfo getTimestamp(Long caseTimestampId)
	{
		// Compares the current id of each entry, so an id given after the list was set is found,
		// as are entries added with addTimestamp. Entries without an id are never found. If two
		// entries share an id, the later one wins.
		TimestampInfo found = null;
		for (TimestampInfo timestampInfo : timestamps)
		{
			if (timestampInfo.getId() != null && timestampInfo.getId().equals(caseTimestampId))
			{
				found = timestampInfo;
			}
		}
		return found;
	}

	/**
	 * Get the latest timestamp of a specific type.
	 */
	public TimestampInfo getLatestTimestampOfType(Integer timestampId)
	{
		return latestTimestampsMap.get(timestampId);
	}

	/**
	 * Set the latest updated timestamp.
	 */
	public void setLastUpdatedTimestamp(TimestampInfo timestampData)
	{
		this.lastUpdatedTimestamp = timestampData;
	}


	public TimestampInfo getScrollToTimestamp()
	{
		return lastUpdatedTimestamp;
	}


	/**
	 * Returns the id of the timestamp that makes the given timestamp unavailable, if present.
	 * Returns null if none is found.
	 */
	public Integer prohibitedTimestampsIsSet(ErrandTimestampInfo timestampData)
	{
		if (!StringUtil.isBlank(timestampData.getProhibitedDependentTimestamps()))
		{
			// Ids are separated by ';', e.g. "12;15". Each part goes through Integer.parseInt, so
			// spaces or non-numeric parts throw NumberFormatException. The first type whose
			// lowest-sequence entry has a date wins.
			String[] prohibitedTimestamps = timestampData.getProhibitedDependentTimestamps().split(";");
			for (String timestampId : prohibitedTimestamps)
			{
				TimestampInfo tsToCheck = getFirstTimestampOfType(timestampId);
				if (tsToCheck != null && tsToCheck.getTimestampDate() != null)
				{
					return tsToCheck.getTimestampId();
				}
			}
		}
		return null;
	}

	/**
	 * Check that all dependent timestamps of the given timestamp are set on the errand.
	 */
	public boolean dependentTimestampsIsSet(ErrandTimestampInfo timestampData)
	{
		return this.getMissingDependTimestampId(timestampData) == null;
	}
	
	/**
	 * Get the id of the missing dependent timestamp id.
	 * Null if all the expected timestamps are set.
	 */
	public Integer getMissingDependTimestampId(ErrandTimestampInfo timestampData) {
		if (StringUtil.isBlank(timestampData.getDependentTimestamps()))
			return null;
		String[] dependentTimestamps = timestampData.getDependentTimestamps().split(";");
		for (String dependentTimestamp : dependentTimestamps)
		{
			TimestampInfo tsToCheck = getFirstTimestampOfType(dependentTimestamp);
			// A type with no entry at all is not reported. Only an existing entry without a date
			// counts as missing.
			if (tsToCheck != null && tsToCheck.getTimestampDate() == null)
			{
				return tsToCheck.getTimestampId();
			}
		}
		return null;
	}

	/**
	 * Returns the timestamp of the given type with the lowest sequence, or null if none exists.
	 */
	private TimestampInfo getFirstTimestampOfType(String timestampId)
	{
		if (timestamps == null || timestampId == null)
		{
			return null;
		}

		TimestampInfo data = null;
		int max_sequence = 1000000;
		// Entries with a sequence of 1000000 or more are never chosen. On equal sequences the
		// earlier entry wins.
		int sequence = max_sequence;
		int timestampIdValue = Integer.parseInt(timestampId);
		for (TimestampInfo timestampData : timestamps)
		{
			if (timestampData.getTimestampId().equals(timestampIdValue))
			{
				if (timestampData.getSequence() < sequence)
				{
					data = timestampData;
					sequence = timestampData.getSequence();
				}
			}
		}
		return data;
	}

	/**
	 * Adds a timestamp to the list and registers it as the latest of its type.
	 */
	public void addTimestamp(TimestampInfo newTimestampData)
	{
		timestamps.add(newTimestampData);
		// The new entry becomes the latest of its type whatever its sequence.
		latestTimestampsMap.put(newTimestampData.getTimestampId(), newTimestampData);
	}

	/**
	 * Removes a timestamp from the list and from the latest timestamps of its type.
	 */
	public void removeTimestamp(TimestampInfo tsData)
	{
		timestamps.remove(tsData);
		// Drops the type from the latest map only when the removed entry is its latest; older
		// entries of that type then stay out of the map until a rebuild.
		latestTimestampsMap.remove(tsData.getTimestampId(), tsData);
	}


	public boolean isEmpty() {
		// A list that was never set counts as empty.
		return timestamps == null || timestamps.isEmpty();
	}
}
