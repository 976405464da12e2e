/*
 * Groups a list of UserBoard items under one heading, either for a BoardCategory or as one of two
 * shared lists, favorites and recent. forCategory gives categories type codes 0 to 3, and
 * getFavorites and getRecent set 4 and 5 and empty the shared list before handing it out. getTitle
 * tells the two shared lists apart by object identity, so callers must use those exact instances
 * and not copies.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class BinderCategory {

    private BoardCategory category;
    private List<UserBoard> items;
    private int type;

    public static BinderCategory forCategory(BoardCategory category) {
        // The checks run in order, so a category that reports both personal and team gets type 0;
        // one that matches none gets 3.
        BinderCategory categoryEntry = new BinderCategory(category, new ArrayList<UserBoard>());
        if (category.isPersonal()) {
            categoryEntry.setType(0);
        } else if (category.isTeamCategory()) {
            categoryEntry.setType(1);
        } else if (category.isPublicCategory()) {
            categoryEntry.setType(2);
        } else {
            categoryEntry.setType(3);
        }
        return categoryEntry;
    }

    /**
     * A single instance shared by the whole process; its type stays at the int default 0 until
     * getFavorites is first called.
     */
    public static BinderCategory favorites = new BinderCategory(null, new ArrayList<UserBoard>());

    public static BinderCategory recent = new BinderCategory(null, new ArrayList<UserBoard>());

    /**
     * These aliases point at the same objects as favorites and recent, so they see every change
     * made through those fields.
     */
    public static final BinderCategory FAVORITES = favorites;
    public static final BinderCategory RECENT = recent;

    public static BinderCategory getFavorites() {
        favorites.setType(4);
        // The list is cleared in place, so a caller still holding items from an earlier call sees
        // it emptied as well.
        favorites.getItems().clear();
        return BinderCategory.favorites;
    }

    public static BinderCategory getRecent() {
        recent.setType(5);
        recent.getItems().clear();
        return BinderCategory.recent;
    }

    public BinderCategory(BoardCategory category, List<UserBoard> items) {
        setCategory(category);
        setItems(items);
    }

    public BoardCategory getCategory() {
        return category;
    }

    public void setCategory(BoardCategory category) {
        this.category = category;
    }

    public List<UserBoard> getItems() {
        return items;
    }

    public void setItems(List<UserBoard> items) {
        this.items = items;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        String title = null;
        if (this == favorites) {
            title = SdkDelegate.getString(R.string.Favorites);
        } else if (this == recent) {
            title = SdkDelegate.getString(R.string.recent_people);
        } else if (category instanceof BoardCategory) {
            if (category.isPersonal()) {
                title = SdkDelegate.getString(R.string.Default_Category);
            } else {
                title = category.getName();
            }
        }
        return title;
    }

}
