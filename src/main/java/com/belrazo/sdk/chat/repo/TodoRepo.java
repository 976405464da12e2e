package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * The to-dos of a chat.
 */
public interface TodoRepo extends BaseRepo<Todo> {

    void fetchTodos(ApiCallback<List<Todo>> callback);
}
