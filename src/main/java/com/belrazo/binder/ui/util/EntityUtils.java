package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BoardCategory;

public class EntityUtils {
    /**
     * Check whether c1 and c2 are equal.
     *
     * @param c1 one entity
     * @param c2 the other entity
     * @return true if c1 & c2 are same
     */
    public static boolean areEntitiesEqual(BoardCategory c1, BoardCategory c2) {
        // A null on either side is never equal, even when both are null. The same instance always
        // is.
        if (c1 == null || c2 == null) {
            return false;
        } else if (c1 == c2) {
            return true;
        } else {
            if (org.apache.commons.lang3.StringUtils.isEmpty(c1.getId()) || org.apache.commons.lang3.StringUtils.isEmpty(c2.getId()))
                return false;
            // Otherwise equality is decided by id alone.
            return c1.getId().equals(c2.getId());
        }
    }
}
