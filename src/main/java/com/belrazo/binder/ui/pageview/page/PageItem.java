/*
 * Holds one page's FeedItem together with its view model, zoom and page index. Instances come only
 * from create, which fixes the entity for the item's life, and equals and hashCode compare the
 * entity alone.
 */
package com.belrazo.binder.ui.pageview.page;

import com.belrazo.binder.model.entity.FeedItem;

import com.belrazo.binder.ui.vo.PageVo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PageItem {
    private FeedItem entity;
    private PageVo viewModel;

    private float zoom;
    private int pageIndex;

    private PageItem() {
    }

    public static PageItem create(FeedItem entity) {
        PageItem item = new PageItem();
        item.setEntity(entity);

        return item;
    }

    public FeedItem getEntity() {
        return entity;
    }

    private void setEntity(FeedItem entity) {
        this.entity = entity;
    }

    public PageVo getViewModel() {
        return viewModel;
    }

    public void setViewModel(PageVo viewModel) {
        this.viewModel = viewModel;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Returns 0 when there is no entity; otherwise it returns the entity's getMediaDuration value.
     */
    public long getEntityId() {
        long id = 0;
        if (entity != null) {
            id = entity.getMediaDuration();
        }

        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PageItem item = (PageItem) o;

        // Zoom, page index and view model are ignored, so two items that wrap equal entities are
        // equal. hashCode uses the same single field to stay consistent with this.
        return new EqualsBuilder().append(entity, item.entity).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(entity).toHashCode();
    }
}
