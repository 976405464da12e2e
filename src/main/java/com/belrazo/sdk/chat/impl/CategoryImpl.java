package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.sdk.chat.model.Category;

/**
 * SDK view of a user's chat category. The name is copied at construction.
 */
public class CategoryImpl implements Category {

    private final BoardCategory userCategory;
    private final String name;

    public CategoryImpl(BoardCategory userCategory) {
        this.userCategory = userCategory;
        this.name = userCategory.getName();
    }

    public BoardCategory getUserCategory() {
        return userCategory;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Category{mName=" + name + '}';
    }
}
