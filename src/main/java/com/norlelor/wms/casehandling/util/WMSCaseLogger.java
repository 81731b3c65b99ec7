/*
 * Wraps a commons-logging Log created for the given class. Debug and info calls with a throwable
 * or format arguments check the level first, so MessageFormat work is skipped when that level is
 * off. The error methods log without any level check.
 */
package com.norlelor.wms.casehandling.util;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({"rawtypes", "unchecked"})
public class WMSCaseLogger {

	private Log logger = null;

	// Private constructor; getInstance builds a new wrapper, and its logger, on each call.
	private WMSCaseLogger(Class clazz) {
		this.logger = LogFactory.getLog(clazz);
	}

	public static WMSCaseLogger getInstance(Class clazz) {
		return new WMSCaseLogger(clazz);
	}

	public void debug(String message) {
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(message);
		}
	}

	public void debug(Throwable e) {
		if (this.logger.isDebugEnabled()) {
			this.logger.debug("", e);
		}
	}

	public void debug(String message, Throwable exception) {
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(message, exception);
		}
	}

	public void debug(String message, Object... args) {
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(getMessage(message, args));
		}
	}

	// Unlike the other info overloads, this one calls the logger without checking isInfoEnabled
	// first.
	public void info(String message) {
		this.logger.info(message);
	}

	public void info(Throwable e) {
		if (this.logger.isInfoEnabled()) {
			this.logger.info("", e);
		}
	}

	public void info(String message, Throwable exception) {
		if (this.logger.isInfoEnabled()) {
			this.logger.info(message, exception);
		}
	}

	public void info(String message, Object... args) {
		if (this.logger.isInfoEnabled()) {
			this.logger.info(getMessage(message, args));
		}
	}

	public void error(String message) {
		this.logger.error(message);
	}

	public void error(Throwable e) {
		this.logger.error("", e);
	}

	public void error(String message, Throwable exception) {
		this.logger.error(message, exception);
	}

	public void error(String message, Object... args) {
		this.logger.error(getMessage(message, args));
	}

	// Callers can check this before building costly messages for debug(String).
	public boolean isDebugEnabled() {
		return this.logger.isDebugEnabled();
	}

	// Uses MessageFormat placeholders, so "Meter {0} has {1} readings" with "A1" and 3 gives
	// "Meter A1 has 3 readings"; single quotes in the pattern act as escapes.
	private String getMessage(String message, Object... args) {
		return MessageFormat.format(message, args);
	}

}
