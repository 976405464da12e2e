package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.model.User;

/**
 * A meet: its id, which is the meet session key, and its host.
 */
public interface Meet {
    String getID();

    User getHost();

    /**
     * True while the meet has started and not ended.
     */
    boolean isInProgress();
}
