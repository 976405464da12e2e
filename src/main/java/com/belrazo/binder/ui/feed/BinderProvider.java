package com.belrazo.binder.ui.feed;

import com.belrazo.binder.model.entity.UserBoard;

public interface BinderProvider {
    /**
     * Looks up a UserBoard by its id.
     */
    UserBoard findBinder(String id);

    void reset();
}
