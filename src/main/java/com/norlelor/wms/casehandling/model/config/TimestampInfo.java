/*
 * Timestamp configuration that adds per-instance flags to the inherited errand timestamp data:
 * whether the timestamp update and its operations run in a new transaction, whether operations are
 * ignored, whether it was cleared, an overridden sort order and the time of the latest update.
 * Most members are plain field accessors. hasChanged reads a flag declared in the superclass, and
 * toString extends the inherited text.
 */
package com.norlelor.wms.casehandling.model.config;

import com.norlelor.wms.casehandling.model.ErrandTimestampInfo;

import java.util.Date;

public class TimestampInfo extends ErrandTimestampInfo {
	
	private boolean updateTimestampInNewTransaction;
	private boolean runOperationsInNewtransation;
	private boolean cleared;
	/**
	 * Starts at -1 and stays there until setOverriddenSortOrder is called.
	 */
	private int overriddenSortOrder = -1;
	private Date latestUpdate;
	private boolean ignoreOperations;
	
	/** Returns whether this timestamp has changed. */
	public boolean hasChanged() {
		// The flag is declared in ErrandTimestampInfo; this class only reads it and has no setter
		// for it.
		return hasChanged;
	}
	
	public boolean isUpdateTimestampInNewTransaction() {
		return updateTimestampInNewTransaction;
	}

	/**
	 * Gets boolean runOperationsInNewtransation.
	 * @return the runOperationsInNewtransation
	 */
	public boolean isRunOperationsInNewtransation() {
		return runOperationsInNewtransation;
	}
	
	/**
	 * @return whether operations are ignored
	 */
	public boolean ignoreOperations() {
	    return ignoreOperations;
	}
	
	public void setIgnoreOperations(boolean ignoreOperations) {
	    this.ignoreOperations = ignoreOperations;
	}

	/**
	 * 
	 * @return Null.
	 */
	public String getDependentTimestampNames() {
		// Ignores every field and has no matching setter.
		return null;
	}

	public boolean isCleared() {
		return cleared;
	}

	public void setCleared(boolean cleared) {
		this.cleared = cleared;
	}

	public int getOverriddenSortOrder() {
		return this.overriddenSortOrder;
	}

	public void setOverriddenSortOrder(int overriddenSortOrder) {
		this.overriddenSortOrder = overriddenSortOrder;
	}
	
	public void setLatestUpdate(Date latestUpdate) {
	    this.latestUpdate = latestUpdate;
	}
	
	public Date getLatestUpdate() {
	    return this.latestUpdate;
	}

	public void setUpdateTimestampInNewTransaction(
			boolean updateTimestampInNewTransaction) {
		this.updateTimestampInNewTransaction = updateTimestampInNewTransaction;
	}
	
	/**
	 * Sets boolean runOperationsInNewtransation.
	 * @param runOperationsInNewtransation the runOperationsInNewtransation to set
	 */
	public void setRunOperationsInNewtransation(boolean runOperationsInNewtransation) {
		this.runOperationsInNewtransation = runOperationsInNewtransation;
	}

    @Override
    public String toString() {
        // Appends the inherited timestamp id and the change flag, each after "#", to the inherited
        // text, e.g. "...#12#true".
        return super.toString() + "#" + super.getTimestampId() + "#" + hasChanged();
    }
}
