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

    /**
     * to get if a character sequence is null or has no characters
     *
     * @param value  the character sequence to check
     *
     * @return true if it is empty otherwise false.
     */
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    /**
     * to compare two character sequences by their characters; two nulls are equal
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.toString().contentEquals(b);
    }
}
