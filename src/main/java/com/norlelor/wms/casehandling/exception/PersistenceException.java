/*
 * Unchecked persistence failure holding a message, an optional cause and an argument array. The
 * args field remains null unless a varargs constructor fills it, and getArgs returns that same
 * array.
 */
package com.norlelor.wms.casehandling.exception;

public class PersistenceException extends RuntimeException {

	private Object[] args = null;

	public PersistenceException(String message) {
		super(message);
	}

	public PersistenceException(String message, Object... args) {
		super(message);
		this.args = args;
	}

	public PersistenceException(final Throwable throwable) {
		super(throwable);
	}

	public PersistenceException(final Throwable throwable, String message,
			Object... args) {
		super(message, throwable);

		this.args = args;
	}

	public Object[] getArgs() {
		return args;
	}
}
