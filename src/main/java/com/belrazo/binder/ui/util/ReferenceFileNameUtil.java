package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.ReferenceFiles;

/**
 * The names of the files that a flow refers to.
 */
public class ReferenceFileNameUtil {
    private static final String TAG = "FileNameUtil2";

    private ReferenceFileNameUtil() {
    }

    /**
     * The names of the referred files, separated by ", "; "" when there are none.
     */
    public static String getName(ReferenceFiles reference) {
        return reference == null ? "" : FileUtils.joinNames(reference.getReferenceFiles());
    }
}
