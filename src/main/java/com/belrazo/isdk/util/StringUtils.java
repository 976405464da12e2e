package com.belrazo.isdk.util;

public class StringUtils {
    /**
     * to get if a string is empty
     *
     * @param value  the string to check
     *
     * @return true if the string is empty otherwise false.
     */
    public static boolean isNullOrEmpty(String value) {
        // A whitespace-only string counts as non-empty.
        return (value == null) || value.isEmpty();
    }
}
