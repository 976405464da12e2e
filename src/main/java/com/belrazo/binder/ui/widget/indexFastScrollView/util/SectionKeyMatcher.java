package com.belrazo.binder.ui.widget.indexFastScrollView.util;

/**
 * Tells whether a list item's index key (the first letter of its name, or its pinyin initial)
 * belongs under a key of the index bar: the same letter in any case, or "#" for anything that is
 * not a letter.
 */
public class SectionKeyMatcher {

    private SectionKeyMatcher() {
    }

    public static boolean matches(String itemKey, String sectionKey) {
        if (itemKey == null || sectionKey == null || itemKey.isEmpty() || sectionKey.isEmpty()) {
            return false;
        }
        if (itemKey.equalsIgnoreCase(sectionKey)) {
            return true;
        }
        char c = itemKey.charAt(0);
        boolean latinLetter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
        return "#".equals(sectionKey) && !latinLetter;
    }
}
