/*
 * Unchecked business-rule failure holding a message, an optional cause and an argument array. The
 * args field stays null unless a varargs constructor sets it, and getArgs returns the array as
 * stored.
 */
package com.norlelor.wms.casehandling.exception;

public class BusinessLogicException extends RuntimeException {

	private Object[] args = null;

	public BusinessLogicException(String message) {
		super(message);
	}

	public BusinessLogicException(String message, Object... args) {
		super(message);
		this.args = args;
	}

	public BusinessLogicException(Throwable throwable) {
		super(throwable);
	}

	public BusinessLogicException(Throwable throwable, String message,
			Object... args) {
		super(message, throwable);

		this.args = args;
	}

	public Object[] getArgs() {
		return args;
	}
}
