/*
 * Shared to-do lists: a refresh plus two fetches, one for shared items and one for pending items,
 * each returning AbsTodo items through Callback.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.AbsTodo;

import java.util.List;

public interface SharedListService extends ApiCallbacks {

    void refresh();

    void fetchSharedItems(Callback<List<AbsTodo>> callback);

    void fetchPendingItems(Callback<List<AbsTodo>> callback);

}
