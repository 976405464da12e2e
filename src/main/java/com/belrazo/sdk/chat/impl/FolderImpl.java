package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.sdk.chat.model.Folder;

/**
 * SDK view of a binder folder. The name is copied at construction.
 */
public class FolderImpl implements Folder {

    private final Folder2 binderFolder;
    private final String name;

    public FolderImpl(Folder2 binderFolder) {
        this.binderFolder = binderFolder;
        this.name = binderFolder.getName();
    }

    public Folder2 getBinderFolder() {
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
