package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.sdk.chat.model.Folder;

/**
 * SDK view of a binder folder. The name is copied at construction.
 */
public class FolderImpl implements Folder {

    private final BinderFolder binderFolder;
    private final String name;

    public FolderImpl(BinderFolder binderFolder) {
        this.binderFolder = binderFolder;
        this.name = binderFolder.getName();
    }

    public BinderFolder getBinderFolder() {
        return binderFolder;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Folder{mName=" + name + '}';
    }
}
