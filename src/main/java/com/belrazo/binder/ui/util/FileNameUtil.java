package com.belrazo.binder.ui.util;

import android.text.TextUtils;

/**
 * File names that every file system takes.
 */
public class FileNameUtil {
    private static final String TAG = "FileNameUtil";

    private FileNameUtil() {
    }

    /**
     * Replaces the characters that file systems reject, and control characters, with "_", and
     * trims spaces and dots from the ends: "a/b:c?.txt" gives "a_b_c_.txt". An empty result
     * becomes "_".
     */
    public static String toSafeFileName(String name) {
        if (name == null) {
            return "_";
        }
        String safe = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        while (safe.startsWith(".") || safe.endsWith(".") || safe.endsWith(" ")) {
            safe = safe.startsWith(".") ? safe.substring(1) : safe.substring(0, safe.length() - 1);
        }
        return TextUtils.isEmpty(safe) ? "_" : safe;
    }
}
