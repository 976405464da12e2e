package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.TaskReference;

import java.util.List;

/**
 * The names of the files that a to-do refers to.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * The names of the referred files, separated by ", "; "" when there are none.
     */
    public static String getReferenceNames(TaskReference reference) {
        return reference == null ? "" : joinNames(reference.fetchReferences());
    }

    static String joinNames(List<Entity> entities) {
        StringBuilder names = new StringBuilder();
        if (entities != null) {
            for (Entity entity : entities) {
                String name = EntityNameUtils.getDisplayName(entity);
                if (name != null && !name.isEmpty()) {
                    if (names.length() > 0) {
                        names.append(", ");
                    }
                    names.append(name);
                }
            }
        }
        return names.toString();
    }
}
