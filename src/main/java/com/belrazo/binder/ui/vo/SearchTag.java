package com.belrazo.binder.ui.vo;

/**
 * A category of the global search, such as mentions or favorites: an id the screen switches on,
 * an icon and a title.
 */
public class SearchTag {
    private final int id;
    private final int icon;
    private String title;

    public SearchTag(int id, int icon) {
        this.id = id;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
