package com.norlelor.utility.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the data carrier of the maker's domain library (not served by any registry).
 * Holds the original and changed objects of one class in six lists; the getters hand out the live
 * lists.
 */
public class BaseDataCarrier<T> {

	protected Class<T> baseClass;
	protected List<T> dataList = new ArrayList<T>();
	protected List<T> originalDataList = new ArrayList<T>();
	protected List<T> addDataList = new ArrayList<T>();
	protected List<T> removeDataList = new ArrayList<T>();
	protected List<T> addOriginalDataList = new ArrayList<T>();
	protected List<T> removeOriginalDataList = new ArrayList<T>();

	public BaseDataCarrier(Class<T> baseClass) {
		this.baseClass = baseClass;
	}

	public Class<T> getBaseClass() {
		return baseClass;
	}

	public void addChangeData(T object) {
		dataList.add(object);
	}

	public void addOriginalData(T object) {
		originalDataList.add(object);
	}

	public List<T> getChangeDataList() {
		return dataList;
	}

	public List<T> getOriginalDataList() {
		return originalDataList;
	}

	public List<T> getAddChangeDataList() {
		return addDataList;
	}

	public List<T> getAddOriginalDataList() {
		return addOriginalDataList;
	}

	public List<T> getRemoveChangeDataList() {
		return removeDataList;
	}

	public List<T> getRemoveOriginalDataList() {
		return removeOriginalDataList;
	}

	public T getChangeData() {
		return BaseCaseInfo.first(dataList);
	}

	public T getOriginalData() {
		return BaseCaseInfo.first(originalDataList);
	}

	public T getAddChangeData() {
		return BaseCaseInfo.first(addDataList);
	}

	/**
	 * True when all six lists are empty.
	 */
	public boolean isEmpty() {
		return dataList.isEmpty() && originalDataList.isEmpty() && addDataList.isEmpty()
				&& removeDataList.isEmpty() && addOriginalDataList.isEmpty() && removeOriginalDataList.isEmpty();
	}
}
