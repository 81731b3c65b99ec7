/*
 * Helpers for an errand's meter reading data. They sort reading change items, registers and
 * register infos in place, and return the same list. They look up a reading in the errand's
 * changed or original data by counter number, date and an optional reason. They create a changed
 * reading that copies an original one, and find the reading for the same counter dated just before
 * a given reading.
 */
package com.norlelor.wms.casehandling.util;

import com.norlelor.utility.model.ChangeItem;
import com.norlelor.utility.model.ReadingReason;
import com.norlelor.utility.model.Register;
import com.norlelor.wms.casehandling.model.ErrandInfo;
import com.norlelor.wms.casehandling.model.ErrandMeterReadingInfo;
import com.norlelor.wms.casehandling.model.ErrandRegisterInfo;
import com.norlelor.wms.casehandling.model.ManipulationType;
import com.norlelor.wms.casehandling.model.util.DataCarrierUtil;
import com.norlelor.wms.casehandling.service.inner.CaseDataFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MeterReadingUtil {

	/**
	 * Sorts the given list in place and returns that same list. Newest reading date comes first,
	 * and readings on the same date are ordered by ascending counter number. Items without a from
	 * value come last.
	 */
	public static List<ChangeItem<ErrandMeterReadingInfo>> sortChangeItemListByReadingDateAndCounterLatestFirst(List<ChangeItem<ErrandMeterReadingInfo>> list) {

		Collections.sort(list, new Comparator<ChangeItem<ErrandMeterReadingInfo>>() {
			
			@Override
			public int compare(ChangeItem<ErrandMeterReadingInfo> o1, ChangeItem<ErrandMeterReadingInfo> o2) {
				
				// An item without a from value sorts after every item that has one.
				if ((o1.getFrom() == null) || (o2.getFrom() == null))
					return (o1.getFrom() == null ? 1 : 0) - (o2.getFrom() == null ? 1 : 0);

				// Sort by reading date descending
					int dateComp = o2.getFrom().getReadingDate().compareTo(o1.getFrom().getReadingDate());
				if (dateComp != 0)
					return dateComp;

				// sort by counter number ascending
				return o1.getFrom().getRegister().getCounterNumber().compareTo(o2.getFrom().getRegister().getCounterNumber());
			}
		});

		return list;
	}

	/**
	 * Sorts in place by ascending counter number with compareTo, so each element needs a counter
	 * number set; the argument list itself is returned.
	 */
	public static List<ErrandRegisterInfo> sortErrandRegisterListByCounterNo(List<ErrandRegisterInfo> list) {
		Collections.sort(list, new Comparator<ErrandRegisterInfo>() {

			@Override
			public int compare(ErrandRegisterInfo o1, ErrandRegisterInfo o2) {
				return o1.getCounterNumber().compareTo(o2.getCounterNumber());
			}
		
		});

		return list;
	}
	
	/**
	 * Same in-place ascending counter number sort as above, for plain registers.
	 */
	public static List<Register> sortRegisterListByCounterNo(List<Register> list) {
		Collections.sort(list, new Comparator<Register>() {

			@Override
			public int compare(Register o1, Register o2) {
				return o1.getCounterNumber().compareTo(o2.getCounterNumber());
			}
		
		});

		return list;
	}
	

	/**
	 * Returns the first changed reading whose register counter number and reading date equal the
	 * arguments, or null if none does. A null reason accepts any reason, and readings without a
	 * register are skipped.
	 */
	public static ErrandMeterReadingInfo getChangedReadingForCounterAndDate(Integer counterNo, Date readingDate, ReadingReason reason,
			ErrandInfo errandInfo) {
		List<ErrandMeterReadingInfo> changedReadings = errandInfo
				.getChangeDataList(ErrandMeterReadingInfo.class);
		for (ErrandMeterReadingInfo reading : changedReadings) {
			if (reading.getRegister() != null && reading.getRegister().getCounterNumber().equals(counterNo)
					&& reading.getReadingDate().equals(readingDate)
					&& (reason == null || (reading.getReadingReason().equals(reason)))) {
				return reading;
			}
		}
		return null;
	}
	
	/**
	 * Same matching rules as the changed lookup above, but searched over the errand's original
	 * reading data.
	 */
	public static ErrandMeterReadingInfo getOriginalReadingForCounterAndDate(Integer counterNo, Date readingDate, ReadingReason reason,
			ErrandInfo errandInfo) {
		List<ErrandMeterReadingInfo> originalReadings = errandInfo
				.getOriginalDataList(ErrandMeterReadingInfo.class);
		for (ErrandMeterReadingInfo reading : originalReadings) {
			if (reading.getRegister() != null && reading.getRegister().getCounterNumber().equals(counterNo)
					&& reading.getReadingDate().equals(readingDate)
					&& (reason == null || (reading.getReadingReason().equals(reason)))) {
				return reading;
			}
		}
		return null;
	}

	/**
	 * Creates a change data entry under the original reading's parent, then copies the original's
	 * register, date, reason, case-only flag, method, type and meter number onto it.
	 */
	public static ErrandMeterReadingInfo createChangedReadingToOriginal(ErrandInfo errandInfo, ErrandMeterReadingInfo originalReadingData) {
		//Add a changeditem for this parent
		CaseDataFactory.createChangeData(ErrandMeterReadingInfo.class, errandInfo, originalReadingData.getParent());
		
		@SuppressWarnings("unchecked")
		List<ErrandMeterReadingInfo> changedReadings = errandInfo.getChangeDataList(ErrandMeterReadingInfo.class);

		// The new reading is taken as the last entry of the change list, so this relies on
		// createChangeData adding its item at the end.
		ErrandMeterReadingInfo newReading = changedReadings.get(changedReadings.size() - 1);
		
		// Copy the values of the original reading
		newReading.setRegister(originalReadingData.getRegister());
		newReading.setReadingDate(originalReadingData.getReadingDate());
		newReading.setReadingReason(originalReadingData.getReadingReason());
		newReading.setCaseOnlyReading(originalReadingData.isCaseOnlyReading());
		newReading.setReadingMethod(originalReadingData.getReadingMethod());
		newReading.setReadingType(originalReadingData.getReadingType());
		newReading.setMeterNo(originalReadingData.getMeterNo());
		
		return newReading;
	}

	@SuppressWarnings("unchecked")
	public static ErrandMeterReadingInfo getPreviousReadingToReading( ErrandMeterReadingInfo reading,  ErrandInfo errandInfo) {
		// Only changed readings of manipulation type CHANGE or ADD are considered here, while
		// originals come from the full original list.
		List<ErrandMeterReadingInfo> changedReadingList = DataCarrierUtil.getChangeDataList(ErrandMeterReadingInfo.class, errandInfo, ManipulationType.Type.CHANGE, ManipulationType.Type.ADD);
		List<ErrandMeterReadingInfo> originalReadingList = errandInfo.getOriginalDataList(ErrandMeterReadingInfo.class);
		
		// Keyed by reading date, so each date holds one candidate reading for the counter.
		TreeMap<Date, ErrandMeterReadingInfo> readingMap = new TreeMap<Date, ErrandMeterReadingInfo>();  
		
		/**
		 * first check changed readings
		 */
		for (ErrandMeterReadingInfo changedReading : changedReadingList) {
			// Only readings with a value and a date on the same counter as the given reading
			// qualify; a later changed reading with the same date replaces an earlier one.
			if (changedReading.getReadingValue() != null &&  changedReading.getReadingDate() != null && changedReading.getRegister().getCounterNumber().equals(reading.getRegister().getCounterNumber())) {
				readingMap.put(changedReading.getReadingDate(), changedReading);						
			}
		}
		
		/**
		 * then check original readings
		 */
		for (ErrandMeterReadingInfo originalReading : originalReadingList) {
			if (originalReading.getReadingValue() != null && originalReading.getReadingDate() != null && originalReading.getRegister().getCounterNumber().equals(reading.getRegister().getCounterNumber())) {
				// A changed reading keeps priority, so an original is used only for a date that no
				// changed reading already fills.
				if(!readingMap.containsKey(originalReading.getReadingDate()))
					readingMap.put(originalReading.getReadingDate(), originalReading);
			}
		}

		if(!readingMap.isEmpty()) {
			// lowerEntry gives the strictly earlier date. With readings on days 10, 20 and 30 and
			// the given reading on day 30, this yields day 20; a reading on the given date itself
			// is never returned.
			Map.Entry<Date, ErrandMeterReadingInfo> previousReading = readingMap.lowerEntry(reading.getReadingDate());
			
			if(previousReading == null) {
				return null;
			} else {
				return previousReading.getValue();
			}					
		}
		
		return null;
	}

}
