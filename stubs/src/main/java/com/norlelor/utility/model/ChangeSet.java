package com.norlelor.utility.model;

import java.util.ArrayList;

/**
 * Stand-in for the change list of the maker's domain library (not served by any registry): a list
 * of change pairs.
 */
public class ChangeSet<E extends ChangeItem<?>> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	public ChangeSet() {
	}

	/**
	 * The from of the first pair whose to is the given object itself, or null.
	 */
	public Object getFrom(Object to) {
		for (E item : this) {
			if (item.getTo() == to) {
				return item.getFrom();
			}
		}
		return null;
	}
}
