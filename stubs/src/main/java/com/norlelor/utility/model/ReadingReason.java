package com.norlelor.utility.model;

/**
 * Stand-in for the reading reasons of the maker's domain library (not served by any registry). The
 * project names START_READING only, so no other reason is declared.
 */
public enum ReadingReason {
	START_READING
}
