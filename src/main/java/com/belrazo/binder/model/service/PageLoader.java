package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.BinderTodo;

import java.util.List;

/**
 * Loads the files and pages of one binder's folder, and of a signature file, through their
 * subscriptions; pushed changes go to the listener given to setBinder.
 */
public interface PageLoader extends AsyncCallbacks {

    void setBinder(Binder binder, BinderFileFolderInteractor.FolderSubscriptionListener listener);

    void subscribeFiles(BinderFolder folder, Callback<List<Entity>> resultCallback);

    void subscribePages(SignatureFile file, Callback<List<BinderPage>> resultCallback);

    void createTodo(String title, List<String> userIds, Callback<BinderTodo> resultCallback);

    void setLocalMode(boolean isLocal, Callback<Void> resultCallback);

    void cleanup();
}
