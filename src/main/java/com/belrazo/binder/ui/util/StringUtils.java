package com.belrazo.binder.ui.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks and small conversions of strings that the screens share.
 */
public class StringUtils {
    private static final String TAG = "StringUtils";

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True when the text holds something other than white space.
     */
    public static boolean isNotBlank(CharSequence text) {
        return text != null && !TextUtils.isEmpty(text.toString().trim());
    }

    /**
     * Null-safe equality; two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True for a web address, such as "https://example.com/page" or "www.example.com".
     */
    public static boolean isUrl(String text) {
        return !isEmpty(text) && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    public static boolean isValidEmail(CharSequence text) {
        return !isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text.toString().trim()).matches();
    }

    /**
     * The first letter of the text, upper case, as an avatar shows it; "" for an empty text.
     */
    public static String getInitials(String text) {
        if (!isNotBlank(text)) {
            return "";
        }
        String trimmed = text.trim();
        return new String(Character.toChars(Character.toUpperCase(trimmed.codePointAt(0))));
    }
}
