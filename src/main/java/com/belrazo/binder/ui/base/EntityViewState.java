/*
 * Holds how one feed item is displayed: its view mode, scale and index. Switching the mode to
 * NORMAL resets the index to 0.
 */
package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.ui.vo.PageVo;

public class EntityViewState {

    private final FeedItem entity;

    /**
     * Null until first set; scale and index start at 0.
     */
    private PageVo viewMode;

    private float scale;

    private int index;

    private EntityViewState(FeedItem entity) {
        this.entity = entity;
    }

    public static <T> EntityViewState create(FeedItem item) {
        return new EntityViewState(item);
    }

    public PageVo getViewMode() {
        return viewMode;
    }

    public void setViewMode(PageVo viewMode) {
        this.viewMode = viewMode;
        if (viewMode == PageVo.NORMAL) {
            setIndex(0);
        }
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns -1 when no item was given.
     */
    public long getEntityId() {
        return entity != null ? entity.getMediaDuration() : -1;
    }

    /** Sets how the item shows now, e.g. playing or downloading. */
    public void setState(PageVo state) {
        // Goes through setViewMode, so a NORMAL state also resets the index to 0.
        setViewMode(state);
    }
}
