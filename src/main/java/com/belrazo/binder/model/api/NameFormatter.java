package com.belrazo.binder.model.api;

import android.text.TextUtils;

/**
 * Builds the display name of a person from the parts the server keeps.
 */
public class NameFormatter {

    private NameFormatter() {
    }

    /**
     * Joins first and last name. A last name in a script that writes the family name first (Han,
     * Hiragana, Katakana, Hangul) comes first with no space, so "Wei" and "Zhang" in Han give
     * "ZhangWei"; others give "first last". With both parts empty the stored name is used, and
     * with that empty too the email.
     *
     * @param firstName the first name, may be null
     * @param lastName  the last name, may be null
     * @param email     the email, may be null
     * @param name      the stored full name, may be null
     * @return the display name, empty when every part is empty
     */
    public static String format(String firstName, String lastName, String email, String name) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        String fullName;
        if (first.isEmpty() && last.isEmpty()) {
            fullName = name == null ? "" : name.trim();
        } else if (!last.isEmpty() && isLastNameFirst(last.charAt(0))) {
            fullName = last + first;
        } else {
            fullName = (first + " " + last).trim();
        }
        if (TextUtils.isEmpty(fullName)) {
            return email == null ? "" : email;
        }
        return fullName;
    }

    /**
     * Checks if a name starting with this character is written family name first.
     *
     * @param c the first character of the last name
     * @return true for Han, Hiragana, Katakana and Hangul characters
     */
    public static boolean isLastNameFirst(char c) {
        Character.UnicodeScript script = Character.UnicodeScript.of(c);
        return script == Character.UnicodeScript.HAN
                || script == Character.UnicodeScript.HIRAGANA
                || script == Character.UnicodeScript.KATAKANA
                || script == Character.UnicodeScript.HANGUL;
    }
}
