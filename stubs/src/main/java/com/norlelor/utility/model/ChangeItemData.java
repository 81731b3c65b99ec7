package com.norlelor.utility.model;

/**
 * Stand-in for a marker of the maker's domain library (not served by any registry): data that
 * can take part in a change pair.
 */
public interface ChangeItemData {
}
