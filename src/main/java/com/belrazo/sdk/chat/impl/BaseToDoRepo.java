package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.sdk.common.impl.InteractorFactory;

/**
 * Holds the binder interactor through which a to-do repo loads its chat's binder. cleanup()
 * releases it.
 */
public abstract class BaseToDoRepo {

    private BinderInteractor binderInteractor;

    protected BaseToDoRepo() {
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
    }

    /**
     * The interactor that loads the chat's binder.
     */
    protected BinderInteractor getContext() {
        return binderInteractor;
    }

    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.release();
            binderInteractor = null;
        }
    }
}
