/*
 * Holds five display strings for one item: name, subtitle, description, link and thumbnail link.
 * All of them start null, and nothing here checks or derives them, so each getter returns exactly
 * what its setter last stored.
 */
package com.belrazo.binder.ui.vo;

public class ItemInfo {
    private String name;
    private String subtitle;
    private String description;
    private String url;
    private String thumbnailUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
