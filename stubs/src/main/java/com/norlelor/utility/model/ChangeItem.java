package com.norlelor.utility.model;

/**
 * Stand-in for the change pair of the maker's domain library (not served by any registry): an
 * object as it was and as it is to become.
 */
public class ChangeItem<T> {

	private final T from;
	private final T to;

	public ChangeItem(T from, T to) {
		this.from = from;
		this.to = to;
	}

	public T getFrom() {
		return from;
	}

	public T getTo() {
		return to;
	}
}
