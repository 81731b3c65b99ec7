package com.norlelor.wms.casehandling.model;

import com.norlelor.utility.model.BaseDataCarrier;
import com.norlelor.utility.model.ChangeItem;
import com.norlelor.utility.model.ChangeSet;
import com.norlelor.wms.casehandling.model.inner.ErrandInfoHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The data is holdings referring to the dataholders. This typical aggregate different DataHolders who can be traced back to an errand.
 */
public class DataCarrier<T extends ErrandInfoData> extends
		BaseDataCarrier<T> implements Cloneable {

	private boolean createNew = true;

	private boolean hasChanged = false;

	private Map<String, Object> changeTracking = null;

	private ChangeSet<ChangeItem<T>> changeItems = null;

	private ErrandInfoHolder errandInfoHolder;

	/**
	 * The holder is stored as given and returned by getErrandInfo as an ErrandInfo.
	 */
	public DataCarrier(boolean createNew, Class<T> baseClass, ErrandInfoHolder errandInfoHolder) {
		super(baseClass);
		this.createNew = createNew;
		this.errandInfoHolder = errandInfoHolder;
	}

	public ErrandInfo getErrandInfo() {
		return errandInfoHolder;
	}

	public boolean isCreateNew() {
		return createNew;
	}

	public void setCreateNew(boolean createNew) {
		this.createNew = createNew;
	}

	public boolean hasChanged() {
		return this.hasChanged;
	}

	public void setHasChanged(boolean hasChanged) {
		this.hasChanged = hasChanged;
	}

	/**
	 * Marks the carrier changed and records the target value under "type:field", for example
	 * "UPDATE:name". A repeat with the same type and field overwrites the earlier value.
	 */
	public void addChangeForTracking(Field changedField, Object toValue,
			String typeOfChange) {

		this.hasChanged = true;

		if (changeTracking == null) {
			changeTracking = new HashMap<String, Object>();
			changeTracking.put(typeOfChange + ":" + changedField.getName(),
					toValue);
		} else {
			changeTracking.put(typeOfChange + ":" + changedField.getName(),
					toValue);
		}
	}

	/**
	 * Only dataList and originalDataList are rebuilt, with each element cloned and re-sorted
	 * through the add methods. All other fields keep what super.clone gives.
	 */
	@Override
    public DataCarrier clone() throws CloneNotSupportedException {
		DataCarrier dataCarrier = (DataCarrier) super.clone();
		dataCarrier.originalDataList = new ArrayList<T>();
		dataCarrier.dataList = new ArrayList<T>();
		for (T data : dataList) {
			dataCarrier.addChangeData(data.clone());
		}
		for (T data : originalDataList) {
			dataCarrier.addOriginalData(data.clone());
		}
		return dataCarrier;
	}

	/**
	 * Hook called before persisting; does nothing by default.
	 */
    public void preProcess() {

    }

	/**
	 * Hook called after persisting; does nothing by default.
	 */
    public void postProcess() {

	}

	/**
	 * should be used to connected old and modified and add these to datacarrier
	 * this is for creating the link between the two object
	 *
	 */
	public void addChangeSet(T to, T from) {
		// Both objects pass the base-class check before the pair is recorded, so a mismatch throws
		// before changeItems changes.
		addOriginalData(from);
		addChangeData(to);

		if (changeItems == null) {
			changeItems = new ChangeSet<>();
		}
		// The recorded pair lets getOrigSetData find the original from its changed copy.
		changeItems.add(new ChangeItem<>(from, to));
	}

	/**
	 * Validates that the input is of the base class and sorts it by manipulation type.
	 */
	@Override
	public void addChangeData(T object) {
		// Subclasses of baseClass are accepted; any other type throws IllegalAccessError.
		if (!baseClass.isAssignableFrom(object.getClass())) {
			throw new IllegalAccessError(
					"the following object is not the same as baseclass: "
							+ object);
		}

		// Objects that do not implement ManipulationType always go to the change list.
		if (object instanceof ManipulationType) {
			ManipulationType manipulationType = (ManipulationType) object;

			if (manipulationType.getManipulationType() == ManipulationType.Type.CHANGE) {
				this.dataList.add(object);
			} else if (manipulationType.getManipulationType() == ManipulationType.Type.ADD) {
				this.addDataList.add(object);
			} else if (manipulationType.getManipulationType() == ManipulationType.Type.REMOVE) {
				this.removeDataList.add(object);
			} else {
				// A null manipulation type also ends here.
				throw new IllegalAccessError("change not of supported type: "
						+ manipulationType.getManipulationType());
			}
		} else {
			this.dataList.add(object);
		}
	}

	/**
	 * Validates that the input is of the base class and sorts it by manipulation type.
	 */
	@Override
	public void addOriginalData(T object) {
		if (!baseClass.isAssignableFrom(object.getClass())) {
			throw new IllegalAccessError(
					"the following object is not the same as baseclass: "
							+ object);
		}

		// Objects that do not implement ManipulationType always go to the original list.
		if (object instanceof ManipulationType) {
			ManipulationType manipulationType = (ManipulationType) object;

			if (manipulationType.getManipulationType() == ManipulationType.Type.CHANGE) {
				this.originalDataList.add(object);
			} else if (manipulationType.getManipulationType() == ManipulationType.Type.ADD) {
				this.addOriginalDataList.add(object);
			} else if (manipulationType.getManipulationType() == ManipulationType.Type.REMOVE) {
				this.removeOriginalDataList.add(object);
			} else {
				throw new IllegalAccessError("change not of supported type: "
						+ manipulationType.getManipulationType());
			}
		} else {
			this.originalDataList.add(object);
		}
	}

	public T getOrigSetData(T changeData) {
		// Returns null until at least one pair has been added through addChangeSet.
		if (changeItems == null) {
			return null;
		}
		return (T) changeItems.getFrom(changeData);
	}
}
