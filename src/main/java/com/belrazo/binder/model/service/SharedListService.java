package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Todo2;

import java.util.List;

public interface SharedListService extends ApiCallbacks {

    void refresh();

    void fetchSharedItems(Callback<List<Todo2>> callback);

    void fetchPendingItems(Callback<List<Todo2>> callback);

}
