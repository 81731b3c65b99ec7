package com.norlelor.wms.casehandling.util;

/**
 * String helpers used throughout CaseHandling.
 */
public final class StringUtil {

    /**
     * Static utility; not instantiable.
     */
    private StringUtil() {
    }

    /**
     * Null, "" and whitespace-only strings are blank.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * True only for a non-empty run of digits, so the value can be given to Integer.parseInt
     * (within int range). A sign is not accepted.
     */
    public static boolean isNumeric(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Trims the ends only; null gives null.
     */
    public static String trim(String value) {
        return value == null ? null : value.trim();
    }
}
