package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;

import java.util.List;

/**
 * Searches the content of one binder: its feeds, pages, files and to-dos.
 */
public interface ContentSearchApi {

    /**
     * Receives the hits of one search, one list per kind, with the keyword searched.
     */
    interface Callback {
        void onCompleted(List<Feed> feeds, List<BinderPage> pages, List<BinderFile> files,
                         List<BinderTodo> todos, String keyword);

        void onError(int errorCode, String message);
    }

    <T extends Entity> void search(String keyword, T object, Callback callback);
}
