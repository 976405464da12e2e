/*
 * Pairs a presenter with a listener. The presenter is given an entity, holds at most one listener
 * and can be released. The listener is told about lists of feeds added to or removed from the
 * page.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public interface PageContract {
    interface PageListener {
        void onEntitiesAdded(List<Feed> entities);
        void onEntitiesRemoved(List<Feed> entities);
    }

    interface Presenter {
        void setEntity(Entity entity);
        void release();
        void setListener(PageListener listener);
        void clearListener();
    }
}
